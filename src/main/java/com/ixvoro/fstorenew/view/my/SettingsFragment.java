/*
 * Settings screen that binds its views with ButterKnife, fills the account and version labels from
 * the local cache and app info, and routes row clicks to an update check, logout, or two
 * management screens. The logout and update requests go through HttpRequestManager tagged with
 * networkTag. Each response callback first checks isActivityAlive, so a late reply never touches a
 * dead host. An update check compares the local version code with the server's and hands the
 * package to DownloadManager, whose progress and completion flow back through downloadListener
 * into tvProgress and an update dialog. pendingVersionName, set by the check, ties the visibility
 * handler to that same download.
 */
package com.ixvoro.fstorenew.view.my;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvoro.fstorenew.BaseApplication;
import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.analytics.AnalyticsLogger;
import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.api.ResponseCallback;
import com.ixvoro.fstorenew.bean.DownloadModel;
import com.ixvoro.fstorenew.bean.response.AppInfoBean;
import com.ixvoro.fstorenew.bean.response.LoginInfoModel;
import com.ixvoro.fstorenew.bean.response.QueryStoreInfoModel;
import com.ixvoro.fstorenew.cache.LocalCache;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.upgrade.DownloadManager;
import com.ixvoro.fstorenew.view.LoginActivity;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.NetworkFragment;
import com.ixvoro.fstorenew.widget.AlertDialog;
import com.ixvoro.fstorenew.widget.WaitingView;
import com.igexin.sdk.PushManager;

import java.util.List;

public class SettingsFragment extends NetworkFragment implements View.OnClickListener {

    @BindView(R.id.settings_fragment_ll_supplier_management)
    LinearLayout llSupplierManagement;
    @BindView(R.id.llVoice)
    LinearLayout llVoice;
    @BindView(R.id.settings_fragment_ll_account_parent)
    LinearLayout mLlAccountParent;
    @BindView(R.id.settings_fragment_tv_number)
    TextView mTvNumber;
    @BindView(R.id.settings_fragment_tv_name)
    TextView mTvName;
    @BindView(R.id.settings_fragment_tv_address)
    TextView mTvAddress;
    @BindView(R.id.settings_fragment_ll_update_parent)
    LinearLayout mLlUpdateParent;
    @BindView(R.id.settings_fragment_tv_logout)
    TextView mTvLogout;
    @BindView(R.id.settings_fragment_tv_version_code)
    TextView mTvVersionCode;
    @BindView(R.id.settings_fragment_tv_account_number)
    TextView mTvAccountNumber;
    @BindView(R.id.settings_fragment_tv_progress)
    TextView tvProgress;

    /**
     * Created in initViews once the host exists. It is shown before the logout and update requests
     * and dismissed in their callbacks, but only while the activity is alive.
     */
    private WaitingView waitingView;
    /**
     * Version name of the last newer build found by checkAppUpdate. It stays empty until then,
     * which keeps onVisibilityChanged from calling DownloadManager.
     */
    private String pendingVersionName;

