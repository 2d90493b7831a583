/*
 * Request that sends a seller's reply text for the evaluation with the given id, both passed
 * through as strings.
 */
package cn.sytalor.dc.platform;

/**
 * 描述：回复评论
 */
public class EvalutionReplyMessage extends BaseMessage {

	public static final String ADDRESS = "/mms/servlet/saveEvaluation";

	EvalutionReplyBody body;

	public EvalutionReplyMessage(String evaluationId, String sellerReply) {
		body = new EvalutionReplyBody(evaluationId, sellerReply);
	}

	class EvalutionReplyBody {
		private String evaluationId;
		private String sellerReply;

		public EvalutionReplyBody(String evaluationId, String sellerReply) {
			this.evaluationId = evaluationId;
			this.sellerReply = sellerReply;
		}
	}

}
