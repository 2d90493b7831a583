/*
 * Handles two broadcasts from the talkback app, both keyed by a phone-style number. At call end it
 * writes the call as a chat row and refreshes the matching contact's last message. On a data query
 * it replies with that contact's alias and avatar URL. Both paths find the contact by matching the
 * contact jid against the prefix number@.
 */
package cn.sytalor.dc.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import cn.sytalor.dc.R;
import cn.sytalor.dc.db.ChatProvider;
import cn.sytalor.dc.db.ContactProvider;
import cn.sytalor.dc.util.MyLog;

public class TalkbackReceiver extends BroadcastReceiver {
    public static final String TAG = "TalkbackReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.ralmenix.talkback.action.IM_CALL_END")) {
            MyLog.info(TAG, "IM通话结束");

            String number = intent.getStringExtra("number");
            // A default of 1 is treated as video; any other value selects the voice label and type
            // code.
            int talkbackType = intent.getIntExtra("talkbackType", 1);
            boolean isIncomming = intent.getBooleanExtra("isIncoming", false);
            // The extra named calloffReason is read as whether the call connected; it picks
            // between a duration text and a not-connected text.
            boolean isConected = intent.getBooleanExtra("calloffReason", false);
            int duration = intent.getIntExtra("base", 0);
            // A zero duration, which is also the default when the base extra is absent, skips
            // recording entirely, so no chat row or contact update is written.
            if (duration != 0) {
                String typeString;
                if (talkbackType == 1) {
                    typeString = context.getString(R.string.chat_realtime_video);
                } else {
                    typeString = context.getString(R.string.chat_realtime_voice);
                }

                String message;

                if (isConected) {
                    // Example: a connected video call of 42 seconds gives the video label followed
                    // by ":42s".
                    message = typeString + ":" + duration + "s";
                } else {
                    message = typeString + " 未接通";
                }

                // The pattern number@% matches "1001@host" but not "10010@host"; only the first
                // matching row is used below.
                Cursor cursor = context.getContentResolver().
                        query(ContactProvider.CONTENT_URI, null, "jid like ? ", new String[]{number + "@%"}, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String jid = cursor.getString(cursor.getColumnIndexOrThrow("jid"));

                    long date = System.currentTimeMillis();
                    ContentValues values = new ContentValues();
                    // 5: 实时视频, 4: 实时语音
                    values.put("type", talkbackType == 1 ? 5 : 4);
                    values.put("jid", jid);
                    // 0: 呼入, 1: 呼出
                    values.put("direction", isIncomming ? 0 : 1);
                    values.put("message", message);
                    // Only a missed incoming call gets delivery status 0; connected calls and all
                    // outgoing calls get 1.
                    if (isIncomming && !isConected) {
                        values.put("delivery_status", 0);
                    } else {
                        values.put("delivery_status", 1);
                    }

                    values.put("date", date);
                    // The packet id reuses the same timestamp as the date and last_date columns,
                    // so the chat row and the contact update carry one shared value.
                    values.put("packet_id", String.valueOf(date));
                    context.getContentResolver().insert(ChatProvider.CONTENT_URI, values);
                    // 最近对话
                    ContentValues last = new ContentValues();
                    last.put("last_message", message);
                    last.put("last_date", date);
                    context.getContentResolver().update(ContactProvider.CONTENT_URI, last, "jid = ? ", new String[]{jid});
                }
                // Closed whether or not a contact matched.
                cursor.close();
            }
        } else if (action.equals("com.ralmenix.talkback.action.IM_DATA_QUERY")) {
            MyLog.info(TAG, "查询IM资料");
            String number = intent.getStringExtra("number");
            // A missing or empty number is only logged, and no reply broadcast is sent.
            if (TextUtils.isEmpty(number)) {
                MyLog.info(TAG, "查询IM资料 number 为空");
            } else {
                Cursor cursor = context.getContentResolver().
                        query(ContactProvider.CONTENT_URI, null, "jid like ? ", new String[]{number + "@%"}, null);
                if (cursor.getCount() > 0) {
                    // From the cursor's initial position before the first row, moveToNext lands on
                    // the first row.
                    cursor.moveToNext();
                    String nickName = cursor.getString(cursor.getColumnIndex("alias"));
                    String avatarUrl = cursor.getString(cursor.getColumnIndex("avatar_url"));
                    MyLog.info(TAG, "对讲头像地址：" + avatarUrl);
                    Intent it = new Intent("com.ralmenix.talkback.action.IM_DATA_RESULT");
                    it.putExtra("number", number);
                    it.putExtra("nickName", nickName);
                    it.putExtra("logoUrl", avatarUrl);
                    context.sendBroadcast(it);
                } else {
                    // When no contact matches, a reply is still sent, with the nickname "未知" and
                    // an empty logo URL, so every non-empty query gets an answer.
                    Intent it = new Intent("com.ralmenix.talkback.action.IM_DATA_RESULT");
                    it.putExtra("number", number);
                    it.putExtra("nickName", "未知");
                    it.putExtra("logoUrl", "");
                    context.sendBroadcast(it);
                }
                cursor.close();
            }
        }
    }
}
