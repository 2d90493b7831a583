/*
 * Stand-in for com.ralmenix.iit.base.BaseEngine, the call engine of the Ralmenix SIP talkback
 * library (a closed library for a device and a SIP server; not on Maven Central). No SIP traffic
 * and no audio/video: it keeps the calls by handle id, starts the call screens and sends the
 * "com.ralmenix.talkback.action.phone" broadcasts the screens listen to (extras handleID, cmd,
 * calloffReason, state). The far end of a call (the SIP server and the other party) is played by
 * broadcasts to HoriReceiver (stand-in), which end up in onPeerEvent.
 */
package com.ralmenix.iit.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.widget.LinearLayout;

import com.ralmenix.iit.activity.call.CallinActivity;
import com.ralmenix.iit.activity.call.CalloutActivity;
import com.ralmenix.iit.activity.call.VideoCallActivity;
import com.ralmenix.iit.activity.call.VoiceCallActivity;
import com.ralmenix.talkback.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class BaseEngine {

	private static final String TAG = "BaseEngine";
	private static final String ACTION_PHONE = "com.ralmenix.talkback.action.phone";
	// cmd values of ACTION_PHONE
	private static final int CMD_HANGUP = 2;
	private static final int CMD_RINGING = 12;
	private static final int CMD_CLOSE_INVITE = 13;
	private static final int CMD_SPEAKER = 16;
	private static final int CMD_CLOSE = 20;

	private static Context context;
	private static final Map<Integer, PhoneCall> calls = new HashMap<Integer, PhoneCall>();
	/** Handle ids start at 1: a screen started without the extra reads handleID 0. */
	private static int nextHandleID = 1;
	private static int lastHandleID = -1;

	public static void initContext(Application application) {
		context = application;
	}

	/** Closes the screens of the calls still going and forgets every call. */
	public static void haltBaseEngine() {
		Logger.d(TAG, "haltBaseEngine()");
		for (Map.Entry<Integer, PhoneCall> e : calls.entrySet()) {
			if (!e.getValue().getState().isIdle()) {
				e.getValue().setState(PhoneCall.State.TERMINATE);
				send(phoneIntent(e.getKey(), CMD_CLOSE));
			}
		}
		calls.clear();
	}

	/** null for an unknown handle id. */
	public static PhoneCall getPhoneCall(int handleID) {
		return calls.get(handleID);
	}

	/** Places an outgoing call and shows CalloutActivity for it. */
	public static void triggerCall(String number, PhoneCall.TalkBackType type, String suffix) {
		int handleID = nextHandleID++;
		Logger.d(TAG, "triggerCall " + number + " " + type + " " + suffix + " -> handleID " + handleID);
		PhoneCall call = new PhoneCall(number, type, false);
		call.setState(PhoneCall.State.DIALING);
		calls.put(handleID, call);
		lastHandleID = handleID;
		startScreen(CalloutActivity.class, handleID);
	}

	/** Answers with the call's own type (video for a video call). */
	public static void triggerAnswerCall(int handleID) {
		PhoneCall call = calls.get(handleID);
		Logger.d(TAG, "triggerAnswerCall " + handleID);
		talk(handleID, call);
	}

	/** Answers as a voice call, also a video call. */
	public static void triggerAnswerVoice(int handleID) {
		PhoneCall call = calls.get(handleID);
		Logger.d(TAG, "triggerAnswerVoice " + handleID);
		call.setTalkbackType(PhoneCall.TalkBackType.VOICE_TALK);
		talk(handleID, call);
	}

	/** Rejects, cancels or hangs up the call. */
	public static void triggerRejectcall(int handleID) {
		Logger.d(TAG, "triggerRejectcall " + handleID);
		terminate(handleID, null);
	}

	public static void triggerRejectVoice2Voide(int handleID) {
		// The stand-in's peer never asks to switch a voice call to video, so there is no request
		// to turn down.
		Logger.d(TAG, "triggerRejectVoice2Voide " + handleID);
	}

	/** Switches the microphone between muted and not muted. */
	public static void triggerMuteMic(int handleID) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		am.setMicrophoneMute(!am.isMicrophoneMute());
		Logger.d(TAG, "triggerMuteMic " + handleID + " mute=" + am.isMicrophoneMute());
	}

	// No codec or camera here: the media steps are only logged.

	public static void mediaCreate(int handleID) {
		Logger.d(TAG, "mediaCreate " + handleID);
	}

	public static void mediaPrepare(int handleID) {
		Logger.d(TAG, "mediaPrepare " + handleID);
	}

	public static void mediaStart(int handleID) {
		Logger.d(TAG, "mediaStart " + handleID);
	}

	public static void mediaSetLocalPreview(int handleID, LinearLayout layout) {
		Logger.d(TAG, "mediaSetLocalPreview " + handleID);
	}

	public static void mediaSetRemotePreview(int handleID, LinearLayout layout) {
		Logger.d(TAG, "mediaSetRemotePreview " + handleID);
	}

	/** Switches the speaker phone and tells the screens its new state (cmd 16, no handleID). */
	public static void mediaSwitchSpeaker() {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		boolean on = !am.isSpeakerphoneOn();
		am.setSpeakerphoneOn(on);
		Logger.d(TAG, "mediaSwitchSpeaker " + on);
		Intent intent = new Intent(ACTION_PHONE);
		intent.putExtra("cmd", CMD_SPEAKER);
		intent.putExtra("state", on);
		send(intent);
	}

	/**
	 * The far end of the stand-in (see HoriReceiver): extra "event" is
	 * "invite" (a call comes in: "number", boolean "video"; shows CallinActivity),
	 * "ringing" (the called party rings: cmd 12),
	 * "answer" (the called party answers: the call talks, cmd 13, then the talking screen),
	 * "bye" (the other party ends the call: cmd 2 with "calloffReason", default PEER_BYE when
	 * talking and PEER_CANCEL before, then cmd 20).
	 * "handleID" picks the call; without it the latest call is meant.
	 */
	public static void onPeerEvent(Intent intent) {
		String event = intent.getStringExtra("event");
		int handleID = intent.getIntExtra("handleID", lastHandleID);
		Logger.d(TAG, "onPeerEvent " + event + " " + handleID);
		if ("invite".equals(event)) {
			handleID = nextHandleID++;
			PhoneCall call = new PhoneCall(intent.getStringExtra("number"),
					intent.getBooleanExtra("video", false) ? PhoneCall.TalkBackType.VIDEO_TALK
							: PhoneCall.TalkBackType.VOICE_TALK, true);
			call.setState(PhoneCall.State.DIALING);
			calls.put(handleID, call);
			lastHandleID = handleID;
			startScreen(CallinActivity.class, handleID);
		} else if ("ringing".equals(event)) {
			send(phoneIntent(handleID, CMD_RINGING));
		} else if ("answer".equals(event)) {
			talk(handleID, calls.get(handleID));
		} else if ("bye".equals(event)) {
			PhoneCall call = calls.get(handleID);
			String reason = intent.getStringExtra("calloffReason");
			if (reason == null && call != null) {
				reason = call.getState() == PhoneCall.State.TALKING ? "PEER_BYE" : "PEER_CANCEL";
			}
			terminate(handleID, reason);
		}
	}

	/** The call is answered: it talks from now, the invite screen closes, the talking screen opens. */
	private static void talk(int handleID, PhoneCall call) {
		call.setState(PhoneCall.State.TALKING);
		call.setBase(SystemClock.elapsedRealtime());
		send(phoneIntent(handleID, CMD_CLOSE_INVITE));
		startScreen(call.isVideoCall() ? VideoCallActivity.class : VoiceCallActivity.class, handleID);
	}

	/** Ends a call that is still going: cmd 2 (hang-up, with the reason) then cmd 20 (close). */
	private static void terminate(int handleID, String calloffReason) {
		PhoneCall call = calls.get(handleID);
		if (call == null || call.getState().isIdle()) {
			return;
		}
		call.setState(PhoneCall.State.TERMINATE);
		// the next call starts as the talking screens assume: microphone on, speaker off
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		am.setMicrophoneMute(false);
		am.setSpeakerphoneOn(false);
		Intent hangup = phoneIntent(handleID, CMD_HANGUP);
		hangup.putExtra("calloffReason", calloffReason);
		send(hangup);
		send(phoneIntent(handleID, CMD_CLOSE));
	}

	private static Intent phoneIntent(int handleID, int cmd) {
		Intent intent = new Intent(ACTION_PHONE);
		intent.putExtra("handleID", handleID);
		intent.putExtra("cmd", cmd);
		return intent;
	}

	private static void send(Intent intent) {
		context.sendBroadcast(intent);
	}

	private static void startScreen(Class<?> screen, int handleID) {
		Intent intent = new Intent(context, screen);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("handleID", handleID);
		context.startActivity(intent);
	}
}
