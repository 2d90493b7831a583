/*
 * Maps four broadcast actions to the matching notify call on the shared ShowRedPointSubject, so
 * observers can show a red point for that section. Any other action is ignored, and each matching
 * action triggers exactly one notify call.
 */
package cn.sytalor.dc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.sytalor.dc.util.ShowRedPointSubject;

public class ShowRedPointBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.intent.action.zx")) {
            Log.i("kkk", "咨询有推送");
            ShowRedPointSubject.getInstance().notifyShowZXPoint();
        } else if (action.equals("android.intent.action.yczd")) {
            ShowRedPointSubject.getInstance().notifyShowYCZDPoint();
        } else if (action.equals("android.intent.action.mftw")) {
            ShowRedPointSubject.getInstance().notifyShowMFTWPoint();
        } else if (action.equals("android.intent.action.pgjy")) {
            Log.i("kkk", "评估建议有推送");
            ShowRedPointSubject.getInstance().notifyShowPGJYPoint();
        }

    }

}
