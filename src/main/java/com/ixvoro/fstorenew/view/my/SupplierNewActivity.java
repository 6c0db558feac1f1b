/*
 * Shows one supplier's form in three modes, held in pageMode: read-only detail, edit, and create.
 * handleExtras picks the mode from the launch bundle. For an existing supplier, loadSupplierDetail
 * fetches the record and fills the seven fields, and refreshViewState then locks or unlocks the
 * fields and sets the toolbar title and the right-hand button text. The right-hand button either
 * switches detail to edit or validates the fields and posts an update or create request; the
 * callbacks notify other activities and then return to detail mode or close the page. A shared
 * text watcher sets formChanged outside detail mode, and the back arrow and the back key both ask
 * before discarding a changed, non-blank form.
 */
package com.ixvoro.fstorenew.view.my;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.api.ResponseCallback;
import com.ixvoro.fstorenew.bean.SupplierItemModel;
import com.ixvoro.fstorenew.bean.request.SupplierCreateRequest;
import com.ixvoro.fstorenew.bean.request.SupplierEditRequest;
import com.ixvoro.fstorenew.bean.response.SupplierDetailsResponse;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.GsonHelper;
import com.ixvoro.fstorenew.util.analytics.Analytics;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.BaseActivity;
import com.ixvoro.fstorenew.view.purchase.SupplierSelectActivity;
import com.ixvoro.fstorenew.widget.AlertDialog;
import com.ixvoro.fstorenew.widget.ThrottledClickListener;
import com.ixvoro.fstorenew.widget.WaitingView;

import java.util.HashMap;

/**
 * 供应商详情页，包含新建和编辑功能
 */

public class SupplierNewActivity extends BaseActivity {

    /**
     * These view fields are filled by ButterKnife.bind in onCreate and are null until that call,
     * so nothing that touches them may run earlier.
     */
    @BindView(R.id.activity_supplier_new_toolbar)
    Toolbar toolbar;
    @BindView(R.id.activity_supplier_new_tv_right)
    TextView tvRight;
    @BindView(R.id.activity_supplier_new_edt_supplier_name)
    EditText edtSupplierName;
    @BindView(R.id.activity_supplier_new_edt_supplier_address)
    EditText edtSupplierAddress;
    @BindView(R.id.activity_supplier_new_edt_link_name)
    EditText edtLinkName;
    @BindView(R.id.activity_supplier_new_edt_mobile)
    EditText edtMobile;
    @BindView(R.id.activity_supplier_new_edt_phone)
    EditText edtPhone;
    @BindView(R.id.activity_supplier_new_edt_driver_name)
    EditText edtDriverName;
    @BindView(R.id.activity_supplier_new_edt_driver_mobile)
    EditText edtDriverMobile;
    @BindView(R.id.tv_supplier_name_hint)
    TextView tvSupplierNameHint;

    /**
     * Progress overlay shown while a request is in flight; every callback branch that runs while
     * the page is active dismisses it.
     */
    private WaitingView waitingView;
    /**
     * Summary parsed from the launch bundle; only its id is used, to request the full record. It
     * stays null in create mode, which makes loadSupplierDetail do nothing.
     */
    private SupplierItemModel supplierItem;
    /**
     * Full record from the last successful detail request; it supplies id and version to the
     * update request and the attribute that can lock the name field.
     */
    private SupplierDetailsResponse supplierDetails;
    /**
     * Set by the text watcher on any edit outside detail mode and cleared after a successful
     * update; together with isFormEmpty it decides whether leaving asks for confirmation.
     */
    private boolean formChanged;
    /**
     * The last discard confirmation built; both the back arrow and the back key check whether it
     * is still showing.
     */
    private AlertDialog discardDialog;
    /**
     * True when the page was opened with the SelectSupplierActivity key; a successful create then
     * jumps to SupplierSelectActivity with the new name instead of only closing.
     */
    private boolean fromSupplierSelect;

