/*
 * Runs a cashier refund screen: items are found by camera barcode scan or by typed search,
 * collected into a cart, and sent in one refund request. Both entry points call searchSku, which
 * queries the server and routes its result to an info dialog, straight into addToCart, or through
 * a pick-one dialog. addToCart and handleMapData keep cartList, totalAmount and totalCount in step
 * and refresh the count title and submit button. The submit button asks for confirmation, then
 * submitReturn splits the total into a rounding part and a paid part. The isSearching flag makes
 * scanner results be ignored while the typed search box is open.
 */
package com.ixvoro.fstorenew.view.cashier;

import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvoro.android.bscan.core.scan.ScanPreviewCallback;
import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.api.ResponseCallback;
import com.ixvoro.fstorenew.bean.request.CartSkuRequest;
import com.ixvoro.fstorenew.bean.request.PayMethodRequest;
import com.ixvoro.fstorenew.bean.request.ReturnRequest;
import com.ixvoro.fstorenew.bean.response.CartSkuBean;
import com.ixvoro.fstorenew.bscan.ScanPreview;
import com.ixvoro.fstorenew.bscan.ScanSoundPlayer;
import com.ixvoro.fstorenew.cache.LocalCache;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.GsonHelper;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.BaseActivity;
import com.ixvoro.fstorenew.widget.AlertDialog;
import com.ixvoro.fstorenew.widget.ListChooseDialog;
import com.ixvoro.fstorenew.widget.ThrottledClickListener;
import com.ixvoro.fstorenew.widget.WaitingView;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ReturnActivity extends BaseActivity {

    /**
     * These views are filled by ButterKnife.bind in onCreate and stay null before that call.
     */
    @BindView(R.id.activity_return_ll_back)
    LinearLayout llBack;
    @BindView(R.id.activity_return_bscan_preview)
    ScanPreview scanPreview;
    @BindView(R.id.activity_return_ll_search_hint)
    LinearLayout llSearchHint;
    @BindView(R.id.activity_return_tv_title)
    TextView tvTitle;
    @BindView(R.id.activity_return_tv_count_title)
    TextView tvCountTitle;
    @BindView(R.id.activity_return_rv_goods)
    RecyclerView rvGoods;
    @BindView(R.id.activity_return_ll_empty_hint)
    LinearLayout llEmptyHint;
    @BindView(R.id.activity_return_tv_sure)
    TextView tvSure;
    @BindView(R.id.activity_return_tv_light)
    TextView tvLight;
    @BindView(R.id.activity_return_ll_search)
    LinearLayout llSearch;
    @BindView(R.id.activity_return_edt_search)
    EditText edtSearch;
    @BindView(R.id.activity_return_tv_cancel)
    TextView tvCancel;

    /**
     * True while the typed search box is open; ondecode drops every scan result while it is set.
     */
    private boolean isSearching;
    private WaitingView waitingView;
    private ReturnCartAdapter cartAdapter;
    private AlertDialog confirmDialog;
    private ScanSoundPlayer soundPlayer;
    /**
     * Sum of sales prices for all units in the cart, kept to two decimals by CommonTools.addMoney.
     */
    private double totalAmount;
    /**
     * Counts units rather than distinct items, so scanning the same item twice adds 2.
     */
    private long totalCount;
    /**
     * The cart sent by submitReturn; handleMapData may replace this list object entirely.
     */
    private List<CartSkuBean> cartList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return);
        ButterKnife.bind(this);
        waitingView = new WaitingView(this);
        cartAdapter = new ReturnCartAdapter(this);
        soundPlayer = new ScanSoundPlayer(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvGoods.setLayoutManager(layoutManager);
        rvGoods.setAdapter(cartAdapter);

        // The empty hint stays visible until the first item is added.
        llEmptyHint.setVisibility(View.VISIBLE);

        //设置取景框
        scanPreview.setCaptureAreaPx(
                CommonTools.dpToPx(16.0F),
                CommonTools.dpToPx(128.0F),
                CommonTools.dpToPx(328.0F),
                CommonTools.dpToPx(144.0F));
        // ondecode reads only the decoded text, so no picture of the barcode is requested.
        scanPreview.setNeedPicture(false);
        scanPreview.setCallback(new ScanPreviewCallback() {
            @Override
            public boolean ondecode(Result result, Bitmap barcode) {
                // A scan is dropped without searching while typed search is active or when the
                // decode has no text.
                if (isSearching || result == null || TextUtils.isEmpty(result.getText())) {
                    return false;
                }
                // Plays the scan sound before the lookup, so the cashier hears it even if the
                // search later fails.
                soundPlayer.playScan();
                searchSku(result.getText());
                return true;
            }
        });
        isSearching = false;
        scanPreview.toggleSurface();

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a search. Empty or emoji input is refused with a
                // toast before any request is sent.
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    // Trimmed, so input made only of spaces counts as empty and is refused.
                    String skuKey = edtSearch.getText().toString().trim();
                    if (TextUtils.isEmpty(skuKey)) {
                        CommonTools.showToast("搜索内容不能为空");
                        return false;
                    } else if (CommonTools.containsEmoji(skuKey)) {
                        CommonTools.showToast("搜索内容不能包含特殊字符");
                        return false;
                    } else {
                        searchSku(skuKey);
                        return true;
                    }
                }
                return false;
            }
        });

        // The throttled listener limits repeat taps; with an empty cart a tap does nothing, so no
        // refund with zero items can be confirmed here.
        tvSure.setOnClickListener(new ThrottledClickListener(){
            @Override
            public void onThrottledClick() {
                if (!CommonTools.isListEmpty(cartList)) {
                    new AlertDialog(ReturnActivity.this, "是否确认退款？", "取消", "确定",

                            new AlertDialog.ButtonListener() {
                                @Override
                                public void onSure() {
                                    // The refund is posted only after the user confirms in this
                                    // dialog.
                                    submitReturn();
                                }

                                @Override
                                public void onCancel() {
                                }
                    }).show();
                }
            }
        });
    }

    /**
     * Handles the back row, the search hint, the light toggle and search cancel; the back path
     * matches onBackPressed.
     */
    @OnClick({R.id.activity_return_ll_back, R.id.activity_return_ll_search_hint, R.id.activity_return_tv_light, R.id.activity_return_tv_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.activity_return_ll_back:
                // Leaving asks for confirmation only when the cart has items, since leaving
                // discards them.
                if (CommonTools.isListEmpty(cartList)) {
                    ActivityManager.getInstance().finishLast();
                } else {
                    confirmDialog = new AlertDialog(this, "当前页有商品未退款,继续返回将清空商品？", "取消", "确定",
                            new AlertDialog.ButtonListener() {
                        @Override
                        public void onSure() {
                            ActivityManager.getInstance().finishLast();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    // setCancel(false) is applied to this confirm dialog before showing it, so the
                    // choice is left to its two buttons.
                    confirmDialog.setCancel(false);
                    confirmDialog.show();
                }
                break;
            case R.id.activity_return_ll_search_hint:
                // Entering search mode sets isSearching first so scans stop being processed, then
                // turns the flash off and unselects the light toggle so its state matches the
                // torch.
                isSearching = true;
                scanPreview.turnOffFlash();
                tvLight.setSelected(false);
                llSearchHint.setVisibility(View.GONE);
                llSearch.setVisibility(View.VISIBLE);
                edtSearch.requestFocus();
                CommonTools.showSoftInput2(this, edtSearch);
                break;
            case R.id.activity_return_tv_cancel:
                CommonTools.hideSoftInput(this, edtSearch);
                // The 300 ms delay lets the keyboard hide before the layout swaps back;
                // isSearching is cleared only then, so scans stay ignored until the hint bar
                // returns.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        edtSearch.setText(null);
                        llSearchHint.setVisibility(View.VISIBLE);
                        llSearch.setVisibility(View.GONE);
                        isSearching = false;
                    }
                }, 300);
                break;
            case R.id.activity_return_tv_light:
                // The selected state of tvLight is the only record of whether the flash is on, so
                // flash changes elsewhere must also update it.
                if (tvLight.isSelected()) {
                    scanPreview.turnOffFlash();
                    tvLight.setSelected(false);
                } else {
                    scanPreview.turnOnFlash();
                    tvLight.setSelected(true);
                }
                break;
        }
    }

    /**
     * Builds one ReturnRequest from the current cart and totals and posts it, with a progress view
     * shown until a reply arrives.
     */
    private void submitReturn() {
        ReturnRequest request = new ReturnRequest();
        request.cashierUUID = LocalCache.getInstance().getLoginInfo().token;
        // A fresh random trade id is made on each call, so every submission is sent as a separate
        // trade.
        request.tradeUUID = UUID.randomUUID().toString();
        request.totalPrice = totalAmount;

        List<PayMethodRequest> payMethodRequestList = new ArrayList<>();
        // Each pay entry is added only when its amount is above zero, so the list may hold one or
        // two entries. E.g. if floorToScale(12.37, 1) yields 12.3, rounding is 0.07 (method 17)
        // and the paid part 12.30 (method 1), which add back to 12.37.
        if (CommonTools.compareMoney(getRoundingAmount(), 0.0) > 0) {
            PayMethodRequest payMethod = new PayMethodRequest();
            payMethod.payMethod = 17;
            payMethod.payAmount = String.valueOf(getRoundingAmount());
            payMethodRequestList.add(payMethod);
        }
        if (CommonTools.compareMoney(getPayAmount(), 0.0) > 0) {
            PayMethodRequest payMethod = new PayMethodRequest();
            payMethod.payMethod = 1;
            payMethod.payAmount = String.valueOf(getPayAmount());
            payMethodRequestList.add(payMethod);
        }
        request.payMethodList = payMethodRequestList;

        List<CartSkuRequest> skuRequests = new ArrayList<>();
        for (CartSkuBean skuBean : cartList) {
            CartSkuRequest skuRequest = new CartSkuRequest();
            skuRequest.barCode = skuBean.barCode;
            skuRequest.count = skuBean.count;
            skuRequest.skuCostPrice = skuBean.costPrice;
            skuRequest.firstCategoryCode = skuBean.firstCategoryCode;
            skuRequest.saleSkuId = skuBean.saleSkuId;
            skuRequest.skuCode = skuBean.skuCode;
            skuRequest.skuName = skuBean.skuName;
            // The prime cost falls back to the sales price when the item has no original price.
            if (TextUtils.isEmpty(skuBean.originalPrice)) {
                skuRequest.skuPrimeCost = skuBean.salesPrice;
            } else {
                skuRequest.skuPrimeCost = skuBean.originalPrice;
            }
            skuRequest.standardName = skuBean.standardName;
            skuRequest.unit = skuBean.unit;
            // The sales cost is always the item's current sales price, whatever originalPrice
            // holds.
            skuRequest.skuSalesCost = skuBean.salesPrice;
            skuRequests.add(skuRequest);
        }
        request.skuList = skuRequests;

        waitingView.show();
        // The success body is not read; success only shows a toast and closes the screen.
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.refundUrl, request, null, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String t, String message) {
                // isActive guards each callback, so a reply arriving after the screen is gone
                // changes no views.
                if (isActive()) {
                    waitingView.dismiss();
                    CommonTools.showToast("退款成功");
                    ActivityManager.getInstance().finishLast();
                }
            }

            @Override
            public void onFailure(String t, String message, int errorCode) {
                if (isActive()) {
                    waitingView.dismiss();
                    // The failure dialog shows the server's message under a fixed title; pressing
                    // it only closes it and the cart is kept.
                    new AlertDialog(ReturnActivity.this, "本单不可退款", message, "", "知道了", new AlertDialog.ButtonListener() {
                        @Override
                        public void onSure() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
                }
            }
        }, className);
    }

    /**
     * Posts the key as skuKey and expects a list of CartSkuBean; none, one or several matches each
     * take a different path.
     */
    private void searchSku(String skuKey) {
        waitingView.show();
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("skuKey", skuKey);
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.payRefundQuerySkuUrl, parameters, CartSkuBean.class, new ResponseCallback<List<CartSkuBean>>() {
            @Override
            public void onSuccess(List<CartSkuBean> list, String message) {
                if (isActive()) {
                    waitingView.dismiss();
                    // With no match a non-cancelable dialog is shown, and scanning restarts only
                    // from one of its buttons.
                    if (CommonTools.isListEmpty(list)) {
                        AlertDialog alertDialog = new AlertDialog(ReturnActivity.this, "未搜索到商品", "", "知道了", new AlertDialog.ButtonListener() {
                            @Override
                            public void onSure() {
                                scanPreview.resumeDecoding();
                            }

                            @Override
                            public void onCancel() {
                                scanPreview.resumeDecoding();
                            }
                        });
                        alertDialog.setCancel(false);
                        alertDialog.show();
                    } else if (list.size() == 1) {
                        CartSkuBean cartSku = list.get(0);
                        // The count is set to 1 before adding, since a new item is stored in the
                        // cart as this same object.
                        cartSku.count = 1;
                        addToCart(cartSku);
                        edtSearch.setText("");
                        // Decoding restarts 1000 ms after the item is added, not at once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scanPreview.resumeDecoding();
                            }
                        }, 1000);
                    } else {
                        List<ListChooseDialog.ChooseItem> itemList = new ArrayList<>();
                        // Maps saleSkuId to the full bean so a picked dialog row, which carries
                        // only id and name, can be turned back into its item. If two results share
                        // a saleSkuId, the later one replaces the earlier in this map.
                        final Map<Long, CartSkuBean> skuBeanMap = new HashMap<>();
                        for (CartSkuBean skuBean : list) {
                            ListChooseDialog.ChooseItem chooseItem = new ListChooseDialog.ChooseItem();
                            // Row label is the name, a wide gap and the price after a yuan sign.
                            chooseItem.name = skuBean.skuName + "        ¥" + skuBean.salesPrice;
                            chooseItem.id = skuBean.saleSkuId;
                            itemList.add(chooseItem);
                            skuBeanMap.put(skuBean.saleSkuId, skuBean);
                        }
                        ListChooseDialog listChooseDialog = new ListChooseDialog();
                        Bundle mBundle = new Bundle();
                        // The dialog receives its rows as a JSON string under the "list" argument.
                        String jsonList = GsonHelper.getGson().toJson(itemList);
                        mBundle.putString("list", jsonList);
                        listChooseDialog.setArguments(mBundle);
                        listChooseDialog.setCancelable(true);
                        listChooseDialog.setDismissListener(new ListChooseDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                // Scanning restarts 1000 ms after the dialog closes, whether or
                                // not a row was picked.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        scanPreview.resumeDecoding();
                                    }
                                }, 1000);
                            }
                        });
                        listChooseDialog.setItemListener(new ListChooseDialog.ItemSelectListener() {
                            @Override
                            public void onDismissItems() {

                            }

                            @Override
                            public void onItemSelected(ListChooseDialog.ChooseItem item) {
                                // A picked id not found in the map is ignored.
                                if (skuBeanMap.containsKey(item.id)) {
                                    CartSkuBean skuBean = skuBeanMap.get(item.id);
                                    skuBean.count = 1;
                                    addToCart(skuBean);
                                    edtSearch.setText("");
                                }
                            }
                        });
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.add(listChooseDialog, "listSkuDialog");
                        // commitAllowingStateLoss lets the dialog be added even after the activity
                        // state is saved, accepting that it may not be restored.
                        transaction.commitAllowingStateLoss();
                    }
                }
            }

            @Override
            public void onFailure(List<CartSkuBean> list, String message, int errorCode) {
                if (isActive()) {
                    waitingView.dismiss();
                    AlertDialog alertDialog = new AlertDialog(ReturnActivity.this, message, "", "知道了", new AlertDialog.ButtonListener() {
                        @Override
                        public void onSure() {
                            scanPreview.resumeDecoding();
                        }

                        @Override
                        public void onCancel() {
                            scanPreview.resumeDecoding();
                        }
                    });
                    alertDialog.setCancel(false);
                    alertDialog.show();
                }
            }
        }.setListMode(true), className);
    }

    /**
     * Merges by saleSkuId: a known item gains one unit and one unit price, an unknown one is
     * appended as given, and totalCount always grows by one unless the cap is hit.
     */
    private void addToCart(CartSkuBean cartSku) {
        boolean isNew = true;
        if (cartList.size() == 0) {
            llEmptyHint.setVisibility(View.GONE);
            cartList.add(cartSku);
            // For the first item the total is set straight from its price instead of being added.
            totalAmount = CommonTools.parseMoney(cartSku.salesPrice);
        } else {
            for (CartSkuBean cartItem : cartList) {
                // Null entries are skipped when matching.
                if (cartItem != null && cartItem.saleSkuId == cartSku.saleSkuId) {
                    // An item already at 99999 units is refused with a toast, and no total or
                    // count changes.
                    if (cartItem.count >= 99999) {
                        CommonTools.showToast("商品数量不能大于99999");
                        return;
                    }
                    isNew = false;
                    cartItem.count += 1;
                    //累加&保留两位小数
                    totalAmount = CommonTools.addMoney(CommonTools.parseMoney(cartItem.salesPrice), totalAmount, 2);
                    break;
                }
            }
            if (isNew) {
                cartList.add(cartSku);
                totalAmount = CommonTools.addMoney(CommonTools.parseMoney(cartSku.salesPrice), totalAmount, 2);
            }
        }
        // The button is refreshed only for a nonzero total; a zero total leaves its previous text.
        if (totalAmount != 0){
            tvSure.setText(buildSubmitText());
            tvSure.setBackground(getResources().getDrawable(R.drawable.bg_blue_rec_grient));
        }
        // E.g. scanning A, A, B gives a title count of 3 while cartList holds two entries.
        totalCount += 1;
        tvCountTitle.setText("商品列表（" + totalCount + "）");
        // The whole list is passed to the adapter after each change.
        cartAdapter.setSkuList(cartList);
    }

    /**
     * Replaces the cart from a JSON list under "SkuList" and recomputes totals from scratch; a
     * null map or missing key leaves everything unchanged.
     */
    @Override
    public void handleMapData(HashMap<String, Object> map) {
        if (map == null || !map.containsKey("SkuList")) {
            return;
        }
        String jsonCartList = (String) map.get("SkuList");
        cartList = GsonHelper.getGson().fromJson(jsonCartList, new com.google.gson.reflect.TypeToken<List<CartSkuBean>>() {
        }.getType());
        totalCount = 0;
        totalAmount = 0;
        if (!CommonTools.isListEmpty(cartList)) {
            llEmptyHint.setVisibility(View.GONE);
            for (CartSkuBean cartItem : cartList) {
                if (cartItem != null) {
                    // Each line adds count units and price times count. E.g. if prices parse as
                    // 3.50×2 and 1.00×1, totalCount is 3 and totalAmount 8.00.
                    totalCount += cartItem.count;
                    totalAmount = CommonTools
                            .addMoney(CommonTools.parseMoney(cartItem.salesPrice) * cartItem.count, totalAmount, 2);
                }
            }
        } else {
            llEmptyHint.setVisibility(View.VISIBLE);
        }
        // With no units the title shows no count in brackets.
        if (totalCount > 0) {
            tvCountTitle.setText("商品列表（" + totalCount + "）");
        } else {
            tvCountTitle.setText("商品列表");
        }
        // Unlike addToCart, a zero total here also resets the button to the plain label and hint
        // colour.
        if (totalAmount != 0){
            tvSure.setText(buildSubmitText());
            tvSure.setBackground(getResources().getDrawable(R.drawable.bg_blue_rec_grient));
        }else {
            tvSure.setText("退款");
            tvSure.setBackgroundColor(getResources().getColor(R.color.colorHint));
        }
        cartAdapter.setSkuList(cartList);
    }

    @Override
    public void onBackPressed() {
        if (!CommonTools.isListEmpty(cartList)) {
            // If the confirm dialog is already showing, the press is ignored so a second dialog is
            // not stacked.
            if (confirmDialog != null && confirmDialog.isShown()) {
            } else {
                confirmDialog = new AlertDialog(this, "当前页有商品未退款,继续返回将清空商品？", "取消", "确定",
                        new AlertDialog.ButtonListener() {
                            @Override
                            public void onSure() {
                                ActivityManager.getInstance().finishLast();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                confirmDialog.setCancel(false);
                confirmDialog.show();
            }
        } else {
            ActivityManager.getInstance().finishLast();
        }
    }

    /**
     * Returns the total minus its one-decimal floor, taken to two decimals; buildSubmitText shows
     * this as the rounded-off amount.
     */
    private double getRoundingAmount() {
        return CommonTools.subtractMoney(totalAmount, CommonTools.floorToScale(totalAmount, 1), 2);
    }

    /**
     * The paid part, so pay plus rounding equals totalAmount.
     */
    private double getPayAmount() {
        return CommonTools.subtractMoney(totalAmount, getRoundingAmount(), 2);
    }

    private String buildSubmitText() {
        StringBuilder builder = new StringBuilder();
        builder.append("退款");
        builder.append(CommonTools.formatDecimal(getPayAmount(), 2));
        builder.append("元");
        // The rounding note is appended only when some amount was rounded off.
        if (CommonTools.compareMoney(getRoundingAmount(), 0.0) > 0) {
            builder.append("(已抹分");
            builder.append(CommonTools.formatDecimal(getRoundingAmount(), 2));
            builder.append("元)");
        }
        return builder.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview surface is shown only while the activity is in the foreground and hidden
        // again in onPause.
        scanPreview.showSurface();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanPreview.hideSurface();
    }

}
