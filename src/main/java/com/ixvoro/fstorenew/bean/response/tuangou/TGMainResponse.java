/*
 * Bundles the home screen payload: store details, summary figures, order counts and a list of
 * manifest entries.
 */
package com.ixvoro.fstorenew.bean.response.tuangou;

import java.util.List;

/**
 * 文件描述：团购 首页的response
 */

public class TGMainResponse {
    public TGStoreInfoResponse storeInfoResponse;
    public TGMainInformationResponse informationResponse;
    public TGOrderNumberResponse orderNumberResponse;
    public List<TGManifestListResponse> manifestListResponse;
}
