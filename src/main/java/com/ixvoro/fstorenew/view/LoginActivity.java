/*
 * Drives the login screen: it prefills the user name from the cached login info, keeps the clear
 * icons and the login button colour in step with three input fields, and asks the server for a
 * captcha when the name field loses focus or when the captcha image or error text is tapped. A
 * captcha reply either shows the image and stores its id in captchaUuid or hides the captcha row.
 * The visibility of that row later decides whether attemptLogin demands a captcha answer. Tapping
 * login first checks the storage, phone-state and camera permissions. Login runs only once the
 * needed permissions are granted, then posts the encrypted password, caches the returned info and
 * navigates on. A denied permission request instead shows a dialog that leads to the app's
 * settings page.
 */
package com.ixvoro.fstorenew.view;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvoro.fstorenew.NavigationHelper;
import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.analytics.AnalyticsLogger;
import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.api.ResponseCallback;
import com.ixvoro.fstorenew.bean.LoginCaptchaRequest;
import com.ixvoro.fstorenew.bean.LoginRequest;
import com.ixvoro.fstorenew.bean.response.GetCaptchaResponse;
import com.ixvoro.fstorenew.bean.response.LoginInfoModel;
import com.ixvoro.fstorenew.cache.LocalCache;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.analytics.Analytics;
import com.ixvoro.fstorenew.util.upgrade.DownloadManager;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.BaseActivity;
import com.ixvoro.fstorenew.widget.DialogUtils;
import com.ixvoro.fstorenew.widget.WaitingView;

import java.util.HashMap;

/**
 * Relies on isActive() and className, which it inherits from BaseActivity or above, and overrides
 * the handleExtras and handleMapData hooks.
 */
public class LoginActivity extends BaseActivity {

    @BindView(R.id.activity_login_phone_edit)
    EditText etName;
    @BindView(R.id.activity_login_clear_img)
    ImageView ivClearName;
    @BindView(R.id.activity_login_password_edit)
    EditText etPassword;
    @BindView(R.id.activity_login_eye_img)
    ImageView ivEye;
    @BindView(R.id.activity_login_et_captcha)
    EditText etCaptcha;
    @BindView(R.id.activity_login_captcha_iv_clear)
    ImageView ivClearCpatcha;
    @BindView(R.id.activity_login_iv_check_captcha)
    ImageView ivCaptcha;
    @BindView(R.id.activity_login_ll_captcha_parent)
    LinearLayout llCaptcha;
    @BindView(R.id.activity_login_btnLogin)
    TextView tvLogin;
    @BindView(R.id.activity_login_view)
    View mViewLine;
    @BindView(R.id.activity_login_btn_tv_error)
    TextView mTvError;

