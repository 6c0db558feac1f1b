/*
 * An Android screen for adding a product to the shop: barcode, name, category, unit, cost and sale
 * price, plus optional medium and high pack specs. When the barcode field's focus changes,
 * searchByBarcode looks the code up and, on a hit, refills the form from the first record
 * returned. The confirm button runs submitGoods, which checks fields in a fixed order and stops at
 * the first failure. It then posts either a no-code purchase item or a shop item. Flags set in
 * handleExtras choose which extra rows show and where the screen goes after a save. Shared state
 * such as hasUnsavedEdits, mapCode, shortcutId and isNewGoods ties the listeners, lookup and
 * submit together.
 */
package com.ixvoro.fstorenew.view.goods;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.analytics.AnalyticsLogger;
import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.api.ResponseCallback;
import com.ixvoro.fstorenew.bean.request.BarcodeRequest;
import com.ixvoro.fstorenew.bean.request.GoodsNewRequest;
import com.ixvoro.fstorenew.bean.request.NoCodeSkuNewReq;
import com.ixvoro.fstorenew.bean.request.SkuInfoModel;
import com.ixvoro.fstorenew.bean.request.StandardNewModel;
import com.ixvoro.fstorenew.bean.response.GoodsTypeResponse;
import com.ixvoro.fstorenew.bean.response.ShelfSkuDetailResp;
import com.ixvoro.fstorenew.bean.response.ShelfSkuSearchResp;
import com.ixvoro.fstorenew.bean.response.ShortcutListResponse;
import com.ixvoro.fstorenew.bscan.ScanActivity;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.GsonHelper;
import com.ixvoro.fstorenew.util.analytics.Analytics;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.BaseActivity;
import com.ixvoro.fstorenew.view.pandian.view.InventoryCheckActivity;
import com.ixvoro.fstorenew.view.purchase.PurchaseAddActivity;
import com.ixvoro.fstorenew.widget.AlertDialog;
import com.ixvoro.fstorenew.widget.ListChooseDialog;
import com.ixvoro.fstorenew.widget.ThrottledClickListener;
import com.ixvoro.fstorenew.widget.WaitingView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 新增商品页
 */
