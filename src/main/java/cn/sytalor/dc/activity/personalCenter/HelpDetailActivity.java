/*
 * Shows a help page in a WebView, using the title and URL passed as intent extras, such as those
 * sent by the help list.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.util.MyLog;
import cn.sytalor.dc.util.ToolUtil;

import roboguice.inject.InjectView;

public class HelpDetailActivity extends BaseActivity {

	public static String TAG = "HelpDetailActivity";

	@InjectView(R.id.help_webview)
	WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");


		// A missing or empty title falls back to the app name.
		if(!TextUtils.isEmpty(title)){
			setTitle(title);
		}else{
			setTitle(R.string.app_name);
		}

		MyLog.error(TAG , "url: " + url);

		// JavaScript is turned on before loading; with no URL nothing is loaded and only a toast
		// appears.
		if (!TextUtils.isEmpty(url)) {
			webview.getSettings().setJavaScriptEnabled(true);
			webview.loadUrl(url);
		} else {
			ToolUtil.showLongToast(this, "参数错误！");
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_help_detail);
	}

}
