/*
 * Shows one BestBarChart per BarItem in a RecyclerView and keeps a single selection. Clicking a
 * bar clears the selected flag on the previous item, sets it on the clicked one and rebinds both.
 * Binding a selected item reports it to the listener. The chosen index is remembered per data key,
 * so setData with a key seen before restores that index instead of 0.
 */
package com.ixvoro.fstorenew.view.chart.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.view.chart.widget.BestBarChart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarChartAdapter extends RecyclerView.Adapter<BarChartAdapter.BarViewHolder> {
    private Context context;
    private Integer selectedKey;
    private List<BarItem> items = new ArrayList<>();
    public int selectedPosition = 0; // 点击选择
    /**
     * Maps a data key to its last clicked index; entries are never removed.
     */
    private Map<Integer, Integer> positionCache = new HashMap<>();
    private OnBarSelectedListener listener;

    public BarChartAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is held, not copied, so clicks write selected flags into the caller's items; only
     * selectedPosition is restored here, the flags stay as the caller set them.
     */
    public void setData(List<BarItem> items, Integer key) {
        this.items = items;
        this.selectedKey = key;
        if (positionCache.containsKey(key)) {
            selectedPosition = positionCache.get(key);
        }else {
            selectedPosition = 0;
        }
        notifyDataSetChanged();
    }

    public void setListener(OnBarSelectedListener l) {
        this.listener = l;
    }

    public interface OnBarSelectedListener {
        void onBarSelected(BarItem item);
    }

    @Override
    public void onBindViewHolder(BarViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public BarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 绑定 布局
        View layoutView = LayoutInflater.from(context).inflate(R.layout.item_chart_bar, parent, false);
        return new BarViewHolder(layoutView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(BarViewHolder customViewHolder, final int position) {
        customViewHolder.chart.setChartModel(items.get(position));

        // Runs on every bind of a selected row, so a click, which rebinds the new row, also
        // notifies the listener.
        if (items.get(position).selected && listener != null) {
            listener.onBarSelected(items.get(position));
        }

        customViewHolder.chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the bind-time index captured here; example: with selectedPosition 0,
                // tapping row 3 clears row 0, marks row 3 and caches 3 under the current key.
                if (position != selectedPosition) {
                    items.get(selectedPosition).selected = false;
                    notifyItemChanged(selectedPosition);
                    items.get(position).selected = true;
                    selectedPosition = position;
                    positionCache.put(selectedKey, position);
                    notifyItemChanged(position);
                }
            }
        });

    }

    public static class BarViewHolder extends RecyclerView.ViewHolder {
        BestBarChart chart;

        public BarViewHolder(View itemView) {
            super(itemView);
            this.chart = itemView.findViewById(R.id.bestBarChart);
        }
    }

    public static class BarItem {
        public int arrowDirection;
        public String changePercent;
        public String subtitle; // 副标题
        public String percentInTotal;
        public double value;
        public boolean selected;
        public BestBarChart.DrawType drawType;
        public Double statistic;
    }

}
