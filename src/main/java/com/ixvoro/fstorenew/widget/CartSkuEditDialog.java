/*
 * Dialog for editing the price and quantity of one cart item. The item comes as JSON under the
 * "cartSku" argument, is decoded with Gson and fills in the name, price and count, and the
 * keyboard opens on the price field shortly after. The count field is mirrored into count by a
 * text watcher, and the plus and minus buttons change count and write it back. OK checks both
 * fields and hands saleSkuId, the price string and the count to the listener; cancel and a
 * successful OK close the dialog, while failed checks show a toast and keep it open.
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

/**
 * 购物车-某一件商品的编辑dialog
 */

public class CartSkuEditDialog extends DialogFragment {

    @BindView(R.id.view_cart_edit_dlg_tv_name)
    TextView tvName;
    @BindView(R.id.view_cart_edit_dlg_et_price)
    EditText etPrice;
    @BindView(R.id.view_cart_edit_dlg_et_count)
    EditText etCount;

    private OnCartSkuEditListener editListener;
    private CartSkuBean cartSku;
    /**
     * Kept in step with etCount by its text watcher and by the plus and minus buttons.
     */
    private long count;
    private String lastPrice; //记录上次点击确定之后的价格

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_cart_edit_dialog, container, true);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Touches outside do not close the dialog; the buttons do.
        getDialog().setCanceledOnTouchOutside(false);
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
                // Empty text counts as 0; otherwise Long.valueOf throws NumberFormatException for
                // text that is not a plain integer.
                if (TextUtils.isEmpty(etCount.getText().toString().trim())) {
                    count = 0;
                } else {
                    count = Long.valueOf(etCount.getText().toString().trim());
                }
            }
        });

        Bundle arg = getArguments();
        if (arg != null) {
            if (arg.containsKey("cartSku")) {
                CartSkuBean cartSku = GsonHelper.getGson().fromJson(arg.getString("cartSku"), CartSkuBean.class);
                this.cartSku = cartSku;
                tvName.setText(cartSku.skuName);
                // Falls back to the original price when there is no sales price.
                etPrice.setText(TextUtils.isEmpty(cartSku.salesPrice) ? cartSku.originalPrice : cartSku.salesPrice);
                // This setText already fires the watcher that sets count; the explicit assignment
                // below sets it again from the bean.
                etCount.setText(cartSku.count + "");
                // Selecting all the text means the first keystroke replaces the prefilled value.
                etPrice.setSelection(0, etPrice.getText().toString().trim().length());
                etCount.setSelection(0, etCount.getText().toString().trim().length());
                count = cartSku.count;
                lastPrice = etPrice.getText().toString().trim();

                // The Handler is bound to the current (main) thread's looper and shows the
                // keyboard 300 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommonTools.showSoftInput2(getActivity(), etPrice);
                    }
                }, 300);
            }
        }
    }

    public void setEditListener(OnCartSkuEditListener editListener) {
        this.editListener = editListener;
    }

    @OnClick({R.id.view_cart_edit_dlg_tv_add, R.id.view_cart_edit_dlg_tv_sub, R.id.view_cart_edit_dlg_tv_ok, R.id.view_cart_edit_dlg_tv_cancel})
    public void onClick(View view) {
        // Plus and minus return early, so the dialog stays open; cancel and a valid OK fall
        // through to dismissAllowingStateLoss. With no listener set, OK closes the dialog without
        // any checks.
        switch (view.getId()) {
            case R.id.view_cart_edit_dlg_tv_cancel:
                if (editListener != null) {
                    editListener.onCancel();
                }
                break;

            case R.id.view_cart_edit_dlg_tv_ok:
                if (editListener != null) {
                    String price = etPrice.getText().toString().trim();
                    if (TextUtils.isEmpty(price)) {
                        CommonTools.showToast("请输入商品价格");
                        return;
                    }
                    // The price is accepted only when compareMoney ranks it above 0.0 and not
                    // above 99999.99, matching the 0.01-99999.99 message: "0" and "100000" are
                    // both rejected.
                    int res = CommonTools.compareMoney(Double.valueOf(price), 0.0);
                    int res2 = CommonTools.compareMoney(Double.valueOf(price), 99999.99);
                    if (res <= 0 || res2 > 0) {
                        CommonTools.showToast("商品价格范围为0.01-99999.99");
                        return;
                    }
                    String countStr = etCount.getText().toString().trim();
                    if (TextUtils.isEmpty(countStr)) {
                        CommonTools.showToast("请输入商品数量");
                        return;
                    }
                    // The count is parsed again from the text here rather than read from the
                    // field.
                    count = Long.valueOf(countStr);
                    if (count <= 0) {
                        CommonTools.showToast("商品数量不能小于1");
                        return;
                    }
                    lastPrice = price;
                    editListener.onConfirm(cartSku.saleSkuId, lastPrice, count);
                }
                break;

            case R.id.view_cart_edit_dlg_tv_sub:
                // Minus stops at 1: with count 1 it only shows the toast.
                if (count > 1) {
                    count--;
                    etCount.setText(String.valueOf(count));
                } else {
                    CommonTools.showToast("商品数量不能小于1");
                    return;
                }
                return;

            case R.id.view_cart_edit_dlg_tv_add:
                // Plus stops at 99999, but the text is rewritten either way, so a count already at
                // 99999 just shows 99999 again.
                if (count < 99999) {
                    count++;
                }
                etCount.setText(String.valueOf(count));
                return;
        }
        dismissAllowingStateLoss();
    }

    public interface OnCartSkuEditListener {
        /**
         * 确定
         * @param saleSkuId 商品id
         * @param price 商品价格
         * @param count 商品数量
         */
        void onConfirm(long saleSkuId, String price, long count);

        /**
         * 取消
         */
        void onCancel();
    }

}
