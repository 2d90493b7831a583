/*
 * Holds action name strings for boot, shutdown, call end, making a call, and data query and
 * result. The class is abstract and has only static fields, so it is used without an instance.
 */
package cn.sytalor.dc.xmpp;

public abstract class TalkbackConstants {

	public static final String BOOTUP_ACTION = "com.ralmenix.talkback.action.IM_BOOTUP";
	public static final String SHUTDOWN_ACTION = "com.ralmenix.talkback.action.IM_SHUTDOWN";
	public static final String CALL_END_ACTION = "com.ralmenix.talkback.action.IM_CALL_END";
	public static final String MAKE_CALL_ACTION = "com.ralmenix.talkback.action.MAKE_CALL";

	public static final String DATA_QUERY_ACTION = "com.ralmenix.talkback.action.IM_DATA_QUERY";
	public static final String DATA_RESULT_ACTION = "com.ralmenix.talkback.action.IM_DATA_RESULT";
}
