/*
 * Shows the items of a return cart in a RecyclerView, one row per CartSkuBean, with sale price,
 * count, line total and, when the item is discounted, the original price and original total struck
 * through. A long press on a row offers to delete the item, and the edit button opens
 * CartSkuEditDialog to change its price and count. Both handlers change the shared skuList in
 * place and then send the whole list as JSON under "SkuList" to every activity through
 * ActivityManager. Neither handler calls notifyDataSetChanged, so the rows redraw only through
 * setSkuList.
 */
package com.ixvoro.fstorenew.view.cashier;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.bean.response.CartSkuBean;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.GsonHelper;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.widget.AlertDialog;
import com.ixvoro.fstorenew.widget.CartSkuEditDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReturnCartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Null until setSkuList is first called; getItemCount treats null as an empty list. The
     * caller's list is stored as is, so removals and edits made here also change that list.
     */
    private List<CartSkuBean> skuList;

    public ReturnCartAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null argument is replaced by an empty list, so later removals and loops have a list to
     * work on. notifyDataSetChanged then redraws every row.
     */
    public void setSkuList(List<CartSkuBean> skuList) {
        if (skuList == null) {
            this.skuList = new ArrayList<>();
        } else {
            this.skuList = skuList;
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new GoodsViewHolder(LayoutInflater.from(this.context).inflate(R.layout.view_cart_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // GoodsViewHolder is the only holder type onCreateViewHolder creates; the check only
        // guards the cast.
        if (holder instanceof GoodsViewHolder) {
            ((GoodsViewHolder) holder).bindData(this.skuList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return this.skuList == null ? 0 : this.skuList.size();
    }

    /**
     * An inner class, so it can reach the adapter's context and skuList.
     */
    class GoodsViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set by bindData and read later by the long-press and edit handlers. It stays null until
         * a non-null item is bound.
         */
        private CartSkuBean cartSku;
        @BindView(R.id.cart_item_ll_sku)
        LinearLayout llSku;
        @BindView(R.id.cart_item_tv_count)
        TextView tvCount;
        @BindView(R.id.cart_item_tv_name)
        TextView tvName;
        @BindView(R.id.cart_item_tv_original_amount)
        TextView tvOriginalAmount;
        @BindView(R.id.cart_item_tv_original_price)
        TextView tvOriginalPrice;
        @BindView(R.id.cart_item_tv_sale_price)
        TextView tvSalePrice;
        @BindView(R.id.cart_item_tv_total_amount)
        TextView tvTotalAmount;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The listener is set once for each holder and reads cartSku when the press happens,
            // so it still acts on the right item after the holder is rebound to another row.
            this.llSku.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed when no item is bound yet.
                    if (GoodsViewHolder.this.cartSku == null) {
                        return false;
                    }
                    // A confirmation dialog whose message includes the item name; only the confirm
                    // button changes anything.
                    new AlertDialog(ReturnCartAdapter.this.context, "删除商品" + GoodsViewHolder.this.cartSku.skuName + "吗？", "取消", "确认", new AlertDialog.ButtonListener() {
                        @Override
                        public void onSure() {
                            // Removes the first element that is equal to cartSku.
                            ReturnCartAdapter.this.skuList.remove(GoodsViewHolder.this.cartSku);
                            HashMap<String, Object> mapNewPrice = new HashMap<>();
                            // The full list after removal is serialized and sent to every
                            // activity.
                            mapNewPrice.put("SkuList", GsonHelper.getGson().toJson(ReturnCartAdapter.this.skuList));
                            ActivityManager.getInstance().sendDataToAllActivities(mapNewPrice);
                        }

                        @Override
                        public void onCancel() {
                        }
                    }).show();
                    // Returning true consumes the long press, so no normal click follows it.
                    return true;
                }
            });
        }

        /**
         * A null sku leaves both the row and cartSku unchanged.
         */
        public void bindData(CartSkuBean sku) {
            String totalAmount;
            if (sku != null) {
                this.cartSku = sku;
                this.tvName.setText(sku.skuName);
                this.tvCount.setText("x" + sku.count);
                this.tvSalePrice.setText("¥" + sku.salesPrice);
                try {
                    // If salesPrice is null or not numeric, Double.valueOf throws, and the total
                    // is blanked instead of the bind failing.
                    totalAmount = CommonTools.formatDecimal(CommonTools.multiplyMoney(Double.valueOf(sku.salesPrice), sku.count, 2), 2);
                    this.tvTotalAmount.setText("¥" + totalAmount);
                } catch (Exception e) {
                    this.tvTotalAmount.setText(null);
                }
                // Both fields are cleared first because holders are reused. Otherwise a row with
                // no discount could keep the original price from an earlier item.
                this.tvOriginalPrice.setText(null);
                this.tvOriginalAmount.setText(null);
                if (!TextUtils.isEmpty(sku.originalPrice)) {
                    try {
                        // The original fields are filled only when compareMoney says the sale
                        // price is below the original price; an equal or higher sale price leaves
                        // them blank.
                        if (CommonTools.compareMoney(Double.valueOf(sku.salesPrice), Double.valueOf(sku.originalPrice)) < 0) {
                            // (char) 165 is the yen sign, the same symbol the "¥" literals in this
                            // method use.
                            this.tvOriginalPrice.setText("(" + ((char) 165) + sku.originalPrice + ")");
                            this.tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            String totalOriginalAmount = CommonTools.formatDecimal(CommonTools.multiplyMoney(Double.valueOf(sku.originalPrice), sku.count, 2), 2);
                            this.tvOriginalAmount.setText("¥" + totalOriginalAmount);
                            this.tvOriginalAmount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }

        @OnClick({R.id.cart_item_tv_edit})
        public void edit() {
            CartSkuEditDialog cartSkuEditDialog = new CartSkuEditDialog();
            Bundle bundle = new Bundle();
            // The dialog gets the bound item as a JSON argument and reports changes back through
            // the listener rather than returning an object.
            bundle.putString("cartSku", GsonHelper.getGson().toJson(this.cartSku));
            cartSkuEditDialog.setArguments(bundle);
            cartSkuEditDialog.setEditListener(new CartSkuEditDialog.OnCartSkuEditListener() {
                @Override
                public void onConfirm(long skuId, String newPrice, long count) {
                    // Finds the item by saleSkuId, not by object identity, and changes only the
                    // first match.
                    for (CartSkuBean cartSku : ReturnCartAdapter.this.skuList) {
                        if (cartSku.saleSkuId != skuId) {
                            continue;
                        }
                        // On the first price change, the pre-edit sale price becomes
                        // originalPrice; later changes keep that first value. Example: sale "10"
                        // with no original, edited to "8", gives original "10" and sale "8"; a
                        // second edit to "7" keeps original "10".
                        if (CommonTools.compareMoney(Double.valueOf(cartSku.salesPrice), Double.valueOf(newPrice)) != 0) {
                            if (TextUtils.isEmpty(cartSku.originalPrice)) {
                                cartSku.originalPrice = cartSku.salesPrice;
                            }
                            cartSku.salesPrice = newPrice;
                        }
                        // The count is set even when the price is unchanged.
                        cartSku.count = count;
                        break;
                    }
                    // The list is sent out whether or not any item matched skuId.
                    HashMap<String, Object> mapNewPrice = new HashMap<>();
                    mapNewPrice.put("SkuList", GsonHelper.getGson().toJson(ReturnCartAdapter.this.skuList));
                    ActivityManager.getInstance().sendDataToAllActivities(mapNewPrice);
                }

                @Override
                public void onCancel() {
                }
            });
            // context must be an Activity, or the cast throws. commitAllowingStateLoss lets the
            // dialog be added even after the activity has saved its state.
            FragmentTransaction transaction = ((Activity) ReturnCartAdapter.this.context).getFragmentManager().beginTransaction();
            transaction.add(cartSkuEditDialog, "cartEditDialog");
            transaction.commitAllowingStateLoss();
        }
    }
}