    /**
     * Last value passed to onVisibilityChanged; it starts false.
     */
    private boolean visible = false;

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without attaching, because the fragment framework adds the returned view to
        // container itself. ButterKnife then fills the @BindView fields, so they are usable from
        // onViewCreated onward.
        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after binding, so the fields that initViews uses are already set.
        initViews();
    }

    private void initViews() {
        waitingView = new WaitingView(getHostActivity());

        // Without cached login info, the account label keeps its layout text.
        LoginInfoModel loginModel = LocalCache.getInstance().getLoginInfo();
        if (loginModel != null) {
            this.mTvAccountNumber.setText(loginModel.userName);
        }

        this.mLlAccountParent.setOnClickListener(this);
        this.llSupplierManagement.setOnClickListener(this);
        this.mLlUpdateParent.setOnClickListener(this);
        this.mTvLogout.setOnClickListener(this);
        this.llVoice.setOnClickListener(this);

        // Shows the app's version name with a V prefix, e.g. 1.0 becomes V1.0.
        this.mTvVersionCode.setText("V" + CommonTools.getInstance().getVersionName());

    }

    @Override
    public void onClick(final View v) {
        // Dispatches on the clicked view's id to the update check, the logout dialog, or one of
        // the two management screens.
        switch (v.getId()) {
            case R.id.settings_fragment_ll_update_parent:
                // 检查更新
                checkAppUpdate();
                break;
            case R.id.settings_fragment_tv_logout:
                //退出登录
                showLogoutDialog();
                break;
            case R.id.settings_fragment_ll_supplier_management:
                // 供应商管理
                ActivityManager.getInstance().jumpToActivity(SupplierManagementActivity.class, true, null);
                break;
            case R.id.llVoice:
                // 语音管理
                ActivityManager.getInstance().jumpToActivity(VoiceManagementActivity.class, true, null);
                break;
        }
    }

    /**
     * Asks for confirmation first. Only the confirm button posts the logout request, and cancel
     * just closes the dialog.
     */
    private void showLogoutDialog() {
        AlertDialog alertDialog = new AlertDialog(getHostActivity(), "是否确认退出登录？", "取消", "确认", new AlertDialog.ButtonListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSure() {
                // The spinner stays up until one of the two callbacks dismisses it.
                waitingView.show();
                HttpRequestManager.getInstance().postRequest(ApiUrls.logoutUrl, null,
                        null, new ResponseCallback<String>() {
                            @Override
                            public void onSuccess(String resultModel, String message) {
                                // Skips the whole teardown if the host is gone, so a late reply
                                // touches no views.
                                if (isActivityAlive()) {
                                    waitingView.dismiss();
                                    // 登出时取消所有通知
                                    NotificationManager manager = (NotificationManager) getHostActivity()
                                            .getSystemService(Context.NOTIFICATION_SERVICE);
                                    if (manager != null) {
                                        manager.cancelAll();
                                    }
                                    // 登出时需要解绑
                                    PushManager.getInstance().unBindAlias(BaseApplication.getAppContext(),
                                            "getui_onlineOrder_storeId_" +
                                                    String.valueOf(LocalCache.getInstance().getLoginInfo().id), true);
                                    AnalyticsLogger.logStoreEvent(2);
                                    // Login info is dropped and DownloadManager.clearAll runs
                                    // before navigation, and the bundle's clear entry is handed to
                                    // LoginActivity.
                                    LocalCache.getInstance().clearLoginInfo();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("clear", "clear");
                                    DownloadManager.getInstance().clearAll();
                                    // The last activity is finished first, then LoginActivity is
                                    // opened with the clear bundle.
                                    ActivityManager.getInstance().finishLast();
                                    ActivityManager.getInstance().jumpToActivity(LoginActivity.class, true,
                                            bundle);
                                }
                            }

                            @Override
                            public void onFailure(String resultModel, String errorMessage,
                                                  int errorNo) {
                                // On failure the user stays logged in and sees the server's error
                                // message.
                                if (isActivityAlive()) {
                                    waitingView.dismiss();
                                    CommonTools.showToast(errorMessage);
                                }
                            }
                        }, networkTag);

            }
        });
        alertDialog.setCancel(true);
        alertDialog.show();


    }

    /**
     * Posts the store-info request and copies the shop name, store code and address into their
     * labels. A null result or a dead host leaves the labels unchanged, and a failure toasts the
     * error.
     */
    public void queryStoreInfo() {
        HttpRequestManager.getInstance().postRequest(ApiUrls.storeInfoForSettingsUrl, null,
                QueryStoreInfoModel.class, new ResponseCallback<QueryStoreInfoModel>() {
                    @Override
                    public void onSuccess(QueryStoreInfoModel storeInfoModel, String message) {
                        if (isActivityAlive()) {
                            if (storeInfoModel != null) {
                                mTvName.setText(storeInfoModel.shopName);
                                mTvNumber.setText(storeInfoModel.storeCode);
                                mTvAddress.setText(storeInfoModel.storeAddress);
                            }
                        }
                    }

                    @Override
                    public void onFailure(QueryStoreInfoModel resultModel, String errorMessage, int errorNo) {
                        if (isActivityAlive()) {
                            CommonTools.showToast(errorMessage);
                        }

                    }
                }
                , networkTag);
    }

    /**
     * Receives DownloadManager events for the update being fetched and mirrors them in tvProgress.
     * It is passed to both startDownload and attachCallback.
     */
    DownloadManager.UpdateListener downloadListener = new DownloadManager.UpdateListener() {
        @Override
        public void onInstall() {
            // Clears the percentage once installation begins.
            tvProgress.setText(null);
        }

        @Override
        public void onProgress(int percentage) {
            // Shows the raw percentage, e.g. 42 becomes 42%.
            tvProgress.setText(percentage + "%");
        }

        @Override
        public void onFinish(DownloadModel downloadModel) {
            // Completion clears the progress text and opens DownloadManager's update dialog for
            // the finished model.
            tvProgress.setText(null);
            if (DownloadManager.getInstance() != null) {
                DownloadManager.getInstance().showUpdateDialog(getHostActivity(), downloadModel, false);
            }
        }

        @Override
        public void onError(Exception e) {
            // Any download error clears the progress text and shows a retry toast.
            tvProgress.setText(null);
            CommonTools.showToast("下载异常，请稍后重试");
        }
    };

    /**
     * Posts the version query with the waiting view up; each callback dismisses it while the host
     * is alive.
     */
    private void checkAppUpdate() {
        // 检查更新
        waitingView.show();
        HttpRequestManager.getInstance().postRequest(ApiUrls.newApkDownloadUrl, null,
                AppInfoBean.class, new ResponseCallback<AppInfoBean>() {
                    @Override
                    public void onSuccess(final AppInfoBean appInfoModel, String message) {
                        if (isActivityAlive()) {
                            waitingView.dismiss();
                            if (appInfoModel != null) {
                                // Only a strictly higher server verNum counts as an update. With
                                // local 5 and server 6 the download path runs, while 6 against 6
                                // toasts and clears the APK cache.
                                if (CommonTools.getInstance().getVersionCode() < appInfoModel.verNum) {
                                    // Taken before the fallback below, so a blank server name
                                    // leaves pendingVersionName empty.
                                    pendingVersionName = appInfoModel.verName;
                                    DownloadManager manager = DownloadManager.getInstance();
                                    if (manager != null) {

                                        // Download models and state queries are keyed by verName,
                                        // so a blank name is replaced first, e.g. verNum 12
                                        // becomes version12.
                                        if (TextUtils.isEmpty(appInfoModel.verName)) {
                                            appInfoModel.verName = "version" + appInfoModel.verNum;
                                        }
                                        // 如果不是wifi
                                        if (CommonTools.getNetworkType() == 2
                                                && appInfoModel.isForce != 1
                                                && manager.queryState(appInfoModel.verName) != 2) {
                                            // 提示用流量下载
                                            AlertDialog alertDialog = new AlertDialog(getHostActivity(),
                                                    "当前为非WiFi环境，是否用流量下载", "稍后下载", "继续更新", new AlertDialog.ButtonListener() {
                                                // Choosing later does nothing; the download only
                                                // starts on a later check.
                                                @Override
                                                public void onCancel() {
                                                }

                                                @Override
                                                public void onSure() {
                                                    startDownload(appInfoModel);
                                                }
                                            });
                                            alertDialog.show();
                                        } else {
                                            startDownload(appInfoModel);
                                        }
                                    }
                                } else {
                                    CommonTools.showToast("当前已是最新版本");
                                    CommonTools.clearApkCache();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(AppInfoBean resultModel, String errorMessage, int errorNo) {
                        // On failure the spinner goes away and the server's error is shown.
                        if (isActivityAlive()) {
                            waitingView.dismiss();
                            CommonTools.showToast(errorMessage);
                        }
                    }
                }, networkTag);
    }

    /**
     * Starts the download through DownloadManager and reacts to its result code. Codes other than
     * 1 and 2 get no follow-up here.
     */
    private void startDownload(AppInfoBean appInfoModel) {

        DownloadManager manager = DownloadManager.getInstance();

        int downloadResult = manager.startDownload(appInfoModel, downloadListener);
        if (downloadResult == 2) {
            // For result 2, the matching cached DownloadModel is found by comparing its taskId
            // with verName.
            List<DownloadModel> models = LocalCache.getInstance().getDownloadModels();
            if (!CommonTools.isListEmpty(models)) {
                DownloadModel downloadModel = null;
                for (DownloadModel temp : models) {
                    if (appInfoModel.verName.equals(temp.taskId)) {
                        downloadModel = temp;
                        break;
                    }
                }
                // With no matching model, the APK cache is cleared and no dialog is shown.
                if (downloadModel == null) {
                    CommonTools.clearApkCache();
                    return;
                }
                // Copies the server's force flag and upgrade content onto the cached model, so the
                // dialog reflects the latest response.
                downloadModel.isForce = appInfoModel.isForce;
                downloadModel.content = appInfoModel.upgradeContent;
                manager.showUpdateDialog(getHostActivity(), downloadModel, false);
            } else {
                // An empty model list clears the APK cache and asks the user to retry.
                CommonTools.clearApkCache();
                CommonTools.showToast("安装包下载异常，请重试");
            }
        } else if (downloadResult == 1) {
            CommonTools.showToast("新版本正在下载，请稍后");
            // For result 1, the listener is attached to the running task so tvProgress keeps
            // updating.
            manager.attachCallback(appInfoModel.verName, downloadListener);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (!this.visible) {

        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // Recorded before the super call, so visible always holds the newest state.
        this.visible = isVisible;
        super.onVisibilityChanged(isVisible);
        // Both branches act only once checkAppUpdate has set pendingVersionName. When shown, the
        // callback for that version is removed. When hidden, it is attached again if queryState
        // returns 1; otherwise the progress text is cleared.
        if (isVisible) {
            if (!TextUtils.isEmpty(pendingVersionName)) {
                DownloadManager manager = DownloadManager.getInstance();
                if (manager != null) {
                    manager.removeCallback(pendingVersionName);
                }
            }
        } else {
            if (!TextUtils.isEmpty(pendingVersionName)) {
                DownloadManager manager = DownloadManager.getInstance();
                if (manager != null) {
                    if (manager.queryState(pendingVersionName)
                            == 1) {
                        manager.attachCallback(pendingVersionName, downloadListener);

                    } else {
                        tvProgress.setText(null);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
