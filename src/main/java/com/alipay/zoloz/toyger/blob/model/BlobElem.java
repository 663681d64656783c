package com.alipay.zoloz.toyger.blob.model;

/**
 * One element of an upload blob: its type, what it holds (subType) and the bytes.
 */
public class BlobElem {
    public String type;
    public String subType;
    public byte[] content;
}
