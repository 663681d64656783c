package com.alipay.zoloz.zface.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.alipay.mobile.security.bio.utils.BioLog;
import com.alipay.zoloz.hardware.camera.CameraHandler;
import com.alipay.zoloz.hardware.camera.widget.ICameraView;
import com.alipay.zoloz.hardware.camera2.CameraSupportUtils;
import com.alipay.zoloz.toyger.ToygerService;
import com.alipay.zoloz.toyger.algorithm.TGFrame;
import com.alipay.zoloz.toyger.blob.model.BlobElem;
import com.alipay.zoloz.zface.beans.FaceConfig;

import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * What the collect tasks of one group share: the camera, the current frame, the collected data and
 * blob elements, the recorded events and the latches a caller waits on. Every task that releases
 * collectLatch counts in taskCount; ndkCollectLatch is released once, by CollectNdkCameraTask.
 */
public class GroupCollectContext {
    private static final String TAG = "GroupCollectContext";

    public final Context appContext;
    public final CountDownLatch collectLatch;
    public final CountDownLatch ndkCollectLatch = new CountDownLatch(1);
    public final Map<String, Object> collectData = Collections.synchronizedMap(new HashMap<String, Object>());
    public final List<BlobElem> blobElems = Collections.synchronizedList(new ArrayList<BlobElem>());
    /** Recorded events in order, each a name and its params. */
    public final List<Map.Entry<String, Map<String, String>>> events = Collections.synchronizedList(new ArrayList<Map.Entry<String, Map<String, String>>>());
    /** The device items collectDeviceInfo collects. */
    public String[] collectItems = {"model", "brand", "manufacturer", "cameraSupport"};

    public CameraController cameraController;
    public CameraHandler cameraHandler;
    public ICameraView cameraView;
    public int previewWidth;
    public int previewHeight;
    public ToygerService toygerService = new ToygerService();
    /** The frame the camera delivered last; the host keeps it current. */
    public volatile TGFrame currentFrame;
    public volatile String videoResult;

    private final FaceConfig config;

    public GroupCollectContext(Context appContext, FaceConfig config, int taskCount) {
        this.appContext = appContext;
        this.config = config;
        this.collectLatch = new CountDownLatch(taskCount);
    }

    public FaceConfig getConfig() {
        return config;
    }

    /** The video task's name for the same config. */
    public FaceConfig getFaceConfig() {
        return config;
    }

    public void recordEvent(String name, Map<String, String> params) {
        events.add(new AbstractMap.SimpleEntry<>(name, params));
        BioLog.i(TAG, name + " " + params);
    }

    /**
     * Adds the current frame as a blob element of the given subType and stamps
     * subType_timestamp into data. Without a frame nothing is added.
     */
    public void collectCameraFrame(String subType, Map<String, Object> data) {
        TGFrame frame = currentFrame;
        if (frame == null) {
            BioLog.w(TAG, "no camera frame for " + subType);
            return;
        }
        blobElems.add(toygerService.getBlobManager().generateFaceElem(toBitmap(frame), subType));
        data.put(subType + "_timestamp", String.valueOf(System.currentTimeMillis()));
    }

    /** The frame of the NDK camera the host switched to, as subType "ndk". */
    public void collectNdkFrame(Map<String, Object> params) {
        collectCameraFrame("ndk", params);
    }

    /** Puts the camera back to its own parameters after the parameter sets. */
    public void onCameraCollectFinished() {
        if (cameraHandler != null) {
            cameraHandler.resetParams();
        }
    }

    public void collectDeviceInfo() {
        for (String item : collectItems) {
            collectItem(item);
        }
    }

    /** Puts one device item into collectData under its name; unknown items are skipped. */
    public void collectItem(String item) {
        Object value;
        switch (item) {
            case "model":
                value = Build.MODEL;
                break;
            case "brand":
                value = Build.BRAND;
                break;
            case "manufacturer":
                value = Build.MANUFACTURER;
                break;
            case "cameraSupport":
                value = CameraSupportUtils.collectSupportInfo(appContext).info;
                break;
            default:
                return;
        }
        collectData.put(item, value);
    }

    /** previewWidth x previewHeight RGB pixels. */
    private Bitmap toBitmap(TGFrame frame) {
        ByteBuffer rgb = frame.rgbData.duplicate();
        rgb.rewind();
        int[] pixels = new int[previewWidth * previewHeight];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | (rgb.get() & 0xff) << 16 | (rgb.get() & 0xff) << 8 | rgb.get() & 0xff;
        }
        return Bitmap.createBitmap(pixels, previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
    }
}
