/*
 * Stand-in for com.ralmenix.iit.base.PhoneCall, one call of the Ralmenix SIP talkback engine
 * (a closed library that is not on Maven Central). BaseEngine (stand-in) creates and changes it.
 */
package com.ralmenix.iit.base;

import android.os.SystemClock;

public class PhoneCall {

	public enum TalkBackType {
		VOICE_TALK, VIDEO_TALK
	}

	public enum State {
		IDLE, DIALING, TALKING, TERMINATE;

		/** A call that is not set up yet or has ended has no screen. */
		public boolean isIdle() {
			return this == IDLE || this == TERMINATE;
		}
	}

	private final String number;
	private final boolean incoming;
	private TalkBackType talkbackType;
	private State state = State.IDLE;
	/** SystemClock.elapsedRealtime() when the call was set up, then when it was answered. */
	private long base = SystemClock.elapsedRealtime();

	PhoneCall(String number, TalkBackType talkbackType, boolean incoming) {
		this.number = number;
		this.talkbackType = talkbackType;
		this.incoming = incoming;
	}

	public String getNumber() {
		return number;
	}

	public TalkBackType getTalkbackType() {
		return talkbackType;
	}

	void setTalkbackType(TalkBackType talkbackType) {
		this.talkbackType = talkbackType;
	}

	public boolean isIncoming() {
		return incoming;
	}

	public boolean isVideoCall() {
		return talkbackType == TalkBackType.VIDEO_TALK;
	}

	public State getState() {
		return state;
	}

	void setState(State state) {
		this.state = state;
	}

	/** Base for a Chronometer: the elapsedRealtime at which talking started. */
	public long getBase() {
		return base;
	}

	void setBase(long base) {
		this.base = base;
	}
}
