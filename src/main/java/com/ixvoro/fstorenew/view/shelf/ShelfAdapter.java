/*
 * Lists store shelves in a RecyclerView, numbers the rows from 1, and lets the user open or delete
 * a shelf. setShelves replaces the list and redraws every row, and each holder keeps the ShelfBean
 * it last showed so that its tap and long press act on that shelf. A tap serialises the shelf to
 * JSON and jumps to ShelfManageActivity. A long press asks for confirmation, posts the shelf's
 * rackId to the delete endpoint, and on success sends a refreshShelf extra to ShelvesActivity. The
 * optional WaitingView is shown during the request and dismissed on either outcome.
 */
package com.ixvoro.fstorenew.view.shelf;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.api.ResponseCallback;
import com.ixvoro.fstorenew.bean.response.ShelfBean;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.GsonHelper;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.widget.AlertDialog;
import com.ixvoro.fstorenew.widget.WaitingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShelfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used both to inflate rows and as the context of the delete confirmation dialog.
     */
    private Context context;
    private WaitingView waitingView;
    /**
     * Null until setShelves is first called; getItemCount reports 0 rows in that state.
     */
    private List<ShelfBean> shelves;

    public ShelfAdapter(Context context) {
        this.context = context;
    }

    /**
     * Optional; each use checks it for null, so without it the delete request runs with no
     * progress indicator.
     */
    public void setWaitingView(WaitingView waitingView) {
        this.waitingView = waitingView;
    }

    public void setShelves(List<ShelfBean> shelves) {
        // A null list is replaced by an empty one so that later size and position lookups need no
        // null guard; the caller's list itself is stored, not copied.
        if (shelves == null)
            shelves = new ArrayList<>();
        this.shelves = shelves;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShelfViewHolder(LayoutInflater.from(context).inflate(R.layout.view_shelf_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only one view type is ever created, so this check only guards the cast.
        if (holder instanceof ShelfViewHolder) {
            ((ShelfViewHolder) holder).bind(shelves.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return shelves == null ? 0 : shelves.size();
    }

    class ShelfViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.view_shelf_item_tv_name)
        TextView tvName;
        @BindView(R.id.view_shelf_item_tv_index)
        TextView tvIndex;
        @BindView(R.id.view_shelf_item_ll_shelf)
        LinearLayout llShelf;

        /**
         * The bean last passed to bind; while it is null the long press returns false and is not
         * consumed.
         */
        private ShelfBean shelf;

        public ShelfViewHolder(View itemView) {
            super(itemView);
            // This call must come before the listener below is set, because llShelf stays null
            // until the bind fills it.
            ButterKnife.bind(this, itemView);

            // long press asks whether to delete the shelf
            llShelf.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (shelf == null)
                        return false;

                    AlertDialog alertDialog = new AlertDialog(context, "删除该货架？", "取消", "确认", new AlertDialog.ButtonListener() {
                        @Override
                        public void onSure() {
                            if(waitingView != null) {
                                waitingView.show();
                            }

                            HashMap params = new HashMap<>();
                            // The request carries only the rackId of the shelf this holder
                            // currently shows.
                            params.put("rackId", shelf.rackId);
                            HttpRequestManager.getInstance().postRequest(ApiUrls.deleteStoreRackUrl, params, null, new ResponseCallback<String>() {
                                @Override
                                public void onSuccess(String result, String msg) {
                                    if(waitingView != null) {
                                        waitingView.dismiss();
                                    }
                                    HashMap<String, Object> extras = new HashMap<>();
                                    extras.put("refreshShelf", "");
                                    // On success the list is not edited locally; the adapter only
                                    // signals ShelvesActivity.
                                    ActivityManager.getInstance().sendDataToActivity(ShelvesActivity.class, extras);
                                }

                                @Override
                                public void onFailure(String result, String msg, int code) {
                                    if(waitingView != null) {
                                        waitingView.dismiss();
                                    }
                                    // On failure the server message is shown and the list is left
                                    // unchanged.
                                    CommonTools.showToast(msg);
                                }
                            });
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    alertDialog.show();
                    // Returning true consumes the long press, so a normal click is not also
                    // delivered to the onClick below.
                    return true;
                }
            });
        }

        public void bind(ShelfBean shelf, int position) {
            if (shelf == null)
                return;
            this.shelf = shelf;
            tvName.setText(shelf.rackName);
            // Positions are zero-based, so position 0 is shown as 1 and position 4 as 5.
            tvIndex.setText(String.valueOf(position + 1));
        }

        @OnClick(R.id.view_shelf_item_ll_shelf)
        public void onClick() {
            Bundle bundle = new Bundle();
            // The shelf travels as a JSON string under the key Shelf, for the target screen to
            // read back.
            bundle.putString("Shelf", GsonHelper.getGson().toJson(shelf));
            ActivityManager.getInstance().jumpToActivity(ShelfManageActivity.class, true, bundle);
        }
    }
}