    /**
     * Values for pageMode; refreshViewState, the right-hand button and the text watcher all branch
     * on them.
     */
    public final int modeDetail = 1; // 供应商详情模式
    public final int modeEdit = 2; // 编辑供应商详情模式
    public final int modeCreate = 3; // 新增供应商模式
    private int pageMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set and bound before initViews, which attaches listeners to the bound
        // views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier_new);
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the create screen is reported as loaded; detail and edit visits send no load event.
        if (pageMode == modeCreate) {
            Analytics.trackLoaded("新增供应商");
        }
    }

    private void initViews() {

        waitingView = new WaitingView(this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaves without asking when nothing changed or every field is blank after
                // trimming; for example, typing only spaces sets formChanged but still closes at
                // once.
                if (formChanged && !isFormEmpty()) {

                    // A new dialog is built only when none is showing, so repeated taps do not
                    // stack dialogs.
                    if (discardDialog == null || !discardDialog.isShown()) {
                        // 放弃本次编辑dialog
                        discardDialog = new AlertDialog(SupplierNewActivity.this
                                , "放弃本次编辑吗？"
                                , "否", "是"
                                , new AlertDialog.ButtonListener() {
                            @Override
                            public void onSure() {
                                // Confirming drops the unsaved input and closes the page;
                                // cancelling does nothing more.
                                ActivityManager.getInstance().finishLast();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        discardDialog.show();
                    }
                } else {
                    ActivityManager.getInstance().finishLast();
                }
            }
        });

        // One watcher serves all seven fields, so a change in any of them marks the form as
        // changed.
        edtSupplierName.addTextChangedListener(textWatcher);
        edtSupplierAddress.addTextChangedListener(textWatcher);
        edtLinkName.addTextChangedListener(textWatcher);
        edtMobile.addTextChangedListener(textWatcher);
        edtPhone.addTextChangedListener(textWatcher);
        edtDriverName.addTextChangedListener(textWatcher);
        edtDriverMobile.addTextChangedListener(textWatcher);

        // A tap depends on the mode: in detail it only switches to edit and unlocks the fields, in
        // edit it sends an update, and in create it sends a new supplier.
        tvRight.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick() {
                if (modeDetail == pageMode) {
                    // 点击编辑图标
                    pageMode = modeEdit;
                    refreshViewState();
                } else if (modeEdit == pageMode) {
                    submitEditedSupplier();
                    // The tap is logged with the untrimmed name after the submit call returns, so
                    // it is recorded even when validation stops the request.
                    Analytics.trackKeyValue("点击保存供应商", "供应商名称", edtSupplierName.getText().toString());

                } else {
                    Analytics.trackKeyValue("点击保存供应商", "供应商名称", edtSupplierName.getText().toString());
                    // In create mode the tap is logged before submitting, the reverse of the edit
                    // branch.
                    submitNewSupplier();
                }
            }
        });

        // Create is the default mode set here; handleExtras switches to detail mode when a
        // supplier is passed in.
        pageMode = modeCreate;
        refreshViewState();
    }

    /**
     * 新增供应商
     */
    private void submitNewSupplier() {
        // Reads and trims all seven fields, checks them in a fixed order, and stops at the first
        // problem with a toast and no request. Only the name is required; each optional field is
        // checked only when non-empty, and otherwise it is sent as an empty string.
        SupplierCreateRequest request = new SupplierCreateRequest();
        // 供应商名称
        final String supplierName = edtSupplierName.getText().toString().trim();
        // 供应商地址
        String supplierAddr = edtSupplierAddress.getText().toString().trim();
        // 联系人名
        String contactor = edtLinkName.getText().toString().trim();
        // 联系人电话
        String contactPhone = edtMobile.getText().toString().trim();
        // 座机号码
        String supplierFixedPhone = edtPhone.getText().toString().trim();
        // 送货司机姓名
        String driverName = edtDriverName.getText().toString().trim();
        // 送货司机电话
        String driverPhone = edtDriverMobile.getText().toString().trim();

        if (TextUtils.isEmpty(supplierName)) {
            CommonTools.showToast("供应商名称为必填项");
            return;
        }
        // The name is known to be non-empty here, so only the emoji check can fail.
        if (!TextUtils.isEmpty(supplierName) && CommonTools.containsEmoji(supplierName)) {
            CommonTools.showToast("供应商名称不能包含特殊字符");
            return;
        }
        request.supplierName = supplierName;

        if (!TextUtils.isEmpty(supplierAddr) && CommonTools.containsEmoji(supplierAddr)) {
            CommonTools.showToast("供应商地址不能包含特殊字符");
            return;
        }
        request.supplierAddress = supplierAddr;

        if (!TextUtils.isEmpty(contactor) && CommonTools.containsEmoji(contactor)) {
            CommonTools.showToast("联系人名称不能包含特殊字符");
            return;
        }
        request.contactor = contactor;

        if (!TextUtils.isEmpty(driverName) && CommonTools.containsEmoji(driverName)) {
            CommonTools.showToast("联系人名称不能包含特殊字符");
            return;
        }
        request.driverName = driverName;

        // Phone formats are checked after all the text checks, so with an emoji in the address and
        // a bad mobile number, only the address toast appears.
        if (!TextUtils.isEmpty(contactPhone) && !CommonTools.isPhoneNumber(contactPhone)) {
            CommonTools.showToast("手机号格式错误");
            return;
        }
        request.contactPhone = contactPhone;

        if (!TextUtils.isEmpty(supplierFixedPhone) && !CommonTools.isDigitsOrDash(supplierFixedPhone)) {
            CommonTools.showToast("座机号格式错误");
            return;
        }
        request.supplierFixedPhone = supplierFixedPhone;

        if (!TextUtils.isEmpty(driverPhone) && !CommonTools.isPhoneNumber(driverPhone)) {
            CommonTools.showToast("送货人手机格式错误");
            return;
        }

        request.driverPhone = driverPhone;

        // Shown only after every check passes, so a validation failure never leaves the overlay
        // up.
        waitingView.show();

        // Each callback acts only while isActive() returns true, so a reply that arrives after the
        // page has closed touches no views.
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.addSupplierUrl, request, null
                , new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data, String message) {
                if (isActive()) {
                    Analytics.trackEvent("保存供应商成功");
                    waitingView.dismiss();
                    CommonTools.showSuccessToast("保存成功");
                    // When opened from supplier selection, the new name goes back under
                    // SelectSupplierName; otherwise the supplier list gets a refresh key and this
                    // page closes.
                    if (fromSupplierSelect) {
                        Bundle bundle = new Bundle();
                        bundle.putString("SelectSupplierName", supplierName);
                        ActivityManager.getInstance().jumpToActivity(SupplierSelectActivity.class
                                , true, bundle);
                    } else {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("refresh", "");
                        ActivityManager.getInstance().sendDataToActivity(SupplierManagementActivity.class
                                , params);
                        ActivityManager.getInstance().finishLast();
                    }
                }
            }

            @Override
            public void onFailure(String data, String message, int errorCode) {
                if (isActive()) {
                    Analytics.trackFailure("保存供应商失败", message, errorCode);
                    waitingView.dismiss();
                    // The server message is shown as it is, and the form keeps its input so the
                    // user can correct it and save again.
                    CommonTools.showToast(message);
                }
            }
        }, this.className);
    }

    /**
     * 提交修改的供应商信息
     */
    private void submitEditedSupplier() {
        // Applies the same checks in the same order as submitNewSupplier, then adds the record id
        // and version from the loaded details.
        SupplierEditRequest request = new SupplierEditRequest();
        // 供应商名称
        String supplierName = edtSupplierName.getText().toString().trim();
        // 供应商地址
        String supplierAddr = edtSupplierAddress.getText().toString().trim();
        // 联系人名
        String contactor = edtLinkName.getText().toString().trim();
        // 联系人电话
        String contactPhone = edtMobile.getText().toString().trim();
        // 座机号码
        String supplierFixedPhone = edtPhone.getText().toString().trim();
        // 送货司机姓名
        String driverName = edtDriverName.getText().toString().trim();
        // 送货司机电话
        String driverPhone = edtDriverMobile.getText().toString().trim();

        if (TextUtils.isEmpty(supplierName)) {
            CommonTools.showToast("供应商名称为必填项");
            return;
        }
        if (!TextUtils.isEmpty(supplierName) && CommonTools.containsEmoji(supplierName)) {
            CommonTools.showToast("供应商名称不能包含特殊字符");
            return;
        }
        request.supplierName = supplierName;

        if (!TextUtils.isEmpty(supplierAddr) && CommonTools.containsEmoji(supplierAddr)) {
            CommonTools.showToast("供应商地址不能包含特殊字符");
            return;
        }
        request.supplierAddress = supplierAddr;

        if (!TextUtils.isEmpty(contactor) && CommonTools.containsEmoji(contactor)) {
            CommonTools.showToast("联系人名称不能包含特殊字符");
            return;
        }
        request.contactor = contactor;

        if (!TextUtils.isEmpty(driverName) && CommonTools.containsEmoji(driverName)) {
            CommonTools.showToast("联系人名称不能包含特殊字符");
            return;
        }
        request.driverName = driverName;

        if (!TextUtils.isEmpty(contactPhone) && !CommonTools.isPhoneNumber(contactPhone)) {
            CommonTools.showToast("手机号格式错误");
            return;
        }
        request.contactPhone = contactPhone;

        if (!TextUtils.isEmpty(supplierFixedPhone) && !CommonTools.isDigitsOrDash(supplierFixedPhone)) {
            CommonTools.showToast("座机号格式错误");
            return;
        }
        request.supplierFixedPhone = supplierFixedPhone;

        if (!TextUtils.isEmpty(driverPhone) && !CommonTools.isPhoneNumber(driverPhone)) {
            CommonTools.showToast("送货人手机格式错误");
            return;
        }

        request.driverPhone = driverPhone;

        // Without loaded details, the update is sent with id and version left unset.
        if (supplierDetails != null) {
            request.id = supplierDetails.id;
            request.version = supplierDetails.version;
        }

        waitingView.show();

        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.updateSupplierUrl, request, null
                , new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data, String message) {
                if (isActive()) {
                    waitingView.dismiss();
                    CommonTools.showSuccessToast("保存成功");
                    // Mode goes back to detail before the reload, so the field texts that
                    // loadSupplierDetail sets do not mark the form as changed again.
                    pageMode = modeDetail;
                    formChanged = false;
                    // 重新拉取供应商详情
                    loadSupplierDetail();
                    // 刷新样式
                    refreshViewState();
                    // 同时更改供应商列表
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("refresh", "");
                    Analytics.trackEvent("保存供应商成功");
                    ActivityManager.getInstance().sendDataToActivity(SupplierManagementActivity.class, params);
                }
            }

            @Override
            public void onFailure(String data, String message, int errorCode) {
                if (isActive()) {
                    Analytics.trackFailure("保存供应商失败", message, errorCode);
                    waitingView.dismiss();
                    CommonTools.showToast(message);
                }
            }
        }, this.className);
    }

    /**
     * 按照当前页面模式更新页面样式
     */
    private void refreshViewState() {

        // Detail mode locks every field and hides the name hint.
        if (modeDetail == pageMode) {
            toolbar.setTitle("供应商详情");
            tvRight.setText("编辑");
            tvSupplierNameHint.setVisibility(View.GONE);
            edtSupplierName.setEnabled(false);
            edtSupplierAddress.setEnabled(false);
            edtLinkName.setEnabled(false);
            edtMobile.setEnabled(false);
            edtPhone.setEnabled(false);
            edtDriverName.setEnabled(false);
            edtDriverMobile.setEnabled(false);
        } else {
            edtSupplierAddress.setEnabled(true);
            edtLinkName.setEnabled(true);
            edtMobile.setEnabled(true);
            edtPhone.setEnabled(true);
            edtDriverName.setEnabled(true);
            edtDriverMobile.setEnabled(true);
            if (modeEdit == pageMode) {
                tvRight.setText("保存");
                toolbar.setTitle("编辑供应商");
                // If the details have not arrived yet, supplierDetails is null and the name stays
                // editable with its hint shown.
                if (supplierDetails != null && supplierDetails.attribute == 0) {
                    // attribute 为 0 时不可修改供应商名称
                    edtSupplierName.setEnabled(false);
                    tvSupplierNameHint.setVisibility(View.GONE);
                } else {
                    edtSupplierName.setEnabled(true);
                    tvSupplierNameHint.setVisibility(View.VISIBLE);
                }
            } else {
                // create mode
                tvRight.setText("保存");
                toolbar.setTitle("新增供应商");
                edtSupplierName.setEnabled(true);
                tvSupplierNameHint.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 利用供应商信息拉取供应商详情
     */
    private void loadSupplierDetail() {
        // Without a supplier there is no id to ask for, so nothing is loaded and the overlay is
        // never shown.
        if (supplierItem == null) {
            return;
        }
        waitingView.show();

        HashMap<String, Object> params = new HashMap<>();
        params.put("id", supplierItem.id);

        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.supplierDetailUrl, params
                , SupplierDetailsResponse.class, new ResponseCallback<SupplierDetailsResponse>() {
            @Override
            public void onSuccess(SupplierDetailsResponse data, String message) {
                if (isActive()) {
                    // Stored before the fields are filled so that the update request and
                    // refreshViewState can use its id, version and attribute.
                    supplierDetails = data;

                    // 补充编辑数据
                    if (!TextUtils.isEmpty(data.supplierName)) {
                        edtSupplierName.setText(data.supplierName);
                    }
                    if (!TextUtils.isEmpty(data.supplierAddress)) {
                        edtSupplierAddress.setText(data.supplierAddress);
                    }
                    if (!TextUtils.isEmpty(data.contactor)) {
                        edtLinkName.setText(data.contactor);
                    }
                    if (!TextUtils.isEmpty(data.contactPhone)) {
                        edtMobile.setText(data.contactPhone);
                    }
                    if (!TextUtils.isEmpty(data.supplierFixedPhone)) {
                        edtPhone.setText(data.supplierFixedPhone);
                    }
                    if (!TextUtils.isEmpty(data.driverName)) {
                        edtDriverName.setText(data.driverName);
                    }
                    if (!TextUtils.isEmpty(data.driverPhone)) {
                        edtDriverMobile.setText(data.driverPhone);
                    }

                    waitingView.dismiss();

                }
            }

            @Override
            public void onFailure(SupplierDetailsResponse data, String message, int errorCode) {
                if (isActive()) {
                    waitingView.dismiss();
                    CommonTools.showToast(message);
                }
            }
        }, this.className);
    }

    /**
     * Reads the launch bundle. A supplierModel JSON string means an existing supplier: it is
     * parsed, the page goes to detail mode and the full record is requested. The
     * SelectSupplierActivity key is checked afterwards and sets create mode with
     * fromSupplierSelect; a null bundle also means create.
     */
    @Override
    public void handleExtras(Bundle extras) {
        super.handleExtras(extras);
        if (extras != null) {

            if (extras.containsKey("supplierModel")) {
                String jsonModel = extras.getString("supplierModel");
                // An empty JSON string leaves supplierItem null, so the page switches to detail
                // mode but loads nothing.
                if (!TextUtils.isEmpty(jsonModel)) {
                    supplierItem = GsonHelper.getGson().fromJson(jsonModel, SupplierItemModel.class);
                }
                pageMode = modeDetail;
                loadSupplierDetail();
                refreshViewState();
            }

            if (extras.containsKey("SelectSupplierActivity")) {
                // 需要接收此信息，SelectSupplier页面创建供应商
                pageMode = modeCreate;
                fromSupplierSelect = true;
            }

        } else {
            pageMode = modeCreate;
        }
    }

    /**
     * The field initializer runs when the object is constructed, so the watcher exists before
     * initViews attaches it.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Changes made in detail mode, such as texts filled in by a detail load, are not
            // counted as user edits.
            if (modeDetail != pageMode) {
                formChanged = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Same rule as the toolbar back arrow: ask only when the form changed and is not blank.
     */
    @Override
    public void onBackPressed() {

        if (formChanged && !isFormEmpty()) {

            if (discardDialog == null || !discardDialog.isShown()) {
                // 放弃本次编辑dialog
                discardDialog = new AlertDialog(SupplierNewActivity.this
                        , "放弃本次编辑吗？"
                        , "否", "是"
                        , new AlertDialog.ButtonListener() {
                    @Override
                    public void onSure() {
                        ActivityManager.getInstance().finishLast();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                discardDialog.show();
            }

        } else {
            ActivityManager.getInstance().finishLast();
        }
    }

    /**
     * True only when all seven fields are empty after trimming; a field holding only spaces counts
     * as empty.
     */
    private boolean isFormEmpty() {
        return TextUtils.isEmpty(edtSupplierName.getText().toString().trim()) &&
                TextUtils.isEmpty(edtSupplierAddress.getText().toString().trim()) &&
                TextUtils.isEmpty(edtLinkName.getText().toString().trim()) &&
                TextUtils.isEmpty(edtMobile.getText().toString().trim()) &&
                TextUtils.isEmpty(edtPhone.getText().toString().trim()) &&
                TextUtils.isEmpty(edtDriverName.getText().toString().trim()) &&
                TextUtils.isEmpty(edtDriverMobile.getText().toString().trim());
    }
}
