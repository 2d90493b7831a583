/*
 * Checked exception that carries only a message describing the problem.
 */
package cn.sytalor.dc.xmpp;

/**
 * jid格式不对
 */
public class XXAdressMalformedException extends Exception {

	private static final long serialVersionUID = 1L;

	public XXAdressMalformedException(String message) {
		super(message);
	}

}
