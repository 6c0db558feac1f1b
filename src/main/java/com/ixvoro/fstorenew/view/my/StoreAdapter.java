/*
 * Shows a store home screen as a list with three row kinds: a sales summary at position 0, a
 * spacer title at position 5, and menu tiles everywhere else. The items list holds the summary at
 * index 0 and tile models after it, but not the title row, so getItemCount adds one and
 * toDataPosition shifts tile positions past 5 back by one. Tapping a tile opens a screen chosen by
 * the tile's name. Partial refreshes tagged "Authority" or "head" update just the last tile's
 * visibility or the summary. StoreClickListener receives views the host screen handles itself.
 */
package com.ixvoro.fstorenew.view.my;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.bean.response.OnlineShopAuthroityResponse;
import com.ixvoro.fstorenew.bean.response.ReportSumResponse;
import com.ixvoro.fstorenew.bean.response.StoreAndOnlineModel;
import com.ixvoro.fstorenew.tuangou.TGTwoTabMainActivity;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.analytics.Analytics;
import com.ixvoro.fstorenew.view.chart.BusinessAnalysisActivity;
import com.ixvoro.fstorenew.view.chart.GoodsAnalysisActivity;
import com.ixvoro.fstorenew.view.chart.GoodsSaleAnalysisActivity;
import com.ixvoro.fstorenew.view.chart.MemberAnalysisActivity;
import com.ixvoro.fstorenew.view.chart.WaterAnalysisActivity;
import com.ixvoro.fstorenew.view.goods.CommodityLibraryActivity;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.pandian.view.CheckListActivity;
import com.ixvoro.fstorenew.view.purchase.PurchaseListActivity;
import com.ixvoro.fstorenew.view.recommend.HotSaleActivity;
import com.ixvoro.fstorenew.view.shelf.ShelvesActivity;
import com.ixvoro.fstorenew.widget.ThrottledClickListener;

import java.util.List;

