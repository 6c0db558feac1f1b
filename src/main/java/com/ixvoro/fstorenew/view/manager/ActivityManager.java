package com.ixvoro.fstorenew.view.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixvoro.fstorenew.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The stack of open screens (BaseActivity adds itself in onCreate and removes itself in
 * onDestroy), and the one place screens are opened, closed and sent data.
 */
public class ActivityManager {

    private final List<BaseActivity> activities = new ArrayList<>();

    public static ActivityManager getInstance() {
        return ActivityManagerHolder.instance;
    }

    private ActivityManager() {
    }

    public void addActivity(BaseActivity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    public void removeActivity(BaseActivity activity) {
        activities.remove(activity);
    }

    public List<BaseActivity> getActivities() {
        return activities;
    }

    /**
     * The newest open instance of the class, or null.
     */
    public BaseActivity getActivity(Class<?> cls) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass() == cls) {
                return activities.get(i);
            }
        }
        return null;
    }

    public BaseActivity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public boolean isTopActivity(Class<?> cls) {
        BaseActivity top = getTopActivity();
        return top != null && top.getClass() == cls;
    }

    /**
     * Starts the screen from the top screen (or from the application context in a new task when no
     * screen is open). animated = false starts it without the window transition.
     */
    public void jumpToActivity(Class<?> cls, boolean animated, Bundle bundle) {
        start(cls, animated, bundle, getTopActivity() == null ? Intent.FLAG_ACTIVITY_NEW_TASK : 0);
    }

    private void start(Class<?> cls, boolean animated, Bundle bundle, int flags) {
        Activity top = getTopActivity();
        Context context = top != null ? top : BaseApplication.getAppContext();
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.addFlags(flags);
        context.startActivity(intent);
        if (top != null && !animated) {
            top.overridePendingTransition(0, 0);
        }
    }

    /**
     * Starts the screen as the new root of a cleared task (so a singleTask screen that is still
     * open is made anew, not reused and then finished): every screen open before it is finished.
     */
    public void open(Class<?> cls, boolean animated, Bundle bundle) {
        List<BaseActivity> opened = new ArrayList<>(activities);
        start(cls, animated, bundle, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        for (BaseActivity activity : opened) {
            activities.remove(activity);
            activity.finish();
        }
    }

    public void switchTo(Class<?> cls) {
        open(cls, true, null);
    }

    /**
     * Finishes the screens above the newest instance of cls; starts cls when none is open.
     */
    public void backToActivity(Class<?> cls) {
        BaseActivity target = getActivity(cls);
        if (target == null) {
            jumpToActivity(cls, true, null);
            return;
        }
        for (int i = activities.size() - 1; i >= 0 && activities.get(i) != target; i--) {
            activities.remove(i).finish();
        }
    }

    public void finishLast() {
        if (!activities.isEmpty()) {
            activities.remove(activities.size() - 1).finish();
        }
    }

    public void finishAll() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.remove(i).finish();
        }
    }

    public void sendDataToActivity(Class<?> cls, HashMap<String, Object> map) {
        BaseActivity activity = getActivity(cls);
        if (activity != null) {
            activity.handleMapData(map);
        }
    }

    public void sendDataToAllActivities(HashMap<String, Object> map) {
        for (BaseActivity activity : new ArrayList<>(activities)) {
            activity.handleMapData(map);
        }
    }

    private static class ActivityManagerHolder {
        private static final ActivityManager instance = new ActivityManager();
    }
}
