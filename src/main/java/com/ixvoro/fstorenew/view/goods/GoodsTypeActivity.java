/*
 * Fetches the first-level goods categories from the server and shows them in a vertical
 * RecyclerView, pre-checking the category whose code was passed in. onCreate binds the views,
 * builds the adapter and starts loadGoodsTypes immediately. The request callback updates the
 * waiting view and the adapter only while the activity is still active. handleExtras reads the
 * "isNew" and "firstCategoryCode" extras: the first is copied to the adapter's newMode, and the
 * second is compared with each returned code when the response arrives. Both the header back
 * button and the system back key call ActivityManager's finishLast.
 */
package com.ixvoro.fstorenew.view.goods;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.api.ResponseCallback;
import com.ixvoro.fstorenew.bean.response.GoodsTypeResponse;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.BaseActivity;
import com.ixvoro.fstorenew.widget.WaitingView;

import java.util.List;

/**
 * 商品分类界面
 */

public class GoodsTypeActivity extends BaseActivity {

    /**
     * Filled by ButterKnife.bind in onCreate through the generated GoodsTypeActivity_ViewBinding.
     */
    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.library_recyclerview)
    RecyclerView libraryRecyclerview;
    /**
     * Created in onCreate. handleExtras sets its newMode, and the load callback hands it the
     * category list.
     */
    private GoodsTypeAdapter goodsTypeAdapter;
    /**
     * Starts true. Only an "isNew" extra of "2" sets it to false; "1" sets it back to true.
     */
    private boolean isNew = true;
    /**
     * Null until a "firstCategoryCode" extra arrives. While it is null or empty, no category gets
     * checked.
     */
    private String categoryCode;
    private WaitingView waitingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_choose);
        // Must come after setContentView so the required ids exist in the inflated layout;
        // otherwise the binding throws.
        ButterKnife.bind(this);
        waitingView = new WaitingView(this);
        goodsTypeAdapter = new GoodsTypeAdapter(this);
        libraryRecyclerview.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        libraryRecyclerview.setAdapter(goodsTypeAdapter);
        // Started once per onCreate. categoryCode has to be set by the time the response arrives
        // for the pre-check to apply.
        loadGoodsTypes();
    }

    public void loadGoodsTypes() {
        waitingView.show();
        // Posts to the first-category endpoint with no parameters. The callback is typed as a List
        // and flagged with setListMode(true).
        HttpRequestManager.getInstance().postRequest(ApiUrls.firstCategoryListUrl, null, GoodsTypeResponse.class,
                new ResponseCallback<List<GoodsTypeResponse>>() {
                    @Override
                    public void onSuccess(List<GoodsTypeResponse> responses, String message) {
                        // A response that arrives after the activity is no longer active is
                        // dropped without touching the waiting view or the adapter.
                        if (isActive()) {
                            waitingView.dismiss();
                            // A null or empty list only dismisses the waiting view. The adapter
                            // keeps its previous contents and no message is shown.
                            if (!CommonTools.isListEmpty(responses)) {
                                if (!TextUtils.isEmpty(categoryCode)) {
                                    for (GoodsTypeResponse response : responses) {
                                        // Null entries and entries without a code are skipped. The
                                        // comparison is exact: with categoryCode "A01", only
                                        // entries whose code equals "A01" are checked, and every
                                        // such entry is checked if codes repeat.
                                        if (null != response && !TextUtils.isEmpty(response.categoryCode) &&
                                                response.categoryCode.equals(categoryCode)) {
                                            response.checked = true;
                                        }
                                    }
                                }
                                goodsTypeAdapter.setTypes(responses);
                            }
                        }
                    }

                    @Override
                    public void onFailure(List<GoodsTypeResponse> response, String errorMsg, int statusCode) {
                        if (isActive()) {
                            waitingView.dismiss();
                            // errorMsg is shown as received, and the list keeps whatever it showed
                            // before.
                            CommonTools.showToast(errorMsg);
                        }
                    }
                }.setListMode(true), className);
    }

    /**
     * Only ll_back is handled. Any other id falls through the switch and does nothing.
     */
    @OnClick({R.id.ll_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                ActivityManager.getInstance().finishLast();
                break;
        }
    }

    @Override
    public void handleExtras(Bundle extras) {
        // Null extras leave isNew at true and categoryCode at null.
        if (null != extras) {
            if (extras.containsKey("isNew")) {
                String isNewStr = extras.getString("isNew");
                if (!TextUtils.isEmpty(isNewStr)) {
                    // Example: "1" gives true, "2" gives false, and "3" keeps the current value.
                    // In all three cases the result is still copied to the adapter's newMode
                    // below.
                    if (isNewStr.equals("1")) {
                        isNew = true;
                    } else if (isNewStr.equals("2")) {
                        isNew = false;
                    }
                    goodsTypeAdapter.newMode = isNew;
                }
            }
            if (extras.containsKey("firstCategoryCode")) {
                // Only read when the load callback runs, so setting it after the list has loaded
                // does not re-check any entry.
                categoryCode = extras.getString("firstCategoryCode");
            }
        }
    }

    @Override
    public void onBackPressed() {
        ActivityManager.getInstance().finishLast();
    }
}
