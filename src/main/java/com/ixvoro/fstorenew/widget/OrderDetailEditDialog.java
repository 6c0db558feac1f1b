/*
 * Dialog for editing the unit price and quantity of one order line. The caller passes the line as
 * JSON under the "cartSku" argument and registers an EditListener; onViewCreated fills the fields
 * from it and opens the keyboard on the price field. The add and subtract buttons change the
 * in-memory count and write it back to the count field, whose watcher keeps count in step with
 * typing. Confirm checks both values and, only if they pass, hands sku id, price text and count to
 * the listener and closes; cancel notifies the listener and closes.
 */
package com.ixvoro.fstorenew.widget;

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
 *<br> ===================编辑订单商品价格和数量的对话框===================
 */
public class OrderDetailEditDialog extends DialogFragment {
    @BindView(R.id.view_cart_edit_dlg_tv_name)
    TextView tvName;
    @BindView(R.id.view_cart_edit_dlg_et_price)
    DigitEditText etPrice;
    @BindView(R.id.view_cart_edit_dlg_et_count)
    EditText etCount;

    /**
     * Upper bound for the confirmed quantity, copied from the sku; confirm rejects any count above
     * it.
     */
    private long originCount;
    /**
     * Working quantity shared by the count watcher and the add and subtract buttons; the watcher
     * overwrites it on every change to the count text, with empty text giving 0.
     */
    private long count;
    private String price;
    private OrderDetailSkuBean sku;
    private EditListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_cart_edit_dialog, container, true);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//去除Dialog的标题
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Touches outside the dialog do not close it.
        getDialog().setCanceledOnTouchOutside(false);
        // Binding must happen before returning, because onViewCreated uses the bound fields
        // straight away.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CommonTools.limitDecimalInput(s, etPrice, -1);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Long.valueOf throws NumberFormatException on text that is not a whole number or
                // does not fit in a long; only empty text is mapped to 0.
                if (TextUtils.isEmpty(etCount.getText().toString().trim())) {
                    count = 0;
                } else {
                    count = Long.valueOf(etCount.getText().toString().trim());
                }
            }
        });
        // Without a "cartSku" argument, all loading below is skipped and the fields stay empty.
        Bundle arguments = getArguments();
        if (null != arguments && arguments.containsKey("cartSku")) {
            String cartSku = arguments.getString("cartSku");
            sku = GsonHelper.getGson().fromJson(cartSku, OrderDetailSkuBean.class);
            tvName.setText(sku.skuName);
            // The sale price is shown when present; the original price is used only when
            // salesPrice is null or empty.
            etPrice.setText(TextUtils.isEmpty(sku.salesPrice) ? sku.originalPrice : sku.salesPrice);
            etCount.setText("" + sku.count);
            // Both fields start fully selected, so the first keystroke replaces the whole value.
            etPrice.setSelection(0, etPrice.getText().toString().trim().length());
            etCount.setSelection(0, etCount.getText().toString().trim().length());
            originCount = sku.originCount;
            count = sku.count;
            price = etPrice.getText().toString().trim();
            // The keyboard for the price field is requested 300 ms later instead of immediately.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonTools.showSoftInput2(getActivity(), etPrice);
                }
            }, 300L);
        }
    }

    public void setListener(EditListener listener) {
        this.listener = listener;
    }

    @OnClick({R.id.view_cart_edit_dlg_tv_ok, R.id.view_cart_edit_dlg_tv_add, R.id.view_cart_edit_dlg_tv_sub
            , R.id.view_cart_edit_dlg_tv_cancel})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_cart_edit_dlg_tv_ok:
                // With no listener set, confirm skips every check below and just dismisses.
                if (null != listener) {
                    String price = etPrice.getText().toString().trim();
                    if (TextUtils.isEmpty(price)) {
                        CommonTools.showToast("\u8bf7\u8f93\u5165\u5546\u54c1\u4ef7\u683c");
                        return;
                    }
                    // Double.valueOf throws on text that is not a number; in range means 0 to
                    // 99999.99 inclusive, so for example 100000 shows a toast and keeps the dialog
                    // open.
                    if (CommonTools.compareMoney(Double.valueOf(price), 0) < 0 || CommonTools.compareMoney(Double.valueOf(price), 99999.99) > 0) {
                        CommonTools.showToast("\u5546\u54c1\u4ef7\u683c\u8303\u56f4\u4e3a0-99999.99");
                        return;
                    }
                    String count = etCount.getText().toString().trim();
                    if (TextUtils.isEmpty(count)) {
                        CommonTools.showToast("\u8bf7\u8f93\u5165\u5546\u54c1\u6570\u91cf");
                        return;
                    }
                    // The count is parsed again from the field rather than read from the watcher's
                    // value; for example, text "6" with originCount 5 passes the sign check but is
                    // rejected below.
                    this.count = Long.valueOf(count);
                    if (this.count < 0){
                        CommonTools.showToast("\u5546\u54c1\u6570\u91cf\u4e0d\u80fd\u5c0f\u4e8e0");
                        return;
                    }
                    // The price is stored before the upper-bound check, so it is kept even when
                    // the count is then rejected.
                    this.price = price;
                    if (this.count > originCount) {
                        CommonTools.showToast("\u5546\u54c1\u6570\u91cf\u8303\u56f4\u4e3a0-" + originCount);
                        return;
                    }
                    listener.onConfirm(sku.saleSkuId, this.price, this.count);
                }
                break;
            case R.id.view_cart_edit_dlg_tv_add:
                // Capped at 99999; at the cap, add leaves the count unchanged but still rewrites
                // the text.
                if (this.count < 99999) {
                    this.count++;
                }
                etCount.setText(String.valueOf(count));
                // Add and subtract return instead of breaking, so the dialog stays open.
                return;
            case R.id.view_cart_edit_dlg_tv_sub:
                // At 0 subtract only shows a toast, so the count never goes below 0 through this
                // button.
                if (this.count <= 0) {
                    CommonTools.showToast("\u5546\u54c1\u6570\u91cf\u4e0d\u80fd\u5c0f\u4e8e0");
                    return;
                }
                this.count--;
                etCount.setText(String.valueOf(count));
                return;
            case R.id.view_cart_edit_dlg_tv_cancel:
                if (null != listener) {
                    listener.onCancel();
                }
                break;
        }
        // Reached after a confirm that passed its checks or had no listener, and after cancel;
        // dismissAllowingStateLoss closes the dialog even when its state has already been saved.
        dismissAllowingStateLoss();
    }

    /**
     * onConfirm receives the trimmed price text and a count in the range 0 to originCount.
     */
    public interface EditListener {
        public void onConfirm(long saleSkuId, String price, long count);

        public void onCancel();
    }
}