public class StoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Index 0 must be a ReportSumResponse and every later entry a StoreAndOnlineModel, or the
     * casts in the bind methods fail.
     */
    private List<Object> items;//集合
    private StoreClickListener listener;
    /**
     * Group purchase permission. It must be set before the last row binds, since both bind paths
     * read openGroupPurchase there without a null check.
     */
    public OnlineShopAuthroityResponse authority;


    public StoreAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list by reference and redraws every row; null makes the adapter report zero
     * rows.
     */
    public void setItems(List<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(StoreClickListener listener) {
        this.listener = listener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // View types come from getItemViewType: 1 for the summary, 3 for the title, and anything
        // else becomes a tile.
        if (viewType == 1) {
            View root = LayoutInflater.from(context).inflate(R.layout.store_first_item, parent, false);
            holder = new StoreFirstHolder(root);
        }else if (viewType == 3) {
            View root = LayoutInflater.from(context).inflate(R.layout.store_title_item, parent, false);
            holder = new TitleHolder(root);
        }else {
            View root = LayoutInflater.from(context).inflate(R.layout.store_item_new, parent, false);
            holder = new StoreHolder(root);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Partial refresh reads only the first payload. Tags are compared by reference, so callers
        // must pass these same string literals to notifyItemChanged.
        if (!payloads.isEmpty()) {
            if (payloads.get(0) == "Authority") {
                // An Authority refresh touches only visibility: the last row shows when
                // openGroupPurchase is 1 and hides otherwise, and every other row is forced
                // visible.
                if (position == getItemCount()-1){
                    if (authority.openGroupPurchase == 1) {
                        holder.itemView.setVisibility(View.VISIBLE);
                    } else {
                        holder.itemView.setVisibility(View.GONE);
                    }
                } else {
                    holder.itemView.setVisibility(View.VISIBLE);
                }
            } else if (payloads.get(0) == "head") {
                // Rebinds the summary without toDataPosition, which works only because the summary
                // lives at position 0. It also hands tvStoreManager to the listener again.
                if (holder instanceof StoreFirstHolder) {
                    ((StoreFirstHolder) holder).bindReport((ReportSumResponse) items.get(position));

                    if (listener != null) {
                        listener.onStoreManagerView(holder.itemView.findViewById(R.id.tvStoreManager));
                    }
                }
            }
        } else {
            // With no payload, the framework default routes to the two-argument onBindViewHolder
            // below for a full bind.
            super.onBindViewHolder(holder, position, payloads);//调用onBindViewHolder(holder, position)方法
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StoreHolder) {
            StoreHolder storeHolder=((StoreHolder) holder);
            // Tile data is read at the shifted index; for example, with 10 items there are 11 rows
            // and row 10 reads items index 9.
            storeHolder.bindModel((StoreAndOnlineModel) items.get(toDataPosition(position)));
            // The last row is a tile gated by the group purchase flag. Rows are recycled, so the
            // else branch restores visibility that a previous bind may have hidden.
            if (position == getItemCount()-1){
                if (authority.openGroupPurchase == 1) {
                    storeHolder.itemView.setVisibility(View.VISIBLE);
                } else {
                    storeHolder.itemView.setVisibility(View.GONE);
                }
            } else {
                storeHolder.itemView.setVisibility(View.VISIBLE);
            }

        } else if (holder instanceof StoreFirstHolder) {
            ((StoreFirstHolder) holder).bindReport((ReportSumResponse) items.get(position));
        }else if (holder instanceof TitleHolder) {
            // The title row carries no data; on each full bind it only exposes its spacer view to
            // the listener.
            if (listener != null) {
                listener.onSpaceView(holder.itemView.findViewById(R.id.viewSpace));
            }
        }
    }

    private int toDataPosition(int position) {
        // Rows 0 to 4 map one-to-one. Row 5 is always the title and never binds as a tile, so row
        // 6 maps to index 5.
        if (position >= 5) {//跳过位置5的标题行
            return position-1;
        }else {
            return position;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Row kind depends only on position, so with fewer than six rows no title row appears.
        if (position == 0) {
            return 1;
        }else if (position == 5) {
            return 3;
        }
        return 2;
    }

    @Override
    public int getItemCount() {
        // Adds one for the title row, which has no entry in items.
        return items == null ? 0 : (items.size() + 1);
    }

    /**
     * Title row with no data of its own; its spacer is looked up with findViewById during binding.
     */
    class TitleHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.viewSpace)
        View viewSpace;
        public TitleHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * Menu tile row; it keeps the last bound model so the click handler can read its name.
     */
    public class StoreHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.store_item_iv_icon)
        ImageView mIvIcon;
        @BindView(R.id.store_item_tv_name)
        TextView mTvName;
        @BindView(R.id.store_item_ll_parent)
        RelativeLayout mLlParent;

        private StoreAndOnlineModel model;

        public StoreHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);


            // One listener is set per holder at creation. It reads the model field at click time,
            // so it follows whatever row the holder is recycled into.
            mLlParent.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick() {
                    // A tile with no model or an empty name does nothing; names outside the cases
                    // below also fall through silently.
                    if (model != null && !TextUtils.isEmpty(model.name)) {
                        switch (model.name) {
                            case "商品管理":
                                ActivityManager.getInstance().jumpToActivity(CommodityLibraryActivity.class, false,null);
                                break;
                            case "货架管理":
                                ActivityManager.getInstance().jumpToActivity(ShelvesActivity.class, false,null);
                                break;
                            case "入库管理":
                                ActivityManager.getInstance().jumpToActivity(PurchaseListActivity.class, false,null);
                                break;
                            // Cases from here up to, but not including, the last one log an
                            // analytics event before navigating; the first three cases and the
                            // last do not.
                            case "经营分析":
                                Analytics.trackEvent("点击查看经营分析");
                                ActivityManager.getInstance().jumpToActivity(BusinessAnalysisActivity.class, false,null);
                                break;
                            case "商品分析":
                                Analytics.trackEvent("点击查看商品分析");
                                ActivityManager.getInstance().jumpToActivity(GoodsAnalysisActivity.class, false,null);
                                break;
                            case "店铺流水":
                                Analytics.trackEvent("点击查看流水报表");
                                ActivityManager.getInstance().jumpToActivity(WaterAnalysisActivity.class, false,null);
                                break;
                            case "商品销售":
                                Analytics.trackEvent("点击查看商品销售");
                                ActivityManager.getInstance().jumpToActivity(GoodsSaleAnalysisActivity.class, false,null);
                                break;
                            case "会员管理":
                                Analytics.trackEvent("点击查看会员分析");
                                ActivityManager.getInstance().jumpToActivity(MemberAnalysisActivity.class, false,null);
                                break;
                            case "同城热销":
                                Analytics.trackEvent("点击查看同城热销");
                                ActivityManager.getInstance().jumpToActivity(HotSaleActivity.class, false,null);
                                break;
                            case "库存盘点":
                                Analytics.trackEvent("点击查看库存盘点");
                                ActivityManager.getInstance().jumpToActivity(CheckListActivity.class, false,null);
                                break;
                            case "惠选匠":
                                ActivityManager.getInstance().jumpToActivity(TGTwoTabMainActivity.class, false,null);
                                break;
                        }

                    }
                }
            });
        }

        public void bindModel(StoreAndOnlineModel model) {
            // A null model is ignored, leaving the holder's previous model and views in place.
            if (model != null) {
                this.model = model;
                mIvIcon.setImageResource(model.imagId);
                mTvName.setText(model.name);
            }
        }
    }

    /**
     * Summary row showing the sales totals and date from a ReportSumResponse.
     */
    public class StoreFirstHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.store_first_item_tv_date)
        TextView mTvDate;
        @BindView(R.id.store_first_item_tv_sale_price)
        TextView mTvSalePrice;
        @BindView(R.id.store_first_item_tv_ml_price)
        TextView mTvMlPrice;
        @BindView(R.id.store_first_item_tv_order_quantity)
        TextView mTvOrderQuantity;
        @BindView(R.id.store_first_item_tv_unit_price)
        TextView mTvUnitPrice;
        @BindView(R.id.tvBrowse)
        TextView tvBrowse;
        @BindView(R.id.tvStoreManager)
        TextView tvStoreManager;


        public StoreFirstHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);

        }

        public void bindReport(ReportSumResponse response) {
            if (response != null) {
                // Sales, profit and average sales go through CommonTools.createSizedSpan with 16,
                // while the order count and date are set as they arrive; a null response leaves
                // the previous text.
                mTvSalePrice.setText(CommonTools.createSizedSpan(response.totalSales,16));
                mTvMlPrice.setText(CommonTools.createSizedSpan(response.totalProfit,16));
                mTvOrderQuantity.setText(response.totalCount);
                mTvUnitPrice.setText(CommonTools.createSizedSpan(response.avgSales,16));
                mTvDate.setText(response.dateStr);
            }
        }
    }

    /**
     * Lets the host screen handle views the adapter exposes: tvStoreManager on each "head"
     * refresh, and the title spacer on each full title bind.
     */
    interface StoreClickListener {
        void onStoreManagerView(View view);
        void onSpaceView(View view);
    }
}
