/*
 * Shows a modal dialog for editing one cart SKU's price and reports the result through
 * PriceEditListener. The SKU arrives as a JSON string under the "cartSku" argument and is parsed
 * in onViewCreated, which pre-fills the name and the price field. Taps on OK and cancel both land
 * in onClick, which validates the input, calls the listener and then dismisses. Call setListener
 * before the user taps; without a listener, OK and cancel only close the dialog.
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
import com.ixvoro.fstorenew.bean.response.CartSkuBean;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.GsonHelper;

public class CartSkuPriceEditDialog extends DialogFragment {

    @BindView(R.id.view_cart_edit_dlg_tv_name)
    TextView tvName;
    @BindView(R.id.view_cart_edit_dlg_et_price)
    EditText etPrice;

    /**
     * Receives onConfirm or onCancel. It may stay null, and then the taps just dismiss.
     */
    private PriceEditListener listener;

    /**
     * Parsed from the "cartSku" argument. Its saleSkuId is what onConfirm reports back.
     */
    private CartSkuBean sku;
    /**
     * Last accepted price text. It holds the pre-filled value on open and is overwritten with the
     * validated input on OK.
     */
    private String price;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_cart_price_edit_dialog, container, true);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Touches outside the dialog leave it open, so the user has to pick OK or cancel on
        // screen.
        getDialog().setCanceledOnTouchOutside(false);
        // Binding fills tvName and etPrice and routes the OK and cancel taps to onClick. It must
        // run before onViewCreated touches those fields.
        ButterKnife.bind(this, view);

        return view;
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
                // Each text change passes the text, the field itself and -1 to
                // CommonTools.limitDecimalInput. The price is therefore constrained while it is
                // typed, not only when OK is pressed.
                CommonTools.limitDecimalInput(s, etPrice, -1);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Bundle bundle = this.getArguments();
        // Without a "cartSku" argument the fields stay empty and sku stays null.
        if(null != bundle && bundle.containsKey("cartSku")) {
            String cartSkuBeanString = bundle.getString("cartSku");
            sku = GsonHelper.getGson().fromJson(cartSkuBeanString, CartSkuBean.class);
            tvName.setText(sku.skuName);
            // Pre-fills the sale price when there is one and otherwise falls back to the original
            // price. For example, salesPrice "" with originalPrice "12.50" shows 12.50.
            etPrice.setText(TextUtils.isEmpty(sku.salesPrice) ? sku.originalPrice : sku.salesPrice);
            // 选中输入框全部内容
            etPrice.setSelection(0, etPrice.getText().toString().trim().length());
            price = etPrice.getText().toString().trim();
            // The keyboard request is posted to run 300 ms later rather than right away, so it
            // runs after this setup has returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonTools.showSoftInput2(getActivity(), etPrice);
                }
            }, 300);
        }
    }

    public void setListener(PriceEditListener listener) {
        this.listener = listener;
    }

    @OnClick({R.id.view_cart_edit_dlg_tv_ok, R.id.view_cart_edit_dlg_tv_cancel})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_cart_edit_dlg_tv_ok:
                if(null != listener) {
                    // This local shadows the field. The field is only updated once the checks
                    // below pass.
                    String price = etPrice.getText().toString().trim();
                    if(TextUtils.isEmpty(price)) {
                        CommonTools.showToast("请输入商品价格");
                        return;
                    }
                    // Accepts only prices strictly above 0 and at most 99999.99, compared through
                    // CommonTools.compareMoney. For example, "0" and "100000" show the range toast
                    // and keep the dialog open, while "0.01" passes.
                    if(CommonTools.compareMoney(Double.valueOf(price), 0.0) <= 0
                            || CommonTools.compareMoney(Double.valueOf(price), 99999.99d) > 0) {
                        CommonTools.showToast("商品价格范围为0.01-99999.99");
                        return;
                    }
                    this.price = price;
                    listener.onConfirm(sku.saleSkuId, this.price);
                }
                break;

            case R.id.view_cart_edit_dlg_tv_cancel:
                if(null != listener) {
                    listener.onCancel();
                }
                break;

            default:
                break;
        }

        // Reached by cancel and by OK, either after a valid confirm or when there is no listener.
        // The early returns above skip it, so invalid input leaves the dialog open. The state-loss
        // variant still dismisses after the host has saved its state.
        dismissAllowingStateLoss();
    }


    /**
     * onConfirm carries the SKU id and the validated price text. onCancel follows the cancel
     * button.
     */
    public interface PriceEditListener {
        void onConfirm(long saleSkuId, String price);
        void onCancel();
    }
}
