/*
 * Lets the user type a reply to one evaluation and posts it, using the evaluation id from the
 * launching intent. Pressing the right-hand title bar text checks that the reply is not blank. It
 * then sends the reply through an HTTP client built on that click. The result comes back through
 * onPlatformExecuted, which closes the screen on success or shows the returned message.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.EvalutionReplyMessage;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.ToolUtil;

import roboguice.inject.InjectView;

public class EvaluationReplyActivity extends BaseActivity implements
		PlatformExecuteListener {

	private OneTextTitleBar titleBar;
	private static final String EVALUATION_REPLY = "EvalutionReplyMessage";
	private AsyncHttpClientUtils clientUtilsEvaluationReply;
	@InjectView(R.id.evaluate_reply_edit)
	EditText replyEdit;

	private String evaluationId;

	@Override
	protected void setContentView() {
		setContentView(R.layout.personal_center_evaluation_reply);
	}

	@Override
	protected DoctorTitleBar createTitleBar() {
		titleBar = new OneTextTitleBar();
		return titleBar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.personal_center_evaluate_reply);
		titleBar.setText(R.string.personal_center_save);
		// May be null if the intent carries no such extra; the value is passed on to the request
		// unchanged.
		evaluationId = getIntent().getStringExtra("evaluationId");

	}

	@Override
	public void onClick(View v) {

		super.onClick(v);
		// A new client is built on every click, before the switch, so evaluationReply relies on at
		// least one click having run first.
		clientUtilsEvaluationReply = new AsyncHttpClientUtils(this, this, true,
				null);
		switch (v.getId()) {
		case R.id.view_right_layout_text:
			// The blank check uses the trimmed text, but the untrimmed text is what gets sent, so
			// "  ok " keeps its spaces.
			if (replyEdit.getText().toString().trim().isEmpty()) {
				ToolUtil.showShortToast(this, "请输入回复内容");
			} else {

				evaluationReply(evaluationId, replyEdit.getText().toString());
			}
			break;
		}

	}

	public void evaluationReply(String id, String sellerReply) {
		clientUtilsEvaluationReply.httpPost("EvalutionReplyMessage",
				"/mms/servlet/saveEvaluation", new EvalutionReplyMessage(id,
						sellerReply));

	}

	@Override
	public void onPlatformExecuted(final boolean isSuccess,
			final String serviceName, final String content, AsyncHttpClientUtils.PagingResult result) {
		// Only the key that evaluationReply passes to httpPost is handled here; any other service
		// name is ignored.
		if (serviceName.equals("EvalutionReplyMessage")) {
			if (isSuccess) {
				finish();
			} else {
				ToolUtil.showShortToast(this, content);
			}
		}
	}

	@Override
	public void onPlatformException(final String serviceName, Exception e) {
	}

	@Override
	public void onPlatformFinishAll(String serviceName) {
	}
}
