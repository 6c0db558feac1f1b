/*
 * Two-button confirmation dialog whose message and button labels come from chained setters and are
 * applied in onCreate. Either button dismisses the dialog and then calls the matching callback
 * method if one is set; the delete area only dismisses. The setters must run before the dialog is
 * first shown, because onCreate reads the stored text once.
 */
package com.ixvoro.fstorenew.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvoro.fstorenew.R;

public class ConfirmDialog extends Dialog {
    private FrameLayout deleteArea;
    private TextView noSaveButton;
    private TextView saveButton;
    private TextView contentView;
    private TextView noSaveLabel;
    private TextView saveLabel;

    private ConfirmDialogCallback callback;
    private String message;
    private String noSaveText;
    private String saveText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_back);
        deleteArea = (FrameLayout) findViewById(R.id.deleteFl);
        noSaveButton = (TextView) findViewById(R.id.tvNoSave);
        saveButton = (TextView) findViewById(R.id.tvSave);
        contentView = (TextView) findViewById(R.id.tvContent);
        // These look up the same ids as the two buttons, so each label is the button view itself.
        noSaveLabel = (TextView) findViewById(R.id.tvNoSave);
        saveLabel = (TextView) findViewById(R.id.tvSave);

        // Closing through this area calls neither callback method.
        deleteArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        noSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss comes first, so the callback runs after the dialog has been told to
                // close.
                dismiss();
                if (callback != null) {
                    callback.onNoSave();
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (callback != null) {
                    callback.onSave();
                }
            }
        });
        // Null or empty texts keep the layout's default text.
        if (!TextUtils.isEmpty(message)) {
            contentView.setText(message);
        }
        if (!TextUtils.isEmpty(noSaveText)) {
            noSaveLabel.setText(noSaveText);
        }
        if (!TextUtils.isEmpty(saveText)) {
            saveLabel.setText(saveText);
        }
    }

    public ConfirmDialog(Context context) {
        // Uses the common_dialog style unless a theme is given.
        this(context, R.style.common_dialog);
    }

    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Returns this so the calls can be chained before show().
     */
    public ConfirmDialog setCallback(ConfirmDialogCallback callback) {
        this.callback = callback;
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialog setNoSaveText(String text) {
        noSaveText = text;
        return this;
    }

    public ConfirmDialog setSaveText(String text) {
        saveText = text;
        return this;
    }

    public interface ConfirmDialogCallback {
        void onNoSave();

        void onSave();
    }
}
