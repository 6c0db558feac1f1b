/*
 * Shows one store item's details and lets the user switch into an edit form, check it and post the
 * changes. Opening data arrives through handleExtras, which parses the list item and calls
 * loadGoodsDetails. That response fills the read-only TextViews and the hidden or disabled
 * EditTexts, and updateEditMode swaps which of them are visible or enabled. In edit mode a changed
 * barcode, typed or scanned, runs searchByBarcode, and its first hit overwrites the form through
 * fillFromShelfSku. saveGoods checks the fields in a fixed order, builds editRequest, and on
 * success returns to read mode and reloads. The shared dirty flag is raised by the input listeners
 * and cleared after loading or entering edit mode, so only later changes prompt a discard warning
 * on back.
 */
package com.ixvoro.fstorenew.view.goods;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.api.ResponseCallback;
import com.ixvoro.fstorenew.bean.request.BarcodeRequest;
import com.ixvoro.fstorenew.bean.request.GoodsDetailsRequest;
import com.ixvoro.fstorenew.bean.request.GoodsEditRequest;
import com.ixvoro.fstorenew.bean.request.StandardEditModel;
import com.ixvoro.fstorenew.bean.request.StandardNewModel;
import com.ixvoro.fstorenew.bean.response.GoodsDetailsResponse;
import com.ixvoro.fstorenew.bean.response.GoodsModel;
import com.ixvoro.fstorenew.bean.response.GoodsTypeResponse;
import com.ixvoro.fstorenew.bean.response.ShelfSkuDetailResp;
import com.ixvoro.fstorenew.bean.response.ShelfSkuSearchResp;
import com.ixvoro.fstorenew.bscan.ScanActivity;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.GsonHelper;
import com.ixvoro.fstorenew.util.analytics.GoodsAnalytics;
import com.ixvoro.fstorenew.util.analytics.NavigationAnalytics;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.BaseActivity;
import com.ixvoro.fstorenew.widget.AlertDialog;
import com.ixvoro.fstorenew.widget.WaitingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Views are bound by ButterKnife in onCreate. For most fields an EditText and a TextView pair hold
 * the same value: the EditText is shown in edit mode and the TextView in read mode. The barcode
 * and price fields use a single EditText that is only enabled or disabled.
 */
