/*
 * Wraps a list of manifest entries under a single field named list.
 */
package com.ixvoro.fstorenew.bean.response.tuangou;

import java.util.List;

/**
 * 文件描述：团购清单list
 */

public class TGManifestList {
    public List<TGManifestListResponse> list;
}
