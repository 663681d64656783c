/*
 * Captures the camera preview surface into a bitmap and stores it as a screen blob when the
 * collect data enables screen capture. It needs a CameraSurfaceView and API level 24 or newer for
 * PixelCopy. The copy finishes asynchronously in ScreenCopyListener on the surface view's handler,
 * which adds the blob and releases the latch. Every other route records why and releases
 * collectLatch directly.
 */
package com.alipay.zoloz.zface.group.task;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.PixelCopy;

import com.alipay.mobile.security.bio.utils.BioLog;
import com.alipay.zoloz.hardware.camera.impl.util.CameraParamsUtils;
import com.alipay.zoloz.hardware.camera.widget.CameraSurfaceView;
import com.alipay.zoloz.hardware.camera.widget.ICameraView;
import com.alipay.zoloz.zface.group.GroupCollectContext;

import java.util.HashMap;
import java.util.Map;

public class CollectScreenTask implements CollectTask {
    private GroupCollectContext context;

    @SuppressLint("NewApi")
    protected void collectScreen(GroupCollectContext context) {
        // The same map is handed to the listener, which writes the capture time into it.
        Map<String, Object> params = context.collectData;
        this.context = context;
        if (CameraParamsUtils.isScreenCollectEnabled(params)) {
            ICameraView cameraView = context.cameraView;
            if ((cameraView instanceof CameraSurfaceView)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                CameraSurfaceView surfaceView = (CameraSurfaceView) cameraView;
                // Sized to the context's preview dimensions. RGB_565 uses two bytes per pixel, so
                // a 640x480 preview takes 614,400 bytes.
                Bitmap bitmap = Bitmap.createBitmap(context.previewWidth, context.previewHeight, Bitmap.Config.RGB_565);
                try {
                    // When the request is accepted, only the listener releases the latch.
                    PixelCopy.request(surfaceView, bitmap, new ScreenCopyListener(this, context, bitmap, params),
                            surfaceView.getHandler());
                } catch (Exception ex) {
                    BioLog.e(ex);
                    reportCollectEnd("collect screen failure: " + ex.getMessage());
                    // A request that throws never reaches the listener, so the latch is released
                    // here instead.
                    context.collectLatch.countDown();
                }
            } else {
                reportCollectEnd("not need to collect screen");
                context.collectLatch.countDown();
            }
        } else {
            reportCollectEnd("not need to collect screen");
            context.collectLatch.countDown();
        }
    }

    @Override
    public void collect(GroupCollectContext context) {
        collectScreen(context);
    }

    void reportCollectEnd(String msg) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("msg", msg);
        context.recordEvent("collectScreenTaskEnd", params);
    }
}
