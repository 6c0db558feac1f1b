/*
 * Dialog that shows update details passed as JSON in its arguments and reports the update button
 * to a listener. onCreateView inflates and binds the views, and onViewCreated fills them from the
 * versionInfo argument. The click handler either notifies UpdateClickListener or dismisses.
 */
package com.ixvoro.fstorenew.widget;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.bean.DownloadModel;
import com.ixvoro.fstorenew.util.GsonHelper;

/**
 * 升级对话框
 */
public class UpdateDialog extends DialogFragment {
    @BindView(R.id.view_update_tv_title)
    TextView tvTitle;
    @BindView(R.id.view_update_tv_content)
    TextView tvContent;
    @BindView(R.id.view_update_close_layout)
    LinearLayout llClose;

    private UpdateClickListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_update_dialog, container, true);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("versionInfo")) {
            // The argument is a JSON string parsed into DownloadModel with the shared Gson
            // instance; content becomes the body and fileName the title.
            DownloadModel model = GsonHelper.getGson().fromJson(bundle.getString("versionInfo"), DownloadModel.class);
            tvContent.setText(model.content);
            tvTitle.setText(model.fileName);
            // Shown first so that a non-forced update can always be closed; isForce == 1 then
            // hides it and blocks cancelling by back press or outside tap, leaving the update
            // button as the only control.
            llClose.setVisibility(View.VISIBLE);
            if (model.isForce == 1) {
                llClose.setVisibility(View.GONE);
                setCancelable(false);
            }
        }
    }

    @OnClick({R.id.view_update_tv_update, R.id.view_update_close_layout})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_update_tv_update:
                if (listener != null) {
                    // Only notifies; the dialog stays open unless the listener dismisses it.
                    listener.onUpdate();
                }
                break;
            case R.id.view_update_close_layout:
                // Allows state loss, so closing still works after the host has saved its state.
                dismissAllowingStateLoss();
                break;
        }
    }

    public void setOnUpdateClickListener(UpdateClickListener listener) {
        this.listener = listener;
    }

    public interface UpdateClickListener {
        void onUpdate();
    }
}
