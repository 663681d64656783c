package com.alipay.zoloz.toyger.blob;

import android.graphics.Bitmap;

import com.alipay.zoloz.toyger.blob.model.FaceBlobElem;

import java.io.ByteArrayOutputStream;

/**
 * Makes blob elements out of collected images.
 */
public class BlobManager {
    private static final int JPEG_QUALITY = 90;

    /** A "face" element holding the bitmap as a JPEG. */
    public FaceBlobElem generateFaceElem(Bitmap bitmap, String subType) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpeg);
        FaceBlobElem elem = new FaceBlobElem();
        elem.type = "face";
        elem.subType = subType;
        elem.content = jpeg.toByteArray();
        return elem;
    }
}
