/*
 * Lists goods categories, drawing each row's name color and check mark from that item's checked
 * flag. Each bind sets a throttled click listener on the row that calls choose. choose moves the
 * checked flag to the tapped item, serializes it, closes the screens above the opener and passes
 * the bundle to it. The host sets newMode to pick which screen counts as the opener.
 */
package com.ixvoro.fstorenew.view.goods;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.bean.response.GoodsTypeResponse;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.GsonHelper;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.BaseActivity;
import com.ixvoro.fstorenew.widget.ThrottledClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品分类列表Adapter. A tap hands the chosen category, as JSON under "type", back to the screen
 * that opened the picker (GoodsNewActivity in new mode, else GoodsEditActivity) and closes it.
 */
public class GoodsTypeAdapter extends RecyclerView.Adapter<GoodsTypeAdapter.TypeViewHolder> {

    /**
     * True when the picker was opened from GoodsNewActivity ("isNew" = "1").
     */
    public boolean newMode = true;
    /**
     * Starts empty and is never null, since setTypes replaces null with an empty list.
     */
    private List<GoodsTypeResponse> types = new ArrayList<>();
    private Context context;

    public GoodsTypeAdapter(Context context) {
        this.context = context;
    }

    public void setTypes(List<GoodsTypeResponse> types) {
        // The given list itself is kept, so choose writes the checked flags into the caller's
        // objects.
        this.types = types == null ? new ArrayList<GoodsTypeResponse>() : types;
        notifyDataSetChanged();
    }

    @Override
    public TypeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new TypeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_goods_type, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(TypeViewHolder holder, int position) {
        holder.bind(types.get(position));
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    /**
     * Marks only the chosen type, then returns it to the opening screen's handleExtras.
     */
    void choose(GoodsTypeResponse type) {
        for (GoodsTypeResponse item : types) {
            // Compared by identity, so exactly the tapped object is checked; tapping the second of
            // three rows leaves flags false, true, false.
            item.checked = item == type;
        }
        notifyDataSetChanged();
        Bundle bundle = new Bundle();
        bundle.putString("type", GsonHelper.getGson().toJson(type));
        Class<?> target = newMode ? GoodsNewActivity.class : GoodsEditActivity.class;
        BaseActivity opener = ActivityManager.getInstance().getActivity(target);
        // The opener is looked up before backToActivity finishes the screens above it. If none is
        // open, backToActivity starts a new one and opener stays null, so the choice is not handed
        // over.
        ActivityManager.getInstance().backToActivity(target);
        if (opener != null) {
            // handleExtras is called directly with the bundle, not through an intent.
            opener.handleExtras(bundle);
        }
    }

    class TypeViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView ivCheck;

        TypeViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_type_name);
            ivCheck = itemView.findViewById(R.id.iv_type_check);
        }

        void bind(final GoodsTypeResponse type) {
            tvName.setText(type.categoryName);
            // Checked rows use the blue color and show the check; the others use the default color
            // and keep the check invisible, so it still takes up its space.
            tvName.setTextColor(CommonTools.getColor2(type.checked ? R.color.color275Blue : R.color.colorTextDefault));
            ivCheck.setVisibility(type.checked ? View.VISIBLE : View.INVISIBLE);
            // The listener is set again on every bind, so a recycled row always chooses the item
            // it currently shows.
            itemView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick() {
                    choose(type);
                }
            });
        }
    }
}
