/*
 * Holds the full endpoint URLs the client calls, as public static strings built once when the
 * class is first initialized. Each URL joins one of two bases with a fixed path: apiBase for the
 * store endpoints and adminApiBase for the admin endpoints grouped near the end. Both bases pass
 * through UrlBuilder.host, so the fstore.server system property must be set before this class is
 * first touched. Setting it later changes none of these strings. Other classes read the fields
 * directly; AllowedUrls, for example, copies several of them into its list when it loads.
 */
package com.ixvoro.fstorenew.api;

public class ApiUrls {
    private static String apiBase = UrlBuilder.host("https://djstore.retail.example/retailRMS");

    /**
     * Base for the admin endpoints grouped at the end of the class. Like apiBase it has no trailing
     * "/", since every admin path starts with one. The same rules on declaration order and later
     * reassignment apply.
     */
    private static String adminApiBase = UrlBuilder.host("https://storeapp.retail.example/store2c-admin");

    /**
     * Public and non-final, so callers may assign it at runtime. It is not derived from either
     * base, and none of the URLs in this class include it.
     */
    public static String appKey = "YOUR_APP_KEY";

    /**
     * The annotation only makes the compiler warn where the field is referenced. The URL is still
     * built from apiBase like every other field.
     */
    @Deprecated
    public static String loginUrl = apiBase + "/flashStore/login/login";

    public static String groupPurchaseLoginUrl = apiBase + "/flashStore/login/login4GroupPurchase";

    /**
     * Also exposed under the name getStorePaymentUrl at the end of the class, which copies this
     * string when the class initializes.
     */
    public static String storePaymentUrl = apiBase + "/flashStore/login/getStorePayment";

    public static String addRackUrl = apiBase + "/flashStore/storerack/addRack";

    public static String rackListUrl = apiBase + "/flashStore/storerack/getRackList";

    public static String rackSkuListUrl = apiBase + "/flashStore/storerack/getRackSkuList";

    public static String logoutUrl = apiBase + "/flashStore/login/logout";

    public static String captchaUrl = apiBase + "/flashStore/login/getCaptcha";

    public static String addShopSkuUrl = apiBase + "/flashStore/storesku/addShopSku";

    public static String firstCategoryListUrl = apiBase + "/flashStore/sku/getFirstCategoryList";

    public static String querySkuUrl = apiBase + "/flashStore/storesku/querySku";

    public static String storeSkuDetailUrl = apiBase + "/flashStore/storesku/getStoreSkuDetail";

    public static String updateLooseShopSkuUrl = apiBase + "/flashStore/storesku/updateLooseShopSku";

    public static String basicSkuDetailByBarCodeUrl = apiBase + "/flashStore/sku/getBasicSkuDetailByBarCode";

    public static String querySkuBindingRackUrl = apiBase + "/flashStore/storerack/querySkuBindingRack";

    public static String skuBindingRackUrl = apiBase + "/flashStore/storerack/skuBindingRack";

    public static String deleteStoreRackUrl = apiBase + "/flashStore/storerack/deleteStoreRack";

    public static String memberInfoUrl = apiBase + "/flashStore/payRefund/getMemberInfo";

    public static String memberGrowthStatusUrl = apiBase + "/flashStore/payRefund/getMemberGrowthStatus";

    public static String querySkuOrMemberInfoUrl = apiBase + "/flashStore/payRefund/querySkuOrMemberInfo";

    public static String skuPutawayUrl = apiBase + "/flashStore/payRefund/skuPutaway";

    public static String statementReportStatisUrl = apiBase + "/flashStore/statmentReport/getstatmentReportListStatis";

    public static String cashierReportListUrl = apiBase + "/flashStore/cashierReport/getCashierReportList";

    public static String cashierReportByTradeSequenceIdUrl = apiBase + "/flashStore/cashierReport/getCashierReportByTradeSequenceId";

    public static String cashierReportDetailUrl = apiBase + "/flashStore/cashierReport/getCashierReportDetail";

    public static String skuReportStatisUrl = apiBase + "/flashStore/skuReport/getSkuReportStatis";

    public static String skuReportListUrl = apiBase + "/flashStore/skuReport/getSkuReportList";

    public static String storeInfoForSettingsUrl = apiBase + "/flashStore/login/getStoreInfo4Set";

    public static String payRefundQuerySkuUrl = apiBase + "/flashStore/payRefund/querySku";

    public static String payRefundCancelUrl = apiBase + "/flashStore/payRefund/cancel";

