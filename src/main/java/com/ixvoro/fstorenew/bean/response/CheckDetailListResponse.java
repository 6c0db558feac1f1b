/*
 * Wraps a list of stock-check detail rows, and the field has package access rather than public.
 */
package com.ixvoro.fstorenew.bean.response;

import java.util.List;

public class CheckDetailListResponse {
    List<CheckDetailListModel> list;

}
