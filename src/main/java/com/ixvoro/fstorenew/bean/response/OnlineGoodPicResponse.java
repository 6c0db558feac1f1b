/*
 * One selectable picture, pairing an image id and url with a local selection flag.
 */
package com.ixvoro.fstorenew.bean.response;

public class OnlineGoodPicResponse {
    public Long imageId;
    public String url;
    public boolean isSelected;
}