public class GoodsEditActivity extends BaseActivity {
    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_more)
    LinearLayout llMore;
    @BindView(R.id.scroll_base)
    ScrollView scrollBase;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;

    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.edit_barcode)
    EditText editBarcode;
    @BindView(R.id.tv_goods_name)
    TextView tvGoodsName;
    @BindView(R.id.edit_goods_name)
    EditText editGoodsName;
    @BindView(R.id.tvInventory)
    TextView tvInventory;
    @BindView(R.id.lLInventory)
    LinearLayout lLInventory;
    @BindView(R.id.tv_category)
    TextView tvCategory;
    @BindView(R.id.edit_unit)
    EditText editUnit;
    @BindView(R.id.edit_stand)
    EditText editStand;
    @BindView(R.id.tv_unit)
    TextView tvUnit;
    @BindView(R.id.tv_stand)
    TextView tvStand;
    @BindView(R.id.edit_cost_price)
    EditText editCostPrice;
    @BindView(R.id.edit_sell_price)
    EditText editSellPrice;
    @BindView(R.id.edit_origin)
    EditText editOrigin;
    @BindView(R.id.edit_shelf_life)
    EditText editShelfLife;
    @BindView(R.id.tv_origin)
    TextView tvOrigin;
    @BindView(R.id.tv_shelf_life)
    TextView tvShelfLife;
    @BindView(R.id.tv_state)
    TextView tvState;
    @BindView(R.id.tv_shelves)
    TextView tvShelves;
    @BindView(R.id.tv_sale_type)
    TextView tvSaleType;
    @BindView(R.id.tv_put_way)
    TextView tvPutWay;
    @BindView(R.id.switch_put_away)
    Switch switchPutAway;
    @BindView(R.id.tv_origin_hint)
    TextView tvOriginHint;
    @BindView(R.id.tv_life_hint)
    TextView tvLifeHint;
    @BindView(R.id.edit_medium)
    EditText editMedium;
    @BindView(R.id.edit_medium_barcode)
    EditText editMediumBarcode;
    @BindView(R.id.edit_medium_ratio)
    EditText editMediumRatio;
    @BindView(R.id.edit_medium_price)
    EditText editMediumPrice;
    @BindView(R.id.tv_medium)
    TextView tvMedium;
    @BindView(R.id.tv_medium_retio)
    TextView tvMediumRetio;
    @BindView(R.id.edit_high)
    EditText editHigh;
    @BindView(R.id.edit_high_barcode)
    EditText editHighBarcode;
    @BindView(R.id.edit_high_ratio)
    EditText editHighRatio;
    @BindView(R.id.edit_high_price)
    EditText editHighPrice;
    @BindView(R.id.tv_high)
    TextView tvHigh;
    @BindView(R.id.tv_high_ratio)
    TextView tvHighRatio;
    @BindView(R.id.ll_category)
    LinearLayout llCategory;
    @BindView(R.id.tv_more)
    TextView tvMore;
    @BindView(R.id.img_scan)
    ImageView imgScan;

    /**
     * Text of editBarcode captured at its latest focus change. It is compared with lastBarcode to
     * decide whether a lookup is needed.
     */
    private String currentBarcode;
    /**
     * Barcode of the loaded item, assigned only in loadGoodsDetails when the server returns one. A
     * focus change with equal text skips the lookup.
     */
    private String lastBarcode;
    private WaitingView waitingView;
    /**
     * Starts false, so the screen opens read-only. The right title button sets it to true, and a
     * successful save sets it back to false.
     */
    private boolean editMode; // 是否为编辑模式
    /**
     * Raised by the listeners in bindListeners, including for changes made by code. It is reset at
     * the end of updateEditMode's edit branch and of a successful load. The title back button asks
     * for confirmation only when editMode and dirty are both set.
     */
    private boolean dirty = false; // 编辑内容是否发生改变

    /**
     * Item passed in from the list as JSON. Only its storeSkuId is read, to request the details.
     */
    private GoodsModel goodsModel = new GoodsModel();
    /**
     * Latest details response. saveGoods copies its ids and version into the request, and the
     * analytics calls report it. It is replaced only when a load succeeds with data.
     */
    private GoodsDetailsResponse goodsDetails = new GoodsDetailsResponse();
    /**
     * One request object reused by every save. Required fields are overwritten on each pass. The
     * optional fields and standardList are set to null explicitly so values from an earlier save
     * do not carry over. The three id fields keep their previous value when the details lack them.
     */
    private GoodsEditRequest editRequest = new GoodsEditRequest(); // 编辑商品的请求参数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_goods_edit);
        // Binding must come before bindListeners and updateEditMode, which both touch the bound
        // views. The first updateEditMode call runs with editMode false and lays out the read-only
        // form.
        ButterKnife.bind(this);
        waitingView = new WaitingView(this);

        // Pan mode shifts the window so the focused field stays visible above the keyboard instead
        // of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        bindListeners();
        updateEditMode();
    }

    /**
     * Single click handler for the five bound controls. The title's right text acts as the edit
     * button or the save button depending on editMode.
     */
    @OnClick({R.id.ll_back, R.id.tv_right, R.id.ll_category, R.id.img_scan, R.id.tv_more})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                // Only an edit with changes asks before leaving. The positive button finishes the
                // screen, and the negative one does nothing, so editing continues.
                if(editMode && dirty){
                    AlertDialog alertDialog = new AlertDialog(this, "是否确认放弃编辑？", "否", "是", new AlertDialog.ButtonListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onSure() {
                            ActivityManager.getInstance().finishLast();
                        }
                    });
                    alertDialog.setCancel(false);
                    alertDialog.show();
                }else {
                    // Read mode, or an edit with no changes, leaves without asking.
                    ActivityManager.getInstance().finishLast();
                }
                break;
            case R.id.tv_right:
                // Taps are ignored while the right text is blank. In read mode a tap only enters
                // edit mode and relabels the button; the save itself happens on a later tap.
                if (!TextUtils.isEmpty(tvRight.getText().toString().trim())) {
                    if (editMode) {
                        saveGoods();
                    } else {
                        GoodsAnalytics.reportGoodsDetails(goodsDetails, 2);
                        // 切换到编辑状态
                        editMode = true;
                        tvRight.setText("保存");
                        updateEditMode();
                    }
                }
                break;
            case R.id.img_scan:
                // 动态申请摄像头权限
                if (CommonTools.isListEmpty(CommonTools.requestPermissions(this, 33))) {
                    NavigationAnalytics.trackScan("商品详情编辑商品");
                    // 拉起扫码页
                    ScanActivity.start(this);
                }
                break;
            case R.id.ll_category:
                // 跳转到商品类目页面 （编辑状态 ）
                Bundle bundle = new Bundle();
                // The picker receives isNew "2" and, when a category is already chosen, its code
                // from tvCategory's tag. handleExtras applies a returned "type" bundle to
                // tvCategory.
                bundle.putString("isNew", "2");
                if (tvCategory.getTag() != null) {
                    bundle.putString("firstCategoryCode", tvCategory.getTag().toString());
                }
                ActivityManager.getInstance().jumpToActivity(GoodsTypeActivity.class, true, bundle);
                break;
            case R.id.tv_more:
                // Expands the medium and high tier block by hand. loadGoodsDetails does the same
                // when the server sends tiers.
                tvMore.setVisibility(View.GONE);
                llMore.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 监听
     */
    private void bindListeners() {
        // Shared watcher for plain text fields. It only marks the form dirty and does not inspect
        // the text.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                dirty = true;
            }
        };
        // Runs on both gaining and losing focus. A lookup is issued when the field is non-empty
        // and differs from lastBarcode. For example, a loaded 6901234567890 edited to
        // 6901234567891 triggers searchByBarcode, while refocusing without a change does not. An
        // empty field never triggers a lookup.
        editBarcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                currentBarcode = editBarcode.getText().toString();
                if (!TextUtils.isEmpty(currentBarcode)) {
                    // The second operand re-checks that lastBarcode is non-empty, so the condition
                    // reduces to: no barcode was loaded, or the text differs from it.
                    if (TextUtils.isEmpty(lastBarcode) || (!TextUtils.isEmpty(lastBarcode) && !lastBarcode.equals(currentBarcode))) {
                        dirty = true;
                        searchByBarcode(currentBarcode);
                    }
                }
            }
        });
        editGoodsName.addTextChangedListener(textWatcher);
        editUnit.addTextChangedListener(textWatcher);
        editStand.addTextChangedListener(textWatcher);
        // Each price field gets its own watcher so limitDecimalInput, called with -1, runs on
        // every text change before the dirty flag is set.
        editCostPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CommonTools.limitDecimalInput(s, editCostPrice, -1);
            }

            @Override
            public void afterTextChanged(Editable s) {
                dirty = true;
            }
        });
        editSellPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CommonTools.limitDecimalInput(s, editSellPrice, -1);
            }

            @Override
            public void afterTextChanged(Editable s) {
                dirty = true;
            }
        });
        editOrigin.addTextChangedListener(textWatcher);
        editShelfLife.addTextChangedListener(textWatcher);
        editMedium.addTextChangedListener(textWatcher);
        editMediumBarcode.addTextChangedListener(textWatcher);
        editMediumRatio.addTextChangedListener(textWatcher);
        // Same pattern for the medium and high tier prices.
        editMediumPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CommonTools.limitDecimalInput(s, editMediumPrice, -1);
            }

            @Override
            public void afterTextChanged(Editable s) {
                dirty = true;
            }
        });
        editHigh.addTextChangedListener(textWatcher);
        editHighBarcode.addTextChangedListener(textWatcher);
        editHighRatio.addTextChangedListener(textWatcher);
        editHighPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CommonTools.limitDecimalInput(s, editHighPrice, -1);
            }

            @Override
            public void afterTextChanged(Editable s) {
                dirty = true;
            }
        });
        // tvCategory is a TextView, so only code changes it. A category returned from the picker,
        // or filled by a barcode lookup, marks the form dirty through this watcher.
        tvCategory.addTextChangedListener(textWatcher);
        // Any change to the listing switch counts as an edit, including changes made by
        // fillFromShelfSku or loadGoodsDetails.
        switchPutAway.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dirty = true;
            }
        });
    }


    /**
     * 切换编辑状态
     */
    public void updateEditMode() {
        // Read mode shows prices as ¥ text and missing values as "--". Those prefixes and dashes
        // are removed first, leaving raw values for editing and validation.
        if (editMode) {
            stripYuanPrefix(editBarcode);
            stripYuanPrefix(editCostPrice);
            stripYuanPrefix(editSellPrice);
            stripYuanPrefix(editMediumBarcode);
            stripYuanPrefix(editMediumPrice);
            stripYuanPrefix(editHighBarcode);
            stripYuanPrefix(editHighPrice);
            editBarcode.setEnabled(true);

            editGoodsName.setVisibility(View.VISIBLE);
            editUnit.setVisibility(View.VISIBLE);
            editStand.setVisibility(View.VISIBLE);
            editOrigin.setVisibility(View.VISIBLE);
            editShelfLife.setVisibility(View.VISIBLE);
            editMedium.setVisibility(View.VISIBLE);
            editMediumRatio.setVisibility(View.VISIBLE);
            editHigh.setVisibility(View.VISIBLE);
            editHighRatio.setVisibility(View.VISIBLE);

            tvGoodsName.setVisibility(View.GONE);
            tvUnit.setVisibility(View.GONE);
            tvStand.setVisibility(View.GONE);
            tvOrigin.setVisibility(View.GONE);
            tvShelfLife.setVisibility(View.GONE);
            tvMedium.setVisibility(View.GONE);
            tvMediumRetio.setVisibility(View.GONE);
            tvHigh.setVisibility(View.GONE);
            tvHighRatio.setVisibility(View.GONE);

            editCostPrice.setEnabled(true);
            editSellPrice.setEnabled(true);
            tvOriginHint.setVisibility(View.VISIBLE);
            tvLifeHint.setVisibility(View.VISIBLE);
            imgScan.setVisibility(View.VISIBLE);
            ivRight.setVisibility(View.VISIBLE);

            llCategory.setEnabled(true);
            editMediumBarcode.setEnabled(true);
            editMediumPrice.setEnabled(true);
            editHighBarcode.setEnabled(true);
            editHighPrice.setEnabled(true);
            // 开关
            tvState.setText("");
            switchPutAway.setVisibility(View.VISIBLE);

            // The toggle link returns only while the tier block is still collapsed, so a block
            // that is already open stays open.
            if (llMore.getVisibility() == View.GONE) {
                tvMore.setVisibility(View.VISIBLE);
            }

            // Must follow the stripping above. Each setText there fires that field's watcher and
            // sets dirty, which would make an untouched form prompt on back.
            dirty = false;

        } else {
            // In read mode, inputs are hidden or disabled and the matching TextViews are shown.
            // Price and barcode fields keep their current text. After a save they get the ¥ prefix
            // back from the reload that saveGoods starts.
            editBarcode.setEnabled(false);

            editGoodsName.setVisibility(View.GONE);
            editUnit.setVisibility(View.GONE);
            editStand.setVisibility(View.GONE);
            editOrigin.setVisibility(View.GONE);
            editShelfLife.setVisibility(View.GONE);
            editMedium.setVisibility(View.GONE);
            editMediumRatio.setVisibility(View.GONE);
            editHigh.setVisibility(View.GONE);
            editHighRatio.setVisibility(View.GONE);

            tvGoodsName.setVisibility(View.VISIBLE);
            tvUnit.setVisibility(View.VISIBLE);
            tvStand.setVisibility(View.VISIBLE);
            tvOrigin.setVisibility(View.VISIBLE);
            tvShelfLife.setVisibility(View.VISIBLE);
            tvMedium.setVisibility(View.VISIBLE);
            tvMediumRetio.setVisibility(View.VISIBLE);
            tvHigh.setVisibility(View.VISIBLE);
            tvHighRatio.setVisibility(View.VISIBLE);

            editCostPrice.setEnabled(false);
            editSellPrice.setEnabled(false);
            imgScan.setVisibility(View.GONE);
            ivRight.setVisibility(View.GONE);

            tvOriginHint.setVisibility(View.GONE);
            tvLifeHint.setVisibility(View.GONE);
            llCategory.setEnabled(false);
            editMediumBarcode.setEnabled(false);
            editMediumPrice.setEnabled(false);
            editHighBarcode.setEnabled(false);
            editHighPrice.setEnabled(false);

            // 开关
            switchPutAway.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The scanned text arrives under "scan_result". A missing intent or an empty result
            // leaves the field unchanged.
            case 19:
                //扫描结果回调
                if (null != data && !TextUtils.isEmpty(data.getStringExtra("scan_result"))) {
                    String scanCode = data.getStringExtra("scan_result");
                    // editBarcode has no text watcher, so setting its text neither marks the form
                    // dirty nor looks anything up. The lookup depends on the focus listener.
                    editBarcode.setText(scanCode);
                    // 清除焦点，触发条码查询
                    editBarcode.clearFocus();
                }
                break;
        }
    }

    /**
     * 获取商品详情
     */
    public void loadGoodsDetails() {
        // Nothing is requested without a storeSkuId, so the screen keeps the layout built in
        // onCreate.
        if (goodsModel == null || TextUtils.isEmpty(goodsModel.storeSkuId)) {
            return;
        }

        GoodsDetailsRequest request = new GoodsDetailsRequest();
        request.storeSkuId = goodsModel.storeSkuId;
        waitingView.show();
        // The request is tagged with className. Responses update the views only while isActive()
        // reports true.
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.storeSkuDetailUrl, request, GoodsDetailsResponse.class, new ResponseCallback<GoodsDetailsResponse>() {
            @Override
            public void onSuccess(GoodsDetailsResponse data, String msg) {
                if (isActive()) {
                    waitingView.dismiss();
                    // A success without data hides the form and the edit button, leaving nothing
                    // to edit.
                    if (data == null) {
                        scrollBase.setVisibility(View.GONE);
                        tvRight.setVisibility(View.GONE);
                        return;
                    }
                    scrollBase.setVisibility(View.VISIBLE);
                    tvRight.setVisibility(View.VISIBLE);

                    goodsDetails = data;

                    // 埋点
                    GoodsAnalytics.reportGoodsDetails(goodsDetails, 1);

                    // Items with isBulk 1 show bulkStockNum through formatDecimal with 3 and a kg
                    // suffix. All others show stockNum as is.
                    if (goodsDetails.isBulk == 1) { // 称重商品
                        tvInventory.setText(CommonTools.formatDecimal(goodsDetails.bulkStockNum, 3) + "kg");
                    } else {
                        tvInventory.setText(goodsDetails.stockNum + "");
                    }

                    if (!TextUtils.isEmpty(goodsDetails.rackName)) {
                        tvShelves.setText(goodsDetails.rackName); // 货架名称
                    } else {
                        tvShelves.setText("无"); // 货架名称
                    }
                    // Any saleType other than 0 shows the second label.
                    if (goodsDetails.saleType == 0) {
                        tvSaleType.setText("经销");
                    } else {
                        tvSaleType.setText("代销");
                    }
                    setTextOrDash(goodsDetails.skuCode, tvCode);
                    // 设置lastBarcode
                    if (!TextUtils.isEmpty(goodsDetails.minBarCode)) {
                        lastBarcode = goodsDetails.minBarCode;
                    }
                    // The barcode field is shown in both modes, so it gets the dash, which edit
                    // mode then clears.
                    setTextOrDash(goodsDetails.minBarCode, editBarcode);
                    // Each paired value is written twice. The read view gets "--" for missing
                    // data, and the edit field gets null so it starts empty. Prices go through
                    // setPriceText and carry the ¥ sign until updateEditMode strips it.
                    setTextOrEmpty(goodsDetails.skuName, editGoodsName);
                    setTextOrDash(goodsDetails.skuName, tvGoodsName);
                    setTextOrDash(goodsDetails.category, tvCategory);
                    setTextOrEmpty(goodsDetails.unit, editUnit);
                    setTextOrDash(goodsDetails.unit, tvUnit);
                    setTextOrEmpty(goodsDetails.minStandardName, editStand);
                    setTextOrDash(goodsDetails.minStandardName, tvStand);
                    setPriceText(goodsDetails.minCostPrice, editCostPrice);
                    setPriceText(goodsDetails.minSalesPrice, editSellPrice);
                    setTextOrEmpty(goodsDetails.commodityOrigin, editOrigin);
                    setTextOrDash(goodsDetails.commodityOrigin, tvOrigin);
                    setTextOrEmpty(goodsDetails.shelfLife, editShelfLife);
                    setTextOrDash(goodsDetails.shelfLife, tvShelfLife);

                    // 保持 tag ，保存的时候需要用到
                    if (!TextUtils.isEmpty(goodsDetails.firstCategoryCode)) {
                        // A missing code keeps whatever tag was set before. The displayed name and
                        // the stored code can therefore come from different sources.
                        tvCategory.setTag(goodsDetails.firstCategoryCode);
                    }

                    // 已上架  未上架
                    if (!TextUtils.isEmpty(goodsDetails.skuStatus)) {
                        // Only status "1" counts as listed. Any other non-empty status shows as
                        // not listed, and an empty status leaves both the label and the switch
                        // unchanged.
                        if (goodsDetails.skuStatus.equals("1")) {
                            tvState.setText("已上架");
                            switchPutAway.setChecked(true);
                        } else {
                            tvState.setText("未上架");
                            switchPutAway.setChecked(false);
                        }
                    }

                    // 服务器返回的阶梯数据为空的时候，不显示中，高阶规格
                    if (!CommonTools.isListEmpty(goodsDetails.standardList)) {
                        tvMore.setVisibility(View.GONE);
                        llMore.setVisibility(View.VISIBLE);
                        List<StandardEditModel> standardList = goodsDetails.standardList;
                        if (CommonTools.isListEmpty(standardList)) return;
                        for (StandardEditModel standard : standardList) {
                            if (standard == null || TextUtils.isEmpty(standard.rank)) {
                                continue;
                            }
                            // 中阶
                            if (standard.rank.equals("2")) {
                                setTextOrEmpty(standard.standardName, editMedium);
                                setTextOrDash(standard.standardName, tvMedium);
                                setTextOrDash(standard.barCode, editMediumBarcode);
                                setTextOrEmpty(standard.rateWithMinBarCode, editMediumRatio);
                                setTextOrDash(standard.rateWithMinBarCode, tvMediumRetio);
                                setPriceText(standard.salesPrice, editMediumPrice);

                                // 高阶商品都为空
                                if (standardList.size() == 1) {
                                    setTextOrEmpty("", editHigh);
                                    setTextOrDash("", tvHigh);

                                    setTextOrDash("", editHighBarcode);
                                    setTextOrEmpty("", editHighRatio);
                                    setTextOrDash("", tvHighRatio);

                                    setPriceText("", editHighPrice);
                                }
                            } else if (standard.rank.equals("3")) {
                                // 服务器传参的时候，只传了高阶商品
                                if (standardList.size() == 1) {
                                    setTextOrEmpty("", editMedium);
                                    setTextOrDash("", tvMedium);

                                    setTextOrDash("", editMediumBarcode);
                                    setTextOrEmpty("", editMediumRatio);
                                    setTextOrDash("", tvMediumRetio);

                                    setPriceText("", editMediumPrice);
                                }

                                // 高阶
                                setTextOrEmpty(standard.standardName, editHigh);
                                setTextOrDash(standard.standardName, tvHigh);

                                setTextOrDash(standard.barCode, editHighBarcode);
                                setTextOrEmpty(standard.rateWithMinBarCode, editHighRatio);
                                setTextOrDash(standard.rateWithMinBarCode, tvHighRatio);

                                setPriceText(standard.salesPrice, editHighPrice);
                            }
                        }
                    } else {
                        // standardList为空时：都需要清空
                        setTextOrEmpty("", editHigh);
                        setTextOrDash("", tvHigh);
                        setTextOrDash("", editHighBarcode);
                        setTextOrEmpty("", editHighRatio);
                        setTextOrDash("", tvHighRatio);

                        setPriceText("", editHighPrice);

                        // 中阶
                        setTextOrEmpty("", editMedium);
                        setTextOrDash("", tvMedium);

                        setTextOrDash("", editMediumBarcode);
                        setTextOrEmpty("", editMediumRatio);
                        setTextOrDash("", tvMediumRetio);

                        setPriceText("", editMediumPrice);

                        tvMore.setVisibility(View.VISIBLE);
                        llMore.setVisibility(View.GONE);
                    }

                    // Cleared last, because the setText calls above fire the watchers and would
                    // leave the form marked as edited.
                    dirty = false;
                }
            }

            @Override
            public void onFailure(GoodsDetailsResponse data, String msg, int code) {
                // A failed load hides the form, as an empty response does, and shows the server
                // message.
                if (isActive()) {
                    waitingView.dismiss();
                    scrollBase.setVisibility(View.GONE);
                    tvRight.setVisibility(View.GONE);

                    CommonTools.showToast(msg);
                }
            }
        }, className);
    }


    /**
     * 通过条码获取该商品信息
     */
    public void searchByBarcode(String barcode) {
        // Looks up base item data for a barcode entered in edit mode. Only the first match is
        // applied.
        BarcodeRequest request = new BarcodeRequest();
        request.barCode = barcode;
        waitingView.show();
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.basicSkuDetailByBarCodeUrl, request, ShelfSkuSearchResp.class, new ResponseCallback<ShelfSkuSearchResp>() {
            @Override
            public void onSuccess(ShelfSkuSearchResp data, String msg) {
                if (isActive()) {
                    waitingView.dismiss();
                    // An empty result leaves the form untouched and shows no message.
                    if (data == null || CommonTools.isListEmpty(data.list)) {
                        return;
                    }
                    ShelfSkuDetailResp shelfSku = data.list.get(0);

                    // 填充
                    fillFromShelfSku(shelfSku);
                }
            }

            @Override
            public void onFailure(ShelfSkuSearchResp data, String msg, int code) {
                if (isActive()) {
                    waitingView.dismiss();
                    // Code 501 gets a fixed message; any other failure shows the server text.
                    if (501 == code) { // 已经上架
                        CommonTools.showToast("该商品已经上架，不能再新增~");
                    } else {
                        CommonTools.showToast(msg);
                    }

                }
            }
        }, className);
    }

    /**
     * 填充
     */
    public void fillFromShelfSku(ShelfSkuDetailResp shelfSku) {
        // Fills the edit fields from a lookup result with setTextOrEmpty, so they hold raw values
        // with no dashes or ¥ sign. Cost and sell price are cleared and the switch is turned off,
        // so the user must set them again before saving.
        if (shelfSku == null) return;

        // Writing the barcode here does not start another lookup, because editBarcode only has a
        // focus listener.
        setTextOrEmpty(shelfSku.minBarCode, editBarcode);
        setTextOrEmpty(shelfSku.skuName, editGoodsName);

        // 保持 tag ，保存的时候需要用到
        if (!TextUtils.isEmpty(shelfSku.firstCategoryCode)) {
            // The tag changes only when the result carries a code. Otherwise the previous code
            // stays, even though the displayed name is replaced.
            tvCategory.setTag(shelfSku.firstCategoryCode);
        }
        setTextOrEmpty(shelfSku.categoryName, tvCategory);
        setTextOrEmpty(shelfSku.unit, editUnit);
        setTextOrEmpty(shelfSku.minStandard, editStand);
        editCostPrice.setText(null);
        editSellPrice.setText(null);
        switchPutAway.setChecked(false);
        setTextOrEmpty(shelfSku.commodityOrigin, editOrigin);
        setTextOrEmpty(shelfSku.shelfLife, editShelfLife);

        // Tier handling matches loadGoodsDetails, but with empty fields instead of dashes and tier
        // prices without the ¥ sign. A single rank "2" entry clears the high tier, and a single
        // rank "3" entry clears the medium tier.
        if (!CommonTools.isListEmpty(shelfSku.standardList)) {
            llMore.setVisibility(View.VISIBLE);
            List<StandardNewModel> standardList = shelfSku.standardList;
            if (CommonTools.isListEmpty(standardList)) return;
            for (StandardNewModel standard : standardList) {
                if (standard == null || TextUtils.isEmpty(standard.rank)) {
                    continue;
                }
                // 中阶
                if (standard.rank.equals("2")) {
                    setTextOrEmpty(standard.standardName, editMedium);
                    setTextOrEmpty(standard.barCode, editMediumBarcode);
                    setTextOrEmpty(standard.rateWithMinBarCode, editMediumRatio);
                    setTextOrEmpty(standard.salesPrice, editMediumPrice);
                    // 高阶商品都为空
                    if (standardList.size() == 1) {
                        setTextOrEmpty("", editHigh);
                        setTextOrEmpty("", editHighBarcode);
                        setTextOrEmpty("", editHighRatio);
                        setTextOrEmpty("", editHighPrice);
                    }
                } else if (standard.rank.equals("3")) {
                    // 服务器传参的时候，只传了高阶商品
                    if (standardList.size() == 1) {
                        setTextOrEmpty("", editMedium);
                        setTextOrEmpty("", editMediumBarcode);
                        setTextOrEmpty("", editMediumRatio);
                        setTextOrEmpty("", editMediumPrice);
                    }
                    // 高阶
                    setTextOrEmpty(standard.standardName, editHigh);
                    setTextOrEmpty(standard.barCode, editHighBarcode);
                    setTextOrEmpty(standard.rateWithMinBarCode, editHighRatio);
                    setTextOrEmpty(standard.salesPrice, editHighPrice);
                }
            }
        } else {
            // standardList为空时：都需要清空
            setTextOrEmpty("", editHigh);
            setTextOrEmpty("", editHighBarcode);
            setTextOrEmpty("", editHighRatio);
            setTextOrEmpty("", editHighPrice);

            // 中阶
            setTextOrEmpty("", editMedium);
            setTextOrEmpty("", editMediumBarcode);
            setTextOrEmpty("", editMediumRatio);
            setTextOrEmpty("", editMediumPrice);
        }
    }

    /**
     * 保存
     */
    public void saveGoods() {
        // Ids and version come from the last details load and are copied only when non-empty.
        // Otherwise the request keeps the values from an earlier save.
        if (goodsDetails != null) {
            if (!TextUtils.isEmpty(goodsDetails.storeSkuId)) {
                editRequest.storeSkuId = goodsDetails.storeSkuId;
            }

            if (!TextUtils.isEmpty(goodsDetails.saleSkuId)) {
                editRequest.saleSkuId = goodsDetails.saleSkuId;
            }

            if (!TextUtils.isEmpty(goodsDetails.version)) {
                editRequest.version = goodsDetails.version;
            }
        }

        // 条码 - 1
        String barcode = editBarcode.getText().toString().trim();
        if (TextUtils.isEmpty(barcode)) {
            CommonTools.showToast("商品条码不能为空~");
            return;
        } else if (barcode.length() < 7 || barcode.length() > 18) {
            CommonTools.showToast("商品条码为7-18位~");
            return;
        } else {
            editRequest.minBarCode = barcode;
        }

        // 商品名 - 2
        String name = editGoodsName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            CommonTools.showToast("商品名称不能为空~");
            return;
        } else if (CommonTools.containsEmoji(name)) {
            CommonTools.showToast("商品名称不能包含表情~");
            return;
        } else {
            editRequest.skuName = name;
        }

        // 商品类目 - 3
        String categoryCode = (String) tvCategory.getTag();
        if (TextUtils.isEmpty(categoryCode)) {
            CommonTools.showToast("商品类目不能为空~");
            return;
        } else {
            editRequest.firstCategoryCode = categoryCode;
        }

        // 最小单位 - 4
        String unit = editUnit.getText().toString().trim();
        if (TextUtils.isEmpty(unit)) {
            CommonTools.showToast("最小单位不能为空~");
            return;
        } else if (CommonTools.containsEmoji(unit)) {
            CommonTools.showToast("最小单位不能包含表情~");
            return;
        } else {
            editRequest.unit = unit;
        }

        // 最小单位规格 - 5
        String stand = editStand.getText().toString().trim();
        if (TextUtils.isEmpty(stand)) {
            CommonTools.showToast("最小售卖规格不能为空~");
            return;
        } else if (CommonTools.containsEmoji(stand)) {
            CommonTools.showToast("最小售卖规格不能包含表情~");
            return;
        } else {
            editRequest.minStandard = stand;
        }

        // 商品进价 - 6
        String costPrice = editCostPrice.getText().toString().trim();
        // Prices are only checked for presence here. Their range is checked after parsing further
        // down.
        if (TextUtils.isEmpty(costPrice)) {
            CommonTools.showToast("商品进价不能为空~");
            return;
        } else {
            editRequest.costPrice = costPrice;
        }

        // 商品售价 - 7
        String sellPrice = editSellPrice.getText().toString().trim();
        if (TextUtils.isEmpty(sellPrice)) {
            CommonTools.showToast("商品售价不能为空~");
            return;
        } else {
            editRequest.salesPrice = sellPrice;
        }

        // 产地 - 8
        String origin = editOrigin.getText().toString().trim();
        // Origin and shelf life are optional. Empty input leaves them unset in editRequest.
        if (!TextUtils.isEmpty(origin)) {
            editRequest.commodityOrigin = origin;
        } else {
            editRequest.commodityOrigin = null;
        }

        // 保质期 - 9
        String shelfLife = editShelfLife.getText().toString().trim();
        if (!TextUtils.isEmpty(shelfLife)) {
            editRequest.shelfLife = shelfLife;
        } else {
            editRequest.shelfLife = null;
        }

        // 是否上架 - 10
        if (switchPutAway.isChecked()) {
            editRequest.skuStatus = "1";
        } else {
            editRequest.skuStatus = "2";
        }

        // 中阶商品
        String mediumName = editMedium.getText().toString().trim();
        String mediumBarcode = editMediumBarcode.getText().toString().trim();
        String mediumRatio = editMediumRatio.getText().toString().trim();
        String mediumPrice = editMediumPrice.getText().toString().trim();
        // Complete tiers are collected in rank order, medium before high. The high tier's price
        // check depends on whether a medium tier was added first.
        List<StandardEditModel> standardList = new ArrayList<>();
        StandardEditModel standardModel = new StandardEditModel();
        // 高阶
        String highName = editHigh.getText().toString().trim();
        String highBarcode = editHighBarcode.getText().toString().trim();
        String highRatio = editHighRatio.getText().toString().trim();
        String highPrice = editHighPrice.getText().toString().trim();
        StandardEditModel highStandardModel = new StandardEditModel();

        // 中阶商品和高阶商品都需要判断
        Double costPriceM = CommonTools.parseMoney(costPrice);
        Double salesPriceM = CommonTools.parseMoney(sellPrice);
        Double mediumPriceM = CommonTools.parseMoney(mediumPrice);
        Double highPriceM = CommonTools.parseMoney(highPrice);

        // Read with the toast, compareMoney(a, b) returning -1 marks a as below b. A price fails
        // when 99999.99 is below it or it is below 0.01. For example, 0 and 100000 are rejected,
        // while 0.01 and 99999.99 pass.
        if ((CommonTools.compareMoney(99999.99, costPriceM)) == -1 || (CommonTools.compareMoney(costPriceM, 0.01) == -1)) {
            CommonTools.showToast("商品进价范围为0.01-99999.99~");
            return;
        } else if ((CommonTools.compareMoney(99999.99, salesPriceM)) == -1 || (CommonTools.compareMoney(salesPriceM, 0.01) == -1)) {
            CommonTools.showToast("商品售价范围为0.01-99999.99~");
            return;
        }


        // 判断中阶规格全库或者部分为空，有且必须成组出现
        if (TextUtils.isEmpty(mediumName) || TextUtils.isEmpty(mediumBarcode) || TextUtils.isEmpty(mediumRatio) || TextUtils.isEmpty(mediumPrice)) {
            // 部分为空，非全库为空
            if (!(TextUtils.isEmpty(mediumName) && TextUtils.isEmpty(mediumBarcode) && TextUtils.isEmpty(mediumRatio) && TextUtils.isEmpty(mediumPrice))) {
                CommonTools.showToast("需填写完整的中阶规格信息~");
                return;
            }
        } else {
            if (CommonTools.containsEmoji(mediumName)) {
                CommonTools.showToast("中介规格不能包含表情~");
                return;
            } else {
                standardModel.standardName = mediumName;
            }
            if ((CommonTools.compareMoney(99999.99, mediumPriceM)) == -1 || (CommonTools.compareMoney(mediumPriceM, 0.01) == -1)) {
                CommonTools.showToast("中阶规格售价范围为0.01-99999.99~");
                return;
            }

            // 检验倍率
            if (!TextUtils.isEmpty(mediumRatio) && !TextUtils.isEmpty(highRatio)) {
                if (CommonTools.parseCents(mediumRatio) >= CommonTools.parseCents(highRatio)) {
                    CommonTools.showToast("高阶规格倍率需大于中阶规格倍率~");
                    return;
                }
            }

            // 检验价格
            if (!(mediumPriceM > salesPriceM)) {
                CommonTools.showToast("中阶规格价格需要大于最小规格售价~");
                return;
            }

            standardModel.barCode = mediumBarcode;
            standardModel.rateWithMinBarCode = mediumRatio;
            standardModel.salesPrice = mediumPrice;
            standardModel.rank = "2";

            standardList.add(standardModel);
        }

        // 判断高阶规格全库或者部分为空
        if (TextUtils.isEmpty(highName) || TextUtils.isEmpty(highBarcode) || TextUtils.isEmpty(highRatio) || TextUtils.isEmpty(highPrice)) {
            // 部分为空，非全库为空
            if (!(TextUtils.isEmpty(highName) && TextUtils.isEmpty(highBarcode) && TextUtils.isEmpty(highRatio) && TextUtils.isEmpty(highPrice))) {
                CommonTools.showToast("需填写完整的高阶规格信息~");
                return;
            }
        } else {
            if (CommonTools.containsEmoji(highName)) {
                CommonTools.showToast("高介规格不能包含表情~");
                return;
            } else {
                highStandardModel.standardName = highName;
            }
            if ((CommonTools.compareMoney(99999.99, highPriceM)) == -1 || (CommonTools.compareMoney(highPriceM, 0.01) == -1)) {
                CommonTools.showToast("高阶规格售价范围为0.01-99999.99~");
                return;
            }

            // 检验价格
            if ((standardList.size() > 0 && CommonTools.compareMoney(highPriceM, mediumPriceM) != -1) || (standardList.size() == 0 && CommonTools.compareMoney(highPriceM, salesPriceM) == 1)) {
            } else {
                // 有中阶
                if (standardList.size() > 0 && CommonTools.compareMoney(highPriceM, mediumPriceM) == -1) {
                    CommonTools.showToast("高阶规格售价需大于或等于中阶规格售价~");
                    return;
                } else if (standardList.size() == 0 && CommonTools.compareMoney(highPriceM, salesPriceM) != 1) { // 无中阶
                    CommonTools.showToast("高阶规格售价需大于最小规格售价~");
                    return;
                }
            }

            highStandardModel.barCode = highBarcode;
            highStandardModel.rateWithMinBarCode = highRatio;
            highStandardModel.salesPrice = highPrice;
            highStandardModel.rank = "3";

            standardList.add(highStandardModel);

        }
        // editRequest.standardList stays unset unless at least one tier is complete.
        if (!CommonTools.isListEmpty(standardList)) {
            editRequest.standardList = standardList;
        } else {
            editRequest.standardList = null;
        }

        // 编辑商品
        GoodsAnalytics.reportGoodsDetails(goodsDetails, 3);

        waitingView.show();
        // No response class is passed, and the String payload is not read. On success,
        // loadGoodsDetails runs asynchronously, so updateEditMode lays out the read view first.
        // The reload then refreshes the fields, restoring the ¥ prefixes and the status label.
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.updateLooseShopSkuUrl, editRequest, null, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data, String msg) {
                if (isActive()) {
                    waitingView.dismiss();
                    CommonTools.showCustomToast("保存成功", true);
                    editMode = false;
                    tvRight.setText("编辑");

                    // 需要重新请求数据
                    loadGoodsDetails();

                    updateEditMode();

                    // 通知筛选下的商品刷新
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("refreshGoodsInFilter", "");
                    ActivityManager.getInstance().sendDataToActivity(CommodityLibraryActivity.class, map);
                }
            }

            @Override
            public void onFailure(String data, String msg, int code) {
                // A failure keeps edit mode and the typed values, so the user can correct them and
                // save again.
                if (isActive()) {
                    waitingView.dismiss();

                    CommonTools.showToast(msg);
                }
            }
        }, className);
    }

    /**
     * 去掉价格前缀，"--" 时清空
     */
    private void stripYuanPrefix(TextView editText) {
        // Undoes setPriceText and setTextOrDash for editing. Blank or "--" becomes empty. Text
        // containing the ¥ sign loses its first character, where setPriceText places the sign, so
        // "¥12.50" becomes "12.50". Any other text is left as is.
        String inputStr = editText.getText().toString().trim();
        if (TextUtils.isEmpty(inputStr) || (!TextUtils.isEmpty(inputStr) && inputStr.equals("--"))) {
            editText.setText(null);
        } else {
            if (inputStr.contains("\u00a5")) {
                editText.setText(inputStr.substring(1, inputStr.length()));
            }
        }
    }

    /**
     * 空处理
     */
    private void setTextOrDash(String input, TextView editText) {
        // Read-mode writer: empty or null input shows "--", for example when the origin is
        // missing.
        if (!TextUtils.isEmpty(input)) {
            editText.setText(input);
        } else {
            editText.setText("--");
        }
    }

    /**
     * 空处理
     */
    private void setTextOrEmpty(String input, TextView editText) {
        // Edit-mode writer: empty or null input clears the field instead of inserting a dash.
        if (!TextUtils.isEmpty(input)) {
            editText.setText(input);
        } else {
            editText.setText(null);
        }
    }

    /**
     * 空处理
     */
    private void setPriceText(String input, TextView editText) {
        // Adds the ¥ sign to non-empty prices, so "9.9" becomes "¥9.9". Empty prices show "--",
        // which stripYuanPrefix clears again in edit mode.
        if (!TextUtils.isEmpty(input)) {
            editText.setText("\u00a5" + input);
        } else {
            editText.setText("--");
        }
    }


    @Override
    public void handleExtras(Bundle bundle) {
        // Handles two keys: "goodsModel" when the screen is opened from the list, and "type" from
        // the category picker.
        if (bundle != null) {
            // 商品信息  - 列表传过来的商品信息
            if (bundle.containsKey("goodsModel")) {
                String jsonGoods = bundle.getString("goodsModel");
                if (!TextUtils.isEmpty(jsonGoods)) {
                    // Empty JSON keeps the current goodsModel. loadGoodsDetails still runs and
                    // returns early if that model has no storeSkuId.
                    goodsModel = GsonHelper.getGson().fromJson(jsonGoods, GoodsModel.class);
                }
                loadGoodsDetails();
            }

            // 商品类目
            if (bundle.containsKey("type")) {
                String json = bundle.getString("type");
                // The code and the name are applied separately, each only when present. Setting
                // the text fires tvCategory's watcher and marks the form dirty.
                GoodsTypeResponse typeResponse = GsonHelper.getGson().fromJson(json, GoodsTypeResponse.class);

                if (typeResponse != null) {
                    if (!TextUtils.isEmpty(typeResponse.categoryCode)) {
                        tvCategory.setTag(typeResponse.categoryCode);
                    }

                    if (!TextUtils.isEmpty(typeResponse.categoryName)) {
                        tvCategory.setText(typeResponse.categoryName);
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts the scanner only when the first result is granted. This path mirrors the img_scan
        // click, including the scan analytics event.
        if (33 == requestCode) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //相机
                NavigationAnalytics.trackScan("商品详情编辑商品");
                // 拉起扫码页
                ScanActivity.start(this);
            } else {
                CommonTools.showToast("请开启相机权限");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key finishes at once, without the discard prompt that the title back
        // button shows for unsaved edits.
        ActivityManager.getInstance().finishLast();
    }
}
