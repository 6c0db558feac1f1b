// Replacement server (stands in for the store app's back end): one part of a multipart upload.
package com.ixvoro.fstorenew.server;

import java.nio.charset.StandardCharsets;

/** A multipart/form-data part: field name, file name (null for plain fields), type and bytes. */
public class Part {
    public final String name;
    public final String fileName;
    public final String contentType;
    public final byte[] data;

    Part(String name, String fileName, String contentType, byte[] data) {
        this.name = name;
        this.fileName = fileName;
        this.contentType = contentType;
        this.data = data;
    }

    public String text() {
        return new String(data, StandardCharsets.UTF_8);
    }
}
