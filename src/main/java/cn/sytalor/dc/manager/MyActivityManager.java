/*
 * Keeps one process-wide list of activities in the order they were registered and finishes them in
 * bulk, newest first. Callers register with addActivity and unregister with removeActivity. The
 * back2Activity methods finish activities but leave them in the list, so entries only leave
 * through removeActivity or removeAllActivity.
 */
package cn.sytalor.dc.manager;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class MyActivityManager {

    private static List<Activity> listActivity = new LinkedList<Activity>();

    public static void addActivity(Activity activity) {
        // contains uses equals, so adding the same activity twice keeps a single entry.
        if (!listActivity.contains(activity)) {
            listActivity.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        listActivity.remove(activity);
    }

    public static void removeAllActivity() {
        int size = listActivity.size();
        // Walks from the end so the most recently added activity is finished first; null entries
        // and activities already finishing are skipped, then the list is emptied.
        for (int k = size - 1; k >= 0; k--) {
            Activity activity = listActivity.get(k);
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        listActivity.clear();
    }


    /***
     * 回退到列表中任一指定的Activity
     *
     * @param listActivityPackageNames Activity类名list
     */
    public static void back2Activity(List<String> listActivityPackageNames) {
        int size = listActivity.size();
        for (int k = size - 1; k >= 0; k--) {
            Activity activity = listActivity.get(k);
            String activityName = activity.getClass().getName();
            // Finishes from the newest entry downward until one whose fully qualified class name
            // is in the list: with [A, B, C] and names {A}, C and B are finished and A stays; with
            // no match every entry is finished.
            boolean finished = true;
            for (String theActivityName : listActivityPackageNames) {
                if (activityName.equals(theActivityName)) {
                    finished = false;
                    break;
                }
            }
            if(finished){
                activity.finish();
            }else{
                return;
            }
        }
    }

    /**
     * 回到指定Activity
     * @param theActivityName activity name
     */
    public static void back2Activity(String theActivityName) {
        // Single-name variant of the same walk: the first activity of that class from the end
        // stops it and stays open; with no match all are finished.
        int size = listActivity.size();
        for (int k = size - 1; k >= 0; k--) {
            Activity activity = listActivity.get(k);
            String activityName = activity.getClass().getName();
            if (activityName.equals(theActivityName)) {
                break;
            } else {
                activity.finish();
            }
        }
    }

    /**
     * 获取倒数第二个Activity
     * @return the Activity before the last one, or null
     */
    public static Activity getLastActivity() {
        int size = listActivity.size();
        if (size>1) {
            return listActivity.get(size - 2);
        } else {
            return null;
        }
    }
}
