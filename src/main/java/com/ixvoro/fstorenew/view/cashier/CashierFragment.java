/*
 * Drives the cashier screen, where barcodes decoded by the camera preview and keywords typed into
 * the search box both go to searchSku. searchSku queries the server and either adds the single
 * match to the shared CashierCart singleton or lets the user pick from several matches.
 * onViewCreated wires every listener, fetches the store payment settings that decide whether the
 * member-cash entry is shown, clears the cart and shows its starting amounts. The camera surface
 * follows the lifecycle: onPause hides it, while onResume and onHiddenChanged show it, with
 * skipNextResume and hidden deciding when a resume must not. moreMenuShowing is shared state that
 * stops decoded barcodes from starting a search while the popup menu or the search box is open.
 */
package com.ixvoro.fstorenew.view.cashier;

import android.Manifest;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvoro.android.bscan.core.scan.ScanPreviewCallback;
import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.api.ResponseCallback;
import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.bean.response.CartSkuBean;
import com.ixvoro.fstorenew.bean.response.GetStorePaymentResponse;
import com.ixvoro.fstorenew.bean.response.LoginInfoModel;
import com.ixvoro.fstorenew.bean.response.MemberBean;
import com.ixvoro.fstorenew.bscan.ScanPreview;
import com.ixvoro.fstorenew.cache.LocalCache;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.GsonHelper;
import com.ixvoro.fstorenew.util.analytics.Analytics;
import com.ixvoro.fstorenew.util.analytics.SearchAnalytics;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.NetworkFragment;
import com.ixvoro.fstorenew.widget.ActionPopupWindow;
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

/**
 * 收银首页；
 */
public class CashierFragment extends NetworkFragment {

    @BindView(R.id.cashier_fragment_rv_goods)
    RecyclerView rvGoods;
    @BindView(R.id.cashier_fragment_ll_search_hint)
    LinearLayout llSearchHint;
    @BindView(R.id.cashier_fragment_ll_search)
    LinearLayout llSearch;
    @BindView(R.id.cashier_fragment_et_search)
    EditText etSearch;
    @BindView(R.id.cashier_fragment_tv_count_title)
    TextView tvCountTitle;
    @BindView(R.id.cashier_fragment_ll_original_amount)
    LinearLayout llOriginalAmount;
    @BindView(R.id.cashier_fragment_tv_original_amount)
    TextView tvOriginalAmount;
    @BindView(R.id.cashier_fragment_tv_actual_amount)
    TextView tvActualAmount;
    @BindView(R.id.cashier_fragment_tv_vip_cash)
    TextView tvMemberCash;
    @BindView(R.id.cashier_fragment_bscan_preview)
    ScanPreview scanPreview;
    @BindView(R.id.cashier_fragment_tv_light)
    TextView tvLight;
    @BindView(R.id.cashier_fragment_tv_cashier)
    TextView cashierFragmentTvCashier;
    @BindView(R.id.cashier_fragment_ll_empty_hint)
    LinearLayout llEmptyHint;
    @BindView(R.id.cashier_fragment_tv_more)
    TextView tvMore;
    @BindView(R.id.cashier_fragment_ll_more)
    LinearLayout llMore;

