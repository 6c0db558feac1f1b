/*
 * Builds a non-cancelable message dialog with a single confirm button that runs an optional
 * callback.
 */
package com.ixvoro.fstorenew.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixvoro.fstorenew.R;

public class DialogUtils {
    /**
     * Returns the dialog created but not shown, so the caller must call show(); returns null when
     * the activity is null or finishing.
     */
    public static AlertDialog showConfirmDialog(Activity activity, String message, final Runnable callback) {
        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder builder = createBuilder(activity, null, message);
            builder.setCancelable(false);
            builder.setPositiveButton(activity.getString(R.string.res_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (callback != null) {
                        callback.run();
                    }
                }
            });
            return builder.create();
        }
        return null;
    }

    /**
     * Skips a null title or message; showConfirmDialog always passes a null title.
     */
    private static AlertDialog.Builder createBuilder(Activity activity, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (msg != null) {
            builder.setMessage(msg);
        }
        if (title != null) {
            builder.setTitle(title);
        }
        return builder;
    }
}
