/*
 * Paging query for a store's manifests, with a nullable status filter plus start offset and page
 * length.
 */
package com.ixvoro.fstorenew.bean.request;

public class TGManifestListRequest {
    public Long storeId;
    public Integer status;//清单状态：2,已发货；3，已收货；4，拣货中
    public int start;//记录偏移量，默认0，从0开始偏移
    /**
     * As an int field it starts at 0 until the caller assigns a page size.
     */
    public int length;//每页条数，默认30
}
