/*
 * Collects activities on one static stack through a lazily created singleton; finishAllActivity
 * finishes each collected activity and then empties the stack.
 */
package com.vallato.bftnew.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity栈管理，用于"返回首页"时关闭所有界面
 */
public class AppManager {

    /**
     * Static and created by the first addActivity, so it is null until then and shared by every
     * caller.
     */
    private static Stack<Activity> activityStack;
    private static AppManager instance;

    private AppManager() {
    }

    /**
     * 单一实例
     */
    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到栈
     */
    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        // No duplicate check: adding the same activity twice leaves two entries, and it is
        // finished twice.
        activityStack.add(activity);
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        // Nothing has been added yet, so there is nothing to finish.
        if (activityStack == null) {
            return;
        }
        for (Activity activity : activityStack) {
            activity.finish();
        }
        // Cleared after the loop rather than during it, since removing inside a for-each over the
        // stack would throw ConcurrentModificationException.
        activityStack.clear();
    }
}
