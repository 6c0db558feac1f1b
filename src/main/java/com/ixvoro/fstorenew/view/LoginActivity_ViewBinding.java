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

/**
 * Binds LoginActivity's fields; the seven views named in its @OnClick route their clicks to
 * onClick. findRequiredView fails if an id is missing from the layout.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View viewClear;
  private View viewEye;
  private View viewCaptchaClear;
  private View viewCheckCaptcha;
  private View viewCaptchaParent;
  private View viewLogin;
  private View viewError;

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.etName = Utils.findRequiredViewAsType(source, R.id.activity_login_phone_edit, "field 'etName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.activity_login_clear_img, "field 'ivClearName' and method 'onClick'");
    target.ivClearName = Utils.castView(view, R.id.activity_login_clear_img, "field 'ivClearName'", ImageView.class);
    viewClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.activity_login_password_edit, "field 'etPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.activity_login_eye_img, "field 'ivEye' and method 'onClick'");
    target.ivEye = Utils.castView(view, R.id.activity_login_eye_img, "field 'ivEye'", ImageView.class);
    viewEye = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.etCaptcha = Utils.findRequiredViewAsType(source, R.id.activity_login_et_captcha, "field 'etCaptcha'", EditText.class);
    view = Utils.findRequiredView(source, R.id.activity_login_captcha_iv_clear, "field 'ivClearCpatcha' and method 'onClick'");
    target.ivClearCpatcha = Utils.castView(view, R.id.activity_login_captcha_iv_clear, "field 'ivClearCpatcha'", ImageView.class);
    viewCaptchaClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_login_iv_check_captcha, "field 'ivCaptcha' and method 'onClick'");
    target.ivCaptcha = Utils.castView(view, R.id.activity_login_iv_check_captcha, "field 'ivCaptcha'", ImageView.class);
    viewCheckCaptcha = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_login_ll_captcha_parent, "field 'llCaptcha' and method 'onClick'");
    target.llCaptcha = Utils.castView(view, R.id.activity_login_ll_captcha_parent, "field 'llCaptcha'", LinearLayout.class);
    viewCaptchaParent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_login_btnLogin, "field 'tvLogin' and method 'onClick'");
    target.tvLogin = Utils.castView(view, R.id.activity_login_btnLogin, "field 'tvLogin'", TextView.class);
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mViewLine = Utils.findRequiredView(source, R.id.activity_login_view, "field 'mViewLine'");
    view = Utils.findRequiredView(source, R.id.activity_login_btn_tv_error, "field 'mTvError' and method 'onClick'");
    target.mTvError = Utils.castView(view, R.id.activity_login_btn_tv_error, "field 'mTvError'", TextView.class);
    viewError = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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

    viewClear.setOnClickListener(null);
    viewClear = null;
    viewEye.setOnClickListener(null);
    viewEye = null;
    viewCaptchaClear.setOnClickListener(null);
    viewCaptchaClear = null;
    viewCheckCaptcha.setOnClickListener(null);
    viewCheckCaptcha = null;
    viewCaptchaParent.setOnClickListener(null);
    viewCaptchaParent = null;
    viewLogin.setOnClickListener(null);
    viewLogin = null;
    viewError.setOnClickListener(null);
    viewError = null;
  }
}
