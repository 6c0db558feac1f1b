/*
 * Connects LoginActivity's view fields to the inflated layout and sends clicks to its onClick. The
 * constructor looks up each view by id and attaches a debouncing listener to the seven clickable
 * views, keeping each of them in a field. unbind undoes all of this once: it nulls the activity's
 * fields, removes every listener and drops its own references. A second call to unbind throws.
 */
package com.ixvoro.fstorenew.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class LoginActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null in unbind, which is how a repeated call is detected.
     */
    private LoginActivity target;
    /**
     * The clickable views are held here so that unbind can remove their listeners later.
     */
    private View viewClearName;
    private View viewEye;
    private View viewClearCaptcha;
    private View viewCaptcha;
    private View viewCaptchaParent;
    private View viewLogin;
    private View viewError;

    /**
     * findRequiredView and castView throw, naming the quoted field, when an id is absent from
     * source or its view has a different type. So the layout must contain every one of these ids.
     */
    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;

        View view;
        target.etName = Utils.findRequiredViewAsType(source, R.id.activity_login_phone_edit, "field 'etName'", EditText.class);
        view = Utils.findRequiredView(source, R.id.activity_login_clear_img, "field 'ivClearName' and method 'onClick'");
        target.ivClearName = Utils.castView(view, R.id.activity_login_clear_img, "field 'ivClearName'", ImageView.class);
        viewClearName = view;
        // DebouncingOnClickListener drops a click that follows another too closely, so rapid taps
        // reach onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.activity_login_password_edit, "field 'etPassword'", EditText.class);
        view = Utils.findRequiredView(source, R.id.activity_login_eye_img, "field 'ivEye' and method 'onClick'");
        target.ivEye = Utils.castView(view, R.id.activity_login_eye_img, "field 'ivEye'", ImageView.class);
        viewEye = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.etCaptcha = Utils.findRequiredViewAsType(source, R.id.activity_login_et_captcha, "field 'etCaptcha'", EditText.class);
        view = Utils.findRequiredView(source, R.id.activity_login_captcha_iv_clear, "field 'ivClearCpatcha' and method 'onClick'");
        target.ivClearCpatcha = Utils.castView(view, R.id.activity_login_captcha_iv_clear, "field 'ivClearCpatcha'", ImageView.class);
        viewClearCaptcha = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.activity_login_iv_check_captcha, "field 'ivCaptcha' and method 'onClick'");
        target.ivCaptcha = Utils.castView(view, R.id.activity_login_iv_check_captcha, "field 'ivCaptcha'", ImageView.class);
        viewCaptcha = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The captcha row is wired to onClick as well, even though onClick has no case for its id.
        view = Utils.findRequiredView(source, R.id.activity_login_ll_captcha_parent, "field 'llCaptcha' and method 'onClick'");
        target.llCaptcha = Utils.castView(view, R.id.activity_login_ll_captcha_parent, "field 'llCaptcha'", LinearLayout.class);
        viewCaptchaParent = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.activity_login_btnLogin, "field 'tvLogin' and method 'onClick'");
        target.tvLogin = Utils.castView(view, R.id.activity_login_btnLogin, "field 'tvLogin'", TextView.class);
        viewLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The divider needs no cast and has no listener, so it is stored as a plain View.
        target.mViewLine = Utils.findRequiredView(source, R.id.activity_login_view, "field 'mViewLine'");
        view = Utils.findRequiredView(source, R.id.activity_login_btn_tv_error, "field 'mTvError' and method 'onClick'");
        target.mTvError = Utils.castView(view, R.id.activity_login_btn_tv_error, "field 'mTvError'", TextView.class);
        viewError = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling the activity's fields stops them from holding on to the layout's views.
        target.etName = null;
        target.ivClearName = null;
        target.etPassword = null;
        target.ivEye = null;
        target.etCaptcha = null;
        target.ivClearCpatcha = null;
        target.ivCaptcha = null;
        target.llCaptcha = null;
        target.tvLogin = null;
        target.mViewLine = null;
        target.mTvError = null;

        // Each listener refers to the activity through the captured target, so removing the
        // listeners drops those references.
        viewClearName.setOnClickListener(null);
        viewClearName = null;
        viewEye.setOnClickListener(null);
        viewEye = null;
        viewClearCaptcha.setOnClickListener(null);
        viewClearCaptcha = null;
        viewCaptcha.setOnClickListener(null);
        viewCaptcha = null;
        viewCaptchaParent.setOnClickListener(null);
        viewCaptchaParent = null;
        viewLogin.setOnClickListener(null);
        viewLogin = null;
        viewError.setOnClickListener(null);
        viewError = null;
    }
}
