package com.alipay.zoloz.toyger.blob.model;

/**
 * A blob element of the face modules, such as a frame image or the video.
 */
public class FaceBlobElem extends BlobElem {
}
