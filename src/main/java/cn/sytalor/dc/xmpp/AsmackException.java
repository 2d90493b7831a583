/*
 * Checked exception carrying a message and an optional cause, with no extra fields or behaviour.
 */
package cn.sytalor.dc.xmpp;

public class AsmackException extends Exception {

	private static final long serialVersionUID = 1L;

	public AsmackException(String detailMessage) {
		super(detailMessage);
	}

	public AsmackException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
