package com.ixvoro.fstorenew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.api.ResponseCallback;
import com.ixvoro.fstorenew.bean.LoginRequest;
import com.ixvoro.fstorenew.bscan.ScanPreview;
import com.ixvoro.fstorenew.bean.response.LoginInfoModel;
import com.ixvoro.fstorenew.cache.LocalCache;
import com.ixvoro.fstorenew.server.StoreServer;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.view.MainActivity;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.my.OnlineFragment;
import com.ixvoro.fstorenew.view.my.WorkbenchFragment;
import com.ixvoro.fstorenew.widget.BottomBar;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Base of the tests: the app runs in Robolectric as its host (BaseApplication from the manifest)
 * on a phone's screen (1080 x 1920 px), against the replacement server, started once on the port
 * the build reserved and named in the setting fstore.server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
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

    /** Lays out the view's whole window at phone size (1080 x 1920 px); the view must show there (not 0 px, and inside the window). */
    protected static <V extends View> V shown(V view) {
        View window = view.getRootView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        assertTrue(view + " is " + view.getWidth() + " x " + view.getHeight() + " px", view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(view + " lies at " + at[0] + ", " + at[1] + " px", at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= 1080 && at[1] + view.getHeight() <= 1920);
        return view;
    }

    /** Draws the view's window frame by frame for 640 ms, as a screen does, so that a sliding panel (a drawer) reaches where it stops. */
    protected static void frames(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shown(view.getRootView()).draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** The row view of adapter position i, once the list has it, scrolled into view on the laid-out window. */
    protected static View row(RecyclerView rv, int i) throws Exception {
        await(() -> count(rv) > i);
        rv.scrollToPosition(i);
        return shown(shown(rv).findViewHolderForAdapterPosition(i).itemView);
    }

    /** Once no call is on its way (no waiting overlay), a finger pulls the list down at its top (refresh) or up at its end (load more) on the laid-out window. */
    protected static void pull(RecyclerView rv, boolean down) throws Exception {
        settle();
        rv.scrollToPosition(down ? 0 : count(rv) - 1);
        int[] at = new int[2];
        shown(rv).getLocationInWindow(at);
        float x = at[0] + rv.getWidth() / 2f, y = at[1] + rv.getHeight() / 2f, way = down ? 1 : -1;
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 20},
                {MotionEvent.ACTION_MOVE, 800}, {MotionEvent.ACTION_UP, 800}}) {
            rv.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], x, y + way * move[1], 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The item count of a list (0 while it has no adapter). */
    protected static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** Clicks a view and runs what the click posted (a ButterKnife-bound view re-enables clicks so). */
    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as store01, opens the main screen and taps the store dashboard's tile with this label. */
    protected static void tile(String name) throws Exception {
        login("store01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = main.findViewById(R.id.store_management_fragment_recyclerview);
        for (int i = 0; ; i++) {
            View item = row(rv, i);
            TextView label = item.findViewById(R.id.store_item_tv_name);
            if (label != null && name.contentEquals(label.getText())) {
                click(item.findViewById(R.id.store_item_ll_parent));
                return;
            }
        }
    }

    /** Logs in as store01, opens the main screen's workbench tab 线上商城 and answers its overview fragment. */
    protected static OnlineFragment overview() throws Exception {
        login("store01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WorkbenchFragment) {
                ((TabLayout) f.getView().findViewById(R.id.work_bench_fragment_tablayout)).getTabAt(1).select();
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof OnlineFragment) {
                        return (OnlineFragment) c;
                    }
                }
            }
        }
        throw new AssertionError("no online tab");
    }

    /** Taps the bottom bar's tab at this index the way a finger does, after the bar has been drawn. */
    protected static void tap(BottomBar bar, int index) {
        bar.draw(new Canvas(Bitmap.createBitmap(Math.max(bar.getWidth(), 1), Math.max(bar.getHeight(), 1), Bitmap.Config.ARGB_8888)));
        float x = (index + 0.5f) * bar.getWidth() / (bar.getContext() instanceof MainActivity ? 3 : 2);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of this id on the app's alert over the screen, once the alert shows. */
    protected static View alertButton(Activity screen, int id) throws Exception {
        View[] button = new View[1];
        await(() -> (button[0] = screen.getWindow().getDecorView().findViewById(id)) != null);
        return button[0];
    }

    /** Clicks the sure (or cancel) button of the app's alert over the screen, once it shows. */
    protected static void answer(Activity screen, boolean sure) throws Exception {
        alertButton(screen, sure ? R.id.view_alert_dialog_tv_sure : R.id.view_alert_dialog_tv_cancel).performClick();
    }

    /** Text of the latest toast (plain or the app's custom toast view), null if none. */
    protected static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        return text != null ? text : texts(ShadowToast.getLatestToast().getView()).trim();
    }

    /** Types the text into the box and presses Enter. */
    protected static void enter(EditText box, String text) {
        box.setText(text);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** The server's goods row of this barcode. */
    protected static JsonObject goods(String barCode) {
        return server.state().table("goods").find("barCode", barCode);
    }

    /** The preview's camera surface comes up (the camera opens and decoding starts). */
    protected static void cameraUp(ScanPreview preview) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) preview.getChildAt(0)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 1080, 1920);
        }
    }

    /** The camera sees a code upright at x/across, y/down (w/across by h/down) of the portrait scene: a landscape NV21 frame. */
    protected static void showCode(ScanPreview preview, BarcodeFormat format, String code,
            int x, int y, int w, int h, int across, int down) throws Exception {
        android.hardware.Camera.Size size = preview.getCamera().getParameters().getPreviewSize();
        int sceneW = size.height, sceneH = size.width, left = sceneW * x / across, top = sceneH * y / down;
        BitMatrix bars = new MultiFormatWriter().encode(code, format, sceneW * w / across, sceneH * h / down);
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 0xF0);
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        for (int i = 0; i < bars.getWidth(); i++) {
            for (int j = 0; j < bars.getHeight(); j++) {
                if (bars.get(i, j)) {
                    nv21[top + j + (size.height - 1 - left - i) * size.width] = 0x10;
                }
            }
        }
        shadowOf(preview.getCamera()).invokePreviewCallback(nv21);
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
