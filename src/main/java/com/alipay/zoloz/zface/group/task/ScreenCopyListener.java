/*
 * Completes an asynchronous PixelCopy started by CollectScreenTask. On success it turns the bitmap
 * into a screen face blob and stamps the capture time into the collect data.
 */
package com.alipay.zoloz.zface.group.task;

import android.graphics.Bitmap;
import android.view.PixelCopy;

import com.alipay.zoloz.toyger.blob.model.FaceBlobElem;
import com.alipay.zoloz.zface.group.GroupCollectContext;

import java.util.Map;

class ScreenCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
    @Override
    public void onPixelCopyFinished(int copyResult) {
        if (copyResult == PixelCopy.SUCCESS) {
            FaceBlobElem blobElem = this.context.toygerService.getBlobManager().generateFaceElem(this.bitmap, "screen");
            this.context.blobElems.add(blobElem);
            this.params.put("screen_timestamp", String.valueOf(System.currentTimeMillis()));
        }
        // Runs for every copy result, so the latch is released and the same success message is
        // recorded even when the copy failed.
        this.owner.reportCollectEnd("collect screen success: ");
        this.context.collectLatch.countDown();
    }

    final CollectScreenTask owner;
    final GroupCollectContext context;
    final Bitmap bitmap;
    final Map params;

    ScreenCopyListener(CollectScreenTask owner, GroupCollectContext context, Bitmap bitmap, Map params) {
        this.owner = owner;
        this.context = context;
        this.bitmap = bitmap;
        this.params = params;
    }
}