public class GoodsNewActivity extends BaseActivity {
    /**
     * The ivJingXiao/tvJingXiao and ivDaiXiao/tvDaiXiao pairs act as one two-way choice. Only
     * ivDaiXiao's selected state is read, through getSaleType, when the request is built.
     */
    @BindView(R.id.tvDaixiao)
    TextView tvDaiXiao;
    @BindView(R.id.tvJingXiao)
    TextView tvJingXiao;
    @BindView(R.id.ivDaiXiao)
    ImageView ivDaiXiao;
    @BindView(R.id.ivJingXiao)
    ImageView ivJingXiao;
    @BindView(R.id.img_scan)
    ImageView imgScan;//扫码
    @BindView(R.id.ll_back)
    LinearLayout llBack;//返回
    @BindView(R.id.tv_sure)
    TextView tvSure;//确认
    @BindView(R.id.ll_category)
    LinearLayout llCategory;//商品类目
    @BindView(R.id.edit_barcode)
    EditText editBarcode;//商品条码
    @BindView(R.id.edit_goods_name)
    EditText editGoodsName;//商品名称
    @BindView(R.id.edit_unit)
    EditText editUnit;//最小单位
    @BindView(R.id.edit_stand)
    EditText editStand;//最小销售规格
    @BindView(R.id.edit_cost_price)
    EditText editCostPrice;//商品进价
    @BindView(R.id.edit_sell_price)
    EditText editSellPrice;//商品售价
    @BindView(R.id.edit_origin)
    EditText editOrigin;//商品产地
    @BindView(R.id.edit_shelf_life)
    EditText editShelfLife;//商品保质期
    @BindView(R.id.tv_more)
    TextView tvMore;//更多说明
    @BindView(R.id.ll_more)
    LinearLayout llMore;//更多说明内容
    @BindView(R.id.edit_medium)
    EditText editMedium;//中阶规格
    @BindView(R.id.edit_medium_barcode)
    EditText editMediumBarcode;//中阶条码
    @BindView(R.id.edit_medium_ratio)
    EditText editMediumRatio;//中阶倍率
    @BindView(R.id.edit_medium_price)
    EditText editMediumPrice;//中阶规格售价
    @BindView(R.id.edit_high)
    EditText editHigh;//高阶规格
    @BindView(R.id.edit_high_barcode)
    EditText editHighBarcode;//高阶条码
    @BindView(R.id.edit_high_ratio)
    EditText editHighRatio;//高阶倍率
    @BindView(R.id.edit_high_price)
    EditText editHighPrice;//高阶规格售价
    @BindView(R.id.tv_category)
    TextView tvCategory;//商品类目
    /**
     * Shown only when the extras carry the InventoryCheckActivity key. etInventory is read only
     * after a successful save in inventory mode.
     */
    @BindView(R.id.ll_inventory_num_layout)
    LinearLayout inventoryLayout;
    @BindView(R.id.edit_inventory_num)
    EditText etInventory;//盘货数量录入
    /**
     * Made visible in no-code mode and in purchase mode. etPurchaseNum then holds the item count,
     * which is checked before the save and read again after it.
     */
    @BindView(R.id.ll_purchase_num_layout)
    LinearLayout llPurchaseNum;
    @BindView(R.id.edit_purchase_num)
    EditText etPurchaseNum;//进货单数量录入
    /**
     * Made visible only in no-code mode. Tapping it loads the shortcut list into a chooser that
     * sets shortcutId and tvQuickLabel.
     */
    @BindView(R.id.ll_purchase_label_layout)
    LinearLayout llPurchaseLabel;
    @BindView(R.id.tv_purchase_quick_label)
    TextView tvQuickLabel;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * Set to true by every text watcher's afterTextChanged, including changes made in code
     * (prefill, scan result, category pick). Nothing shown resets it. The back link uses it to
     * decide whether to ask before closing.
     */
    private boolean hasUnsavedEdits = false;
    /**
     * Filled from a looked-up record when that record carries one, and reset to "" by clearInputs.
     * It is copied into the request only when non-empty, so a product typed by hand is sent
     * without it.
     */
    private String mapCode;
    private WaitingView waitingView;
    private boolean purchaseMode;//是否为进货跳转过来
    private boolean inventoryMode;//是否由盘货入出库单跳转过来
    private boolean noCodeMode;//是否由无码商品入出库单跳转过来
    /**
     * -1 means no shortcut label chosen. The no-code save sends null in that case instead of the
     * number.
     */
    private long shortcutId = -1;
    /**
     * Both are updated on every single edit, not once per focus session. After typing "123",
     * previousBarcode is "12" and currentBarcode is "123", so the focus listener still sees them
     * differ and searches again.
     */
    private String previousBarcode;
    private String currentBarcode;
    /**
     * Reset to true at the start of each lookup and set to false only when the lookup returns a
     * record. Its value at save time goes to AnalyticsLogger.
     */
    private boolean isNewGoods = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must run before bindTextWatchers, because every watcher is attached to
        // a bound view field. The waiting view must exist before any request shows it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_new);
        ButterKnife.bind(this);
        waitingView = new WaitingView(this);
        bindTextWatchers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fires on every resume, not only on first creation, so returning from the scanner or the
        // category picker logs another load.
        Analytics.trackLoaded("新增无码商品");
    }

    /**
     * Attaches the listeners that keep hasUnsavedEdits, the barcode pair and the price inputs in
     * step. It also wires the confirm button and the sale-type choice.
     */
    private void bindTextWatchers() {
        // Shared by the plain text fields and tvCategory; it only marks the form as edited.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                hasUnsavedEdits = true;
            }
        };
        editBarcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captures the text before this edit, for the focus listener to compare with the
                // text after it.
                previousBarcode = editBarcode.getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                hasUnsavedEdits = true;
                currentBarcode = editBarcode.getText().toString();
            }
        });

        //监听条码输入框焦点变化，前值与后值不等时查询商品
        editBarcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // The focus flag is not read, so both gaining and losing focus run this check. An
            // empty currentBarcode does nothing. An empty previousBarcode always searches. Equal
            // values skip the search; any other case calls searchByBarcode with the current text.
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!TextUtils.isEmpty(currentBarcode)) {
                    if(TextUtils.isEmpty(previousBarcode)) {

                    }else {
                        if (!TextUtils.isEmpty(previousBarcode) && previousBarcode.equals(currentBarcode)) {
                            return;
                        }
                    }
                    searchByBarcode(currentBarcode);
                }
            }
        });
        editGoodsName.addTextChangedListener(textWatcher);
        editUnit.addTextChangedListener(textWatcher);
        editStand.addTextChangedListener(textWatcher);
        editCostPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The cost price, and likewise the sale, medium and high prices below, is passed
                // to CommonTools.limitDecimalInput on every change. Each of these watchers then
                // marks the edit.
                CommonTools.limitDecimalInput(charSequence, editCostPrice, -1);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                hasUnsavedEdits = true;
            }
        });
        editSellPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                CommonTools.limitDecimalInput(charSequence, editSellPrice, -1);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                hasUnsavedEdits = true;
            }
        });
        editOrigin.addTextChangedListener(textWatcher);
        editShelfLife.addTextChangedListener(textWatcher);
        editMedium.addTextChangedListener(textWatcher);
        editMediumBarcode.addTextChangedListener(textWatcher);
        editMediumRatio.addTextChangedListener(textWatcher);
        editMediumPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                CommonTools.limitDecimalInput(charSequence, editMediumPrice, -1);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                hasUnsavedEdits = true;
            }
        });
        editHigh.addTextChangedListener(textWatcher);
        editHighBarcode.addTextChangedListener(textWatcher);
        editHighRatio.addTextChangedListener(textWatcher);
        editHighPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                CommonTools.limitDecimalInput(charSequence, editHighPrice, -1);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                hasUnsavedEdits = true;
            }
        });
        // tvCategory changes only through setText in code (fill or category pick), and those
        // changes also count as unsaved edits.
        tvCategory.addTextChangedListener(textWatcher);
        // The confirm button is wired here rather than in the @OnClick list, so taps go through
        // ThrottledClickListener's onThrottledClick before reaching submitGoods.
        tvSure.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick() {
                Analytics.trackClick("保存无码商品");
                submitGoods();
            }
        });
        bindSaleTypeListeners();
    }

    private void bindSaleTypeListeners() {
        // Selects the ivJingXiao side at start, so getSaleType returns 0 unless the user picks the
        // other side.
        selectDistributionType();
        ivJingXiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDistributionType();
            }
        });
        tvJingXiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDistributionType();
            }
        });
        ivDaiXiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectConsignmentType();
            }
        });
        tvDaiXiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectConsignmentType();
            }
        });
    }

    /**
     * Each selector sets one icon and clears the other, so exactly one of the two is selected
     * after any tap.
     */
    private void selectDistributionType() {
        ivJingXiao.setSelected(true);
        ivDaiXiao.setSelected(false);
    }

    private void selectConsignmentType() {
        ivJingXiao.setSelected(false);
        ivDaiXiao.setSelected(true);
    }

    private int getSaleType() {
        // Example: after a tap on tvDaiXiao the request carries saleType 1; after a tap on
        // ivJingXiao it carries 0.
        return ivDaiXiao.isSelected() ? 1 : 0;
    }

    /**
     * ButterKnife routes these five view ids here. The confirm button and the sale-type views have
     * their own listeners.
     */
    @OnClick({R.id.img_scan, R.id.ll_back, R.id.ll_category, R.id.tv_more, R.id.ll_purchase_label_layout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_scan:
                // Request code 33 is shared with onRequestPermissionsResult. If permission is
                // already held the scanner opens now; otherwise the grant callback with 33 opens
                // it later.
                if (CommonTools.isPermissionGranted(CommonTools.requestPermissions(this, 33))) {
                    ScanActivity.start(this);
                }
                break;
            case R.id.ll_back:
                // The dialog cannot be dismissed by touching outside it. Only its confirm button
                // closes the screen, and cancel keeps the form as it is.
                if (hasUnsavedEdits) {
                    AlertDialog alertDialog = new AlertDialog(this, "是否确认放弃编辑？", "否", "是", new AlertDialog.ButtonListener() {
                        @Override
                        public void onSure() {
                            ActivityManager.getInstance().finishLast();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    alertDialog.setCancel(false);
                    alertDialog.show();
                } else {
                    ActivityManager.getInstance().finishLast();
                }
                break;
            case R.id.ll_category://商品类目
                Bundle bundle = new Bundle();
                // The current category code goes along only when tvCategory has a tag.
                // handleExtras sets tag and text from a category passed under the "type" key.
                bundle.putString("isNew", "1");
                if (tvCategory.getTag() != null) {
                    bundle.putString("firstCategoryCode", String.valueOf(tvCategory.getTag()));
                }
                ActivityManager.getInstance().jumpToActivity(GoodsTypeActivity.class, true, bundle);
                break;
            case R.id.tv_more://更多说明
                // Expands the optional spec section. Nothing shown collapses it again;
                // fillFromSkuDetail also expands it when a record has specs.
                tvMore.setVisibility(View.GONE);
                llMore.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_purchase_label_layout:
                waitingView.show();
                HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.shortcutListUrl, null, ShortcutListResponse.class, new ResponseCallback<List<ShortcutListResponse>>() {
                    @Override
                    public void onSuccess(List<ShortcutListResponse> data, String msg) {
                        if (isActive()) {
                            waitingView.dismiss();
                            // An empty or missing list only removes the waiting view, with no
                            // dialog and no message.
                            if (!CommonTools.isListEmpty(data)) {
                                List<ListChooseDialog.ChooseItem> list = new ArrayList<>();
                                // A first "无" entry with id -1 lets the user clear a chosen label.
                                // Picking it empties tvQuickLabel and puts shortcutId back to -1.
                                // Two shortcuts from the server make three rows in the dialog.
                                ListChooseDialog.ChooseItem cItem = new ListChooseDialog.ChooseItem();
                                cItem.id = -1;
                                cItem.code = "-1";
                                cItem.name = "无";
                                list.add(cItem);
                                for (ShortcutListResponse msp : data) {
                                    ListChooseDialog.ChooseItem item = new ListChooseDialog.ChooseItem();
                                    item.name = msp.shortcutName;
                                    item.id = msp.shortcutId;
                                    item.code = String.valueOf(msp.shortcutId);
                                    list.add(item);
                                }
                                ListChooseDialog dialog = new ListChooseDialog();
                                dialog.setTitle("请选择快捷标签");
                                Bundle bundle = new Bundle();
                                // The items go to the dialog as a Gson JSON string in its
                                // arguments bundle.
                                bundle.putString("list", GsonHelper.getGson().toJson(list));
                                dialog.setArguments(bundle);
                                dialog.setItemListener(new ListChooseDialog.ItemSelectListener() {
                                    @Override
                                    public void onDismissItems() {

                                    }

                                    @Override
                                    public void onItemSelected(ListChooseDialog.ChooseItem item) {
                                        if(item.id == -1) {
                                            tvQuickLabel.setText("");
                                        }else {
                                            tvQuickLabel.setText(item.name);
                                        }
                                        shortcutId = item.id;
                                    }
                                });
                                FragmentTransaction bft = getFragmentManager().beginTransaction();
                                bft.add(dialog, "listChooseDialog");
                                // commitAllowingStateLoss lets the dialog be added even if the
                                // activity state was already saved when the response arrives.
                                bft.commitAllowingStateLoss();
                            }
                        }
                    }

                    @Override
                    public void onFailure(List<ShortcutListResponse> data, String msg, int requestCode) {
                        if (isActive()) {
                            waitingView.dismiss();
                            CommonTools.showToast(msg);
                        }
                    }
                }.setListMode(true), className);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 19 carries the scanner result. Setting the text fires the barcode watcher.
        // clearFocus fires the focus listener when the field held focus, which starts the lookup
        // for the scanned code.
        if (requestCode == 19) {//扫描条形码回传
            if (data != null && !TextUtils.isEmpty(data.getStringExtra("scan_result"))) {
                String code = data.getStringExtra("scan_result");
                editBarcode.setText(code);
                editBarcode.clearFocus();
            }
        }
    }

    /**
     * 调用商品库详情接口看是否有该商品的信息
     */
    public void searchByBarcode(String code) {
        // Reset before each request, so a failed or empty lookup leaves the product counted as
        // new.
        isNewGoods = true;
        BarcodeRequest request = new BarcodeRequest();
        request.barCode = code;
        waitingView.show();
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.basicSkuDetailByBarCodeUrl, request, ShelfSkuSearchResp.class, new ResponseCallback<ShelfSkuSearchResp>() {
            @Override
            public void onSuccess(ShelfSkuSearchResp data, String msg) {
                // Every callback on this screen checks isActive() before touching views or the
                // waiting view.
                if (isActive()) {
                    waitingView.dismiss();
                    // Only the first record is used. An empty list keeps what the user typed and
                    // shows nothing.
                    if (data != null && !CommonTools.isListEmpty(data.list)) {//商品库中有该商品
                        // Clearing first matters because fillFromSkuDetail leaves the spec fields
                        // alone when the record has no specs. Without it, earlier spec values
                        // would be submitted with the new record.
                        clearInputs();
                        fillFromSkuDetail(data.list.get(0));
                        isNewGoods = false;
                    }
                }
            }

            @Override
            public void onFailure(ShelfSkuSearchResp data, String msg, int requestCode) {
                if (isActive()) {
                    waitingView.dismiss();
                    // Failure code 501 gets a fixed message saying the product is already on the
                    // shelf; other codes show the server message.
                    if (501 == requestCode) {
                        CommonTools.showToast("该商品已经上架，不能再新增~");
                    } else {
                        CommonTools.showToast(msg);
                    }
                }
            }
        }, className);
    }

    /**
     * 清空输入框内容
     */
    public void clearInputs() {
        // Leaves the barcode and category alone; fillFromSkuDetail sets those. Each cleared field
        // fires its watcher, so hasUnsavedEdits becomes true.
        mapCode = "";
        clearText(editGoodsName);
        clearText(editUnit);
        clearText(editStand);
        clearText(editCostPrice);
        clearText(editSellPrice);
        clearText(editOrigin);
        clearText(editShelfLife);
        clearText(editMedium);
        clearText(editMediumBarcode);
        clearText(editMediumPrice);
        clearText(editMediumRatio);
        clearText(editHigh);
        clearText(editHighBarcode);
        clearText(editHighPrice);
        clearText(editHighRatio);
    }

    /**
     * 根据商品详情回显各个控件的值
     */
    public void fillFromSkuDetail(ShelfSkuDetailResp detail) {
        if (detail != null) {
            // An empty mapCode in the record leaves the field as it was. After searchByBarcode
            // that is the "" set by clearInputs.
            if (!TextUtils.isEmpty(detail.mapCode)) {
                mapCode = detail.mapCode;
            }
            // Setting the barcode from the record fires the barcode watchers again, so
            // previousBarcode and currentBarcode now describe this change.
            setTextOrClear(detail.minBarCode, editBarcode);
            setTextOrClear(detail.skuName, editGoodsName);
            // A record with no category code leaves the tag null, and submitGoods then rejects the
            // form until a category is picked.
            if (!TextUtils.isEmpty(detail.firstCategoryCode)) {
                tvCategory.setTag(detail.firstCategoryCode);
            } else {
                tvCategory.setTag(null);
            }
            setTextOrClear(detail.categoryName, tvCategory);
            setTextOrClear(detail.unit, editUnit);
            setTextOrClear(detail.minStandard, editStand);
            //进价和售价强制清空
            editCostPrice.setText(null);
            editSellPrice.setText(null);
            setTextOrClear(detail.commodityOrigin, editOrigin);
            setTextOrClear(detail.shelfLife, editShelfLife);
            // Specs with rank "2" fill the medium fields and rank "3" the high fields. Other ranks
            // and null entries are skipped. A one-entry list also blanks the other tier; with a
            // list of just a rank "3" entry, the medium fields end empty and the high fields are
            // filled.
            if (!CommonTools.isListEmpty(detail.standardList)) {
                tvMore.setVisibility(View.GONE);
                llMore.setVisibility(View.VISIBLE);
                List<StandardNewModel> standardList = detail.standardList;
                if (!CommonTools.isListEmpty(standardList)) {
                    for (StandardNewModel standard : standardList) {
                        if (standard != null && !TextUtils.isEmpty(standard.rank)) {
                            if (standard.rank.equals("2")) {
                                setTextOrClear(standard.standardName, editMedium);
                                setTextOrClear(standard.barCode, editMediumBarcode);
                                setTextOrClear(standard.rateWithMinBarCode, editMediumRatio);
                                setTextOrClear(standard.salesPrice, editMediumPrice);
                                if (standardList.size() == 1) {//若返回商品库中只有中阶规格,则高阶规格需清空
                                    setTextOrClear("", editHigh);
                                    setTextOrClear("", editHighBarcode);
                                    setTextOrClear("", editHighRatio);
                                    setTextOrClear("", editHighPrice);
                                }
                            } else if (standard.rank.equals("3")) {
                                if (standardList.size() == 1) {//若返回商品库中只有高阶规格,则中阶规格需清空
                                    setTextOrClear("", editMedium);
                                    setTextOrClear("", editMediumBarcode);
                                    setTextOrClear("", editMediumRatio);
                                    setTextOrClear("", editMediumPrice);
                                }
                                setTextOrClear(standard.standardName, editHigh);
                                setTextOrClear(standard.barCode, editHighBarcode);
                                setTextOrClear(standard.rateWithMinBarCode, editHighRatio);
                                setTextOrClear(standard.salesPrice, editHighPrice);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 控件赋值或者清空
     */
    private void setTextOrClear(String value, TextView tv) {
        // Both null and "" lead to setText(null), so a missing value empties the field instead of
        // leaving old text.
        if (!TextUtils.isEmpty(value)) {
            tv.setText(value);
        } else {
            tv.setText(null);
        }
    }

    private void clearText(TextView tv) {
        tv.setText(null);
    }

    /**
     * 提交商品
     */
    public void submitGoods() {
        // Checks run in a fixed order: barcode, name, category, unit, spec, cost, sale price,
        // price ranges, medium tier, high tier, then the count for the current mode. The first
        // failure shows a toast and returns before any request is sent.
        final GoodsNewRequest request = new GoodsNewRequest();
        SkuInfoModel skuInfoModel = new SkuInfoModel();
        skuInfoModel.saleType = getSaleType();
        if (!TextUtils.isEmpty(mapCode)) {
            skuInfoModel.mapCode = mapCode;
        }
        String code = editBarcode.getText().toString().trim();
        if (!TextUtils.isEmpty(code)) {
            // The length limit is inclusive: a 6-character code is rejected, while 7 and 18
            // characters pass, and so does a 13-digit code.
            if(!(code.length()>=7&&code.length()<=18)){
                CommonTools.showToast("商品条码为7-18位~");
                return;
            }
            skuInfoModel.minBarCode = code;
        } else {
            CommonTools.showToast("商品条码不能为空~");
            return;
        }
        String goodsName = editGoodsName.getText().toString().trim();
        if (!TextUtils.isEmpty(goodsName)) {
            if (CommonTools.containsEmoji(goodsName)) {
                CommonTools.showToast("商品名称不能包含表情~");
                return;
            }
            skuInfoModel.skuName = goodsName;
        } else {
            CommonTools.showToast("商品名称不能为空~");
            return;
        }
        // The tag is cast to String. The shown code only ever sets String tags or null.
        String goodsType = (String) tvCategory.getTag();
        if (!TextUtils.isEmpty(goodsType)) {
            skuInfoModel.firstCategoryCode = goodsType;
        } else {
            CommonTools.showToast("商品类目不能为空~");
            return;
        }
        String unit = editUnit.getText().toString().trim();
        if (!TextUtils.isEmpty(unit)) {
            if (CommonTools.containsEmoji(unit)) {
                CommonTools.showToast("最小单位不能包含表情~");
                return;
            }
            skuInfoModel.unit = unit;
        } else {
            CommonTools.showToast("最小单位不能为空~");
            return;
        }
        String stand = editStand.getText().toString().trim();
        if (!TextUtils.isEmpty(stand)) {
            if (CommonTools.containsEmoji(stand)) {
                CommonTools.showToast("最小售卖规格不能包含表情~");
                return;
            }
            skuInfoModel.minStandard = stand;
        } else {
            CommonTools.showToast("最小售卖规格不能为空~");
            return;
        }
        String costPrice = editCostPrice.getText().toString().trim();
        if (!TextUtils.isEmpty(costPrice)) {
            skuInfoModel.costPrice = costPrice;
        } else {
            CommonTools.showToast("商品进价不能为空~");
            return;
        }
        String sellPrice = editSellPrice.getText().toString().trim();
        if (!TextUtils.isEmpty(sellPrice)) {
            skuInfoModel.salesPrice = sellPrice;
        } else {
            CommonTools.showToast("商品售价不能为空~");
            return;
        }
        //非必填
        String origin = editOrigin.getText().toString().trim();
        if (!TextUtils.isEmpty(origin)) {
            skuInfoModel.commodityOrigin = origin;
        }
        //非必填
        String shelfLife = editShelfLife.getText().toString().trim();
        if (!TextUtils.isEmpty(shelfLife)) {
            skuInfoModel.shelfLife = shelfLife;
        }
        //中阶规格
        String strMedium = editMedium.getText().toString().trim();
        String mediumBarcode = editMediumBarcode.getText().toString().trim();
        String mediumRatio = editMediumRatio.getText().toString().trim();
        String strMediumPrice = editMediumPrice.getText().toString().trim();

        List<StandardNewModel> standList = new ArrayList<>();
        StandardNewModel mediumStandRquest = new StandardNewModel();
        //高阶规格
        String strHigh = editHigh.getText().toString().trim();
        String highBarcode = editHighBarcode.getText().toString().trim();
        String highRatio = editHighRatio.getText().toString().trim();
        String strHighPrice = editHighPrice.getText().toString().trim();
        StandardNewModel highStandRquest = new StandardNewModel();

        // All four prices are parsed here, even empty spec prices. The spec values are only
        // compared once their tier is complete.
        Double costPriceM = CommonTools.parseMoney(costPrice);
        Double salesPriceM = CommonTools.parseMoney(sellPrice);
        Double mediumPriceM = CommonTools.parseMoney(strMediumPrice);
        Double highPriceM = CommonTools.parseMoney(strHighPrice);
        // A -1 from compareMoney is read as "first below second". Values from 0.01 to 99999.99
        // inclusive pass; 0 or 100000 fail.
        if (CommonTools.compareMoney(costPriceM, 0.01) == -1 || CommonTools.compareMoney(99999.99, costPriceM) == -1) {
            CommonTools.showToast("商品进价范围为0.01-99999.99~");
            return;
        }
        if (CommonTools.compareMoney(salesPriceM, 0.01) == -1 || CommonTools.compareMoney(99999.99, salesPriceM) == -1) {
            CommonTools.showToast("商品售价范围为0.01-99999.99~");
            return;
        }
        // A tier counts only when all four of its fields are filled. Filling some but not all,
        // such as a name and barcode with no ratio, stops the save with the "complete the medium
        // spec" message.
        if (!TextUtils.isEmpty(strMedium) && !TextUtils.isEmpty(mediumBarcode) && !TextUtils.isEmpty(mediumRatio) && !TextUtils.isEmpty(strMediumPrice)) {
            if (CommonTools.containsEmoji(strMedium)) {
                CommonTools.showToast("中介规格不能包含表情~");
                return;
            }
            mediumStandRquest.standardName = strMedium;
            if (!(CommonTools.compareMoney(mediumPriceM, 0.01) == -1 || CommonTools.compareMoney(99999.99, mediumPriceM) == -1)) {
                // The medium price must be strictly above the sale price. With a sale price of
                // 2.50, a medium price of 2.50 is rejected and 15.00 is accepted.
                if (CommonTools.compareMoney(mediumPriceM, salesPriceM) == 1) {
                    mediumStandRquest.barCode = mediumBarcode;
                    mediumStandRquest.rateWithMinBarCode = mediumRatio;
                    mediumStandRquest.salesPrice = strMediumPrice;
                    mediumStandRquest.rank = "2";
                    standList.add(mediumStandRquest);
                } else {
                    CommonTools.showToast("中阶规格价格需要大于最小规格售价~");
                    return;
                }
            } else {
                CommonTools.showToast("中阶规格售价范围为0.01-99999.99~");
                return;
            }
        } else if (!TextUtils.isEmpty(strMedium) || !TextUtils.isEmpty(mediumBarcode) || !TextUtils.isEmpty(mediumRatio) || !TextUtils.isEmpty(strMediumPrice)) {
            CommonTools.showToast("需填写完整的中阶规格信息~");
            return;
        }

        // Same all-or-nothing rule as the medium tier, applied to the four high-tier fields.
        if (!TextUtils.isEmpty(strHigh) && !TextUtils.isEmpty(highBarcode) && !TextUtils.isEmpty(highRatio) && !TextUtils.isEmpty(strHighPrice)) {
            if (CommonTools.containsEmoji(strHigh)) {
                CommonTools.showToast("高介规格不能包含表情~");
                return;
            }
            highStandRquest.standardName = strHigh;
            if (!(CommonTools.compareMoney(highPriceM, 0.01) == -1 || CommonTools.compareMoney(99999.99, highPriceM) == -1)) {
                // mediumRatio can only be non-empty here if the medium tier was complete, because
                // a partial tier has already returned. Ratios are compared through parseCents and
                // the high one must be strictly larger: medium 6 with high 6 fails, high 24
                // passes.
                if (!TextUtils.isEmpty(mediumRatio) && !TextUtils.isEmpty(highRatio)) {
                    if (CommonTools.parseCents(mediumRatio) >= CommonTools.parseCents(highRatio)) {
                        CommonTools.showToast("高阶规格倍率需大于中阶规格倍率~");
                        return;
                    }
                }
                // With a medium tier the high price may equal the medium price. Without one it
                // must be strictly above the sale price. Example: sale 2, medium 12, high 12
                // passes; no medium and high 2 fails.
                if ((standList.size() > 0 && CommonTools.compareMoney(highPriceM, mediumPriceM) != -1) || (standList.size() == 0 && CommonTools.compareMoney(highPriceM, salesPriceM) == 1)) {
                    highStandRquest.barCode = highBarcode;
                    highStandRquest.rateWithMinBarCode = highRatio;
                    highStandRquest.salesPrice = strHighPrice;
                    highStandRquest.rank = "3";
                    standList.add(highStandRquest);
                } else if (standList.size() > 0 && CommonTools.compareMoney(highPriceM, mediumPriceM) == -1) {
                    CommonTools.showToast("高阶规格售价需大于或等于中阶规格售价~");
                    return;
                } else if (standList.size() == 0 && CommonTools.compareMoney(highPriceM, salesPriceM) != 1) {
                    CommonTools.showToast("高阶规格售价需大于最小规格售价~");
                    return;
                }
            } else {
                CommonTools.showToast("高阶规格售价范围为0.01-99999.99~");
                return;
            }
        } else if (!TextUtils.isEmpty(strHigh) || !TextUtils.isEmpty(highBarcode) || !TextUtils.isEmpty(highRatio) || !TextUtils.isEmpty(strHighPrice)) {
            CommonTools.showToast("需填写完整的高阶规格信息~");
            return;
        }

        // The list is attached only when at least one tier passed, with medium before high.
        // Otherwise standardList is left unset.
        if (!CommonTools.isListEmpty(standList)) {
            skuInfoModel.standardList = standList;
        }
        request.skuInfo = skuInfoModel;
        // A fresh random UUID is made on every submit, so each confirm tap that passes validation
        // sends a different uuid.
        request.uuid = String.valueOf(UUID.randomUUID());
        Log.d("uuid", "   " + request.uuid);
        // In no-code mode the count is required and the item goes to the purchase-order endpoint
        // with the optional shortcut, instead of the shop-item endpoint.
        if (noCodeMode) {//入出库无码商品模式
            String nostr = etPurchaseNum.getText().toString().trim();
            if (TextUtils.isEmpty(nostr)) {
                CommonTools.showToast("请输入商品进货数量~");
                return;
            } else if (Integer.parseInt(nostr) == 0) {
                CommonTools.showToast("商品数量不能为0~");
            } else {
                NoCodeSkuNewReq noCodeSkuNewReq = new NoCodeSkuNewReq();
                noCodeSkuNewReq.skuInfo = request.skuInfo;
                noCodeSkuNewReq.uuid = request.uuid;
                if (shortcutId != -1) {
                    noCodeSkuNewReq.shortCutId = shortcutId;
                } else {
                    noCodeSkuNewReq.shortCutId = null;
                }
                waitingView.show();
                HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.addPurchaseOrderSkuUrl, noCodeSkuNewReq, null, new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String data, String msg) {
                        if (isActive()) {
                            waitingView.dismiss();
                            Bundle extras = new Bundle();
                            // On success the barcode and count go on to PurchaseAddActivity, which
                            // opens with this screen's ActivityManager jump.
                            extras.putString("noCodeSkuCode", editBarcode.getText().toString().trim());
                            extras.putInt("noCodeNumber", Integer.parseInt(etPurchaseNum.getText().toString().trim()));
                            Analytics.trackEvent("保存无码商品成功");
                            ActivityManager.getInstance().jumpToActivity(PurchaseAddActivity.class, true, extras);
                        }
                    }

                    @Override
                    public void onFailure(String data, String msg, int requestCode) {
                        if (isActive()) {
                            waitingView.dismiss();
                            Analytics.trackFailure("保存无码商品失败", msg, requestCode);
                            // Failure code 503 offers to fetch another generated barcode through
                            // loadBulkBarcode. That code replaces the barcode field, and the user
                            // must tap confirm again.
                            if (503 == requestCode) {
                                AlertDialog alertDialog = new AlertDialog(GoodsNewActivity.this, "该条码已被使用，是否重新获取条码", "取消", "确定", new AlertDialog.ButtonListener() {
                                    @Override
                                    public void onSure() {
                                        //重新获取条码
                                        loadBulkBarcode();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                                alertDialog.show();
                            } else {
                                CommonTools.showToast(msg);
                            }

                        }
                    }
                }, className);
            }
        } else {
            // In purchase mode the count must be present and non-zero before the save. The success
            // path reads the same field again to pass it on.
            if (purchaseMode) {
                String buynum = etPurchaseNum.getText().toString().trim();
                if (TextUtils.isEmpty(buynum)) {
                    CommonTools.showToast("请输入商品进货数量~");
                    return;
                } else {
                    if (Integer.parseInt(buynum) == 0) {
                        CommonTools.showToast("商品数量不能为0~");
                        return;
                    }
                }
            }
            waitingView.show();
            HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.addShopSkuUrl, request, null, new ResponseCallback<String>() {
                @Override
                public void onSuccess(String data, String msg) {
                    if (isActive()) {
                        Analytics.trackEvent("新增商品成功");
                        waitingView.dismiss();
                        CommonTools.showCustomToast("保存成功", true);
                        // The product log is wrapped so that an exception there is only printed
                        // and cannot stop the navigation below.
                        try {
                            Gson gson = new Gson();
                            String json = gson.toJson(request);
                            AnalyticsLogger.logProductEvent(ApiUrls.addShopSkuUrl, json, isNewGoods);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Inventory mode is checked first. If both flags were set by the extras,
                        // the inventory screen wins over the purchase screen. With neither flag,
                        // CommodityLibraryActivity is sent "refreshGoods" and this screen closes.
                        if (inventoryMode) {
                            Bundle bundle = new Bundle();
                            bundle.putString("searchCode", editBarcode.getText().toString());
                            // An empty inventory count is passed on as 0 instead of being parsed.
                            if (TextUtils.isEmpty(etInventory.getText().toString())) {
                                bundle.putInt("inventoryNumber", 0);
                            } else {
                                bundle.putInt("inventoryNumber", Integer.parseInt(etInventory.getText().toString()));
                            }
                            ActivityManager.getInstance().jumpToActivity(InventoryCheckActivity.class, true, bundle);
                        } else {
                            if (purchaseMode) {
                                Bundle bundle = new Bundle();
                                bundle.putString("addGoodBarCode", editBarcode.getText().toString());
                                bundle.putInt("buynum", Integer.parseInt(etPurchaseNum.getText().toString()));
                                ActivityManager.getInstance().jumpToActivity(PurchaseAddActivity.class, true, bundle);
                            } else {
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("refreshGoods", "");
                                ActivityManager.getInstance().sendDataToActivity(CommodityLibraryActivity.class, params);
                                ActivityManager.getInstance().finishLast();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(String data, String msg, int requestCode) {
                    if (isActive()) {
                        Analytics.trackFailure("新增商品失败", msg, requestCode);
                        waitingView.dismiss();
                        CommonTools.showToast(msg);
                    }
                }
            }, className);
        }

    }

    @Override
    public void handleExtras(Bundle extras) {
        // Each key is checked on its own, so one bundle can set a category, a mode and a barcode
        // together.
        super.handleExtras(extras);
        if (extras != null) {
            if (extras.containsKey("type")) {
                String str = extras.getString("type");
                // The category arrives as a JSON string. Empty code or name fields keep the
                // previous tag or text.
                GoodsTypeResponse bean = GsonHelper.getGson().fromJson(str, GoodsTypeResponse.class);
                if (bean != null) {
                    if (!TextUtils.isEmpty(bean.categoryCode)) {
                        tvCategory.setTag(bean.categoryCode);
                    }
                    if (!TextUtils.isEmpty(bean.categoryName)) {
                        tvCategory.setText(bean.categoryName);
                    }
                }
            }
            if (extras.containsKey("noCode")) {
                // No-code mode hides the scan button, shows the count and label rows, and asks the
                // server for a generated barcode at once.
                noCodeMode = true;
                tvTitle.setText("新增无码商品");
                imgScan.setVisibility(View.GONE);
                llPurchaseNum.setVisibility(View.VISIBLE);
                llPurchaseLabel.setVisibility(View.VISIBLE);
                loadBulkBarcode();
            }
            if (extras.containsKey("purcahseAddActivity")) {
                purchaseMode = true;
                llPurchaseNum.setVisibility(View.VISIBLE);
                if (extras.containsKey("searchBarCode")) {
                    // Setting the barcode only fires the text watchers; the lookup waits for the
                    // next focus change on the field.
                    editBarcode.setText(extras.getString("searchBarCode"));
                }
            }
            if (extras.containsKey("InventoryCheckActivity")) {
                inventoryMode = true;
                inventoryLayout.setVisibility(View.VISIBLE);
                if (extras.containsKey("searchBarCode")) {
                    editBarcode.setText(extras.getString("searchBarCode"));
                }
            }
        }
    }

    //请求散码条形码接口获取条形码
    private void loadBulkBarcode() {
        // Fetches a generated barcode and puts it in the barcode field with the cursor at the end.
        // A failure only removes the waiting view and shows no message. The value under
        // "bulkBarCode" is cast to String.
        waitingView.show();
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.generatePurchaseSkuBarCodeUrl, null, HashMap.class, new ResponseCallback<HashMap<String, Object>>() {
            @Override
            public void onSuccess(HashMap<String, Object> data, String msg) {
                if (isActive()) {
                    waitingView.dismiss();
                    if (data != null && data.containsKey("bulkBarCode")) {
                        String barCode = (String) data.get("bulkBarCode");
                        editBarcode.setText(barCode);
                        editBarcode.setSelection(editBarcode.getText().toString().trim().length());
                    }
                }
            }

            @Override
            public void onFailure(HashMap<String, Object> data, String msg, int requestCode) {
                if (isActive()) {
                    waitingView.dismiss();
                }
            }
        }, className);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches request code 33 from the scan button. The first grant result decides whether to
        // open the scanner or ask the user to enable the camera.
        if (33 == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ScanActivity.start(this);
            } else {
                CommonTools.showToast("请开启相机权限");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard, using tvSure as the view, whenever the screen is paused.
        CommonTools.hideSoftInputFromView(this, tvSure);
    }

    @Override
    public void onBackPressed() {
        // Unlike the on-screen back link, the system back key closes the screen through
        // ActivityManager without the unsaved-edit dialog.
        ActivityManager.getInstance().finishLast();
    }
}
