/*
 * Shows one flat list of mixed objects in a RecyclerView, drawing ScreenTitelModel entries as
 * title rows and every other entry as a selectable ScreenLabModel row. getItemViewType picks the
 * row kind from each entry's runtime class, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the entry back and fills the holder. Taps on an item row are reported by
 * adapter position through the registered OnItemClickListener. The adapter itself never changes
 * isSelected; rows only reflect the flags already in the list.
 */
package com.ixvoro.fstorenew.view.report;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.bean.ScreenLabModel;
import com.ixvoro.fstorenew.bean.ScreenTitelModel;

import java.util.List;

public class ScreenAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference from setItems; null means zero rows.
     */
    private List<Object> items;
    private Context context;
    public final int viewTypeTitle = 1;
    public final int viewTypeItem = 2;

    /**
     * Must be set through setSpanSizeLookup before any item row is bound, because onBindViewHolder
     * calls it for those rows.
     */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = null;

    public ScreenAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<Object> list) {
        this.items = list;
        // Full refresh: every row is rebound, since no record of what changed is kept.
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than viewTypeTitle gets the item layout.
        if (viewType == viewTypeTitle) {
            View view = LayoutInflater.from(context).inflate(R.layout.screen_title_item, parent, false);
            return new ScreenTitleViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.screen_lab_item, parent, false);
            return new ScreenItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Entries that are not ScreenTitelModel must be ScreenLabModel, or the cast throws
        // ClassCastException; the span index is asked for with a span count of 3.
        if (holder instanceof ScreenTitleViewHolder) {
            ((ScreenTitleViewHolder) holder).bind((ScreenTitelModel) items.get(position));
        } else {
            ((ScreenItemViewHolder) holder).bind((ScreenLabModel) items.get(position), spanSizeLookup.getSpanIndex(position, 3));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object object = items.get(position);
        // A null entry also goes to the item branch, since instanceof is false for null, and
        // ScreenItemViewHolder.bind then skips it.
        if (object instanceof ScreenTitelModel) {
            return viewTypeTitle;
        } else {
            return viewTypeItem;
        }
    }

    public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    public class ScreenTitleViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.screen_title_item_tv_name)
        TextView mTvName;

        public ScreenTitleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(ScreenTitelModel titleModel) {
            // A null title leaves the reused row's previous text in place.
            if (titleModel != null) {
                mTvName.setText(titleModel.titleName);
            }
        }
    }

    public class ScreenItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.screen_lab_item_tv_name)
        TextView mTvName;
        @BindView(R.id.screen_lab_item_iv_select)
        ImageView mIvSelect;
        @BindView(R.id.screen_lab_item_ll_parent)
        LinearLayout mLLParent;

        @BindView(R.id.screen_lab_item_fl_parent)
        FrameLayout mFlParent;


        public ScreenItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The listener field is read at tap time, so one set after the holders exist still
            // receives clicks.
            mFlParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) for a row
                        // removed or not yet laid out after a data change, and that value is
                        // passed on unchanged.
                        itemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }

        public void bind(ScreenLabModel labModel, int index) {
            if (labModel != null) {
                mTvName.setText(labModel.screenName);
                mTvName.setSelected(labModel.isSelected);
                // Resets to the unselected look first because holders are reused; without it a row
                // that last showed a selected entry would keep the icon and color275Blue text.
                mIvSelect.setVisibility(View.GONE);
                mTvName.setTextColor(context.getResources().getColor(R.color.colorSix7Gray));
                if (labModel.isSelected) {
                    mIvSelect.setVisibility(View.VISIBLE);
                    mTvName.setTextColor(context.getResources().getColor(R.color.color275Blue));
                }
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Only one listener is kept; a later setOnItemClickListener replaces it, and null stops click
     * reporting.
     */
    private ScreenAdapter.OnItemClickListener itemClickListener;

    public void setOnItemClickListener(ScreenAdapter.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
