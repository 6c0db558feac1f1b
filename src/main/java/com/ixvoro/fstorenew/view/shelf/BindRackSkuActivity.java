/*
 * Screen for creating a new shelf product, or editing one passed in as JSON, and then binding it
 * to a rack. handleExtras picks the mode, pre-fills the fields and stores skuDetail and rackId. On
 * submit, validateInput checks the fields and submitSku posts the SKU with a reusable uuid. On
 * success the product is bound to the rack, a GoodsModel is sent to ShelfManageActivity and the
 * screen finishes. A 503 from the add call starts a binding query that may end in a
 * confirm-and-bind dialog.
 */
package com.ixvoro.fstorenew.view.shelf;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.analytics.AnalyticsLogger;
import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.api.ResponseCallback;
import com.ixvoro.fstorenew.bean.response.AddSkuResponse;
import com.ixvoro.fstorenew.bean.response.GoodsModel;
import com.ixvoro.fstorenew.bean.response.GoodsTypeResponse;
import com.ixvoro.fstorenew.bean.response.ShelfSkuDetailResp;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.GsonHelper;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.BaseActivity;
import com.ixvoro.fstorenew.widget.AlertDialog;
import com.ixvoro.fstorenew.widget.ListChooseDialog;
import com.ixvoro.fstorenew.widget.WaitingView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 绑定货架，编辑商品
 */
