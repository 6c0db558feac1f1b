package com.ixvoro.fstorenew.view.manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.db.greendao.SaveInventoryDataHelper;
import com.ixvoro.fstorenew.util.CommonTools;

import java.util.HashMap;

/**
 * Base of every screen: keeps the screen on ActivityManager's stack, hands the intent extras to
 * handleExtras once the subclass's onCreate has set its views, and cancels the requests tagged
 * with className when the screen is destroyed.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Tag of the requests this screen sends.
     */
    public String className = getClass().getName();

    private boolean extrasHandled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
    }

    /**
     * The first start hands the extras over: after the subclass's onCreate, before the rest of its
     * onStart.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Bundle extras = getIntent().getExtras();
        if (!extrasHandled && extras != null) {
            handleExtras(extras);
        }
        extrasHandled = true;
    }

    /**
     * A screen already open (single task / single top) gets the extras of the new start too.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getExtras() != null) {
            handleExtras(intent.getExtras());
        }
    }

    /**
     * The stock-take screens keep the check in progress as a local draft whenever they go to the
     * background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (shouldSaveData()) {
            SaveInventoryDataHelper.updateSavedData();
        }
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
        HttpRequestManager.getInstance().cancelRequest(className);
    }

    /**
     * Receives the extras the screen was started with (never null).
     */
    public void handleExtras(Bundle extras) {
    }

    /**
     * Receives data sent through ActivityManager.sendDataToActivity / sendDataToAllActivities.
     */
    public void handleMapData(HashMap<String, Object> map) {
    }

    public boolean shouldSaveData() {
        return false;
    }

    /**
     * False once the screen is finishing or destroyed, so late replies leave it alone.
     */
    public boolean isActive() {
        return !isFinishing() && !isDestroyed();
    }

    /**
     * Screens with text fields return true: a touch outside the focused field then hides the
     * soft keyboard.
     */
    protected boolean shouldHideKeyboardOnTouch() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && shouldHideKeyboardOnTouch()) {
            View focused = getCurrentFocus();
            if (CommonTools.clearFocusOnOutsideTouch(focused, ev)) {
                CommonTools.hideSoftInputFromView(this, focused);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
