/*
 * Shows the disclaimer text from a string resource under the statement title.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.os.Bundle;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;

import roboguice.inject.InjectView;

/**
 * 声明：显示免责声明的文字（由更多设置打开）。
 */
public class StatementActivity extends BaseActivity {
	@InjectView(R.id.statement_content)
	TextView contentTv;

	@Override
	protected void setContentView() {
		setContentView(R.layout.personal_center_statement);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.personal_center_statement));
		// The content comes entirely from the personal_center_statement_content string resource.
		contentTv.setText(R.string.personal_center_statement_content);
	}
}
