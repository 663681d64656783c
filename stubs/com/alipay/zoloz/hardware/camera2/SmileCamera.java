/*
 * Stand-in for the maker's native (NDK) camera device, which can't be had: it offers the preview sizes of a
 * plain front camera and, while capturing, delivers frames whose content it computes on the given handler.
 */
package com.alipay.zoloz.hardware.camera2;

import android.graphics.ImageFormat;
import android.os.Handler;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class SmileCamera {
    private static final long FRAME_INTERVAL_MS = 33;

    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public interface CameraStateListener {
        void onDisconnected();

        void onError(int errorCode);
    }

    public interface OnNativeImageAvailableListener {
        void onNativeImageAvailable(Size size);

        void onNativeError(String msg);

        void onNativeFrame(ByteBuffer yuvData, ByteBuffer chromaData, int previewWidth, int previewHeight);
    }

    private final Handler handler;
    private OnNativeImageAvailableListener imageListener;
    private int width;
    private int height;
    private int frameIndex;
    private boolean capturing;
    /** Cameras made and not yet closed. */
    static int openCount;

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            deliverFrame();
        }
    };

    /** The device never disconnects nor fails, so the state listener is not kept. */
    public SmileCamera(String cameraId, CameraStateListener stateListener, Handler handler) {
        this.handler = handler;
        openCount++;
    }

    public void setOnNativeImageAvailableListener(OnNativeImageAvailableListener listener) {
        this.imageListener = listener;
    }

    /** A new, modifiable list on each call; only YUV_420_888 is offered. */
    public List<Size> getSupportedPreviewSizes(int format) {
        List<Size> sizes = new ArrayList<>();
        if (format == ImageFormat.YUV_420_888) {
            sizes.add(new Size(1280, 720));
            sizes.add(new Size(640, 480));
            sizes.add(new Size(320, 240));
        }
        return sizes;
    }

    /** Frames go to the image listener only; nothing is drawn on the surface. */
    public void setPreviewSurface(Surface surface) {
    }

    public void setFaceDataInfo(int width, int height, int format) {
        this.width = width;
        this.height = height;
    }

    public void setRequestIndices(int requestIndices) {
    }

    public void startCapture() {
        if (!capturing) {
            capturing = true;
            handler.postDelayed(frameTask, FRAME_INTERVAL_MS);
        }
    }

    public void stopCapture() {
        capturing = false;
        handler.removeCallbacks(frameTask);
    }

    public void close() {
        stopCapture();
        imageListener = null;
        openCount--;
    }

    /**
     * An NV21 frame: a luma ramp that moves one step per frame, then interleaved chroma; the chroma
     * plane also comes on its own.
     */
    private void deliverFrame() {
        if (!capturing) {
            return;
        }
        int lumaSize = width * height;
        ByteBuffer yuv = ByteBuffer.allocateDirect(lumaSize * 3 / 2);
        ByteBuffer chroma = ByteBuffer.allocateDirect(lumaSize / 2);
        for (int i = 0; i < lumaSize; i++) {
            yuv.put((byte) (i % width + i / width + frameIndex));
        }
        for (int i = 0; i < lumaSize / 2; i++) {
            byte c = (byte) (128 + (i % 2 == 0 ? frameIndex : -frameIndex) % 64);
            yuv.put(c);
            chroma.put(c);
        }
        yuv.rewind();
        chroma.rewind();
        frameIndex++;
        if (imageListener != null) {
            imageListener.onNativeFrame(yuv, chroma, width, height);
        }
        handler.postDelayed(frameTask, FRAME_INTERVAL_MS);
    }
}
