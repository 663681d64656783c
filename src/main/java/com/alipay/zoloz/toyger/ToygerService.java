package com.alipay.zoloz.toyger;

import com.alipay.zoloz.toyger.blob.BlobManager;

/**
 * The face service a collect hands its images to.
 */
public class ToygerService {
    private final BlobManager blobManager = new BlobManager();

    public BlobManager getBlobManager() {
        return blobManager;
    }
}
