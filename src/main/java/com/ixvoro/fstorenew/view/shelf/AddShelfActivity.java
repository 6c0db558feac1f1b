/*
 * Collects a shelf name, checks it and posts it to the server, closing the screen on success. A
 * confirm tap trims the input and rejects an empty name or one containing emoji with a toast.
 * Otherwise it shows a waiting view and posts the name as "rackName", tagged with this activity's
 * className. The callbacks touch the UI only while isActive() holds. On success it sends a refresh
 * message to ShelvesActivity through ActivityManager before finishing, and on failure it shows the
 * server message.
 */
package com.ixvoro.fstorenew.view.shelf;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.api.ResponseCallback;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.BaseActivity;
import com.ixvoro.fstorenew.widget.WaitingView;

import java.util.HashMap;

public class AddShelfActivity extends BaseActivity {

    @BindView(R.id.activity_add_shelf_toolbar)
    Toolbar toolbar;

    @BindView(R.id.activity_add_shelf_et_name)
    EditText etName;

    private WaitingView waitingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_shelf);
        ButterKnife.bind(this);

        // The toolbar arrow and onBackPressed both close the screen through
        // ActivityManager.finishLast() rather than finish().
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityManager.getInstance().finishLast();
            }
        });

        // onClick uses waitingView, so it must exist before the first confirm tap.
        waitingView = new WaitingView(this);
    }

    @OnClick(R.id.activity_add_shelf_tv_confirm)
    public void onClick() {
        // Trimming means input of only spaces, such as "   ", becomes empty and is rejected below.
        String name = etName.getText().toString().trim();

        if(TextUtils.isEmpty(name)) {
            CommonTools.showToast("请输入货架名称");
        }
        else {
            if(CommonTools.containsEmoji(name)) {
                CommonTools.showToast("货架名称不能包含特殊字符");
            }
            else {
                // Shown before the request is sent, and dismissed in both callbacks, but only
                // while the activity is active.
                waitingView.show();
                HashMap<String, String> params = new HashMap<>();
                params.put("rackName", name);

                HttpRequestManager.getInstance().postRequestWithTag(
                        ApiUrls.addRackUrl,
                        params,
                        null,
                        new ResponseCallback<String>() {

                            @Override
                            public void onSuccess(String data, String msg) {
                                // If the screen was closed while the request was in flight, the
                                // response is ignored and nothing is sent or finished.
                                if(isActive()) {
                                    waitingView.dismiss();
                                    // Ask the shelf list to reload before closing this screen
                                    HashMap<String, Object> map = new HashMap<>();
                                    // Only the key matters to the receiver, so the value is left
                                    // empty.
                                    map.put("refreshShelf", "");
                                    ActivityManager.getInstance().sendDataToActivity(ShelvesActivity.class, map);

                                    ActivityManager.getInstance().finishLast();
                                }
                            }

                            @Override
                            public void onFailure(String data, String msg, int code) {
                                if(isActive()) {
                                    waitingView.dismiss();
                                    CommonTools.showToast(msg);
                                }
                            }
                        },
                        className
                );
            }
        }
    }

    @Override
    public void onBackPressed() {
        ActivityManager.getInstance().finishLast();
    }
}
