/*
 * Response holding the URL of an uploaded image.
 */
package com.ixvoro.fstorenew.bean.response;

public class ImageUploadResponse {

    public String imageUrl;
}
