/*
 * Lists suppliers in a RecyclerView, one row per supplier showing company, contact name and phone.
 * Tapping a row turns its supplier into JSON and opens SupplierNewActivity with it. Long-pressing
 * asks for confirmation, posts a delete request by id and, on success, sends a refresh message to
 * SupplierManagementActivity. The host supplies the list through setSuppliers and may hand in a
 * WaitingView, which is shown during a delete only if one has been set.
 */
package com.ixvoro.fstorenew.view.my;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.api.ResponseCallback;
import com.ixvoro.fstorenew.bean.SupplierItemModel;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.GsonHelper;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.widget.AlertDialog;
import com.ixvoro.fstorenew.widget.WaitingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SupplierListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Optional; the adapter never creates one, so deletes run without a spinner until
     * setWaitingView is called.
     */
    private WaitingView waitingView;

    public void setWaitingView(WaitingView waitingView) {
        this.waitingView = waitingView;
    }

    private Context context;
    private List<SupplierItemModel> suppliers;

    public SupplierListAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null argument becomes an empty list, and any other list is kept as given; the whole list
     * is redrawn either way.
     */
    public void setSuppliers(List<SupplierItemModel> suppliers) {
        if (suppliers == null) {
            this.suppliers = new ArrayList<>();
        } else {
            this.suppliers = suppliers;
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SupplierViewHolder(LayoutInflater.from(context).inflate(R.layout.supplier_management_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder as a SupplierViewHolder, so the type check
        // always passes.
        if (holder instanceof SupplierViewHolder) {
            ((SupplierViewHolder) holder).bind(suppliers.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Reports zero until setSuppliers is first called, since suppliers starts null.
        return suppliers == null ? 0 : suppliers.size();
    }

    /**
     * Declared as an inner class so rows can use the adapter's context and waitingView.
     */
    public class SupplierViewHolder extends RecyclerView.ViewHolder {

        /**
         * The model last bound to this row; delete and tap both act on it.
         */
        SupplierItemModel supplier;
        @BindView(R.id.supplier_management_tv_company_name)
        TextView tvCompanyName;
        @BindView(R.id.supplier_management_tv_link_name)
        TextView tvLinkName;
        @BindView(R.id.supplier_management_tv_link_phone)
        TextView tvLinkPhone;
        @BindView(R.id.ll_base)
        LinearLayout llBase;

        public SupplierViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            llBase.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // With no model bound yet there is nothing to delete, so the long press is
                    // left unconsumed.
                    if (supplier == null) {
                        return false;
                    }

                    new AlertDialog(context, "删除该供应商？", "取消", "确认", new AlertDialog.ButtonListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onSure() {
                            if (null != waitingView) waitingView.show();

                            Map<String, Object> paraMap = new HashMap<>();
                            // The id is read when the user confirms, taken from whatever model
                            // this row holds at that moment.
                            paraMap.put("id", supplier.id);


                            // No response class is passed; the callbacks use only the outcome and
                            // the message.
                            HttpRequestManager.getInstance().postRequest(ApiUrls.deleteSupplierUrl, paraMap, null, new ResponseCallback<String>() {
                                @Override
                                public void onSuccess(String response, String message) {
                                    if (null != waitingView) waitingView.dismiss();
                                    // A map holding the key "refresh" is what
                                    // SupplierManagementActivity receives; the adapter itself
                                    // never removes the row.
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("refresh", "");
                                    ActivityManager.getInstance().sendDataToActivity(SupplierManagementActivity.class, map);
                                }

                                @Override
                                public void onFailure(String response, String message, int errorCode) {
                                    if (null != waitingView) waitingView.dismiss();
                                    CommonTools.showToast(message);
                                }
                            });
                        }
                    }).show();


                    // Returning true consumes the long press, so a tap is not also delivered.
                    return true;
                }
            });
        }

        public void bind(SupplierItemModel supplier) {
            // A null model changes nothing and leaves the row's text and stored supplier from its
            // previous binding.
            if (supplier != null) {
                this.supplier = supplier;
                CommonTools.setTextOrDefault(supplier.supplierName, supplier.supplierName, "", tvCompanyName);
                CommonTools.setTextOrDefault(supplier.contactor, supplier.contactor, "暂无联系人", tvLinkName);
                // TextUtils.isEmpty treats null and "" alike, so either turns the contact text to
                // the hint color; the phone line below follows the same rule.
                if (TextUtils.isEmpty(supplier.contactor)) {
                    tvLinkName.setTextColor(context.getResources().getColor(R.color.colorHint));
                } else {
                    tvLinkName.setTextColor(context.getResources().getColor(R.color.colorTextDefault));
                }
                CommonTools.setTextOrDefault(supplier.contactPhone, supplier.contactPhone, "暂无联系方式", tvLinkPhone);
                if (TextUtils.isEmpty(supplier.contactPhone)) {
                    tvLinkPhone.setTextColor(context.getResources().getColor(R.color.colorHint));
                } else {
                    tvLinkPhone.setTextColor(context.getResources().getColor(R.color.colorTextDefault));
                }
            }
        }


        @OnClick(R.id.ll_base)
        public void onViewClicked(View v) {
            Bundle bundle = new Bundle();
            // If no supplier was ever bound, Gson writes the JSON for null under this key.
            bundle.putString("supplierModel", GsonHelper.getGson().toJson(supplier));
            ActivityManager.getInstance().jumpToActivity(SupplierNewActivity.class, true, bundle);
        }
    }
}
