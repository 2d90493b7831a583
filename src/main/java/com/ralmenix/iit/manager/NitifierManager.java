/*
 * Keeps one shared instance for posting status notifications, with the context,
 * NotificationManager and Resources held in static fields. Only the door-state methods do work:
 * notifiDoorOn and notifiDoorOff post an ongoing, non-clearable notification under the same id, so
 * each replaces the other, and cancelNotifiDoor removes it; all three record the state in
 * SPS_STATE.
 */
package com.ralmenix.iit.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import cn.sytalor.dc.R;

/**
 * 状态，通知管理器
 */
public class NitifierManager {
	public static int IMS_STATE = -1;
	/**
	 * Door status as set here: 1 online, 0 offline, -1 no door notification.
	 */
	public static int SPS_STATE = -1;
	public static boolean is_call_on = false;

	public static final String CANCEL_DISTRUB = "hori.video.call.send.dontdisturb";
	/**
	 * Notification ids; a notify call with an id already showing replaces that notification.
	 */
	private static final int CALL_STATE = 0x0;
	private static final int DOOR_STATE = 0x1;
	private static final int DISTURB_STATE = 0x2;
	private static final int MISS_CALL_STATE = 0x3;
	private static final int MISS_HHT_STATE = 0x4;
	private static final int MISS_DOOR_STATE = 0x5;
	private static final int MISS_MESSAGE_STATE = 0x6;
	private static final int DOWN_LOAD_FILE = 0x7;

	private static NotificationManager nm;
	private static NitifierManager instance;
	private static Context mContext;
	private static Resources res;

	private Notification download;

	/**
	 * mContext is overwritten on every call, while nm and res come from the first context passed
	 * in; the door methods rely on nm and res, so getInstance must run before them.
	 */
	public static NitifierManager getInstance(Context tContext) {
		mContext = tContext;
		if (instance == null) {
			instance = new NitifierManager();
		}
		if (nm == null) {
			nm = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		if (res == null) {
			res = mContext.getResources();
		}
		return instance;
	}

	public void notifiCallOn() {
	}

	public void notifiCallOff() {
	}

	public void notifiCallOff_net() {
	}

	public void cancelNotifiCall() {
	}

	public void notifiDoorOn() {
		SPS_STATE = 1;
		Notification door = new Notification(R.drawable.door_state_land,
				res.getString(R.string.nitifi_state_line),
				System.currentTimeMillis());
		// Ongoing plus no-clear keeps the door status notification from being swiped away or
		// removed by clear-all.
		door.flags |= Notification.FLAG_ONGOING_EVENT;
		door.flags |= Notification.FLAG_NO_CLEAR;
		Intent i1 = new Intent();
		// Both door methods use the same request code and an empty Intent, so they share one
		// PendingIntent, refreshed in place by FLAG_UPDATE_CURRENT.
		PendingIntent contentIntent1 = PendingIntent.getActivity(mContext,
				R.string.app_name, i1, PendingIntent.FLAG_UPDATE_CURRENT);
		door.setLatestEventInfo(mContext,
				res.getString(R.string.nitifi_state_line),
				res.getString(R.string.nitifi_state_door_online), contentIntent1);
		nm.notify(DOOR_STATE, door);
	}

	public void notifiDoorOff() {
		SPS_STATE = 0;
		Notification door = new Notification(R.drawable.door_state_noland,
				res.getString(R.string.nitifi_state_line),
				System.currentTimeMillis());
		door.flags |= Notification.FLAG_ONGOING_EVENT;
		door.flags |= Notification.FLAG_NO_CLEAR;
		Intent i1 = new Intent();
		PendingIntent contentIntent1 = PendingIntent.getActivity(mContext,
				R.string.app_name, i1, PendingIntent.FLAG_UPDATE_CURRENT);
		door.setLatestEventInfo(mContext,
				res.getString(R.string.nitifi_state_line),
				res.getString(R.string.nitifi_state_door_offline),
				contentIntent1);
		nm.notify(DOOR_STATE, door);
	}

	public void cancelNotifiDoor() {
		SPS_STATE = -1;

		// Removes whichever door notification, online or offline, is showing.
		nm.cancel(DOOR_STATE);
	}

	public void notifiDisturb() {
	}

	public void cancelNotifiDisturb() {
	}

	public void notifiMissCall() {
	}

	public void clearNotifiMissCall() {
	}

	public void notifiMissHHT() {
	}

	public void clearNotifiMissHHT() {
	}

	public void notifiMissDoor() {
	}

	public void cancelNotifiMissdoor() {
	}

	public void cancelNotifiMessage() {
	}

	public void notifiDownloadFile() {
	}

	public void notifiProgress(int _progress) {
	}

	public void cancelNotifiProgress() {

	}
	
}
