/*
 * Dialog for changing the quantity of one item from an order detail. The item arrives as JSON
 * under the "cartSku" argument, its name and count are shown, and the user types a count or steps
 * it with add and subtract buttons. A TextWatcher keeps the count field in step with the edit
 * text, so typing and buttons share one value. Confirm validates the text and reports the item's
 * saleSkuId with the new count to the OnEditListener, cancel calls onCancel, and both then dismiss
 * the dialog, while add and subtract leave it open.
 */
package com.ixvoro.fstorenew.tuangou;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.bean.response.OrderDetailSkuBean;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.GsonHelper;

/**
 * 团购购物车商品数量修改
 */


public class TGOrderDetailEditDialog extends DialogFragment {

    @BindView(R.id.view_cart_edit_dlg_tv_name)
    TextView tvName;
    @BindView(R.id.view_cart_edit_dlg_et_count)
    EditText etCount;

    /**
     * Posts the delayed keyboard opening; its pending callbacks are cleared in onDestroyView.
     */
    private Handler handler = new Handler();
    private OnEditListener listener;
    private OrderDetailSkuBean sku;
    /**
     * count is the current quantity, updated by the text watcher and by the add and subtract
     * buttons.
     */
    private long originCount, count;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_tg_cart_edit_dialog, container, true);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);//透明背景
        getDialog().setCanceledOnTouchOutside(false);//除了取消按钮有效，点击本页面其他地方无效
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty or blank field counts as zero, so subtract then refuses to go lower.
                if (TextUtils.isEmpty(etCount.getText().toString().trim())) {
                    TGOrderDetailEditDialog.this.count = 0;
                }else {
                    TGOrderDetailEditDialog.this.count = Long.valueOf(etCount.getText().toString().trim());
                }
            }
        });
        // Without the "cartSku" argument no fields are filled and sku stays null.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("cartSku")) {
            sku = GsonHelper.getGson().fromJson(bundle.getString("cartSku"), OrderDetailSkuBean.class);
            tvName.setText(sku.skuName);
            etCount.setText(sku.count + "");
            // Selects the whole number so that typing replaces it.
            etCount.setSelection(0, etCount.getText().toString().trim().length());
            originCount = sku.originCount;
            count = sku.count;
            // Opens the soft keyboard on the count field after a 300 ms delay.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonTools.showSoftInput2(getActivity(),etCount);
                }
            },300);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * dialog提供给外部接口
     */
    public interface OnEditListener {
        void onConfirm(long id, long count);
        void onCancel();
    }

    public void setListener(OnEditListener listener) {
        this.listener = listener;
    }

    /**
     * All four buttons share this handler: add and subtract return without dismissing, while ok
     * and cancel break out to the dismiss at the end.
     */
    @OnClick({R.id.view_cart_edit_dlg_tv_ok, R.id.view_cart_edit_dlg_tv_add, R.id.view_cart_edit_dlg_tv_sub, R.id.view_cart_edit_dlg_tv_cancel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_cart_edit_dlg_tv_ok:
                if (listener != null) {
                    String countString = etCount.getText().toString().trim();
                    if (TextUtils.isEmpty(countString)){
                        CommonTools.showToast("请输入商品数量");
                        return;
                    }
                    // Parsed again from the text rather than trusting count, so the confirmed
                    // value is exactly what is shown.
                    count = Long.valueOf(countString);
                    if (count < 0) {
                        CommonTools.showToast("商品数量不能小于0");
                        return;
                    }
                // Relies on sku, which is set only when the "cartSku" argument was given.
                listener.onConfirm(sku.saleSkuId, count);
                }
                break;
            case R.id.view_cart_edit_dlg_tv_add:
                // Capped at 99999: at 99999 a press leaves the count unchanged but still rewrites
                // the same text.
                if (count < 99999) {
                    count = count + 1;
                }
                // Setting the text fires the watcher, which parses it back into count with the
                // same value.
                etCount.setText(String.valueOf(count));
                return;
            case R.id.view_cart_edit_dlg_tv_sub:
                // For example, with count 1 a press gives 0; a further press shows the toast and
                // leaves 0.
                if (count <= 0) {
                    CommonTools.showToast("商品数量不能小于0");
                    return;
                } else {
                    count = count - 1;
                    etCount.setText(String.valueOf(count));
                    return;
                }
            case R.id.view_cart_edit_dlg_tv_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
        }
        // Reached after ok, even with no listener, and after cancel; an early return on invalid
        // input keeps the dialog open.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending keyboard task so it cannot run after the view is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
