package com.ixvoro.fstorenew.bean.response;

/**
 * One SKU placed in a shortcut group, with its position in skuOrder.
 */
public class ShortcutSkuListResponse {
    public long shortcutSkuId;
    public String skuName;
    public int skuOrder;
    public long saleSkuId;
    public String skuCode;
    public String barCode;
    public long shortcutId;
}
