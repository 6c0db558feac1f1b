/*
 * Holds ButterKnife-style view binding for PayActivity: the constructor looks up the back button,
 * pager and tab bar by id in the given root view and stores them in the activity's fields. unbind
 * clears those fields and the reference to the activity.
 */
package com.ixvoro.fstorenew.view.cashier;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.widget.NoScrollViewPager;

public class PayActivity_ViewBinding implements Unbinder {
  private PayActivity target;

  public PayActivity_ViewBinding(PayActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is not found or the view has the wrong type,
    // naming the field in the message.
    target.llBack = Utils.findRequiredViewAsType(source, R.id.ll_back, "field 'llBack'", LinearLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", NoScrollViewPager.class);
    target.tabPayType = Utils.findRequiredViewAsType(source, R.id.tab_pay_type, "field 'tabPayType'", TabLayout.class);
  }

  @Override
  public void unbind() {
    PayActivity target = this.target;
    // unbind works once. A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llBack = null;
    target.viewpager = null;
    target.tabPayType = null;
  }
}
