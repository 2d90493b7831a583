/*
 * Shows the installed version name of the app and makes the address text tappable, opening it with
 * whatever app handles a web link.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.util.ToolUtil;

import roboguice.inject.InjectView;

public class AboutActivity extends BaseActivity {
	@InjectView(R.id.version)
	TextView versionTv;
	@InjectView(R.id.phone)
	TextView phoneTv;
	@InjectView(R.id.address)
	TextView addressTv;

	@Override
	protected void setContentView() {
		setContentView(R.layout.personal_center_about);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.personal_center_about));
		init();
	}

	private void init() {
		setTitle(R.string.personal_center_about);
		try {
			// The version comes from the package manager entry for this package, looked up with no
			// flags. If that lookup throws NameNotFoundException, the trace is printed and the
			// view keeps the text from its layout.
			versionTv.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		addressTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String addressContent = "http://" + addressTv.getText().toString();
				if (!TextUtils.isEmpty(addressContent)) {
					Uri url = Uri.parse(addressContent);

					Intent intent = new Intent(Intent.ACTION_VIEW, url);
					startActivity(intent);
				} else {
					String showText = getResources().getString(R.string.personal_center_no_this_connection);
					ToolUtil.showShortToast(AboutActivity.this, showText);
				}
			}
		});
	}
}
