/*
 * Runs a camera scan screen that hands decoded barcode or QR text back to its caller or, when
 * opened with a tag, first looks the text up as a goods key. onCreate builds the waiting dialog
 * and sound player before bindViews wires the preview and its decode callback. The callback plays
 * a sound, then either returns the text with result code 19 or posts a goods query. The query's
 * outcome decides between opening the editor, returning the text, or showing a toast and resuming
 * decoding after a delay. A shared Handler carries those delayed resumes and is emptied in
 * onDestroy.
 */
package com.ixvoro.fstorenew.bscan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.android.bscan.core.scan.ScanPreviewCallback;
import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.api.ResponseCallback;
import com.ixvoro.fstorenew.bean.request.GoodsListRequest;
import com.ixvoro.fstorenew.bean.response.GoodsModel;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.GsonHelper;
import com.ixvoro.fstorenew.view.goods.GoodsEditActivity;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.BaseActivity;
import com.ixvoro.fstorenew.widget.WaitingView;
import com.google.zxing.Result;

import java.util.HashMap;
import java.util.List;

/**
 * 扫一扫页面
 */

public class ScanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set when the launch extras contain a "tag" key. It switches the decode callback to the goods
     * lookup path instead of returning the text directly.
     */
    private boolean fromTag = false;
    private ScanSoundPlayer soundPlayer;

    private ScanPreview scanPreview;

    private ScanMaskView scanMaskView;
    private LinearLayout backLayout;
    private LinearLayout lightLayout;
    private TextView lightButton;
    /**
     * Tracks the flash state so one button can toggle both the flash and its label.
     */
    private boolean isLightOn;

    private WaitingView waitingView;

    /**
     * Holds the delayed resume posts; onDestroy clears it and then sets it to null.
     */
    private Handler handler = new Handler();

    /**
     * Restarts decoding 1500 ms later through the shared handler. It is called only after an empty
     * lookup or a failed request, the two paths that keep this screen open.
     */
    void resumeScanning() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scanPreview.resumeDecoding();
            }
        }, 1500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        // The waiting view and sound player are created before bindViews starts the preview,
        // because the decode callback uses both.
        waitingView = new WaitingView(this);
        initScanner();
        bindViews();
    }

    @Override
    public void handleExtras(Bundle extras) {
        // Only the presence of the key matters; its value is not read here.
        if (extras.containsKey("tag")) {
            fromTag = true;
        }
    }

    @Override
    public void handleMapData(HashMap<String, Object> mapData) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed resume before the preview surface is hidden and the sound
        // player closed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        scanPreview.hideSurface();
        soundPlayer.close();
    }

    private void bindViews() {
        lightButton = (TextView) findViewById(R.id.btn_light);
        backLayout = (LinearLayout) findViewById(R.id.layout_back);
        lightLayout = (LinearLayout) findViewById(R.id.ll_light);
        scanPreview = (ScanPreview) findViewById(R.id.scan_preview);
        scanMaskView = (ScanMaskView) findViewById(R.id.scan_mask_view);

        scanPreview.setCaptureAreaPx(CommonTools.dpToPx(40), CommonTools.dpToPx(126), CommonTools.dpToPx(280), CommonTools.dpToPx(280));

        // The mask takes left, right, top and height, where right is a coordinate but height is a
        // size. On a screen 360dp wide this gives left 40dp, right 320dp, top 126dp and bottom
        // 406dp, a 280dp square.
        scanMaskView.setCaptureAreaPx(CommonTools.dpToPx(40), CommonTools.getScreenWidth() - CommonTools.dpToPx(40), CommonTools.dpToPx(126), CommonTools.dpToPx(280));
        scanPreview.setCallback(scanCallback);
        scanPreview.setNeedPicture(false);
        scanPreview.toggleSurface();
        backLayout.setOnClickListener(this);
        lightLayout.setOnClickListener(this);

    }

    private void initScanner() {
        soundPlayer = new ScanSoundPlayer(this);
    }

    /**
     * Decode handler shared by both launch modes; a lookup reply arrives later on the response
     * callback, not inside this method.
     */
    private ScanPreviewCallback scanCallback = new ScanPreviewCallback() {
        @Override
        public boolean ondecode(Result result, Bitmap qrCodeImage) {
            // A null result or empty text returns false and changes nothing; any non-empty text is
            // handled here and returns true.
            if (result != null && !TextUtils.isEmpty(result.getText())) {

                soundPlayer.playScan();
                if (fromTag) {
                    GoodsListRequest request = new GoodsListRequest();
                    request.start = 0;
                    request.skuKey = result.getText();
                    // Copied into a final local because the anonymous response callback below
                    // reads it after this method has returned.
                    final String scanText = result.getText();
                    waitingView.show();
                    HttpRequestManager.getInstance().postRequest(ApiUrls.querySkuUrl, request, GoodsModel.class,
                            new ResponseCallback<List<GoodsModel>>() {
                                @Override
                                public void onSuccess(List<GoodsModel> data, String message) {
                                    if (isActive()) {
                                        waitingView.dismiss();
                                        // An empty list keeps the screen open and resumes decoding
                                        // after the 1500 ms delay.
                                        if (CommonTools.isListEmpty(data)) {
                                            CommonTools.showToast("不存在该商品");
                                            resumeScanning();
                                        } else if (data.size() == 1) { //如果返回数据只有一个，则进入商品详情页
                                            // One match: this screen finishes and the goods editor
                                            // opens with that model serialized to JSON under the
                                            // "goodsModel" key.
                                            ActivityManager.getInstance().finishLast();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("goodsModel", GsonHelper.getGson().toJson(data.get(0)));
                                            ActivityManager.getInstance().jumpToActivity(GoodsEditActivity.class, true, bundle);
                                        } else { //如果返回数据有多个，则使用返回原页面，并进行筛选
                                            // Several matches: the raw scan text goes back to the
                                            // caller with result code 19, the same number every
                                            // start method uses as request code.
                                            Intent intent = new Intent();
                                            intent.putExtra("scan_result", scanText);
                                            setResult(19, intent);
                                            ActivityManager.getInstance().finishLast();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(List<GoodsModel> data, String message, int type) {
                                    // A failed request shows the returned message and resumes
                                    // decoding, so the user can scan again.
                                    if (isActive()) {
                                        waitingView.dismiss();
                                        CommonTools.showToast(message);
                                        resumeScanning();
                                    }
                                }
                            }.setListMode(true), className);
                } else {
                    // Without a tag the text is returned at once with result code 19 and no
                    // network call is made.
                    Intent intent = new Intent();
                    intent.putExtra("scan_result", result.getText());
                    setResult(19, intent);
                    ActivityManager.getInstance().finishLast();
                }
                return true;
            } else {
                return false;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                ActivityManager.getInstance().finishLast();
                break;
            case R.id.ll_light:
                // The label names the action the next tap will take, so it reads "关灯" while the
                // flash is on.
                if (isLightOn) {
                    scanPreview.turnOffFlash();
                    lightButton.setText("开灯");
                    isLightOn = false;
                } else {
                    scanPreview.turnOnFlash();
                    lightButton.setText("关灯");
                    isLightOn = true;
                }
                break;
        }
    }

    /**
     * Opens the screen without the tag extra, so scans return text directly; all three start
     * overloads use request code 19.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ScanActivity.class);
        activity.startActivityForResult(intent, 19);
    }

    /**
     * Adds the tag extra, which turns on the goods lookup path; the result comes back to the
     * fragment.
     */
    public static void start(Fragment fragment, String tag) {
        Intent intent = new Intent(fragment.getActivity(), ScanActivity.class);
        intent.putExtra("tag", tag);
        fragment.startActivityForResult(intent, 19);
    }

    public static void start(Activity activity, String tag) {
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.putExtra("tag", tag);
        activity.startActivityForResult(intent, 19);
    }

    @Override
    public void onBackPressed() {
        // Closes through ActivityManager instead of the default back handling; no result is set on
        // this path.
        ActivityManager.getInstance().finishLast();
    }

}
