package com.ixvoro.fstorenew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.api.ResponseCallback;
import com.ixvoro.fstorenew.bean.LoginRequest;
import com.ixvoro.fstorenew.bean.response.LoginInfoModel;
import com.ixvoro.fstorenew.cache.LocalCache;
import com.ixvoro.fstorenew.server.StoreServer;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.view.manager.ActivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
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
        // the code shows at most one toast per 500 ms: a toast of the previous test doesn't count
        try {
            Field last = CommonTools.class.getDeclaredField("lastToastTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Answers still on their way belong to this test: they must not run in the next one. */
    @After
    public void settleCalls() throws Exception {
        settle();
    }

    /** Runs the main looper (where the app's answers arrive) until the condition holds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 45000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Waits until no call of the app is on its way, and runs what their answers posted. */
    protected static void settle() throws Exception {
        Field rx = com.ixvoro.fstorenew.network.http.RetrofitHolder.class.getDeclaredField("retrofit");
        rx.setAccessible(true);
        await(() -> com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0
                && (rx.get(null) == null || ((okhttp3.OkHttpClient) ((retrofit2.Retrofit) rx.get(null)).callFactory()).dispatcher().runningCallsCount() == 0));
        Thread.sleep(50); // a Retrofit answer is handed to the main thread just after its call ends
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Collects what a ResponseCallback is handed. */
    public static class Answer<P> extends ResponseCallback<P> {
        public boolean done;
        public P data;
        public String message;
        public int flag;

        @Override
        public void onSuccess(P data, String msg) {
            this.data = data;
            this.message = msg;
            this.flag = 200;
            done = true;
        }

        @Override
        public void onFailure(P data, String errorMsg, int serverFlag) {
            this.message = errorMsg;
            this.flag = serverFlag;
            done = true;
        }
    }

    protected static LoginRequest loginRequest(String user, String password) {
        LoginRequest request = new LoginRequest();
        request.userName = user;
        request.password = CommonTools.encryptWithKey(user, password);
        request.pdaCode = user;
        request.captcha = "";
        return request;
    }

    /** Logs in at the server (password 123456) and keeps the login the way LoginActivity does. */
    protected static LoginInfoModel login(String user) throws Exception {
        Answer<LoginInfoModel> answer = new Answer<>();
        HttpRequestManager.getInstance().postRequest(ApiUrls.loginUrl, loginRequest(user, "123456"), LoginInfoModel.class, answer);
        await(() -> answer.done);
        assertEquals(answer.message, 200, answer.flag);
        LocalCache.getInstance().setLoginInfo(answer.data);
        return answer.data;
    }

    /** The next screen the app started (from any context), waiting for it. */
    protected static Intent nextStarted() throws Exception {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the next screen the app started, checking that it is the expected one. */
    protected static <T extends Activity> T openNext(Class<T> expected) throws Exception {
        Intent intent = nextStarted();
        assertNotNull(intent.getComponent());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The visible texts under a view, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
