/*
 * Shows the goods listed on one shelf and handles adding goods to it by barcode. The shelf arrives
 * as JSON in the "Shelf" extra. loadGoods posts its rackId and fills ShelfSkuAdapter with the
 * returned list. A barcode can come from the search button, from text typed with a newline, or
 * from a scan result fed into the input field; searchSku then opens BindRackSkuActivity, shows a
 * choice dialog, or runs a follow-up binding request. The searchType field is state shared by all
 * these paths: it records how the current search began, and resumeScan reads it to decide whether
 * to reopen the scanner before setting it back to -1.
 */
package com.ixvoro.fstorenew.view.shelf;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.api.ResponseCallback;
import com.ixvoro.fstorenew.bean.response.GoodsModel;
import com.ixvoro.fstorenew.bean.response.ShelfBean;
import com.ixvoro.fstorenew.bean.response.ShelfSkuDetailResp;
import com.ixvoro.fstorenew.bean.response.ShelfSkuSearchResp;
import com.ixvoro.fstorenew.bscan.ScanActivity;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.GsonHelper;
import com.ixvoro.fstorenew.util.Logger;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.BaseActivity;
import com.ixvoro.fstorenew.widget.AlertDialog;
import com.ixvoro.fstorenew.widget.ListChooseDialog;
import com.ixvoro.fstorenew.widget.PullToRefreshLayout;
import com.ixvoro.fstorenew.widget.WaitingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShelfManageActivity extends BaseActivity {
    @BindView(R.id.activity_shelf_manage_toolbar)
    Toolbar toolbar;
    @BindView(R.id.activity_shelf_manage_tv_name)
    TextView tvName;
    @BindView(R.id.activity_shelf_manage_et_input)
    EditText etInput;
    @BindView(R.id.activity_shelf_manage_rv)
    RecyclerView rvGoods;
    @BindView(R.id.activity_shelf_manage_pull_to_refresh)
    PullToRefreshLayout pullToRefresh;

    /**
     * Filled only in handleExtras; while null, loadGoods returns without a request. The searchSku
     * callbacks read its rackId for the follow-up screen and requests.
     */
    private ShelfBean shelf;
    private ShelfSkuAdapter skuAdapter;
    private WaitingView waitingView;

    /**
     * 1 when Build.MODEL equals deviceModel, otherwise 2; on type 2 the input is cleared after a
     * search that began with searchType at -1, which is the newline-in-text path.
     */
    private int deviceType;
    private final String deviceModel = "PDT-90F";
    /**
     * -1 means no pending mode: the search button sets 1, a scan result sets 2, and resumeScan
     * plus several failure branches put it back to -1. It is also passed on in the bundle to
     * BindRackSkuActivity.
     */
    private int searchType;//1 键盘输入，2 扫码
    /**
     * Also used as the mode argument of loadGoods, where it means the scanner is not reopened
     * afterwards.
     */
    private final int inputSearchMode = 1;
    private final int scanSearchMode = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shelf_manage);
        // Must run after setContentView so the bound view fields exist before the listeners below
        // are attached to them.
        ButterKnife.bind(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.getInstance().finishLast();
            }
        });
        waitingView = new WaitingView(this);
        skuAdapter = new ShelfSkuAdapter(this);
        rvGoods.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvGoods.setAdapter(skuAdapter);
        // Only pull-down refresh is enabled, so onLoadMore is left empty; a refresh reloads in
        // input mode and so never reopens the scanner.
        pullToRefresh.setFooterRefresh(false);
        pullToRefresh.setOnRefreshListener(new PullToRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh(View view) {
                loadGoods(inputSearchMode);
            }

            @Override
            public void onLoadMore(View view) {

            }
        });
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A newline marks a finished entry, e.g. "6901234\n" splits into ["6901234"] and
                // that code is searched; "\n" alone splits into an empty array because split drops
                // trailing empty strings, so the field is cleared and a toast is shown.
                String enterKey = s != null ? s.toString() : "";
                if (enterKey.contains("\n")) {
                    String[] list = enterKey.split("\\n");
                    if (list.length == 0) {
                        etInput.setText(null);
                        CommonTools.showToast("请先输入商品条码");
                        return;
                    }
                    // Only the text before the first newline is kept; "  \n" gives a blank entry,
                    // which empties the field without a search or a toast.
                    enterKey = list[0].trim();
                    // This setText re-enters onTextChanged, but the new text has no newline, so
                    // that pass only moves the caret and the same code is not searched twice.
                    etInput.setText(enterKey);
                    if (!TextUtils.isEmpty(enterKey)) {
                        searchSku(enterKey);
                    }
                } else {
                    // The caret goes to the index equal to the trimmed length, which is the end of
                    // the text unless it has leading or trailing spaces.
                    etInput.setSelection(etInput.getText().toString().trim().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (!TextUtils.isEmpty(Build.MODEL) && deviceModel.equals(Build.MODEL)) {
            deviceType = 1;
        } else {
            deviceType = 2;
        }
        // Starts with no pending mode, so a scanner is not reopened until a scan result sets it to
        // 2.
        searchType = -1;
    }

    @Override
    protected boolean shouldHideKeyboardOnTouch() {
        return true;
    }

    @Override
    public void handleExtras(Bundle bundle) {
        // Without the "Shelf" key, shelf stays null and the loadGoods call below returns at once.
        if (bundle.containsKey("Shelf")) {
            shelf = GsonHelper.getGson().fromJson(bundle.getString("Shelf"), ShelfBean.class);
            tvName.setText("货架名称：" + shelf.rackName);
        }
        loadGoods(inputSearchMode);
    }

    @Override
    public void handleMapData(HashMap<String, Object> map) {
        if (map != null) {
            // A new SKU reloads the list. In scan mode the reload's callbacks call resumeScan,
            // which reopens the scanner. Otherwise the mode is cleared first, so nothing reopens.
            if (map.containsKey("newSku") && map.get("newSku") instanceof GoodsModel) {
                if (searchType == scanSearchMode) {//扫码 = 2
                    loadGoods(scanSearchMode);
                } else {
                    searchType = -1;
                    loadGoods(inputSearchMode);
                }
            }
            // Checked independently of "newSku"; if both keys are present, this resumeScan runs
            // first and resets searchType, so the later reload callback does not reopen the
            // scanner a second time.
            if (map.containsKey("bindBack")) {
                resumeScan();
            }
        }
    }

    private void loadGoods(final int mode) {
        // mode is final so the callbacks can tell whether to reopen the scanner; in scan mode
        // every exit (no shelf, null list, success, failure) ends in resumeScan.
        if (shelf == null) {
            if (scanSearchMode == mode) {
                resumeScan();
            }
            return;
        }
        waitingView.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("rackId", shelf.rackId);
        HttpRequestManager.getInstance().postRequest(ApiUrls.rackSkuListUrl, params, GoodsModel.class, new ResponseCallback<List<GoodsModel>>() {
            @Override
            public void onSuccess(List<GoodsModel> goodsModels, String message) {
                // UI work runs only while isActive() returns true; a response arriving after that
                // is ignored.
                if (isActive()) {
                    waitingView.dismiss();
                    pullToRefresh.finishRefresh();
                    // A null list leaves the adapter showing its previous rows.
                    if (goodsModels == null) {
                        if (mode == scanSearchMode) {//扫码
                            resumeScan();
                        }
                        return;
                    }
                    skuAdapter.setGoods(goodsModels);
                    if (mode == scanSearchMode) {//扫码
                        resumeScan();
                    }
                }
            }

            @Override
            public void onFailure(List<GoodsModel> goodsModels, String message, int errorCode) {
                if (isActive()) {
                    waitingView.dismiss();
                    pullToRefresh.finishRefresh();
                    CommonTools.showToast(message);
                    if (mode == scanSearchMode) {//扫码
                        resumeScan();
                    }
                }
            }
        }.setListMode(true), className);
    }

    /**
     * 通过条码查询商品信息
     *
     * @param barCode 商品条码
     */
    private void searchSku(final String barCode) {
        // Success has three outcomes: no matches leads to BindRackSkuActivity with the raw
        // barcode, one match passes that SKU as JSON, and several matches let the user pick one in
        // a dialog.
        waitingView.show();
        // Kept final so the success callback can read the searched barcode back out of it.
        final HashMap<String, Object> params = new HashMap<>();
        params.put("barCode", barCode);
        HttpRequestManager.getInstance().postRequest(ApiUrls.basicSkuDetailByBarCodeUrl, params, ShelfSkuSearchResp.class, new ResponseCallback<ShelfSkuSearchResp>() {
            @Override
            public void onSuccess(final ShelfSkuSearchResp searchResp, String message) {
                if (isActive()) {
                    if (2 == deviceType && -1 == searchType) {
                        etInput.setText(null);
                    }
                    waitingView.dismiss();
                    // A null response reopens the scanner only if this search came from a scan
                    // result.
                    if (searchResp == null) {
                        resumeScan();
                        return;
                    }
                    // Built before the branch and shared with the dialog listener, which fills it
                    // only when an item is picked.
                    final Bundle bundle = new Bundle();
                    if (CommonTools.isListEmpty(searchResp.list)) {
                        bundle.putString("barCode", (String) params.get("barCode"));
                        bundle.putLong("rackId", shelf.rackId);
                        bundle.putInt("searchType", searchType);
                        ActivityManager.getInstance().jumpToActivity(BindRackSkuActivity.class, true, bundle);
                    } else {
                        if (searchResp.list.size() > 1) {//商品二级多选
                            List<ListChooseDialog.ChooseItem> itemList = new ArrayList<>();
                            // Dialog item ids start at 1; the listener subtracts 1 to get the list
                            // index, e.g. the third entry has id 3 and maps to list.get(2).
                            int index = 1;
                            for (ShelfSkuDetailResp skuDetail : searchResp.list) {
                                ListChooseDialog.ChooseItem item = new ListChooseDialog.ChooseItem();
                                item.name = skuDetail.skuName + " / " + skuDetail.unit;
                                item.id = index++;
                                itemList.add(item);
                            }
                            ListChooseDialog chooseDialog = new ListChooseDialog();
                            chooseDialog.setTitle("该条码下有多个商品，请选择");
                            Bundle args = new Bundle();
                            // The choices reach the dialog as a JSON string under "list".
                            args.putString("list", GsonHelper.getGson().toJson(itemList));
                            chooseDialog.setArguments(args);
                            chooseDialog.setItemListener(new ListChooseDialog.ItemSelectListener() {
                                @Override
                                public void onItemSelected(ListChooseDialog.ChooseItem item) {
                                    bundle.putString("skuDetail", GsonHelper.getGson().toJson(searchResp.list.get((int) (item.id - 1))));
                                    bundle.putLong("rackId", shelf.rackId);
                                    bundle.putInt("searchType", searchType);
                                    ActivityManager.getInstance().jumpToActivity(BindRackSkuActivity.class, true, bundle);
                                }

                                @Override
                                public void onDismissItems() {
                                    // Reopens the scanner when onDismissItems is called, provided
                                    // the search came from a scan result.
                                    resumeScan();
                                }
                            });
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.add(chooseDialog, "listChooseDialog");
                            // commitAllowingStateLoss lets the dialog be added even after the
                            // activity's state has been saved, in which case it is not restored
                            // later.
                            transaction.commitAllowingStateLoss();
                        } else {
                            bundle.putString("skuDetail", GsonHelper.getGson().toJson(searchResp.list.get(0)));
                            bundle.putLong("rackId", shelf.rackId);
                            bundle.putInt("searchType", searchType);
                            ActivityManager.getInstance().jumpToActivity(BindRackSkuActivity.class, true, bundle);
                        }
                    }
                }
            }

            @Override
            public void onFailure(final ShelfSkuSearchResp searchResp, String message, int errorCode) {
                if (isActive()) {
                    if (2 == deviceType && -1 == searchType) {
                        etInput.setText(null);
                    }
                    // For errorCode 501 the failure response supplies storeSkuId, which is used to
                    // ask whether this SKU is already bound to this shelf. The waiting view stays
                    // up until that second request answers.
                    if (501 == errorCode) {
                        final HashMap<String, Object> params = new HashMap<>();
                        params.put("storeSkuId", searchResp.storeSkuId);
                        params.put("rackId", shelf.rackId);
                        HttpRequestManager.getInstance().postRequest(ApiUrls.querySkuBindingRackUrl, params, null, new ResponseCallback<String>() {
                            @Override
                            public void onSuccess(String data, String message) {
                                if (isActive()) {
                                    waitingView.dismiss();
                                    // Success of the binding query means the SKU is already on
                                    // this shelf, so only an acknowledgement is shown.
                                    AlertDialog alertDialog = new AlertDialog(ShelfManageActivity.this, "此商品已经绑定过当前货架，且已上架", "", "确认", new AlertDialog.ButtonListener() {
                                        @Override
                                        public void onSure() {

                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                                    alertDialog.setOnDismissListener(new AlertDialog.DismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            // The input is made focusable again and refocused on
                                            // dismiss, then the scanner is reopened if the search
                                            // came from a scan result.
                                            etInput.setFocusable(true);
                                            etInput.setFocusableInTouchMode(true);
                                            etInput.findFocus();
                                            etInput.requestFocus();
                                            resumeScan();
                                        }
                                    });
                                    alertDialog.show();
                                    // Done after show so the input cannot take focus, and so
                                    // cannot receive text, while the dialog is up.
                                    etInput.setFocusable(false);
                                }
                            }

                            @Override
                            public void onFailure(String data, String message, int errorCode) {
                                if (isActive()) {
                                    waitingView.dismiss();
                                    // On confirm, the SKU is bound to this shelf with storeSkuId,
                                    // rackId and the barcode. A successful bind reloads in scan
                                    // mode, but resumeScan reopens the scanner only if searchType
                                    // is still 2.
                                    if (502 == errorCode) {//商品已经上架
                                        AlertDialog alertDialog = new AlertDialog(ShelfManageActivity.this, "该商品已上架，但未绑定当前货架，是否绑定", "否", "是", new AlertDialog.ButtonListener() {
                                            @Override
                                            public void onSure() {
                                                waitingView.dismiss();
                                                HashMap<String, Object> params = new HashMap<>();
                                                params.put("storeSkuId", searchResp.storeSkuId);
                                                params.put("rackId", shelf.rackId);
                                                params.put("barCode", barCode);
                                                HttpRequestManager.getInstance().postRequest(ApiUrls.skuBindingRackUrl, params, null, new ResponseCallback<String>() {
                                                    @Override
                                                    public void onSuccess(String data, String message) {
                                                        if (isActive()) {
                                                            loadGoods(scanSearchMode);
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(String data, String message, int errorCode) {
                                                        if (isActive()) {
                                                            waitingView.dismiss();
                                                            // A failed bind clears the mode without reopening
                                                            // the scanner.
                                                            searchType = -1;
                                                            CommonTools.showToast(message);
                                                        }
                                                    }
                                                }, className);


                                            }

                                            @Override
                                            public void onCancel() {
                                                // Declining restores focus to the input and resumes
                                                // scanning, the same as dismissing the
                                                // acknowledgement dialog above.
                                                etInput.setFocusable(true);
                                                etInput.setFocusableInTouchMode(true);
                                                etInput.findFocus();
                                                etInput.requestFocus();
                                                resumeScan();
                                            }
                                        });
                                        alertDialog.setCancel(false);
                                        alertDialog.show();
                                        CommonTools.hideSoftInput(ShelfManageActivity.this, etInput);
                                    } else {
                                        // Any other error from the binding query ends the flow:
                                        // the mode is cleared, the message is shown and the
                                        // scanner is not reopened.
                                        searchType = -1;
                                        CommonTools.showToast(message);
                                    }
                                }
                            }
                        }, className);
                    } else {//存在以上两种情况的其他错误
                        // Every other search error also clears the mode and leaves the scanner
                        // closed.
                        searchType = -1;
                        waitingView.dismiss();
                        CommonTools.showToast(message);
                    }
                }
            }
        }, className);
    }

    @Override
    public void onBackPressed() {
        ActivityManager.getInstance().finishLast();
    }

    @OnClick({R.id.activity_shelf_manage_ll_scan, R.id.activity_shelf_manage_tv_search})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_shelf_manage_ll_scan:
                // When requestPermissions with code 33 returns an empty list, the scanner opens at
                // once. Otherwise onRequestPermissionsResult, with the same code, opens it once
                // the first result is granted.
                if (CommonTools.isListEmpty(CommonTools.requestPermissions(this, 33))) {
                    Logger.NavigationAnalytics.trackScan("货架管理");
                    ScanActivity.start(this);
                }
                break;
            case R.id.activity_shelf_manage_tv_search:
                // The barcode is trimmed, must be non-empty and must pass containsEmoji before the
                // mode is set to 1 and the search starts.
                String barCode = etInput.getText().toString().trim();
                if (TextUtils.isEmpty(barCode)) {
                    CommonTools.showToast("请先输入商品条码");
                    return;
                }
                if (CommonTools.containsEmoji(barCode)) {
                    CommonTools.showToast("商品条码不能包含特殊字符");
                    return;
                }
                searchType = inputSearchMode;
                searchSku(barCode);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 19 with a non-empty "scan_result" extra is handled; any other result
        // is ignored.
        if (19 == requestCode && data != null && !TextUtils.isEmpty(data.getStringExtra("scan_result"))) {
            String scanResult = data.getStringExtra("scan_result");
            // Set before setText because the appended newline makes the text watcher call
            // searchSku during that setText, so scanned codes reuse the typed-entry path with mode
            // 2 already in place.
            searchType = scanSearchMode;
            etInput.setText(scanResult + '\n');
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (33 == requestCode) {
            // Only the first grant result is checked; an empty result array counts as denied.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                CommonTools.showToast("请开启相机权限");
            } else {
                Logger.NavigationAnalytics.trackScan("货架管理");
                ScanActivity.start(this);
            }
        }
    }


    private void resumeScan() {
        // Acts only when the current search came from a scan result. If permissions are still
        // missing, the scanner is not started.
        if (searchType == scanSearchMode) {
            if (!CommonTools.isListEmpty(CommonTools.requestPermissions(this, 33))) {
                searchType = -1;
                return;
            }
            Logger.NavigationAnalytics.trackScan("货架管理");
            ScanActivity.start(this);
        }
        // The mode ends at -1 on every path, so a second call before a new scan sets it to 2 does
        // nothing.
        searchType = -1;
    }
}
