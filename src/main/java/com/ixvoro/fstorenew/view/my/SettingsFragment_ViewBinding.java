/*
 * ButterKnife binding for SettingsFragment. The constructor looks up the view for each @BindView
 * field in the inflated layout and assigns it, and unbind clears those references.
 * ButterKnife.bind in onCreateView creates it, so the fields are ready before onViewCreated runs.
 */
package com.ixvoro.fstorenew.view.my;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class SettingsFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound; it is null after unbind, which marks the binding as cleared.
     */
    private SettingsFragment target;

    public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type, naming
        // the field in the message. A layout change therefore fails at bind time rather than on
        // first use.
        target.mLlAccountParent = Utils.findRequiredViewAsType(source, R.id.settings_fragment_ll_account_parent, "field 'mLlAccountParent'", LinearLayout.class);
        target.mTvNumber = Utils.findRequiredViewAsType(source, R.id.settings_fragment_tv_number, "field 'mTvNumber'", TextView.class);
        target.mTvName = Utils.findRequiredViewAsType(source, R.id.settings_fragment_tv_name, "field 'mTvName'", TextView.class);
        target.mTvAddress = Utils.findRequiredViewAsType(source, R.id.settings_fragment_tv_address, "field 'mTvAddress'", TextView.class);
        target.mLlUpdateParent = Utils.findRequiredViewAsType(source, R.id.settings_fragment_ll_update_parent, "field 'mLlUpdateParent'", LinearLayout.class);
        target.mTvLogout = Utils.findRequiredViewAsType(source, R.id.settings_fragment_tv_logout, "field 'mTvLogout'", TextView.class);
        target.mTvVersionCode = Utils.findRequiredViewAsType(source, R.id.settings_fragment_tv_version_code, "field 'mTvVersionCode'", TextView.class);
        target.mTvAccountNumber = Utils.findRequiredViewAsType(source, R.id.settings_fragment_tv_account_number, "field 'mTvAccountNumber'", TextView.class);
        target.tvProgress = Utils.findRequiredViewAsType(source, R.id.settings_fragment_tv_progress, "field 'tvProgress'", TextView.class);
        target.llSupplierManagement = Utils.findRequiredViewAsType(source, R.id.settings_fragment_ll_supplier_management, "field 'llSupplierManagement'", LinearLayout.class);
        target.llVoice = Utils.findRequiredViewAsType(source, R.id.llVoice, "field 'llVoice'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        SettingsFragment target = this.target;
        // A second unbind throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every bound field drops the fragment's references to the old view hierarchy.
        target.mLlAccountParent = null;
        target.mTvNumber = null;
        target.mTvName = null;
        target.mTvAddress = null;
        target.mLlUpdateParent = null;
        target.mTvLogout = null;
        target.mTvVersionCode = null;
        target.mTvAccountNumber = null;
        target.tvProgress = null;
        target.llSupplierManagement = null;
        target.llVoice = null;
    }
}