    public static String payRefundRetryUrl = apiBase + "/flashStore/payRefund/retry";

    public static String payRefundPayUrl = apiBase + "/flashStore/payRefund/pay";

    /**
     * Read by the alias supplierListUrl at the end of the class, and its path is repeated as
     * supplierPageListAltUrl.
     */
    public static String supplierPageListUrl = apiBase + "/flashStore/supplier/getSupplierPageList";

    public static String updatePurchaseOrderUrl = apiBase + "/flashStore/purchaseOrder/updatePurchaseOrder";

    public static String approvePurchaseOrderUrl = apiBase + "/flashStore/purchaseOrder/approvePurchaseOrderById";

    public static String purchaseOrderPageListUrl = apiBase + "/flashStore/purchaseOrder/getPurchaseOrderPageList";

    public static String allBarcodeSkuForPurchaseOrderUrl = apiBase + "/flashStore/purchaseOrder/getAllBarcodeSku4PurchaseOrder";

    public static String skuBySkuNameUrl = apiBase + "/flashStore/storesku/getSkuBySkuName";

    public static String shortcutSkuListUrl = apiBase + "/flashStore/storesku/getShortcutSkuList";

    public static String newApkDownloadUrl = apiBase + "/flashStore/apk/downloadNewApk4Android";

    public static String purchaseOrderDetailItemUrl = apiBase + "/flashStore/purchaseOrder/getPurchaseOrderDetailItemById";

    public static String deletePurchaseOrderUrl = apiBase + "/flashStore/purchaseOrder/deletePurchaseOrderById";

    /**
     * Holds a string equal to supplierPageListUrl, so either name reaches the same endpoint and
     * both pass any equality check, such as the one in AllowedUrls.
     */
    public static String supplierPageListAltUrl = apiBase + "/flashStore/supplier/getSupplierPageList";

    public static String addSupplierUrl = apiBase + "/flashStore/supplier/addSupplier";

    public static String supplierDetailUrl = apiBase + "/flashStore/supplier/getSupplierDetailInfo";

    public static String updateSupplierUrl = apiBase + "/flashStore/supplier/updateSupplier";

    public static String deleteSupplierUrl = apiBase + "/flashStore/supplier/deleteSupplier";

    public static String originRefundUrl = apiBase + "/flashStore/payRefund/originRefund";

    public static String refundUrl = apiBase + "/flashStore/payRefund/refund";

    public static String generatePurchaseSkuBarCodeUrl = apiBase + "/flashStore/storesku/generateBarCode4PurchaseSku";

    public static String shortcutListUrl = apiBase + "/flashStore/storesku/getShortcutList";

    public static String addPurchaseOrderSkuUrl = apiBase + "/flashStore/storesku/addSku4PurchaseOrder";

    public static String storeRefuseOrderUrl = apiBase + "/flashStore/onlineOrder/storeRefuseOrder";

    public static String storeAcceptOrderUrl = apiBase + "/flashStore/onlineOrder/storeAcceptOrder";

    public static String storeConfirmOrderUrl = apiBase + "/flashStore/onlineOrder/storeConfirmOrder";

    public static String consumerRefuseOrderUrl = apiBase + "/flashStore/onlineOrder/consumerRefuseOrder";

    public static String onlineOrderListUrl = apiBase + "/flashStore/onlineOrder/getOnlineOrderList";

    public static String onlineOrderStatisticUrl = apiBase + "/flashStore/onlineOrder/getOnlineOrderStatistic";

    public static String onlineOrderDetailUrl = apiBase + "/flashStore/onlineOrder/getOnlineOrderDetail";

    /**
     * Upload paths sit under "/upload/image" rather than "/flashStore", but they still start from
     * apiBase, so fstore.server redirects them as well.
     */
    public static String storeImageUploadUrl = apiBase + "/upload/image/uploadStoreImage";

    public static String onlineStoreDetailUrl = apiBase + "/flashStore/onlineStore/getOnlineStoreDetail";

    public static String updateOnlineStoreInfoUrl = apiBase + "/flashStore/onlineStore/updateOnlineStoreInfo";

    public static String updateOnlineSkuInfoUrl = apiBase + "/flashStore/onlineSku/updateSkuInfo";

    public static String onlineSkuStatusUrl = apiBase + "/flashStore/onlineSku/querySkuStatus";

    public static String onlineCategoryUrl = apiBase + "/flashStore/onlineSku/queryCategory";

    public static String onlineSkuDetailUrl = apiBase + "/flashStore/onlineSku/querySkuDetail";

