/*
 * Checks, on AppTest's shared Robolectric setup, the app-wide helpers the screens call. It covers
 * ActivityManager's stack (jumps with extras, data handed to a live screen, going back, finishing
 * the last), the login read back from LocalCache after its in-memory copy is dropped, and
 * CommonTools' cent arithmetic. Each test starts with an empty stack and cache because AppTest's
 * reset runs first.
 */
package com.ixvoro.fstorenew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.ixvoro.fstorenew.bean.response.LoginInfoModel;
import com.ixvoro.fstorenew.cache.LocalCache;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.BaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.HashMap;

/** The rules the screens rest on: the activity stack, the login cache, money in cents. */
public class CoreRulesTest extends AppTest {

    /**
     * Keeps what BaseActivity hands to its two hooks, so the tests can see what ActivityManager
     * delivered. Second and Third only give the stack distinct classes.
     */
    public static class First extends BaseActivity {
        HashMap<String, Object> received;
        Bundle extras;

        @Override
        public void handleMapData(HashMap<String, Object> map) {
            received = map;
        }

        @Override
        public void handleExtras(Bundle bundle) {
            extras = bundle;
        }
    }

    public static class Second extends First {
    }

    public static class Third extends First {
    }

    @Test
    public void activityStackJumpsSendsDataAndGoesBack() {
        ActivityManager manager = ActivityManager.getInstance();
        First first = Robolectric.buildActivity(First.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("code", "42");
        // The intent is read from First's shadow, so the jump was started from the screen the
        // manager holds.
        manager.jumpToActivity(Second.class, false, bundle);
        Intent started = shadowOf(first).getNextStartedActivity();
        assertEquals(Second.class.getName(), started.getComponent().getClassName());

        Second second = Robolectric.buildActivity(Second.class, started).setup().get();
        assertEquals("42", second.extras.getString("code"));
        // Building Third pushes it on the stack above First and Second.
        Third third = Robolectric.buildActivity(Third.class).setup().get();
        assertTrue(manager.isTopActivity(Third.class));

        HashMap<String, Object> data = new HashMap<>();
        data.put("cleanCart", true);
        // assertSame shows the map reaches the live First as the very object sent.
        manager.sendDataToActivity(First.class, data);
        assertSame(data, first.received);

        // Going back to First finishes every activity above it and leaves First on top.
        manager.backToActivity(First.class);
        assertTrue(second.isFinishing() && third.isFinishing());
        assertFalse(first.isFinishing());
        assertTrue(manager.isTopActivity(First.class));

        // finishLast finishes the remaining activity, which leaves the stack empty.
        manager.finishLast();
        assertTrue(first.isFinishing());
        assertEquals(0, manager.getActivities().size());
    }

    @Test
    public void loginSurvivesTheEncryptedCacheAndIsCleared() throws Exception {
        LoginInfoModel info = new LoginInfoModel();
        info.token = "t-1";
        info.userName = "store01";
        LocalCache.getInstance().setLoginInfo(info);
        Field memory = LocalCache.class.getDeclaredField("loginInfo");
        memory.setAccessible(true);
        // Clearing the in-memory copy makes getLoginInfo read the login back from its stored form.
        memory.set(LocalCache.getInstance(), null);

        assertEquals("t-1", LocalCache.getInstance().getLoginInfo().token);
        LocalCache.getInstance().clearLoginInfo();
        memory.set(LocalCache.getInstance(), null);
        // After clearLoginInfo the read still returns an object, but one without a token.
        assertEquals(null, LocalCache.getInstance().getLoginInfo().token);
    }

    @Test
    public void moneyIsCountedInWholeCents() {
        assertEquals(57, CommonTools.parseCents("0.57"));
        assertEquals(1999, CommonTools.parseCents("19.99"));
        // truncateToCents cuts instead of rounding, so 0.999 becomes 0.99, while 0.29 stays
        // exactly 0.29 (delta 0).
        assertEquals(0.29, CommonTools.truncateToCents(0.29), 0);
        assertEquals(0.99, CommonTools.truncateToCents(0.999), 0);
    }
}
