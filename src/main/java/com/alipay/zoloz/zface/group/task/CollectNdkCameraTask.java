/*
 * Handles the NDK camera capture step when the config's acType is "hc1", and releases
 * ndkCollectLatch on every route. collect posts the switch to NdkCameraSwitchRunnable, which
 * checks NDK support, switches cameras and after a delay collects a frame. Other types release the
 * latch at once. releaseCameraView and switchToCamera1 act only when both the type and NDK support
 * hold.
 */
package com.alipay.zoloz.zface.group.task;

import android.util.Log;

import com.alipay.zoloz.hardware.camera2.CameraSupportUtils;
import com.alipay.zoloz.zface.group.GroupCollectContext;
import com.alipay.zoloz.zface.util.ThreadHelper;

import java.util.HashMap;
import java.util.Map;

public class CollectNdkCameraTask implements CollectTask {
    GroupCollectContext context;

    /**
     * Needs collect to have run first, since it reads the context field set there.
     */
    private boolean isNdkEnabled() {
        return "hc1".equals(context.getConfig().getColl().getAcType())
                && CameraSupportUtils.collectSupportInfo(context.appContext).supportNdk;
    }

    public void releaseCameraView() {
        if (isNdkEnabled()) {
            context.cameraController.releaseCameraView();
        }
    }

    @Override
    public void collect(GroupCollectContext context) {
        this.context = context;
        // The support check is left to the posted runnable, so only the type is tested here.
        if ("hc1".equals(context.getConfig().getColl().getAcType())) {
            switchToNdkCamera(context.collectData);
        } else {
            context.ndkCollectLatch.countDown();
            reportCollectEnd("no need to collect");
        }
    }

    private void switchToNdkCamera(Map<String, Object> params) {
        Log.d("CollectNdkCameraFrameTa", "before switch2NdkCamera ");
        ThreadHelper.post(new NdkCameraSwitchRunnable(this, params));
    }

    void reportCollectEnd(String msg) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("msg", msg);
        context.recordEvent("collectNdkCameraTaskEnd", params);
    }

    public void switchToCamera1() {
        if (isNdkEnabled()) {
            context.cameraController.switchToCamera1(true);
        }
    }
}
