/*
 * Keeps a fixed list of endpoint URLs, filled once when the class loads, and reports whether a
 * given URL is on that list. The check is exact string equality, so any difference in host, slash
 * or query string gives false.
 */
package com.ixvoro.fstorenew.endpoints.allowlist;

import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.UrlBuilder;

import java.util.ArrayList;

public class AllowedUrls {
    private static ArrayList<String> allowedUrls = new ArrayList<>();

    static {
        allowedUrls.add(ApiUrls.updatePurchaseOrderUrl);
        allowedUrls.add(ApiUrls.updateLooseShopSkuUrl);
        allowedUrls.add(ApiUrls.addShopSkuUrl);
        allowedUrls.add(ApiUrls.addPurchaseOrderSkuUrl);
        allowedUrls.add(ApiUrls.payRefundPayUrl);
        allowedUrls.add(ApiUrls.payRefundRetryUrl);
        // buildUrl adds the "/" that the base lacks, so the path must not start with one or it
        // will not equal the ApiUrls form.
        allowedUrls.add(UrlBuilder.buildUrl("flashStore/stockTakingOrder/saveStockTakingOrder"));
        allowedUrls.add(UrlBuilder.buildUrl("flashStore/stockTakingOrder/submitStockTakingOrder"));
    }

    public static boolean isAllowed(String url) {
        return allowedUrls.contains(url);
    }
}
