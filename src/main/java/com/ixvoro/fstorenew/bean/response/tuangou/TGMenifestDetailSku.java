/*
 * Holds one item line of a manifest detail: name, picture URLs, ordered count and count marked
 * complete.
 */
package com.ixvoro.fstorenew.bean.response.tuangou;

import java.util.List;

public class TGMenifestDetailSku {
    public String skuName;//商品名称
    public List<String> picUrl;//图片地址
    public long skuNum;//当前订单商品件数
    public long skuNumStore;//已点完成商品件数

    public long skuActivityId;
}
