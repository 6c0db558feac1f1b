package com.ixvoro.fstorenew;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixvoro.fstorenew.cache.LocalCache;
import com.ixvoro.fstorenew.server.StoreServer;
import com.ixvoro.fstorenew.view.manager.ActivityManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.concurrent.Callable;

/**
 * Base of the tests: the app runs in Robolectric as its host (BaseApplication from the manifest),
 * against the replacement server, started once on the port the build reserved and named in the
 * setting fstore.server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final StoreServer server =
            StoreServer.start(URI.create(System.getProperty("fstore.server")).getPort());

    @Before
    public void resetServerAndApp() {
        server.reset();
        ActivityManager.getInstance().finishAll();
        LocalCache.getInstance().clear();
    }

    /** Runs the main looper (where the app's answers arrive) until the condition holds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