public class BindRackSkuActivity extends BaseActivity {
	@BindView(R.id.activity_bind_rack_sku_toolbar)
	Toolbar toolbar;
	@BindView(R.id.activity_bind_rack_sku_et_barcode)
	EditText etBarcode;
	@BindView(R.id.activity_bind_rack_sku_et_name)
	EditText etName;
	@BindView(R.id.activity_bind_rack_sku_et_stand)
	EditText etStand;
	@BindView(R.id.activity_bind_rack_sku_et_cost_price)
	EditText etCostPrice;
	@BindView(R.id.activity_bind_rack_sku_et_sell_price)
	EditText etSellPrice;
	@BindView(R.id.activity_bind_rack_sku_et_unit)
	EditText etUnit;
	@BindView(R.id.activity_bind_rack_sku_tv_category)
	TextView tvCategory;
	@BindView(R.id.activity_bind_rack_sku_tv_bind)
	TextView tvBind;
	// 销售方式
	@BindView(R.id.ivJingXiao)
	ImageView ivJingXiao;
	/**
	 * The selected state of this image is the only record of the sale type; getSaleType reads it
	 * and nothing else.
	 */
	@BindView(R.id.ivDaiXiao)
	ImageView ivDaiXiao;
	@BindView(R.id.tvJingXiao)
	TextView tvJingXiao;
	@BindView(R.id.tvDaixiao)
	TextView tvDaiXiao;
	/**
	 * Set when exitActivity shows the discard dialog; exitActivity then treats the next back or
	 * navigation press as closing that dialog.
	 */
	private AlertDialog exitDialog;
	/**
	 * Code of the chosen first-level category, sent as firstCategoryCode; tvCategory shows only
	 * the name, so both must be updated together.
	 */
	private String categoryCode;
	private WaitingView waitingView;
	/**
	 * Non-null also switches hasUnsavedChanges to comparison mode and makes submitSku send
	 * commodityOrigin, mapCode, shelfLife and skuCode.
	 */
	private ShelfSkuDetailResp skuDetail; // 编辑时
	/**
	 * Stays 0 when the caller passes no rackId extra; it is sent as-is to the binding endpoints.
	 */
	private long rackId; // 货架id
	/**
	 * Created lazily in submitSku and cleared only after a successful add response, so a retry
	 * after any failure resends the same value.
	 */
	private String requestUuid; // 防重复uuid
	/**
	 * Only read when logging the analytics event after a successful add.
	 */
	private boolean isCreateMode = true; // 是否是新建模式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_rack_sku);
		// Must follow setContentView, because the bound views come from that layout.
		ButterKnife.bind(this);
		initViews();
	}

	private void initViews() {
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitActivity();
			}
		});
		// One waiting view is shared by the category request and the whole submit chain; each
		// callback path dismisses it.
		waitingView = new WaitingView(this);
		// The watcher caps decimals while typing, and the focus listener below strips a trailing
		// dot when the field loses focus.
		etCostPrice.addTextChangedListener(new DecimalTextWatcher(etCostPrice));
		etSellPrice.addTextChangedListener(new DecimalTextWatcher(etSellPrice));
		// 进价监听
		etCostPrice.setOnFocusChangeListener(new DecimalFocusListener(etCostPrice));
		// 售价监听
		etSellPrice.setOnFocusChangeListener(new DecimalFocusListener(etSellPrice));

		initSaleTypeListeners();
	}

	/**
	 * 初始化销售方式点击监听
	 */
	private void initSaleTypeListeners() {
		// Runs before any click, so a fresh screen reports saleType 0 even if the user never
		// touches these views.
		selectDistributionType(); // 默认非代销
		// The icon and its label both switch the mode, giving each option two tap targets.
		ivJingXiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDistributionType();
			}
		});
		tvJingXiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDistributionType();
			}
		});
		ivDaiXiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectConsignmentType();
			}
		});
		tvDaiXiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectConsignmentType();
			}
		});
	}

	/**
	 * 选择经销（非代销）
	 */
	private void selectDistributionType() {
		// The two selected flags are kept opposite here and in selectConsignmentType, so
		// getSaleType only needs to check ivDaiXiao.
		ivJingXiao.setSelected(true);
		ivDaiXiao.setSelected(false);
	}

	/**
	 * 选择代销
	 */
	private void selectConsignmentType() {
		ivJingXiao.setSelected(false);
		ivDaiXiao.setSelected(true);
	}

	/**
	 * 获取当前选中的销售方式
	 * @return 0:非代销 1:代销
	 */
	private int getSaleType() {
		// For example, after a tap on tvDaiXiao, ivDaiXiao is selected and 1 is sent as saleType.
		return ivDaiXiao.isSelected() ? 1 : 0;
	}

	@Override
	public void handleExtras(Bundle extras) {
		super.handleExtras(extras);
		// The presence of the key, not its value, picks edit mode; if the JSON parses to null, the
		// screen still shows the edit titles but nothing is filled and the skuDetail field stays
		// null.
		if (extras.containsKey("skuDetail")) {
			isCreateMode = false;
			toolbar.setTitle("编辑商品");
			tvBind.setText("上架");
			// In edit mode the barcode comes from the existing SKU and cannot be changed.
			etBarcode.setEnabled(false);
			etName.requestFocus();
			String skuJson = extras.getString("skuDetail");
			// This local shadows the field, which is only assigned inside fillSkuDetail.
			ShelfSkuDetailResp skuDetail = GsonHelper.getGson().fromJson(skuJson, ShelfSkuDetailResp.class);
			if (skuDetail != null) {
				fillSkuDetail(skuDetail);
			}
		} else {
			if (extras.containsKey("barCode")) {
				// In create mode a barcode passed by the caller is pre-filled and stays editable.
				etBarcode.setText(extras.getString("barCode"));
			}
			toolbar.setTitle("新增商品");
			tvBind.setText("新增");
			isCreateMode = true;
		}
		// Read in both modes, because every successful submit ends in a binding call that needs
		// the rack id.
		if (extras.containsKey("rackId")) {
			rackId = extras.getLong("rackId");
		}
	}

	private void fillSkuDetail(ShelfSkuDetailResp skuDetail) {
		// Storing the detail here is what later enables the edit-mode comparison in
		// hasUnsavedChanges and the extra fields in submitSku.
		this.skuDetail = skuDetail;
		etBarcode.setText(skuDetail.minBarCode);
		// Places the cursor after the pre-filled barcode.
		etBarcode.setSelection(etBarcode.getText().toString().trim().length());
		etName.setText(skuDetail.skuName);
		etStand.setText(skuDetail.minStandard);
		etUnit.setText(skuDetail.unit);
		tvCategory.setText(skuDetail.categoryName);
		// The code comes from firstCategoryCode while the label shows categoryName, matching what
		// the category picker sets.
		categoryCode = skuDetail.firstCategoryCode;
	}

	@Override
	public void onBackPressed() {
		// 返回按钮监听
		exitActivity();
	}

	/**
	 * 关闭页面
	 */
	private void exitActivity() {
		// A second back or navigation press while the dialog is up only closes it; otherwise
		// unsaved changes are checked first.
		if (exitDialog != null && exitDialog.isShown()) {
			exitDialog.dismiss();
			exitDialog = null;
		} else {
			// 检测是否有未提交信息
			if (hasUnsavedChanges()) {
				// 信息未保存，经确认之后才可退出页面
				exitDialog = new AlertDialog(this, "商品信息未提交，是否放弃本次编辑？", "继续编辑", "放弃",
						new AlertDialog.ButtonListener() {
							@Override
							public void onSure() {
								// Confirming the discard does the same as leaving with no changes:
								// it tells ShelfManageActivity bindBack=true and finishes the last
								// activity.
								HashMap<String, Object> map = new HashMap<>();
								map.put("bindBack", true);
								ActivityManager.getInstance().sendDataToActivity(ShelfManageActivity.class, map);
								ActivityManager.getInstance().finishLast();
							}

							@Override
							public void onCancel() {
							}
						});
				exitDialog.show();
			} else {
				// 信息已保存，直接退出
				HashMap<String, Object> map = new HashMap<>();
				// Sent on every exit without a submit, so ShelfManageActivity receives the same
				// signal whether or not the user confirmed a discard.
				map.put("bindBack", true);
				ActivityManager.getInstance().sendDataToActivity(ShelfManageActivity.class, map);
				ActivityManager.getInstance().finishLast();
			}
		}
	}

	/**
	 * 页面中是否有未提交信息
	 * @return 是否有数据未保存
	 */
	private boolean hasUnsavedChanges() {
		// Edit mode reports a change if the name, standard, category or unit differs from the
		// stored SKU, or if either price was typed; the barcode is ignored since it is disabled.
		// Create mode reports a change if any field is non-empty. For example, an untouched edit
		// screen with cost "5" returns true.
		String barCode = etBarcode.getText().toString().trim();
		String name = etName.getText().toString().trim();
		String standard = etStand.getText().toString().trim();
		String costPrice = etCostPrice.getText().toString().trim();
		String salePrice = etSellPrice.getText().toString().trim();
		String category = tvCategory.getText().toString().trim();
		String unit = etUnit.getText().toString().trim();
		if (skuDetail != null) {
			// 编辑上架
			return !(name.equals(skuDetail.skuName) && standard.equals(skuDetail.minStandard)
					&& category.equals(skuDetail.categoryName) && unit.equals(skuDetail.unit)
					&& TextUtils.isEmpty(costPrice) && TextUtils.isEmpty(salePrice));
		} else {
			// 新增绑定条码
			return !(TextUtils.isEmpty(barCode) && TextUtils.isEmpty(name) && TextUtils.isEmpty(standard)
					&& TextUtils.isEmpty(costPrice) && TextUtils.isEmpty(salePrice) && TextUtils.isEmpty(category)
					&& TextUtils.isEmpty(unit));
		}
	}

	private boolean validateInput() {
		// Rules are checked in field order, and only the first failure is reported: one toast,
		// plus focus on that field when it is editable.
		boolean isCorrect = false;
		String barCode = etBarcode.getText().toString().trim();
		String name = etName.getText().toString().trim();
		String standard = etStand.getText().toString().trim();
		String costPrice = etCostPrice.getText().toString().trim();
		String sellPrice = etSellPrice.getText().toString().trim();
		String category = tvCategory.getText().toString().trim();
		String unit = etUnit.getText().toString().trim();
		if (TextUtils.isEmpty(barCode)) {
			CommonTools.showToast("商品条码不能为空！");
			etBarcode.requestFocus();
		} else if (TextUtils.isEmpty(name)) {
			CommonTools.showToast("商品名称不能为空！");
			etName.requestFocus();
		} else if (CommonTools.containsEmoji(name)) {
			CommonTools.showToast("商品名称不能包含特殊字符！");
			etName.requestFocus();
		} else if (TextUtils.isEmpty(standard)) {
			CommonTools.showToast("商品规格不能为空！");
			etStand.requestFocus();
		} else if (CommonTools.containsEmoji(standard)) {
			CommonTools.showToast("商品规格不能包含特殊字符！");
			etStand.requestFocus();
		} else if (TextUtils.isEmpty(unit)) {
			CommonTools.showToast("商品单位不能为空！");
			etUnit.requestFocus();
		} else if (CommonTools.containsEmoji(unit)) {
			CommonTools.showToast("商品单位不能包含特殊字符！");
			etUnit.requestFocus();
		} else if (TextUtils.isEmpty(category)) {
			// The category is a TextView filled by the picker, so no focus is requested for it.
			CommonTools.showToast("商品类目不能为空！");
		} else if (CommonTools.containsEmoji(category)) {
			CommonTools.showToast("商品类目不能包含特殊字符！");
		} else if (TextUtils.isEmpty(costPrice)) {
			CommonTools.showToast("商品进价不能为空！");
			etCostPrice.requestFocus();
		} else if (CommonTools.containsEmoji(costPrice)) {
			CommonTools.showToast("商品进价不能包含特殊字符！");
			etCostPrice.requestFocus();
		} else if (TextUtils.isEmpty(sellPrice)) {
			CommonTools.showToast("商品售价不能为空！");
			etSellPrice.requestFocus();
		} else if (CommonTools.containsEmoji(sellPrice)) {
			CommonTools.showToast("商品售价不能包含特殊字符！");
			etSellPrice.requestFocus();
		} else {
			isCorrect = true;
		}
		return isCorrect;
	}

	@OnClick({R.id.activity_bind_rack_sku_tv_category, R.id.activity_bind_rack_sku_tv_bind})
	public void onClick(View view) {
		// Both ids are wired through the @OnClick annotation above, so no other view reaches this
		// switch.
		switch (view.getId()) {
			case R.id.activity_bind_rack_sku_tv_bind:
				if (validateInput()) {
					// Moving focus to the name field takes it off a price field, so
					// DecimalFocusListener strips a trailing dot before submitSku reads the
					// prices. Validation has already accepted text such as "12." at this point.
					etName.requestFocus();
					submitSku();
				}
				break;
			case R.id.activity_bind_rack_sku_tv_category:
				// The waiting view stays up until one of the callbacks below dismisses it.
				waitingView.show();
				HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.firstCategoryListUrl,
						null, GoodsTypeResponse.class, new ResponseCallback<List<GoodsTypeResponse>>() {
							@Override
							public void onSuccess(List<GoodsTypeResponse> data, String msg) {
								// Responses that arrive when isActive() is false are ignored,
								// including the dismiss.
								if (isActive()) {
									waitingView.dismiss();
									// An empty or null list dismisses the waiting view and shows
									// no dialog and no message.
									if (!CommonTools.isListEmpty(data)) {
										List<ListChooseDialog.ChooseItem> items = new ArrayList<>();
										for (GoodsTypeResponse typeResponse : data) {
											ListChooseDialog.ChooseItem item = new ListChooseDialog.ChooseItem();
											item.name = typeResponse.categoryName;
											item.id = typeResponse.firstCategoryId;
											item.code = typeResponse.categoryCode;
											items.add(item);
										}
										ListChooseDialog dialog = new ListChooseDialog();
										dialog.setTitle("请选择商品类目");
										Bundle bundle = new Bundle();
										// The dialog receives its items as JSON in its arguments;
										// id is filled but only name and code are used on
										// selection.
										bundle.putString("list", GsonHelper.getGson().toJson(items));
										dialog.setArguments(bundle);
										dialog.setItemListener(new ListChooseDialog.ItemSelectListener() {
											@Override
											public void onDismissItems() {
											}

											@Override
											public void onItemSelected(ListChooseDialog.ChooseItem chosenItem) {
												// Label and code are updated together, so
												// validateInput (which checks the label) and
												// submitSku (which sends the code) stay in step.
												tvCategory.setText(chosenItem.name);
												categoryCode = chosenItem.code;
											}
										});
										FragmentTransaction ft = getFragmentManager().beginTransaction();
										ft.add(dialog, "listChooseDialog");
										// commitAllowingStateLoss lets the dialog be added even
										// after the activity state has been saved, at the cost of
										// that transaction not being restored.
										ft.commitAllowingStateLoss();
									}
								}
							}

							@Override
							public void onFailure(List<GoodsTypeResponse> data, String msg, int errorCode) {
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

	/**
	 * 提交
	 */
	private void submitSku() {
		waitingView.show();

		// Reusing an existing uuid makes a resubmission after a failure carry the same uuid as the
		// first attempt.
		if (TextUtils.isEmpty(requestUuid)) {
			requestUuid = UUID.randomUUID().toString().toUpperCase();
		}

		String barCode = etBarcode.getText().toString().trim();
		String name = etName.getText().toString().trim();
		String standard = etStand.getText().toString().trim();
		String costPrice = etCostPrice.getText().toString().trim();
		String sellPrice = etSellPrice.getText().toString().trim();
		String unit = etUnit.getText().toString().trim();

		HashMap<String, Object> skuInfo = new HashMap<>();
		// Only edit mode sends these identity fields; create mode sends just the form values.
		if (skuDetail != null) {
			skuInfo.put("commodityOrigin", skuDetail.commodityOrigin);
			skuInfo.put("mapCode", skuDetail.mapCode);
			skuInfo.put("shelfLife", skuDetail.shelfLife);
			skuInfo.put("skuCode", skuDetail.skuCode);
		}
		// Prices go out as the trimmed strings in the fields, after the focus listener has removed
		// any trailing dot.
		skuInfo.put("firstCategoryCode", categoryCode);
		skuInfo.put("costPrice", costPrice); // 进价
		skuInfo.put("minBarCode", barCode);
		skuInfo.put("minStandard", standard);
		skuInfo.put("salesPrice", sellPrice);
		skuInfo.put("skuName", name);
		skuInfo.put("unit", unit);
		skuInfo.put("saleType", getSaleType());

		// Declared final because the success callback serializes it for analytics; the binding
		// request inside that callback uses a separate local map.
		final HashMap<String, Object> map = new HashMap<>();
		map.put("skuInfo", skuInfo);
		map.put("uuid", requestUuid);

		HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.addShopSkuUrl, map, AddSkuResponse.class,
				new ResponseCallback<AddSkuResponse>() {
					@Override
					public void onSuccess(final AddSkuResponse response, String msg) {
						if (isActive()) {
							// 清除uuid
							requestUuid = null;

							// A null body only dismisses the waiting view: the screen stays open
							// with no message.
							if (response == null) {
								waitingView.dismiss();
							} else {
								// Analytics errors are caught, so logging can never stop the
								// binding step that follows.
								try {
									AnalyticsLogger.logProductEvent(ApiUrls.addShopSkuUrl,
											new Gson().toJson(map), isCreateMode);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// 新增成功，调用绑定接口
								HashMap<String, Object> map = new HashMap<>();
								// The new storeSkuId from the add response links the SKU to rackId
								// in the binding call.
								map.put("storeSkuId", response.storeSkuId);
								map.put("rackId", rackId);
								map.put("barCode", etBarcode.getText().toString().trim());
								HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.skuBindingRackUrl,
										map, null, new ResponseCallback<String>() {
											@Override
											public void onSuccess(String data, String msg) {
												if (isActive()) {
													waitingView.dismiss();
													// Built from the current fields and sent to
													// ShelfManageActivity as newSku before this screen
													// finishes.
													GoodsModel goodsModel = new GoodsModel();
													goodsModel
															.barCode = etBarcode.getText().toString().trim();
													goodsModel.skuName = etName.getText().toString().trim();
													String salesPrice = etSellPrice.getText().toString().trim();
													// Double.valueOf throws on text that is not a
													// number; the catch then keeps the raw text as the
													// price.
													try {
														goodsModel.salesPrice = CommonTools
																.formatDecimal(Double.valueOf(salesPrice), 2);
													} catch (Exception e) {
														goodsModel.salesPrice = salesPrice;
													}
													goodsModel.storeSkuId = String.valueOf(response.storeSkuId);
													HashMap<String, Object> newSkuMap = new HashMap<>();
													newSkuMap.put("newSku", goodsModel);
													ActivityManager.getInstance().sendDataToActivity(
															ShelfManageActivity.class, newSkuMap);
													ActivityManager.getInstance().finishLast();
												}
											}

											@Override
											public void onFailure(String data, String msg, int errorCode) {
												if (isActive()) {
													waitingView.dismiss();
													CommonTools.showToast(msg);
												}
											}
										}, className);
							}
						}
					}

					@Override
					public void onFailure(final AddSkuResponse response, String msg, int errorCode) {
						// A 503 leads to a binding query: success means the product is already
						// bound, a 502 offers to bind it, and any other code shows the message.
						if (503 == errorCode) {
							// 已提交过，查询是否绑定货架，若有绑定，提示货架已绑定，若无绑定，提示商品已上架，是否绑定当前货架
							HashMap<String, Object> map = new HashMap<>();
							// The storeSkuId is taken from the body of the failed add response.
							map.put("storeSkuId", response.storeSkuId);
							map.put("rackId", rackId);
							HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.querySkuBindingRackUrl, map,
									null, new ResponseCallback<String>() {
										@Override
										public void onSuccess(String data, String msg) {
											if (isActive()) {
												waitingView.dismiss();
												// Confirming finishes the screen without sending
												// newSku to ShelfManageActivity.
												new AlertDialog(BindRackSkuActivity.this, "此商品已经绑定过当前货架，且已上架", "",
														"确认", new AlertDialog.ButtonListener() {
													@Override
													public void onSure() {
														ActivityManager.getInstance().finishLast();
													}

													@Override
													public void onCancel() {
													}
												}).show();
											}
										}

										@Override
										public void onFailure(String data, String msg, int errorCode) {
											if (isActive()) {
												waitingView.dismiss();
												// The waiting view is already dismissed above, so
												// the bind started from this dialog runs without it.
												if (502 == errorCode) {
													// 商品已上架，但未绑定当前货架，是否绑定，选是调绑定接口
													new AlertDialog(BindRackSkuActivity.this, "该商品已上架，但未绑定当前货架，是否绑定",
															"否", "是", new AlertDialog.ButtonListener() {
														@Override
														public void onSure() {
															waitingView.dismiss();
															HashMap<String, Object> map = new HashMap<>();
															map.put("storeSkuId", response.storeSkuId);
															map.put("rackId", rackId);
															map.put("barCode", etBarcode.getText().toString().trim());
															HttpRequestManager.getInstance()
																	.postRequestWithTag(ApiUrls.skuBindingRackUrl,
																			map, null,
																			new ResponseCallback<String>() {
																				@Override
																				public void onSuccess(String data,
																						String msg) {
																					if (isActive()) {
																						// Same result handling as the direct bind path:
																						// build the GoodsModel, send it as newSku, then
																						// finish.
																						GoodsModel goodsModel =
																								new GoodsModel();
																						goodsModel.barCode =
																								etBarcode.getText()
																										.toString()
																										.trim();
																						goodsModel.skuName = etName.getText()
																								.toString()
																								.trim();
																						String salesPrice = etSellPrice.getText()
																								.toString()
																								.trim();
																						try {
																							goodsModel.salesPrice =
																									CommonTools.formatDecimal(
																											Double.valueOf(
																													salesPrice), 2);
																						} catch (Exception e) {
																							goodsModel.salesPrice =
																									salesPrice;
																						}
																						goodsModel.storeSkuId = String
																								.valueOf(
																										response.storeSkuId);
																						HashMap<String, Object>
																								newSkuMap =
																								new HashMap<>();
																						newSkuMap.put("newSku", goodsModel);
																						ActivityManager.getInstance()
																								.sendDataToActivity(
																										ShelfManageActivity.class,
																										newSkuMap);
																						ActivityManager.getInstance()
																								.finishLast();
																					}
																				}

																				@Override
																				public void onFailure(String data,
																						String msg, int errorCode) {
																					if (isActive()) {
																						waitingView.dismiss();
																						CommonTools.showToast(msg);
																					}
																				}
																			}, className);
														}

														@Override
														public void onCancel() {
														}
													}).show();
												} else {
													// Codes other than 502 from the query only show the
													// server message.
													CommonTools.showToast(msg);
												}
											}
										}
									}, className);
						} else {
							// Any other add failure shows the server message and keeps the uuid
							// for a retry.
							waitingView.dismiss();
							CommonTools.showToast(msg);
						}
					}
				}, className);
	}

	/**
	 * Runs when a price field loses focus; onClick moves focus to the name field before submitting
	 * so that this cleanup happens first.
	 */
	private class DecimalFocusListener implements View.OnFocusChangeListener {

		public EditText editText;

		public DecimalFocusListener(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus changes nothing; only losing it triggers the check.
			if (!hasFocus) {
				String text = editText.getText().toString().trim();
				if (!TextUtils.isEmpty(text) && text.length() > 0) {
					// Only a trailing dot triggers this, and only that dot is removed: "12."
					// becomes "12", "1.2." becomes "1.2".
					if (text.substring(text.length() - 1).equals(".")) {
						String withoutDot = text.substring(0, text.length() - 1);
						editText.setText(withoutDot);
					}
				}
			}
		}
	}

	/**
	 * Keeps price input from starting with a dot and limits it to two decimals while the user
	 * types.
	 */
	private class DecimalTextWatcher implements TextWatcher {

		private EditText editText;

		public DecimalTextWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Example: "1.234" splits into "1" and "234" and becomes "1.23"; ".5" is cleared;
			// "12." splits into one part and is left for the focus listener.
			String text = s.toString();
			if (text.startsWith(".")) {
				// 整体不能以点开头
				editText.setText("");
			} else if (text.contains(".")) {
				String[] parts = text.split("\\.");
				// The split drops trailing empty parts, so text ending in a dot yields one part
				// and skips this branch.
				if (parts.length >= 2) {
					String integerPart = parts[0];
					String fraction = parts[1];
					if (fraction.length() > 2) {
						String shortened = integerPart + "." + fraction.substring(0, 2);
						// setText calls this watcher again, but the shortened text has at most two
						// decimals, so the second pass changes nothing and the recursion stops.
						editText.setText(shortened);
						// Moves the cursor to the end, since setText would otherwise leave it at
						// the start.
						editText.setSelection(editText.getText().toString().trim().length());
					}
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}
}
