/*
 * Wraps a public list of CheckListModel rows.
 */
package com.ixvoro.fstorenew.bean.response;

import java.util.List;

public class CheckListResponse {
    public List<CheckListModel> list;
}
