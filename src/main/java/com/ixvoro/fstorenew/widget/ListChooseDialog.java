/*
 * Shows a single-choice list in a dialog and reports the chosen item through ItemSelectListener.
 * The caller sets the options before the view is created: title, title colour, title lines, close
 * button, outside-touch and layout style. The items come in as a JSON list under the "list"
 * argument. onViewCreated applies the options, parses the items and builds one of two RecyclerView
 * adapters. A tap on an enabled row calls onItemSelected and dismisses, the close button dismisses
 * and calls onDismissItems, and dismissals reach DismissListener through onDismiss.
 */
package com.ixvoro.fstorenew.widget;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.GsonHelper;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ListChooseDialog extends DialogFragment {

    private String title;
    /**
     * Resolved when the instance is created. setTitleColor overrides it.
     */
    private int titleColor = CommonTools.getColor2(R.color.colorTextDefault);
    private boolean closeHidden;//当前dialog不需要出现关闭按钮的标识
    private boolean cancelableOnTouchOutside;//是否可以触摸dialog外部关闭
    /**
     * A value of 0 leaves the TextView's own line setting in place.
     */
    private int titleLines;//标题显示行数
    @BindView(R.id.view_list_choose_ll_close)
    LinearLayout llClose;
    @BindView(R.id.view_list_choose_ll_title)
    LinearLayout llTitle;
    @BindView(R.id.view_list_choose_iv_close)
    ImageView ivClose;
    @BindView(R.id.view_list_choose_rv_content)
    RecyclerView rvContent;
    @BindView(R.id.view_list_choose_tv_title)
    TextView tvTitle;

    /**
     * Stays null when layoutStyle is neither 1 nor 2, and the list then shows no rows.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    private ItemSelectListener itemListener;
    private DismissListener dismissListener;

    /**
     * Defaults to 1. It is read only in onViewCreated, so changing it after the view exists has no
     * effect.
     */
    private int layoutStyle = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_list_choose_dialog, container, true);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Read at this point, so setCancelableOnTouchOutside must be called before the view is
        // created. The default, false, keeps the dialog open on outside taps.
        getDialog().setCanceledOnTouchOutside(cancelableOnTouchOutside);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = this.getArguments();
        // Without a "list" argument none of the options are applied and the list stays empty.
        if(null != bundle && bundle.containsKey("list")) {
            // A null or empty title hides the whole title row.
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
                tvTitle.setTextColor(titleColor);
                llTitle.setVisibility(View.VISIBLE);
            } else {
                llTitle.setVisibility(View.GONE);
            }

            // The close row is only ever hidden here. Nothing in this class shows it again.
            if (closeHidden) {
                llClose.setVisibility(View.GONE);
            }

            if (titleLines != 0) {
                tvTitle.setLines(titleLines);
            }


            String strData = bundle.getString("list");
            // The TypeToken keeps the generic element type, so Gson builds ChooseItem objects
            // rather than maps.
            List<ChooseItem> items = GsonHelper.getGson().fromJson(strData,
                new TypeToken<List<ChooseItem>>() {}.getType());
            if (layoutStyle == 1){
                adapter = new ContentAdapter(items);
            }
            else if (layoutStyle == 2){
                adapter = new ContentRightLayoutAdapter(items);
            }

            rvContent.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            rvContent.setAdapter(adapter);
            //限制选项界面最大高度
            if (items.size() > 5) {
                // Reached only with more than five items: the list is capped at 200 dp and
                // scrolls. The cast requires rvContent to sit in a LinearLayout.
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) rvContent.getLayoutParams();
                p.height = CommonTools.dpToPx(200);
                rvContent.setLayoutParams(p);
            }
        }
    }

    /**
     * @param  layoutStyle 1.仅名称  2. 名称和价格
     */
    public void setLayoutStyle(int layoutStyle){
        this.layoutStyle = layoutStyle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public  void setTitleColor(int color) {
        titleColor = color;
    }

    public void hideClose() {
        closeHidden = true;
    }

    public void setTitleLines(int lines) {
        titleLines = lines;
    }

    @OnClick(R.id.view_list_choose_ll_close)
    public void close() {
        // Dismisses first and then notifies, so onDismissItems runs after the dialog has started
        // closing.
        dismissAllowingStateLoss();
        if (itemListener != null) {
            itemListener.onDismissItems();
        }
    }

    public void setItemListener(ItemSelectListener listener) {
        this.itemListener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    public void setDismissListener(DismissListener listener){
        dismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    //设置可以触摸dialog外部关闭
    public ListChooseDialog setCancelableOnTouchOutside() {
        cancelableOnTouchOutside = true;
        // Returns this so the call can be chained with the other setup calls before show.
        return  this;
    }

    /**
     * Adapter for layoutStyle 1. Each row shows only the item name, and disabled items are greyed
     * out.
     */
    class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ChooseItem> items;

        public ContentAdapter(List<ChooseItem> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(getActivity())
                    .inflate(R.layout.view_list_choose_dialog_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemViewHolder) {
                ((ItemViewHolder) holder).bind(items.get(position));
            }
        }

        @Override
        public int getItemCount() {
            // A null list reports zero rows.
            return items == null ? 0 : items.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.view_choose_dialog_item_tv_name)
            TextView tvName;

            /**
             * The item last bound to this row. RecyclerView reuses holders, so it changes on each
             * bind.
             */
            private ChooseItem item;

            public ItemViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);

            }

            public void bind(ChooseItem item) {
                // A null entry leaves the row's previous text, colour and item in place.
                if (null != item) {
                    this.item = item;
                    tvName.setText(item.name);
                    // enabled changes the colour. A tap on a disabled item is ignored.
                    if(!item.enabled){
                        tvName.setTextColor(getResources().getColor(R.color.item_text_gray));
                    }else {
                        tvName.setTextColor(getResources().getColor(R.color.colorTextDefault));
                    }
                }
            }

            @OnClick(R.id.view_choose_dialog_item_tv_name)
            public void onClick() {
                // Without a listener the tap leaves the dialog open. The listener sees the
                // selection before the dismissal starts.
                if(itemListener != null && item.enabled) {
                    itemListener.onItemSelected(item);
                    dismissAllowingStateLoss();
                }
            }
        }
    }


    /**
     * Adapter for layoutStyle 2. The second text shows the item's code, and the whole row is the
     * tap target.
     */
    class ContentRightLayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ChooseItem> items;

        public ContentRightLayoutAdapter(List<ChooseItem> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(getActivity())
                    .inflate(R.layout.view_list_dialog_two_textview_item_layout, parent, false));

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemViewHolder) {
                ((ItemViewHolder) holder).bind(items.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tvName)
            TextView tvName;

            @BindView(R.id.tvPrice)
            TextView tvPrice;

            @BindView(R.id.llChoose)
            LinearLayout llChoose;


            private ChooseItem item;

            public ItemViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);

            }

            public void bind(ChooseItem item) {
                if (null != item) {
                    this.item = item;
                    tvName.setText(item.name);
                    // The price column displays ChooseItem.code, so callers put the price text in
                    // that field.
                    tvPrice.setText(item.code);
                    // Only the name colour reflects enabled. The price text keeps its layout
                    // colour.
                    if(!item.enabled){
                        tvName.setTextColor(getResources().getColor(R.color.item_text_gray));
                    }else {
                        tvName.setTextColor(getResources().getColor(R.color.colorTextDefault));
                    }
                }
            }

            @OnClick(R.id.llChoose)
            public void onClick() {
                // Same rule as the name-only row: enabled items with a listener are selected and
                // the dialog dismisses, and all other taps are ignored.
                if(itemListener != null && item.enabled) {
                    itemListener.onItemSelected(item);
                    dismissAllowingStateLoss();
                }
            }
        }
    }


    /**
     * Item model parsed from the "list" JSON. An item whose JSON omits enabled stays enabled,
     * because Gson runs the default constructor that sets it to true.
     */
    public static class ChooseItem {
        public String name;
        public long id;
        public String code;
        public boolean enabled = true;

        @Override
        public String toString() {
            // Labels itself ItemModel and leaves enabled out.
            return "ItemModel{" +
                    "name='" + name + '\'' +
                    ", id=" + id +
                    ", code='" + code + '\'' +
                    '}';
        }
    }

    /**
     * onItemSelected follows a tap on an enabled row. onDismissItems follows the close button
     * only.
     */
    public interface ItemSelectListener {
        void onItemSelected(ChooseItem item);
        void onDismissItems();
    }

    /**
     * Called from onDismiss after the dialog closes, whatever closed it.
     */
    public interface DismissListener{
        void onDismiss();
    }
}