    private WaitingView waitingView;
    private CartAdapter cartAdapter;
    private boolean hidden;//判断是否页面隐藏，统计点击时间用
    private boolean moreMenuShowing;//判断是否显示更多选项
    /*首次添加到容器，onResume中不打开摄像头*/
    private boolean skipNextResume;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cashier_fragment, container, false);

        // Fills the @BindView fields and attaches the @OnClick listeners through the generated
        // binding, so every view access below depends on this running first.
        ButterKnife.bind(this, view);
        // Because this runs after bind, setOnClickListener replaces the listener the binding put
        // on the same view, so a tap here goes through this throttled listener and opens
        // VipCashActivity.
        tvMemberCash.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick() {
                // The flash is switched off and the light toggle cleared before leaving, so the
                // toggle's selected state keeps matching the flash.
                scanPreview.turnOffFlash();
                tvLight.setSelected(false);
                ActivityManager.getInstance().jumpToActivity(VipCashActivity.class, true, null);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The waiting view stays up until the store payment request below ends, and both of its
        // callbacks dismiss it.
        waitingView = new WaitingView(getActivity());
        waitingView.show();
        llMore.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick() {
                final ActionPopupWindow popup = new ActionPopupWindow(getActivity());
                // Set before the popup appears so the decode callback ignores barcodes while the
                // menu is open; onDismiss clears it again.
                moreMenuShowing = true;
                popup.showAt(llMore);
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        popup.hideOverlay();
                        moreMenuShowing = false;
                    }
                });
            }
        });
        //初始化菜单中会员码是否显示
        HttpRequestManager.getInstance().postRequest(ApiUrls.storePaymentUrl, null, GetStorePaymentResponse.class, new ResponseCallback<GetStorePaymentResponse>() {
            @Override
            public void onSuccess(GetStorePaymentResponse response, String msg) {
                // Responses can arrive after the screen has gone, so views are touched only while
                // the activity is alive.
                if (isActivityAlive()) {
                    waitingView.dismiss();
                    if (response != null) {
                        LoginInfoModel loginInfoModel = LocalCache.getInstance().getLoginInfo();
                        if (loginInfoModel != null) {
                            // pointState and storePayment are copied into the cached login info
                            // and written back, so later reads from LocalCache see the server's
                            // values. A pointState of 1 shows the member-cash entry and any other
                            // value hides it. With no cached login info, the entry keeps the
                            // visibility set in the layout.
                            loginInfoModel.pointState = response.pointState;
                            loginInfoModel.storePayment = response.storePayment;
                            LocalCache.getInstance().setLoginInfo(loginInfoModel);
                            if (1 == loginInfoModel.pointState) {
                                tvMemberCash.setVisibility(View.VISIBLE);
                            } else {
                                tvMemberCash.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(GetStorePaymentResponse response, String msg, int code) {
                if (isActivityAlive()) {
                    waitingView.dismiss();
                }
            }
        },networkTag);

        //初始化商品列表相关控件
        cartAdapter = new CartAdapter(getActivity());
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvGoods.setLayoutManager(layoutManager);
        rvGoods.setAdapter(cartAdapter);
        rvGoods.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Position 0 holds either the header string added below or a MemberBean, and the
                // branches that follow handle each case.
                List<Object> cartItems = cartAdapter.getItems();
                if (CommonTools.isListEmpty(cartItems)) {
                    return;
                }
                if (cartItems.get(0) instanceof String) {
                    // The title shows only once the header row at position 0 has scrolled off the
                    // top. With a total count of 3 it reads "商品列表（3）"; with 0 it reads "商品列表".
                    if (layoutManager.findFirstVisibleItemPosition() >= 1) {
                        int totalCount = CashierCart.getInstance().getTotalCount();
                        if (totalCount == 0) {
                            tvCountTitle.setText("商品列表");
                        } else {
                            tvCountTitle.setText("商品列表（" + totalCount + "）");
                        }
                        tvCountTitle.setVisibility(View.VISIBLE);
                    } else {
                        tvCountTitle.setVisibility(View.GONE);
                    }
                } else if (cartItems.get(0) instanceof MemberBean) {
                    // With a member row at position 0, the title appears as soon as any row after
                    // it is on screen. This branch tests the last visible position, not the first.
                    if (layoutManager.findLastVisibleItemPosition() >= 1) {
                        int totalCount = CashierCart.getInstance().getTotalCount();
                        if (totalCount == 0) {
                            tvCountTitle.setText("商品列表");
                        } else {
                            tvCountTitle.setText("商品列表（" + totalCount + "）");
                        }
                        tvCountTitle.setVisibility(View.VISIBLE);
                    } else {
                        tvCountTitle.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The header string at position 0 is what the scroll listener's instanceof String check
        // relies on.
        cartAdapter.addItem("商品列表");
        tvCountTitle.setVisibility(View.GONE);
        llEmptyHint.setVisibility(View.VISIBLE);

        // The cart is a singleton, so clearing it here makes each new view start from an empty
        // cart, and the amounts read next reflect that empty state.
        CashierCart.getInstance().clearCart();
        //初始化显示实际金额
        tvActualAmount.setText(CashierCart.getInstance().getActualAmount());
        //初始化原价金额
        if (CommonTools.compareMoney(Double.valueOf(CashierCart.getInstance().getOriginalAmount()), 0d) == 0) {
            // The original amount is parsed as a double. When compareMoney finds it equal to zero
            // the row is hidden; otherwise it is shown with a ¥ prefix and struck through.
            llOriginalAmount.setVisibility(View.GONE);
        } else {
            tvOriginalAmount.setText("¥" + CashierCart.getInstance().getOriginalAmount());
            // The strike-through flag is added to the paint's existing flags.
            tvOriginalAmount.getPaint().setFlags(tvOriginalAmount.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            llOriginalAmount.setVisibility(View.VISIBLE);
        }
        //搜索时点击键盘上搜索监听
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. Returning true consumes it, and
                // returning false leaves the key to the editor's default handling.
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    // Trimming makes input such as "   " count as empty.
                    final String keyword = etSearch.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        CommonTools.showToast("搜索内容不能为空");
                        return false;
                    } else if (CommonTools.containsEmoji(keyword)) {
                        CommonTools.showToast("搜索内容不能包含特殊字符");
                        return false;
                    } else {
                        searchSku(keyword);
                        return true;
                    }
                }
                return false;
            }
        });

        //点击去收银
        cashierFragmentTvCashier.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick() {
                Analytics.trackEvent("点击去收银");
                scanPreview.turnOffFlash();//关闭手电筒
                tvLight.setSelected(false);//取消手电筒选择状态
                // An empty cart stops checkout before any amount checks run.
                if (CashierCart.getInstance().getTotalCount() == 0) {
                    CommonTools.showToast("请添加商品");
                    return;
                }
                if (!TextUtils.isEmpty(CashierCart.getInstance().getPointPayCode())) {//判断是已输入虚拟会员码

                }

                //二次校验安全
                try {
                    // A parse failure is treated the same as a non-positive amount. For example,
                    // "0.00" compares as 0 against 0d, so checkout is blocked with the same toast.
                    if (CommonTools.compareMoney(Double.valueOf(CashierCart.getInstance().getActualAmount()), 0d) <= 0) {
                        CommonTools.showToast("收银金额不能等于或小于0");
                        return;
                    }
                } catch (Exception e) {
                    CommonTools.showToast("收银金额不能等于或小于0");
                    return;
                }

                // An expired member code stops checkout with a dialog. Confirming opens
                // VipCashActivity to scan again, and cancelling does nothing.
                if (CashierCart.getInstance().isMemberCodeExpire()) {
                    new AlertDialog(getActivity(), "会员码过期，请重新扫描", "取消", "确定", new AlertDialog.ButtonListener() {
                        @Override
                        public void onSure() {
                            ActivityManager.getInstance().jumpToActivity(VipCashActivity.class, true, null);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
                } else {
                    // Each checkout tap that gets this far makes a new random trade id and hands
                    // it to PayActivity under the key "TradeUuid".
                    String tradeUuid = UUID.randomUUID().toString();
                    Bundle bundle = new Bundle();
                    bundle.putString("TradeUuid", tradeUuid);
                    ActivityManager.getInstance().jumpToActivity(PayActivity.class, true, bundle);
                }
            }
        });

        //设置扫码预览界面
        scanPreview.setCaptureAreaPx(CommonTools.dpToPx(16f), CommonTools.dpToPx(96f)
                , CommonTools.dpToPx(328f), CommonTools.dpToPx(144f));
        // The capture rectangle above is given in dp and converted to pixels. No picture is
        // requested, because the callback uses only the decoded text.
        scanPreview.setNeedPicture(false);
        scanPreview.setCallback(new ScanPreviewCallback() {
            @Override
            public boolean ondecode(Result result, Bitmap source) {
                // A result starts a search only when neither the menu nor the search box is open
                // and the text is non-empty. Every outcome of searchSku later calls
                // resumeDecoding; the empty-result and failure paths do so only when their alert
                // is confirmed.
                if (!moreMenuShowing && result != null && !TextUtils.isEmpty(result.getText())) {
                    searchSku(result.getText());
                    return true;
                }
                return false;
            }
        });
        moreMenuShowing = false;

        //管理摄像头
        skipNextResume = true;
        // skipNextResume is set first so that the onResume following view creation does not show
        // the surface a second time. The surface is toggled here only when the permission helper
        // reports a grant.
        if (CommonTools.isGranted(CommonTools.requestFragmentPermissions(this, 0))) {
            scanPreview.toggleSurface();
        }
    }

    @OnClick({R.id.cashier_fragment_tv_vip_cash, R.id.cashier_fragment_tv_search, R.id.cashier_fragment_tv_cancel
            , R.id.cashier_fragment_tv_light})
    public void operations(View view) {
        switch (view.getId()) {
            case R.id.cashier_fragment_tv_cancel://取消搜索
                // The keyboard is hidden first, and the search views are restored 300 ms later.
                CommonTools.hideSoftInput(getActivity(), etSearch);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        etSearch.setText(null);
                        llSearch.setVisibility(View.GONE);
                        llSearchHint.setVisibility(View.VISIBLE);
                        llMore.setVisibility(View.VISIBLE);
                        // Re-enables searches from decoded barcodes, which the search tap turned
                        // off.
                        moreMenuShowing = false;
                    }
                }, 300);
                break;
            case R.id.cashier_fragment_tv_light://打开关闭灯光
                // tvLight's selected state records whether the flash is on, and each tap flips
                // both.
                if (tvLight.isSelected()) {
                    scanPreview.turnOffFlash();
                    tvLight.setSelected(false);
                } else {
                    scanPreview.turnOnFlash();
                    tvLight.setSelected(true);
                }
                break;
            case R.id.cashier_fragment_tv_search://点击搜索
                // While the search box is open, decoded barcodes do not trigger searches.
                moreMenuShowing = true;
                scanPreview.turnOffFlash();
                tvLight.setSelected(false);
                llSearchHint.setVisibility(View.GONE);
                etSearch.requestFocus();
                llSearch.setVisibility(View.VISIBLE);
                llMore.setVisibility(View.GONE);
                CommonTools.showSoftInput2(getActivity(), etSearch);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 37 is handled. A camera entry shows the surface, and the loop stops
        // once two camera or storage entries have been counted. The grant values themselves are
        // not read.
        if (37 == requestCode) {
            if (permissions.length > 0 && grantResults.length > 0) {
                int count = 0;
                for (int i = 0; i < permissions.length; i++) {
                    if (Manifest.permission.CAMERA.equals(permissions[i])) {
                        scanPreview.showSurface();
                        ++count;
                    } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])
                            || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                        ++count;
                    }
                    if (count >= 2) {
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The surface is hidden on every pause; onResume or onHiddenChanged decides when it comes
        // back.
        scanPreview.hideSurface();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The visit is tracked only while the fragment is not hidden.
        if (!hidden) {
            Analytics.trackEvent("点击收银");
        }
        // On the first resume after onViewCreated, the flag is consumed instead of showing the
        // surface. While hidden, the surface is left off until onHiddenChanged shows it.
        if (!skipNextResume && !hidden) {
            scanPreview.showSurface();
        } else {
            skipNextResume = false;//第一次恢复，已经打开了摄像头（尽管也会执行onResume），因此不需要在打开。
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // hidden is stored before anything else, so a later onResume sees the current value.
        this.hidden = hidden;
        super.onHiddenChanged(hidden);
        if (hidden) {
            scanPreview.hideSurface();
        } else {
            Analytics.trackEvent("点击收银");
            scanPreview.showSurface();
        }
    }

    /**
     * 签码或模糊搜索商品
     */
    private void searchSku(final String keyword) {
        // The waiting view is shown for the request, and each callback dismisses it while the
        // activity is alive.
        waitingView.show();
        Map<String, String> params = new HashMap<>();
        params.put("skuKey", keyword);
        // The callback is typed as List<CartSkuBean>, takes CartSkuBean.class as the element
        // class, and is put in list mode before being sent.
        HttpRequestManager.getInstance().postRequest(ApiUrls.payRefundQuerySkuUrl, params, CartSkuBean.class, new ResponseCallback<List<CartSkuBean>>() {
            @Override
            public void onSuccess(List<CartSkuBean> data, String msg) {
                if (isActivityAlive()) {
                    waitingView.dismiss();
                    if (!CommonTools.isListEmpty(data)) {
                        //数据埋点
                        SearchAnalytics.trackSearch(keyword, "收银页面搜索", data.size());
                        // Exactly one match is added to the cart with a count of 1 and the search
                        // text is cleared. Decoding resumes after a one-second delay.
                        if (data.size() == 1) {//只有一个商品直接添加
                            final CartSkuBean sku = data.get(0);
                            sku.count = 1L;
                            CashierCart.getInstance().addSku(sku);
                            etSearch.setText("");
                            //延迟启动解码
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scanPreview.resumeDecoding();
                                }
                            }, 1000);
                        } else {//多个商品选择
                            //没有精确结果时记录搜索关键词
                            SearchAnalytics.trackSearch(keyword, "收银页面搜索", 0);
                            // Each SKU becomes a choice whose label is its name, eight spaces, ¥
                            // and its price. For example, name "Milk" with price 3.5 gives "Milk
                            // ¥3.5", and the choice id is saleSkuId. itemsMap maps that id back to
                            // the SKU; when two SKUs share an id, the later one replaces the
                            // earlier one in the map while both stay in the list.
                            List<ListChooseDialog.ChooseItem> items = new ArrayList<>();
                            final Map<Long, CartSkuBean> itemsMap = new HashMap<>();
                            for (CartSkuBean skuItem : data) {
                                ListChooseDialog.ChooseItem item = new ListChooseDialog.ChooseItem();
                                item.name = skuItem.skuName + "        ¥" + skuItem.salesPrice;
                                item.id = skuItem.saleSkuId;
                                items.add(item);
                                itemsMap.put(skuItem.saleSkuId, skuItem);
                            }
                            final ListChooseDialog listSkuDialog = new ListChooseDialog();
                            Bundle bundle = new Bundle();
                            // The choices reach the dialog as a JSON string in its arguments under
                            // "list".
                            bundle.putString("list", GsonHelper.getGson().toJson(items));
                            listSkuDialog.setArguments(bundle);
                            listSkuDialog.setCancelable(true);

                            // Any dismissal of the choice dialog resumes decoding after one
                            // second.
                            listSkuDialog.setDismissListener(new ListChooseDialog.DismissListener() {
                                @Override
                                public void onDismiss() {
                                    //延迟启动解码
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            scanPreview.resumeDecoding();
                                        }
                                    }, 1000);
                                }
                            });
                            listSkuDialog.setItemListener(new ListChooseDialog.ItemSelectListener() {
                                @Override
                                public void onDismissItems() {
                                    scanPreview.resumeDecoding();
                                }

                                @Override
                                public void onItemSelected(ListChooseDialog.ChooseItem item) {
                                    // Only an id found in itemsMap is added, always with a count
                                    // of 1. Decoding resumes after one second whether or not
                                    // anything was added.
                                    if (itemsMap.containsKey(item.id)) {
                                        CartSkuBean sku = itemsMap.get(item.id);
                                        sku.count = 1L;
                                        CashierCart.getInstance().addSku(sku);
                                        etSearch.setText("");
                                    }
                                    //延迟启动解码
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            scanPreview.resumeDecoding();
                                        }
                                    }, 1000);
                                }
                            });
                            // commitAllowingStateLoss lets the dialog be added even after the
                            // activity has saved its state, at the cost that the add may be lost
                            // on restore.
                            FragmentTransaction fragmentTransaction = getActivity().getFragmentManager().beginTransaction();
                            fragmentTransaction.add(listSkuDialog, "listSkuDialog");
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    } else {
                        // When nothing matches, a non-cancelable alert is shown, and decoding
                        // resumes only once its button is pressed.
                        final AlertDialog alertDialog = new AlertDialog(getActivity(), "未搜索到商品", "", "知道了", new AlertDialog.ButtonListener() {
                            @Override
                            public void onSure() {
                                scanPreview.resumeDecoding();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        alertDialog.setCancel(false);
                        alertDialog.show();
                    }
                }
            }

            @Override
            public void onFailure(List<CartSkuBean> data, String msg, int code) {
                if (isActivityAlive()) {
                    waitingView.dismiss();
                    //没有精确结果时记录搜索关键词
                    SearchAnalytics.trackSearch(keyword, "收银页面搜索", 0);
                    // On failure the server's message is shown in the same non-cancelable alert,
                    // and pressing its button resumes decoding.
                    final AlertDialog alertDialog = new AlertDialog(getActivity(), msg, "", "知道了", new AlertDialog.ButtonListener() {
                        @Override
                        public void onSure() {
                            scanPreview.resumeDecoding();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    alertDialog.setCancel(false);
                    alertDialog.show();
                }
            }
        }.setListMode(true),networkTag);
    }

}