    /**
     * Null until the first captcha reply. It takes the server's captchaUUID when an image arrives
     * and is reset to an empty string when no captcha is needed or after a successful login.
     * attemptLogin sends its current value with every login request.
     */
    private String captchaUuid;   //  验证码ID
    /**
     * Time in milliseconds of the last back press that showed the exit toast. Starting at 0 makes
     * the first press always fall outside the 2000 ms window, so that press only warns.
     */
    private long lastBackPressTime = 0;
    /**
     * Kept so that a later denial can dismiss a dialog that is still showing before it builds a
     * new one.
     */
    private AlertDialog permissionDialog;
    private WaitingView waitingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Analytics.trackEvent("登录页加载完成");
        // Binding must happen before initViews, because initViews dereferences every bound field.
        ButterKnife.bind(this);
        initViews();
    }

    /**
     * Prefills the name, attaches one shared watcher to all three fields, and fetches a captcha
     * each time the name field loses focus.
     */
    private void initViews() {
        waitingView = new WaitingView(this);
        // The watcher is attached only after this point, so setText here does not update the clear
        // icon; it is shown by hand when the cached name is non-empty.
        if (LocalCache.getInstance().getLoginInfo() != null) {
            etName.setText(LocalCache.getInstance().getLoginInfo().userName);
            if (!TextUtils.isEmpty(LocalCache.getInstance().getLoginInfo().userName)) {
                ivClearName.setVisibility(View.VISIBLE);
            }
        }
        // onTextChanged rereads all three fields instead of using s, so one instance can serve
        // etName, etPassword and etCaptcha alike.
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button text turns white only when name, password and captcha are all
                // non-empty after trimming. In both branches, each clear icon follows its own
                // field.
                if (TextUtils.isEmpty(etName.getText().toString().trim())
                        || TextUtils.isEmpty(etPassword.getText().toString().trim())
                        || TextUtils.isEmpty(etCaptcha.getText().toString().trim())) {
                    tvLogin.setTextColor(getResources().getColor(R.color.color77TransWhite));
                    if (TextUtils.isEmpty(etCaptcha.getText().toString().trim())) {
                        ivClearCpatcha.setVisibility(View.GONE);
                    } else {
                        ivClearCpatcha.setVisibility(View.VISIBLE);
                    }

                    if (TextUtils.isEmpty(etName.getText().toString().trim())) {
                        ivClearName.setVisibility(View.GONE);
                    } else {
                        ivClearName.setVisibility(View.VISIBLE);
                    }
                } else {
                    tvLogin.setTextColor(getResources().getColor(R.color.colorWhite));
                    if (!TextUtils.isEmpty(etCaptcha.getText().toString().trim())) {
                        ivClearCpatcha.setVisibility(View.VISIBLE);
                    } else {
                        ivClearCpatcha.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(etName.getText().toString().trim())) {
                        ivClearName.setVisibility(View.VISIBLE);
                    } else {
                        ivClearName.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        etName.addTextChangedListener(textWatcher);
        etPassword.addTextChangedListener(textWatcher);
        etCaptcha.addTextChangedListener(textWatcher);
        // Leaving the name field, for example by tapping into the password field, requests a
        // captcha for whatever trimmed name is typed, including an empty one.
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String userName = etName.getText().toString().trim();
                    LoginCaptchaRequest request = new LoginCaptchaRequest();
                    request.userName = userName;
                    HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.captchaUrl, request, GetCaptchaResponse.class,
                            new ResponseCallback<GetCaptchaResponse>() {
                                @Override
                                public void onSuccess(GetCaptchaResponse response, String msg) {
                                    // Views are updated only while isActive() holds when the reply
                                    // comes back.
                                    if (isActive()) {
                                        mTvError.setVisibility(View.GONE);
                                        ivCaptcha.setVisibility(View.VISIBLE);
                                        // A null response means no captcha is needed. The row and
                                        // divider hide and the id becomes empty, so attemptLogin
                                        // skips the captcha check and sends an empty answer.
                                        if (response == null) {
                                            llCaptcha.setVisibility(View.GONE);
                                            mViewLine.setVisibility(View.GONE);
                                            captchaUuid = "";
                                        } else {
                                            // Otherwise the Base64 image is decoded into the check
                                            // view and its id is kept for login. Any answer typed
                                            // for the previous image is wiped.
                                            ivCaptcha.setImageBitmap(CommonTools.base64ToBitmap(response.captchaImg));
                                            captchaUuid = response.captchaUUID;
                                            llCaptcha.setVisibility(View.VISIBLE);
                                            mViewLine.setVisibility(View.VISIBLE);
                                            etCaptcha.setText(null);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(GetCaptchaResponse response, String message, int code) {
                                    // ResponseCallback hands a 200 without a body (no captcha needed) here
                                    if (code == 200) {
                                        // Reuses the null branch of onSuccess to hide the captcha
                                        // row.
                                        onSuccess(null, message);
                                        return;
                                    }
                                    if (isActive()) {
                                        // On any other failure the error text takes the place of
                                        // the image, and tapping that text retries the fetch
                                        // through onClick.
                                        mTvError.setVisibility(View.VISIBLE);
                                        ivCaptcha.setVisibility(View.GONE);
                                        if (!TextUtils.isEmpty(message)) {
                                            CommonTools.showToast(message);
                                        }
                                    }
                                }

                            }, className);
                }
            }
        });
    }

    @Override
    public void handleExtras(Bundle args) {
        if (args != null && args.containsKey("clear")) {
            etName.setText("");
            etPassword.setText("");
            etCaptcha.setText("");
            llCaptcha.setVisibility(View.GONE);
            mViewLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleMapData(HashMap<String, Object> map) {

    }

    /**
     * Exit needs a second press within 2000 ms of the one that showed the toast. For example,
     * presses at t=10000 and t=11500 exit, while a second press at t=12500 only shows the toast
     * again and restarts the window.
     */
    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBackPressTime > 2000L) {
            Toast.makeText(LoginActivity.this, "再点击一次退出应用", Toast.LENGTH_SHORT).show();
            lastBackPressTime = currentTime;
        } else {
            //结束下载服务
            DownloadManager.getInstance().clearAll();
            //关闭所有Activity，退出程序
            ActivityManager.getInstance().finishAll();
            System.exit(0);
        }
    }

    /**
     * Starts true, and each eye tap flips it. True selects TYPE_CLASS_TEXT combined with the
     * password variation; false selects the password variation alone. The icon's selected state is
     * always set to the opposite of this flag.
     */
    boolean passwordVisible = true;

    /**
     * One handler for every bound clickable view. Other code also calls it directly with ivCaptcha
     * to fetch a new captcha. The captcha row is bound to it as well but has no case, so taps on
     * the row do nothing.
     */
    @OnClick({R.id.activity_login_btnLogin, R.id.activity_login_clear_img, R.id.activity_login_eye_img, R.id.activity_login_captcha_iv_clear
            , R.id.activity_login_iv_check_captcha, R.id.activity_login_ll_captcha_parent, R.id.activity_login_btn_tv_error})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_login_clear_img:
                etName.setText(null);
                break;
            case R.id.activity_login_eye_img:
                passwordVisible = !passwordVisible;
                ivEye.setSelected(!passwordVisible);
                etPassword.setInputType(passwordVisible ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                        : InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // After the input type changes, the cursor is placed back at the end of the text.
                etPassword.setSelection(etPassword.length());
                break;
            case R.id.activity_login_captcha_iv_clear:
                etCaptcha.setText(null);
                break;
            // Same fetch and reply handling as the focus listener. Here it serves image taps,
            // retries from the error text, and the refresh after a failed login.
            case R.id.activity_login_iv_check_captcha: {
                String userName = etName.getText().toString().trim();
                LoginCaptchaRequest request = new LoginCaptchaRequest();
                request.userName = userName;
                HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.captchaUrl, request, GetCaptchaResponse.class,
                        new ResponseCallback<GetCaptchaResponse>() {
                            @Override
                            public void onSuccess(GetCaptchaResponse response, String msg) {
                                if (isActive()) {
                                    mTvError.setVisibility(View.GONE);
                                    ivCaptcha.setVisibility(View.VISIBLE);
                                    if (response == null) {
                                        llCaptcha.setVisibility(View.GONE);
                                        mViewLine.setVisibility(View.GONE);
                                        captchaUuid = "";
                                    } else {
                                        ivCaptcha.setImageBitmap(CommonTools.base64ToBitmap(response.captchaImg));
                                        captchaUuid = response.captchaUUID;
                                        llCaptcha.setVisibility(View.VISIBLE);
                                        mViewLine.setVisibility(View.VISIBLE);
                                        etCaptcha.setText(null);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(GetCaptchaResponse response, String message, int code) {
                                if (code == 200) {
                                    onSuccess(null, message);
                                    return;
                                }
                                if (isActive()) {
                                    mTvError.setVisibility(View.VISIBLE);
                                    ivCaptcha.setVisibility(View.GONE);
                                    if (!TextUtils.isEmpty(message)) {
                                        CommonTools.showToast(message);
                                    }
                                }
                            }

                        }, className);
            }
            break;
            // The keyboard is hidden for every field, since any one of them may hold focus.
            case R.id.activity_login_btnLogin: //隐藏虚拟键盘
                CommonTools.hideSoftInput(this, etCaptcha);
                CommonTools.hideSoftInput(this, etName);
                CommonTools.hideSoftInput(this, etPassword);
                //检查权限
                boolean hasWritePermission = getPackageManager().checkPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
                boolean hasPhoneStatePermission = getPackageManager().checkPermission(
                        Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
                boolean hasCameraPermission = getPackageManager().checkPermission(
                        Manifest.permission.CAMERA, getPackageName()) == PackageManager.PERMISSION_GRANTED;
                // Storage is required only from API 23, while phone state and camera are checked
                // on every version. If any one is missing, all three are requested, and login then
                // continues from onRequestPermissionsResult.
                if ((Build.VERSION.SDK_INT >= 23 && !hasWritePermission) || !hasPhoneStatePermission || !hasCameraPermission) {
                    //申请权限
                    requestPermissions();
                } else {
                    //登录
                    attemptLogin();
                }
                break;
            case R.id.activity_login_btn_tv_error:
                // Tapping the error text behaves exactly like tapping the captcha image.
                onClick(ivCaptcha);
                break;
        }
    }

    /**
     * 登录
     */
    private void attemptLogin() {
        // A blank name or password returns without any message. So does a blank captcha while the
        // captcha row is visible; with the row hidden, the captcha sent is an empty string.
        String userName = etName.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            return;
        }
        String captcha = "";
        if (llCaptcha.getVisibility() == View.VISIBLE) {
            captcha = etCaptcha.getText().toString().trim();
            if (TextUtils.isEmpty(captcha)) {
                return;
            }
        }
        // The waiting view appears only after validation passes. Each callback dismisses it, but
        // only while the activity is active.
        waitingView.show();

        LoginRequest request = new LoginRequest();
        request.userName = userName;
        // The password is sent only as the result of CommonTools.encryptWithKey applied to the
        // name and password. pdaCode also carries the user name.
        String passwordEncoder = CommonTools.encryptWithKey(request.userName, password);
        request.captcha = captcha;
        request.password = passwordEncoder;
        request.pdaCode = userName;
        request.captchaUUID = captchaUuid;

        //请求登录
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.loginUrl, request, LoginInfoModel.class,
                new ResponseCallback<LoginInfoModel>() {
                    @Override
                    public void onSuccess(LoginInfoModel info, String msg) {
                        // Caches the returned info before anything else. It then clears the
                        // fields, the captcha row and captchaUuid, calls finishLast on the
                        // activity manager, and hands navigation to NavigationHelper.
                        if (isActive()) {
                            waitingView.dismiss();
                            //记录缓存
                            LocalCache.getInstance().setLoginInfo(info);
                            Analytics.updateUserProfile();
                            //清空数据
                            etName.setText(null);
                            etPassword.setText(null);
                            etCaptcha.setText(null);
                            etName.requestFocus();
                            llCaptcha.setVisibility(View.GONE);
                            mViewLine.setVisibility(View.GONE);
                            captchaUuid = "";
                            ActivityManager.getInstance().finishLast();
                            Analytics.trackEvent("登录成功");
                            NavigationHelper.navigateAfterLogin(LoginActivity.this);
                            AnalyticsLogger.logStoreEvent(1);
                        }
                    }

                    @Override
                    public void onFailure(LoginInfoModel info, String msg, int code) {
                        if (isActive()) {
                            Analytics.trackFailure("登录失败", msg, code);
                            waitingView.dismiss();
                            CommonTools.showToast(msg);
                            // Every login failure also fetches a new captcha for the current name,
                            // which replaces the image and clears the typed answer.
                            onClick(ivCaptcha);
                        }
                    }

                }, className);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Code 0 is the one requestPermissions uses. Login proceeds only if exactly three results
        // come back and all are granted; an empty array, such as from a cancelled request, counts
        // as a denial.
        if (requestCode == 0) {
            if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                attemptLogin();
            } else {
                // A previous dialog that is still showing is dismissed first, so repeated denials
                // do not stack dialogs.
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
                // Confirming the dialog opens this app's settings page, where the permissions can
                // be granted by hand.
                permissionDialog = DialogUtils.showConfirmDialog(this, getResources().getString(R.string.res_request_permission), new Runnable() {
                    @Override
                    public void run() {
                        openAppSettings();
                    }
                });
                permissionDialog.show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 申请权限
     */
    private void requestPermissions() {
        // The trailing comma still yields a three-element array, which matches the length check in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,}, 0);
    }

    /**
     * 跳转到设置页面
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI built from this app's package name points the details screen at this
        // app.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

}
