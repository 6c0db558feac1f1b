/*
 * Shortcut groups together with the SKUs placed under them.
 */
package com.ixvoro.fstorenew.bean.response;

import java.util.List;

public class PurchaseSkuListResponse {
    public List<ShortcutListResponse> shortcutList;
    public List<ShortcutSkuListResponse> shortcutSkuList;
}
