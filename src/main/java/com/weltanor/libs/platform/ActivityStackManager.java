/*
 * Tracks the SDK screens created through BaseActivity in one process-wide list, so
 * finishAllActivity can close them together.
 */
package com.weltanor.libs.platform;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK中打开着的界面
 */
public class ActivityStackManager {

    private static ActivityStackManager manager = null;

    private final List<Activity> activities = new ArrayList<Activity>();

    private ActivityStackManager() {
    }

    public static synchronized ActivityStackManager getAppManager() {
        if (manager == null) {
            manager = new ActivityStackManager();
        }
        return manager;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭SDK所有的界面
     */
    public void finishAllActivity() {
        // Iterates over a copy, so a removeActivity call reached from a screen's onDestroy cannot
        // change the list while it is being walked. clear then drops every entry, and later
        // removals find nothing to remove.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
