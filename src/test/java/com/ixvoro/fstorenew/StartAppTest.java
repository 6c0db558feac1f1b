package com.ixvoro.fstorenew;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixvoro.fstorenew.view.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start command: the replacement server (started by AppTest on this machine) and the app in
 * Robolectric from the manifest's launcher activity, printing each screen shown and its visible
 * texts. With -Daccount=NAME (a seed account; -Dpassword, default 123456) it logs in the way the
 * user does and prints the main screen. The default test run runs it as a quick smoke test.
 */
public class StartAppTest extends AppTest {

    @Test
    public void startsFromTheLauncherActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        screen = show(nextStarted());
        assertTrue(screen instanceof LoginActivity);
        String account = System.getProperty("account", "");
        if (account.isEmpty()) {
            return;
        }
        ((EditText) screen.findViewById(R.id.activity_login_phone_edit)).setText(account);
        ((EditText) screen.findViewById(R.id.activity_login_password_edit)).setText(System.getProperty("password", "123456"));
        screen.findViewById(R.id.activity_login_btnLogin).performClick();
        show(nextStarted());
    }

    /** Opens the screen the intent names, lets its first answers arrive and prints what it shows. */
    private static Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        long settle = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > settle);
        StringBuilder hints = new StringBuilder();
        hintsOfEmptyFields(activity.getWindow().getDecorView(), hints);
        System.out.println("== " + type.getSimpleName() + "\n" + texts(activity.getWindow().getDecorView()) + hints);
        return activity;
    }

    /** Empty fields show their hints: "[hint]". */
    private static void hintsOfEmptyFields(View view, StringBuilder out) {
        if (view.getVisibility() == View.VISIBLE && view instanceof EditText
                && ((EditText) view).getText().length() == 0 && ((EditText) view).getHint() != null) {
            out.append('[').append(((EditText) view).getHint()).append("]\n");
        } else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                hintsOfEmptyFields(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