    public static String batchUpdateOnlineSkuUrl = apiBase + "/flashStore/onlineSku/batchUpdateSku";

    public static String batchUpdateOnlineSkuStatusUrl = apiBase + "/flashStore/onlineSku/batchUpdateSkuStatus";

    public static String onlineSkuListUrl = apiBase + "/flashStore/onlineSku/querySkuList";

    public static String flashStoreUploadUrl = apiBase + "/upload/image/flashStoreUpload";

    public static String updateOnlineSkuStatusUrl = apiBase + "/flashStore/onlineSku/updateSkuStatus";

    public static String onlineSkuImageListUrl = apiBase + "/flashStore/onlineSku/querySkuImageList";

    public static String addUnclassifiedSkuUrl = apiBase + "/flashStore/onlineSku/addUnclassifiedSku";

    public static String onlineSkuSearchUrl = apiBase + "/flashStore/onlineSku/skuSearch";

    public static String batchPutawaySkuSearchUrl = apiBase + "/flashStore/onlineSku/batchPutawaySkuSearch";

    public static String businessStatisticUrl = apiBase + "/flashStore/businessAnalysis/getStatistic";

    public static String businessLineChartUrl = apiBase + "/flashStore/businessAnalysis/getLineChart";

    /**
     * Built from the same path as businessStatisticUrl, so the two strings are equal.
     */
    public static String businessStatisticAltUrl = apiBase + "/flashStore/businessAnalysis/getStatistic";

    public static String shopSkuHistogramUrl = apiBase + "/flashStore/shopSkuAnalysis/getHistogram";

    public static String memberLineChartUrl = apiBase + "/flashStore/memberAnalysis/getLineChart";

    public static String memberStatisticUrl = apiBase + "/flashStore/memberAnalysis/getStatistic";

    /**
     * Deprecated like loginUrl, but still built and usable. It is a different path from
     * groupPurchaseLoginUrl.
     */
    @Deprecated
    public static String groupBuyingLoginUrl = apiBase + "/flashStore/login/login4GroupBuying";

    @Deprecated
    public static String onlineShopStatusUrl = apiBase + "/flashStore/onlineStore/getOnlineShopStatus";

    public static String openGroupPurchaseUrl = apiBase + "/flashStore/grouppurchase/getOpenGroupPurchase";




    public static String shandianOrderCountUrl = adminApiBase + "/admin/shandian/getOrderCount";

    public static String storeOrderListUrl = adminApiBase + "/admin/purchaseApp/getStoreOrderList";

    public static String dayOrderDetailUrl = adminApiBase + "/admin/shandian/getDayOrderDetail";

    public static String store4sdImageUploadUrl = adminApiBase + "/admin4sd/store4sd/uploadImage";

    public static String store4sdDetailUrl = adminApiBase + "/admin4sd/store4sd/getStore";

    public static String editStore4sdUrl = adminApiBase + "/admin4sd/store4sd/editStore";

    /**
     * Built from the same path as store4sdImageUploadUrl, so the two strings are equal.
     */
    public static String store4sdImageUploadAltUrl = adminApiBase + "/admin4sd/store4sd/uploadImage";

    public static String shandianPurchaseOrderDetailUrl = adminApiBase + "/admin/shandian/getPurchaseOrderDetail";

    public static String updateOrderStatusUrl = adminApiBase + "/admin/shandian/updateOrderStatus";

    public static String finishPickSkuUrl = adminApiBase + "/admin/shandian/finishPickSku";

    public static String cancelOrderUrl = adminApiBase + "/admin/shandian/cancelOrder";

    public static String smsUrl = adminApiBase + "/admin/shandian/sms";

    public static String storeOrderDetailUrl = adminApiBase + "/admin/purchaseApp/getStoreOrderDetail";

    public static String receivingGoodsUrl = adminApiBase + "/admin/purchaseApp/receivingGoods";

    public static String purchaseListUrl = adminApiBase + "/admin/shandian/getPurchaseList";

    public static String purchaseOrderListUrl = adminApiBase + "/admin/shandian/getPurchaseOrderList";

    public static String purchaseOrderCountUrl = adminApiBase + "/admin/shandian/getPurchaseOrderCount";

    // Other names callers use for the URLs above (declared after them, see the note on apiBase).
    public static String supplierListUrl = supplierPageListUrl;
    /**
     * Each alias copies its target's string when the class initializes. It equals the target
     * afterwards, but it would not follow a later assignment to the target's field.
     */
    public static String getStorePaymentUrl = storePaymentUrl;
}
