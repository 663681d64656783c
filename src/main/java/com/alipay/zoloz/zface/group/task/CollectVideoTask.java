/*
 * Records the camera preview into a video with PhotinusEmulator and adds it to the context as a
 * fullVideo face blob. The first camera frame creates the emulator, taking its size from that
 * frame and its rotation from the algorithm frame, and it is then fed every frameInterval-th
 * frame. collect only posts a completion request through ThreadHelper. The result returns through
 * CollectVideoListener, which on a ready file calls handleVideoReady to store the blob and release
 * collectLatch. stopEmulator drops the emulator so a later frame builds a fresh one.
 */
package com.alipay.zoloz.zface.group.task;

import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alipay.zoloz.hardware.camera.CameraFrameData;
import com.alipay.zoloz.toyger.algorithm.TGFrame;
import com.alipay.zoloz.toyger.blob.model.BlobElem;
import com.alipay.zoloz.toyger.blob.model.FaceBlobElem;
import com.alipay.zoloz.video.PhotinusEmulator;
import com.alipay.zoloz.video.VideoConfig;
import com.alipay.zoloz.zface.beans.Coll;
import com.alipay.zoloz.zface.group.GroupCollectContext;
import com.alipay.zoloz.zface.util.ThreadHelper;

import java.util.HashMap;

public class CollectVideoTask implements CollectTask {

    /**
     * Counts every frame passed to onFrame, including those before the emulator exists, and is
     * never reset.
     */
    private int frameCount = 0;
    PhotinusEmulator        videoEmulator = null;
    private VideoConfig videoConfig = new VideoConfig();
    GroupCollectContext context;


    public CollectVideoTask(GroupCollectContext context) {
        this.context = context;
        initVideoConfig();
    }

    private void initVideoConfig() {
        // On Pixel models the default width is rounded down to a multiple of 64, so 1000 becomes
        // 960.
        if (isPixelDevice()) {
            this.videoConfig.width = alignTo64(this.videoConfig.width);
        }
        Coll coll = this.context.getFaceConfig().getColl();
        // Width and height are only taken together. If either is zero or negative, both keep their
        // earlier values.
        if (coll.videoWidth > 0 && coll.videoHeight > 0) {
            this.videoConfig.width = coll.videoWidth;
            this.videoConfig.height = coll.videoHeight;
        }
        this.videoConfig.bitrate = coll.videoBitrate;
        // Used as a divisor in onFrame, so it must be non-zero.
        this.videoConfig.frameInterval = coll.videoFrameInterval;
    }

    final void handleVideoReady() {
        BlobElem videoElem = new FaceBlobElem();
        videoElem.type = "face";
        videoElem.content = this.videoEmulator.getVideoContent();
        videoElem.subType = "fullVideo";
        this.context.blobElems.add(videoElem);
        this.context.collectLatch.countDown();
        reportCollectEnd("handleVideoReady");
    }


    @Override
    public void collect(GroupCollectContext context) {
        postVideoComplete();
    }

    public void startEmulator(int width, int height, int rotation) {
        // Only the first call initialises. Later calls keep the existing emulator and ignore new
        // sizes and rotation.
        if (videoEmulator == null) {
            videoEmulator = new PhotinusEmulator();
            Log.d("CollectVideoTask", "initEmulator: " + videoEmulator);
            Log.d("CollectVideoTask", "initEmulator, mVideoConfig width: " + videoConfig.width + " height: " + videoConfig.height);
            videoConfig.rotation = rotation;
            videoEmulator.init(context.appContext, width, height, videoConfig);
            videoEmulator.setListener(new CollectVideoListener(this));
            videoEmulator.start();
        }
    }

    public void onFrame(byte[] bytes) {
        ++frameCount;
        // With frameInterval 3, frames 3, 6, 9 and so on are passed on and the others are dropped.
        if (videoEmulator != null && frameCount % videoConfig.frameInterval == 0) {
            com.alipay.zoloz.video.VideoFrame frame = new com.alipay.zoloz.video.VideoFrame(bytes, "normal");
            videoEmulator.addFrame(frame);
        }
    }

    public void onCameraFrame(CameraFrameData cam, TGFrame frame) {
        startEmulator(cam.getWidth(), cam.getHeight(), frame.rotation);
        // Only the size comes from cam. The pixels come from the context's current frame buffer.
        onFrame(context.currentFrame.rgbData.array());
    }

    private int alignTo64(int width) {
        if (width < 64) {
            // Widths under 64 become 0 rather than being rounded up.
            return 0;
        } else {
            return width / 64 * 64;
        }
    }

    public void stopEmulator() {
        Log.d("CollectVideoTask", "reset photinusEmulator ");
        if (videoEmulator != null) {
            videoEmulator.reset();
            videoEmulator = null;
        }
    }


    void reportCollectEnd(String msg) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("msg", msg);
        params.put("videoConfig", JSON.toJSONString(videoConfig));
        context.recordEvent("collectVideoTaskEnd", params);
    }


    private void postVideoComplete() {
        ThreadHelper.post(new VideoCompleteRunnable(this));
    }

    private boolean isPixelDevice() {
        if (Build.MODEL.contains("Pixel")) {
            return true;
        } else {
            return false;
        }
    }

}
