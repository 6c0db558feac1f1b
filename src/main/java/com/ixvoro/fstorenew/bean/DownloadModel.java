package com.ixvoro.fstorenew.bean;

/**
 * Record of a downloaded installation package, keyed by taskId (the version name).
 */
public class DownloadModel {
    public String taskId;
    public String filePath;
    public String fileName;
    public String content;
    public int isForce;
}
