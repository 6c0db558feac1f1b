/*
 * Carries one public field, the image address returned after an upload.
 */
package com.ixvoro.fstorenew.bean.response.tuangou;

/**
 * 文件描述：团购 图片上传返回
 */

public class TGImageUploadResponse {
    public String imageUrl;
}
