/*
 * Sweeps the camera through a configured series of parameter groups, capturing one frame per group
 * on a single-thread scheduler. collect reads the interval and the comma-separated parameter spec
 * from the context, applies the first group at once and schedules CameraFrameRunnable. On each run
 * the runnable captures, reports, advances currentIndex and applies the next group. currentIndex
 * and cameraParamsList are shared between the calling thread and the scheduler thread, and the
 * collect latch is counted down when disabled, on failure, or by stopCollect at the end.
 */
package com.alipay.zoloz.zface.group.task;

import android.util.Log;

import com.alipay.mobile.security.bio.utils.BioLog;
import com.alipay.zoloz.hardware.camera.CameraHandler;
import com.alipay.zoloz.hardware.camera.impl.CameraParam;
import com.alipay.zoloz.hardware.camera.impl.util.CameraParamsUtils;
import com.alipay.zoloz.zface.group.GroupCollectContext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CollectCameraFrameTask implements CollectTask {

    /**
     * Parameter groups to apply in order, one per captured frame, filled by collect from the
     * comma-separated config string.
     */
    public List<List<CameraParam>> cameraParamsList;
    /**
     * One worker thread, so runs of the frame runnable never overlap. Once shut down it rejects
     * new schedules, so an instance sweeps only once.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    /**
     * Index of the group to capture next, written by collect and by the runnable on the scheduler
     * thread.
     */
    int                                    currentIndex;
    protected int collectInterval;
    GroupCollectContext context;
    Runnable frameRunnable = new CameraFrameRunnable(this);
    private ScheduledFuture<?> scheduledFuture;

    /**
     * Cancels the repeating run without interrupting one in progress, shuts the executor down and
     * notifies the context. It then releases the latch so the waiting caller can continue.
     */
    final void stopCollect() {
        scheduledFuture.cancel(false);
        executor.shutdown();
        context.onCameraCollectFinished();
        context.collectLatch.countDown();
        reportCollectEnd();
        Log.d("CollectCameraFrameTask", "Scheduler stopped: " + System.currentTimeMillis());
    }


    @Override
    public void collect(GroupCollectContext context) {
        loadCollectInterval(context);
        this.context = context;
        currentIndex = 0;
        if (CameraParamsUtils.isCameraFrameCollectEnabled(context.collectData)) {
            String cameraParamsTypeAndroid = context.getConfig().getColl().cameraParamsTypeAndroid;
            try {
                // A null config string throws here and is handled by the catch below, like a parse
                // failure.
                cameraParamsList = CameraParamsUtils.parseCameraParams(Arrays.asList(cameraParamsTypeAndroid.split(",")));
                // First run comes one interval after scheduling, and each later run one interval
                // after the previous ends. At the 800 ms floor with three groups, captures fall at
                // roughly 800, 1600 and 2400 ms and the stop at about 3200 ms or later.
                scheduledFuture = executor.scheduleWithFixedDelay(frameRunnable, collectInterval, collectInterval, TimeUnit.MILLISECONDS);
                // Group 0 is applied straight away so it is in place before the first capture. An
                // empty list throws here and goes to the catch.
                setCameraParams(cameraParamsList.get(currentIndex));
            } catch (Exception ex) {
                BioLog.e(ex);
                HashMap<String, String> params = new HashMap<>();
                params.put("msg", ex.getMessage());
                params.put("collCameraType", cameraParamsTypeAndroid);
                context.recordEvent("collectCameraTaskError", params);
                // Stops a scheduler already running, so it cannot release the latch again.
                executor.shutdown();
                context.collectLatch.countDown();
            }
        } else {
            // Disabled collection still releases the latch so the waiter is not held.
            context.collectLatch.countDown();
        }
    }


    /**
     * Falls back to 800 ms when the config or its coll section is missing, and never goes below
     * 800. For example, a configured 500 gives 800 and 1200 gives 1200.
     */
    private void loadCollectInterval(GroupCollectContext context) {
        collectInterval = 800;
        if (context.getConfig() != null && context.getConfig().getColl() != null) {
            collectInterval = Math.max(context.getConfig().getColl().getFalconCollectTime(), 800);
        }
    }

    final void reportCollect(int index, String subType) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("index", String.valueOf(index));
        params.put("subType", subType);
        context.recordEvent("collectCameraTask", params);
    }

    private void reportCollectEnd() {
        HashMap<String, String> params = new HashMap<String, String>();
        context.recordEvent("collectCameraTaskEnd", params);
    }

    /**
     * Without a camera handler this does nothing, and the sweep keeps capturing with whatever
     * settings are active.
     */
    protected void setCameraParams(List<CameraParam> cameraParams) {
        CameraHandler cameraHandler = context.cameraHandler;
        if (cameraHandler != null) {
            cameraHandler.setCameraParams(cameraParams);
        }
    }
}
