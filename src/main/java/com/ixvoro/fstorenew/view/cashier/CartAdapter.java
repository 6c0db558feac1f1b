/*
 * Adapts a mixed list of cart rows to a RecyclerView and picks each row's layout from the runtime
 * class of its item: a MemberBean becomes a member panel, a String a goods-count header, a
 * CartSkuBean a product row and an Integer an empty bottom row. getItemViewType classifies each
 * item, onCreateViewHolder inflates the matching holder, and onBindViewHolder passes the item into
 * that holder. Holders work on the shared CashierCart singleton when they delete a product, apply
 * the edit dialog's result, or read the payable amount to fill in the member deduction. Opening
 * the edit dialog requires the adapter's context to be an Activity.
 */
package com.ixvoro.fstorenew.view.cashier;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.bean.response.CartSkuBean;
import com.ixvoro.fstorenew.bean.response.MemberBean;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.GsonHelper;
import com.ixvoro.fstorenew.util.analytics.Analytics;
import com.ixvoro.fstorenew.util.analytics.CashierAnalytics;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.widget.AlertDialog;
import com.ixvoro.fstorenew.widget.CartSkuEditDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车中所有内容的适配器
 */
public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes shared by getItemViewType and onCreateViewHolder; they must stay distinct,
     * because each one selects exactly one layout.
     */
    public static int VIP_INFO_TYPE = 1;
    public static int GOODS_COUNT_TYPE = 2;
    public static int GOODS_TYPE = 3;
    public static int BOTTOM_TYPE = 4;

    /**
     * Rows in display order, holding objects of the four row classes; the list stays null until
     * the first addItem, and getItemCount reports 0 until then.
     */
    private List<Object> items;
    private Context context;

    public CartAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the live list rather than a copy, so a caller that changes it must notify the
     * adapter itself.
     */
    public List<Object> getItems() {
        return this.items;
    }

    /**
     * Prepends a count header, so addItem("3") on [sku] gives ["3", sku]; a null string is
     * ignored, and notifyDataSetChanged rebinds every row.
     */
    public void addItem(String str) {
        if (str != null) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            this.items.add(0, str);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself while still
        // applying the parent's layout params.
        if (viewType == VIP_INFO_TYPE) {
            return new VipInfoViewHolder(LayoutInflater.from(context).inflate(R.layout.view_cart_vip_info_layout, parent, false));
        }
        if (viewType == GOODS_COUNT_TYPE) {
            return new GoodsCountViewHolder(LayoutInflater.from(context).inflate(R.layout.view_cart_sku_title_layout, parent, false));
        }
        if (viewType == GOODS_TYPE) {
            return new GoodsViewHolder(LayoutInflater.from(context).inflate(R.layout.view_cart_item_layout, parent, false));
        }
        if (viewType == BOTTOM_TYPE) {
            return new BottomViewHolder(LayoutInflater.from(context).inflate(R.layout.view_cart_bottom_layout, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder chosen in onCreateViewHolder matches the item's class, so each cast lines up;
        // bottom rows carry no data and fall through without binding.
        if (holder instanceof GoodsViewHolder) {
            ((GoodsViewHolder) holder).bindSku((CartSkuBean) this.items.get(position));
        } else if (holder instanceof GoodsCountViewHolder) {
            ((GoodsCountViewHolder) holder).setCount((String) this.items.get(position));
        } else if (holder instanceof VipInfoViewHolder) {
            ((VipInfoViewHolder) holder).bindMember((MemberBean) this.items.get(position));
        }
    }

    @Override
    public int getItemViewType(int i) {
        int  tmpItemType = -1;
        // A null entry, or an object of any other class, leaves the type at -1.
        Object obj = items.get(i);
        if (obj != null) {
            if (obj instanceof MemberBean) {
                tmpItemType = VIP_INFO_TYPE;
            } else if (obj instanceof String) {
                tmpItemType = GOODS_COUNT_TYPE;
            } else if (obj instanceof CartSkuBean) {
                tmpItemType = GOODS_TYPE;
            } else if (obj instanceof Integer) {
                tmpItemType = BOTTOM_TYPE;
            }
        }
        return tmpItemType;
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    /**
     * 底部占位viewHolder
     */
    class BottomViewHolder extends RecyclerView.ViewHolder {

        public BottomViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 会员信息的viewHolder
     */
    class VipInfoViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.view_cart_vip_info_tv_member)
        TextView tvMember;
        @BindView(R.id.view_cart_vip_info_tv_change)
        TextView tvChange;
        /**
         * bindMember shows exactly one of the deduction and no-deduction panels.
         */
        @BindView(R.id.view_cart_vip_info_ll_deduction)
        LinearLayout llDeduction;
        @BindView(R.id.view_cart_vip_info_et_amount)
        EditText etAmount;
        @BindView(R.id.view_cart_vip_info_tv_use)
        TextView tvUseAll;
        @BindView(R.id.view_cart_vip_info_ll_no_deduction)
        LinearLayout llNoDeduction;
        @BindView(R.id.view_cart_vip_info_tv_scan)
        TextView tvScan;
        @BindView(R.id.view_cart_vip_info_tv_warning)
        TextView tvWarning;

        /**
         * Member from the last bind; changeAccount serializes it and useAll reads its amount, so
         * it keeps the previous value when bindMember receives null.
         */
        private MemberBean member;

        public VipInfoViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Every change to the amount field, including text set by useAll, is passed to
            // CommonTools.limitDecimalInput together with the field.
            etAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    CommonTools.limitDecimalInput(s, etAmount, -1);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        public void bindMember(MemberBean memberBean) {
            if (memberBean != null) {

                this.member = memberBean;
                tvWarning.setVisibility(View.GONE);

                // A deduction of 1 is the only value that shows the deduction panel; any other
                // value, including 0, shows the no-deduction panel.
                if (1 != memberBean.deduction) {
                    // 不可抵扣
                    llNoDeduction.setVisibility(View.VISIBLE);
                    llDeduction.setVisibility(View.GONE);
                } else {
                    // 可抵扣
                    llNoDeduction.setVisibility(View.GONE);
                    llDeduction.setVisibility(View.VISIBLE);
                }

                // 显示积分文案
                if (!TextUtils.isEmpty(memberBean.amount) && 1 == memberBean.deduction) {
                    tvMember.setText(memberBean.memberName + "（" + memberBean.point + "积分可抵" + memberBean.amount + "元）");
                } else {
                    tvMember.setText(memberBean.memberName + "（" + memberBean.point + "积分）");
                }
            }
        }

        @OnClick({R.id.view_cart_vip_info_tv_change, R.id.view_cart_vip_info_tv_scan})
        public void changeAccount() {
            // The member goes to VipCashActivity as JSON under the key "member"; a null member
            // serializes as the JSON literal null.
            Bundle bundle = new Bundle();
            bundle.putString("member", GsonHelper.getGson().toJson(member));
            ActivityManager.getInstance().jumpToActivity(VipCashActivity.class, true, bundle);
        }

        /**
         * 点击全部应付
         */
        @OnClick(R.id.view_cart_vip_info_tv_use)
        public void useAll() {
            // 输入金额
            if (CommonTools.compareMoney(Double.valueOf(member.amount),
                    Double.valueOf(CashierCart.getInstance().getActualAmount())) >= 0) {
                // 可抵扣金额超过应收，只填充应收
                etAmount.setText(CashierCart.getInstance().getActualAmount());
            } else {
                // Reached when the deductible amount is below the payable amount: amount "20"
                // against payable "30" fills "20", while "50" against "30", or equal values, take
                // the branch above and fill the payable "30".
                etAmount.setText(member.amount);
            }
            // Moves the cursor to the end so that further typing appends; the length is read after
            // setText, so it reflects any change the text watcher made.
            etAmount.setSelection(etAmount.getText().toString().trim().length());
        }
    }

    /**
     * 商品数量的viewHolder
     */
    class GoodsCountViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.view_cart_sku_title_tv_count)
        TextView tvCount;

        public GoodsCountViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Shows the header string exactly as it was passed to addItem.
         */
        public void setCount(String count) {
            tvCount.setText(count);
        }
    }

    /**
     * 商品列表的viewHolder
     */
    class GoodsViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cart_item_tv_name)
        TextView tvName;
        @BindView(R.id.cart_item_tv_sale_price)
        TextView tvSalePrice;
        @BindView(R.id.cart_item_tv_original_price)
        TextView tvOriginalPrice;
        @BindView(R.id.cart_item_tv_count)
        TextView tvCount;
        @BindView(R.id.cart_item_tv_original_amount)
        TextView tvOriginalAmount;
        @BindView(R.id.cart_item_tv_total_amount)
        TextView tvTotalAmount;
        @BindView(R.id.cart_item_ll_sku)
        LinearLayout llSku;

        /**
         * Product from the last bind; the long-press listener reads it, so a holder that has never
         * been bound ignores long presses by returning false.
         */
        private CartSkuBean sku;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The listener is attached once per holder and reads sku at press time, so a recycled
            // holder deletes whichever product it currently shows.
            llSku.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (sku == null) {
                        return false;
                    } else {
                        // 长按确认后删除商品
                        new AlertDialog(
                                context,
                                "删除商品" + sku.skuName + "吗？",
                                "取消",
                                "确认",
                                new AlertDialog.ButtonListener() {
                                    @Override
                                    public void onSure() {
                                        CashierCart.getInstance().removeSku(sku);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                }
                        ).show();
                        // Returning true consumes the long press so that it is not also handled as
                        // an ordinary click.
                        return true;
                    }
                }
            });
        }

        public void bindSku(CartSkuBean cartSkuBean) {
            if (cartSkuBean != null) {
                this.sku = cartSkuBean;
                tvName.setText(cartSkuBean.skuName);
                // For example, count 3 shows "x3", and salesPrice "12.5" shows as "¥12.5", as
                // stored.
                tvCount.setText("x" + cartSkuBean.count);
                tvSalePrice.setText("¥" + cartSkuBean.salesPrice);

                try {
                    // The total multiplies the sales price by the count with scale 2, e.g. "12.5"
                    // × 3 = 37.5, and then formats it; a price that cannot be parsed clears the
                    // total instead of leaving an old value on screen.
                    tvTotalAmount.setText("¥" + CommonTools.formatDecimal(CommonTools.multiplyMoney(Double.valueOf(cartSkuBean.salesPrice), cartSkuBean.count, 2), 2));
                } catch (Exception e) {
                    tvTotalAmount.setText(null);
                }

                // Both original-price views are cleared first because holders are recycled and may
                // still show the previous product's prices.
                tvOriginalPrice.setText(null);
                tvOriginalAmount.setText(null);
                if (!TextUtils.isEmpty(cartSkuBean.originalPrice)) {
                    try {
                        // 只有原价大于售价的时候才显示原价
                        if (CommonTools.compareMoney(Double.valueOf(cartSkuBean.salesPrice), Double.valueOf(cartSkuBean.originalPrice)) < 0) {
                            tvOriginalPrice.setText("(¥" + cartSkuBean.originalPrice + ")");
                            // setFlags replaces all of the paint's flags with strike-through alone
                            // rather than adding it to the existing flags.
                            tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            tvOriginalAmount.setText("¥" + CommonTools.formatDecimal(CommonTools.multiplyMoney(Double.valueOf(cartSkuBean.originalPrice), cartSkuBean.count, 2), 2));
                            tvOriginalAmount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * 点击编辑
         */
        @OnClick(R.id.cart_item_tv_edit)
        public void edit() {
            // 事件被点击
            Analytics.trackEvent("点击编辑收银商品");
            CartSkuEditDialog mEditDialog = new CartSkuEditDialog();
            Bundle bundle = new Bundle();
            // The dialog receives the product as JSON under "cartSku"; its confirm callback
            // supplies saleSkuId, price and count for CashierCart.updateSku.
            bundle.putString("cartSku", GsonHelper.getGson().toJson(this.sku));
            mEditDialog.setArguments(bundle);
            mEditDialog.setEditListener(new CartSkuEditDialog.OnCartSkuEditListener() {
                @Override
                public void onCancel() {
                    // Cancelling only records an analytics event through trackEditSuccess and
                    // leaves the cart unchanged.
                    CashierAnalytics.trackEditSuccess();
                }

                @Override
                public void onConfirm(long saleSkuId, String price, long count) {
                    // The edited price and count are applied to the cart item matching saleSkuId.
                    CashierCart.getInstance().updateSku(saleSkuId, price, count);
                }
            });
            // The adapter's context must be an Activity; otherwise this cast throws
            // ClassCastException.
            FragmentTransaction mTransaction = ((Activity) context).getFragmentManager().beginTransaction();
            mTransaction.add(mEditDialog, "cartEditDialog");
            // commitAllowingStateLoss opens the dialog even after the activity has saved its
            // state, but in that case the dialog may not survive a recreation.
            mTransaction.commitAllowingStateLoss();
        }
    }
}
