/*
 * Adapts a native-backed SmileCamera to the CameraInterface contract. startPreview and stopCamera
 * post messages that the handler thread turns into doStart2 and doStop2, which open, configure,
 * start and tear down the camera. Frames arrive through onNativeFrame, are copied into static
 * direct buffers and handed to the CameraCallback; the first good frame reports success and
 * cancels a 2.5 s watchdog armed by the constructor. Open, stream and native failures call demote,
 * which persistently disables native support and asks the callback, once, to fall back to the
 * older camera API.
 */
package com.alipay.zoloz.hardware.camera2;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.core.content.ContextCompat;

import com.alipay.mobile.security.bio.utils.BioLog;
import com.alipay.mobile.security.faceauth.circle.protocol.DeviceSetting;
import com.alipay.zoloz.hardware.camera.CameraCallback;
import com.alipay.zoloz.hardware.camera.CameraData;
import com.alipay.zoloz.hardware.camera.CameraInterface;
import com.alipay.zoloz.hardware.camera.CameraParams;
import com.alipay.zoloz.hardware.camera.impl.CameraParam;
import com.alipay.zoloz.hardware.camera.widget.CameraSurfaceView;
import com.alipay.zoloz.hardware.log.HardwareLog;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.N)
public class NdkCameraController implements CameraInterface, SmileCamera.OnNativeImageAvailableListener, SmileCamera.CameraStateListener {

    private static final String TAG = "AndroidNDKCamera2";

    /**
     * Shared by all instances. It is allocated on the first start after a stop, sized from the
     * preview dimensions, and set to null by doStop2 so the next start reallocates it for the new
     * size.
     */
    private static ByteBuffer lumaBuffer;
    /**
     * Allocated lazily in onNativeFrame from the first chroma buffer's capacity and reset to null
     * on stop.
     */
    private static ByteBuffer chromaBuffer;

    protected CameraCallback callback;
    public final Handler handler;
    protected CameraData previewParams;

    private SmileCameraKit cameraKit = null;
    private SmileCamera camera = null;
    /**
     * True between a successful startCapture and doStop2; onNativeFrame drops every frame while it
     * is false.
     */
    private boolean started = false;

    private Surface previewSurface = null;

    private DeviceSetting deviceSetting = null;
    private int requestIndex = 0;

    /**
     * Time at which the last open attempt finished, or -1 once the first frame has been timed. A
     * positive value makes onNativeFrame log the first-frame latency.
     */
    private long firstFrameStartTime = -1;
    private Context context = null;

    /**
     * Counts consecutive frames whose luma size differed from lumaBuffer. It is reset by a
     * matching frame, by each doStart2 and by stop.
     */
    private int mismatchCount = 0;
    private boolean initialized = false;

    /**
     * Set by the first delivered frame; once it is true the watchdog neither retries nor demotes.
     */
    private boolean previewReady = false;
    private boolean permissionErrorReported = false;
    /**
     * Set only when demote reaches a non-null callback. After that, doStart2 refuses to start and
     * no further degrade is sent.
     */
    private boolean downgraded = false;
    private boolean callbackNotified = false;

    /**
     * A single shared instance, so that removeCallbacks cancels exactly what postDelayed queued.
     */
    private Runnable retryTask = new RetryOpenTask(this);

    /**
     * A failing getInstance leaves cameraKit null, which doStart2 later turns into a demotion.
     */
    public NdkCameraController(Context context, Looper looper) {
        handler = new CameraHandler(looper);
        previewParams = new CameraData(640, 480, 0, 90, false);
        this.context = context;
        try {
            cameraKit = SmileCameraKit.getInstance(context);
        } catch (IllegalAccessException e) {
            BioLog.w(TAG, e);
        }
        // Arms the watchdog: if no frame has arrived 2.5 s from now, retryOpen either demotes or
        // rearms itself.
        handler.postDelayed(retryTask, 2500L);
    }

    @Override
    public void setOntShotPreviewCallback() {

    }

    @Override
    public void stopPreview() {

    }

    @Override
    public void resumePreview() {

    }

    @Override
    public void startCamera() {

    }

    @Override
    public void autoFocus(List<Camera.Area> areas, Camera.AutoFocusCallback autoCallback) {

    }

    @Override
    public String getCameraSN() {
        return null;
    }

    @Override
    public String getFirmwareVersion() {
        return null;
    }

    @Override
    public boolean isMirror() {
        return false;
    }

    @Override
    public CameraParams getCameraParams() {
        return null;
    }

    @Override
    public void setCameraParams(List<CameraParam> list) {

    }

    @Override
    public void resetParams() {

    }

    @Override
    public void setCallback(CameraCallback cb) {
        this.callback = cb;
    }

    /**
     * Runs on the looper passed to the constructor. Message 0 stops the camera, 1 starts it, and 2
     * runs the Runnable in obj, logging any Throwable instead of throwing it.
     */
    class CameraHandler extends Handler {
        CameraHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    doStop2();
                    break;
                case 1:
                    doStart2();
                    break;
                case 2:
                    try {
                        ((Runnable) msg.obj).run();
                    } catch (Throwable e) {
                        HardwareLog.warn(TAG, e);
                    }
                default:
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Body of the watchdog. It does nothing once a frame was delivered. With camera permission
     * granted, the lack of frames counts as a stream error and demotes; without permission the
     * check is rearmed every 2.5 s, so waiting on a permission prompt never demotes.
     */
    final void retryOpen() {

        if (this.previewReady) {
            return;
        }

        if (hasCameraPermission()) {
            demote("5_CAMERA_OPEN_COLOR_DEVICE_STREAM_ERROR", "steamError");
        } else {
            this.handler.postDelayed(this.retryTask, 2500);
        }

    }

    private boolean hasCameraPermission() {
        // releaseCamera clears the context, after which permission is always reported as missing.
        if (null == context) {
            return false;
        }

        return (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Called for every delivered frame. onSuccess fires at most once per controller, while the
     * retry cancel simply repeats.
     */
    private void markPreviewSuccess() {
        this.previewReady = true;

        if (null != this.callback && !callbackNotified) {
            callback.onSuccess();
            callbackNotified = true;
        }

        if (null != handler) {
            handler.removeCallbacks(retryTask);
        }

    }

    /**
     * Runs on the handler thread for message 1 and is synchronized with doStop2. With no camera it
     * opens and configures one; with an open but stopped camera it only restarts capture;
     * otherwise it does nothing. A demoted controller never starts.
     */
    public synchronized void doStart2() {
        if (this.downgraded) {
            BioLog.e(TAG, "has been isDowngraded");
            return;
        }
        mismatchCount = 0;
        long startTime = System.currentTimeMillis();
        String errorString = "";
        if (this.camera == null) {
            try {
                // A missing permission is reported through onError(-1) only once per controller
                // and does not demote, so the watchdog keeps waiting.
                if (!hasCameraPermission()) {
                    if (permissionErrorReported) {
                        return;
                    }
                    BioLog.e(TAG, "has no Permission");
                    permissionErrorReported = true;
                    notifyError(1, -1, "has no Permission");
                    return;
                }
                if (null == cameraKit) {
                    BioLog.e(TAG, "mSmileCamKit is null");
                    demote("1_CAMERA_OPEN_COLOR_DEVICE_ERROR", "mSmileCamKit is null");
                    return;
                }
                String cameraId = cameraKit.getFrontCameraId();
                // getFrontCameraId returns the string "-1" when no listed camera faces front.
                if ("-1".equals(cameraId)) {
                    BioLog.e(TAG, "has no cameraID");
                    demote("1_CAMERA_OPEN_COLOR_NDK_DEVICE_ERROR", "has no cameraID");
                    return;
                }
                this.camera = cameraKit.createCamera(cameraId, this, handler);
                if (this.camera == null) {
                    BioLog.e(TAG, "camera is null");
                    demote("1_CAMERA_OPEN_COLOR_DEVICE_ERROR", "camera is null");
                    return;
                }
                camera.setOnNativeImageAvailableListener(this);

                List<SmileCamera.Size> supportedPreviewSizes = camera.getSupportedPreviewSizes(ImageFormat.YUV_420_888);

                // Asks for a size near 1.33 width to height with at least 480 rows;
                // selectPreviewSize falls back to other sizes when none fits.
                float cameraPictureRatio = 1.33f;
                final int minPreviewHeight = 480;
                SmileCamera.Size previewSize = cameraKit.selectPreviewSize(supportedPreviewSizes, cameraPictureRatio, minPreviewHeight);
                if (previewSize == null) {
                    BioLog.e(TAG, "size not supported");
                    demote("1_CAMERA_OPEN_COLOR_NDK_DEVICE_ERROR", "size not supported");
                    return;
                }

                // Keeps the current view rotation unless the sensor orientation is known. In that
                // case the rotation becomes (360 - orientation) % 360, so 270 gives 90, 90 gives
                // 270, and 0 gives 0 rather than 360.
                int realRotate = this.previewParams.viewRotation;
                CameraCharacteristics characteristics = SmileCameraKit.getCharacteristics(this.context, cameraId);
                if (characteristics != null) {
                    Integer cameraRotate = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                    if (cameraRotate != null) {
                        realRotate = (360 - cameraRotate) % 360;
                    }
                }
                this.previewParams.viewRotation = realRotate;
                this.previewParams.setPreviewWidth(previewSize.width);
                this.previewParams.setPreviewHeight(previewSize.height);

                this.requestIndex = 3;
                // Allocated only when null: the static buffer survives between starts until
                // doStop2 clears it. Its capacity is what onNativeFrame compares each incoming
                // frame against.
                if (null == lumaBuffer) {
                    lumaBuffer = ByteBuffer.allocateDirect(computeFrameSize(this.previewParams.getPreviewWidth(), this.previewParams.getPreviewHeight(), this.previewParams.getPreviewFormat()));
                }
                BioLog.i(TAG, "mCamera.startCapture(): scanMode=" + ", previewSize=[" + this.previewParams.getPreviewWidth() + " x " + this.previewParams.getPreviewHeight()
                        + "], rotate=" + this.previewParams.getRotation());
                // The surface comes from startPreview. Configuration must precede startCapture,
                // and started is set only after capture starts without throwing.
                this.camera.setPreviewSurface(this.previewSurface);
                this.camera.setFaceDataInfo(this.previewParams.getPreviewWidth(), this.previewParams.getPreviewHeight(), ImageFormat.YUV_420_888);
                this.camera.setRequestIndices(this.requestIndex);
                this.camera.startCapture();
                this.started = true;
            } catch (Throwable e) {
                // Any Throwable in the open sequence, including from startCapture, is reported
                // through demote with its text.
                errorString = e.toString();
                demote("1_CAMERA_OPEN_COLOR_NDK_DEVICE_ERROR", errorString);
                // Closes and clears camera so the next start tries a fresh open instead of a
                // restart.
                try {
                    if (this.camera != null) {
                        this.camera.close();
                    }
                } catch (Throwable ignored) {
                    // The demotion above already reports the failure.
                }
                this.camera = null;
                HardwareLog.error(TAG, e);
            }
            // Reached only when the open sequence completed or threw. The early returns above skip
            // it, so firstFrameStartTime keeps its previous value.
            this.firstFrameStartTime = System.currentTimeMillis();
            Map<String, String> metaInfos = new HashMap<>();
            metaInfos.put("elapsedTime", "" + (this.firstFrameStartTime - startTime));
            if (!TextUtils.isEmpty(errorString)) {
                metaInfos.put("errorString", errorString);
            }
            return;
        }
        if (this.downgraded) {
            BioLog.e(TAG, getClass().getSimpleName() + ".doStart() ignore, null != mCamera, and isDemotion!");
            return;
        }
        // Restarts capture on a camera that is still open, resetting requestIndex without
        // reconfiguring the size or the surface.
        if (!this.started) {
            this.requestIndex = 3;
            this.started = true;
            this.camera.setRequestIndices(this.requestIndex);
            this.camera.startCapture();
            BioLog.d(TAG, TAG + ".doStart() end with (isStarted=true). cost " + (System.currentTimeMillis() - startTime) + " ms.");
            return;
        }
        BioLog.v(TAG, getClass().getSimpleName() + ".doStart() ignore, null != mCamera, and has started!");
    }

    /**
     * Always cancels the watchdog. Only the first call after initCamera clears the context, which
     * makes later permission checks fail and turns NdkSupportPrefs calls into no-ops. The camera
     * itself is stopped only through stopCamera.
     */
    @Override
    public void releaseCamera() {

        if (null != handler) {
            handler.removeCallbacks(retryTask);
        }

        if (!initialized) {
            return;
        }
        initialized = false;
        context = null;
        CameraSurfaceView.release();
    }

    /**
     * Keeps the holder's surface for doStart2. The start itself happens asynchronously on the
     * handler thread.
     */
    @Override
    public void startPreview(SurfaceHolder surface, float accelerationThreshold, int area, int previewView) {
        previewSurface = surface.getSurface();
        BioLog.d(TAG,"startPreview");
        handler.sendEmptyMessage(1);
    }

    @Override
    public void stopCamera() {
        BioLog.d(TAG, "stopCamera, isDowngraded: " + downgraded);
        // Posted even once demoted, so a camera still open is stopped and closed.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onDisconnected() {
        BioLog.w(TAG, "onDisconnected--");
    }

    /**
     * callback is cleared before the started check. After any stop request, no more frames or
     * success calls are delivered; only a failing stop still reports its error. Order:
     * stopCapture, close, then detach the surface.
     */
    public synchronized void doStop2() {
        if (this.camera == null) {
            BioLog.e(TAG, getClass().getSimpleName() + ".doStop() null == mCamera");
            return;
        }
        // Captured before clearing, so a stop that throws can still report onError(201) to the
        // callback that was registered.
        CameraCallback stopCallback = this.callback;
        this.callback = null;
        if (!this.started) {
            BioLog.e(TAG, "mIsStarted is false");
            return;
        }
        long startTime = System.currentTimeMillis();
        this.started = false;
        try {
            BioLog.d(TAG, "mCamera.stopPreview()");
            // If stopCapture or close throws, the surface is not detached, but the catch still
            // drops the camera reference.
            this.camera.stopCapture();
            this.camera.close();
            this.camera.setPreviewSurface(null);
            this.camera = null;
        } catch (Throwable e) {
            if (stopCallback != null) {
                stopCallback.onError(201);
            }
            this.camera = null;
        }
        HardwareLog.info(TAG, getClass().getSimpleName() + ".doStop() => mCamera.release()");
        // Drops the static buffers so the next start sizes them afresh.
        lumaBuffer = null;
        chromaBuffer = null;
        this.mismatchCount = 0;
        BioLog.d(TAG, getClass().getSimpleName() + ".doStop() cost " + (System.currentTimeMillis() - startTime) + " ms.");
    }


    @Override
    public void initCamera(int width, int height, boolean hasFlash) {

    }

    /**
     * Only the first call has any effect. A null setting keeps whatever was stored, and
     * initialized also gates releaseCamera.
     */
    @Override
    public void initCamera(DeviceSetting deviceSetting) {
        if (this.initialized) {
            return;
        }

        if (deviceSetting != null) {
            this.deviceSetting = deviceSetting;
        }

        this.initialized = true;
    }

    @Override
    public int getColorHeight() {
        return getPreviewHeight();
    }

    @Override
    public int getColorWidth() {
        return getPreviewWidth();
    }

    @Override
    public int getPreviewHeight() {
        return this.previewParams.getPreviewHeight();
    }

    @Override
    public int getPreviewWidth() {
        return this.previewParams.getPreviewWidth();
    }

    @Override
    public int getCameraViewRotation() {
        return this.previewParams.viewRotation;
    }

    @Override
    public Rect getROI() {
        return null;
    }

    /**
     * Errors from the camera state listener always demote, with the numeric code as the message.
     */
    @Override
    public void onError(int errorCode) {
        BioLog.w(TAG, "onError-- err=" + errorCode);
        demote("2_CAMERA_OPEN_COLOR_DEVICE_ON_ERROR", "" + errorCode);

    }

    /**
     * Writes the persistent disable flag on every call, even after downgrading, unless
     * releaseCamera already cleared the context. The degrade callback is sent at most once and
     * only while a callback is set; with none, downgraded stays false, so a later demote can still
     * notify.
     */
    private void demote(String errorType, String errString) {
        final String buildModel = android.os.Build.MODEL;
        BioLog.e(TAG, TAG + ".demotion() Build.MODEL：" + buildModel + " code: " + errorType + " msg：" + errString + "_os:" + CameraSupportUtils.getHuaweiOsBrand());

        NdkSupportPrefs.disableSupport(context);

        if (this.downgraded) {
            return;
        }
        if (callback != null) {
            callback.onDegradeToCamera1(errorType, errString + "+Build.MODEL_" + buildModel + "_os:" + CameraSupportUtils.getHuaweiOsBrand());
            this.downgraded = true;
        }
    }



    @Override
    public void onNativeImageAvailable(SmileCamera.Size image) {
        BioLog.e(TAG, "onNativeImageAvailable");
    }

    @Override
    public void onNativeError(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = "onNativeCameraError";
        }
        BioLog.e(TAG, msg);
        demote("4_CAMERA_OPEN_COLOR_NATIVE_ERROR", msg);
    }

    /**
     * The luma data is copied only when its capacity equals lumaBuffer's exactly: rewind puts the
     * position at zero, put copies, and flip exposes exactly the copied bytes.
     */
    @Override
    public void onNativeFrame(ByteBuffer yuvData, ByteBuffer chromaData, int previewWidth, int previewHeight) {
        if (!started) return;

        // stop accepting frames after too many size mismatches in a row
        if (this.mismatchCount >= 10) return;

        // Logs the first-frame latency once per open attempt, measured from the end of doStart2's
        // open sequence.
        if (firstFrameStartTime > 0) {
            BioLog.d(TAG, TAG + "first frame cost " + (System.currentTimeMillis() - firstFrameStartTime) + " ms.");
            firstFrameStartTime = -1;
        }

        ByteBuffer byteBuffer = lumaBuffer;
        if (yuvData.capacity() == byteBuffer.capacity()) {
            byteBuffer.rewind();
            byteBuffer.put(yuvData);
            byteBuffer.flip();
            mismatchCount = 0;
            // Sized once, from the first matching frame's chroma capacity, and reused until stop.
            if (chromaBuffer == null) {
                chromaBuffer = ByteBuffer.allocateDirect(chromaData.capacity());
            }
            chromaBuffer.rewind();
            chromaBuffer.put(chromaData);
            chromaBuffer.flip();
            notifyFrame(1, byteBuffer, chromaBuffer, previewWidth, previewHeight);
            markPreviewSuccess();
        } else {
            // The tenth consecutive mismatch demotes. From then on, the check at the top drops
            // every frame until a start or a stop resets the count.
            byteBuffer.clear();
            mismatchCount++;
            BioLog.w(TAG, "this maybe the last cache frame,byteBuffer capacity=" + byteBuffer.capacity() +
                    ",remaing=" + byteBuffer.remaining() + ",but data.len=" + yuvData.capacity());
            if (mismatchCount >= 10) {
                demote("3_CAMERA_OPEN_COLOR_DEVICE_BUFFER_ERROR", "" + previewWidth);
            }
        }
    }

    /**
     * Builds the frame from data and the dimensions in previewParams, not from the width and
     * height passed in. Delivery is skipped when no callback is set, as after doStop2.
     */
    protected final void notifyFrame(int format, ByteBuffer data, ByteBuffer appendData, int previewWidth, int previewHeight) {
        CameraData frame = new CameraData(data, this.previewParams.getPreviewWidth(), this.previewParams.getPreviewHeight(),
                0, null, 0, 0,
                this.previewParams.getPreviewWidth(), this.previewParams.getPreviewHeight());
        if (this.callback != null) {
            this.callback.onPreviewFrame(frame);
        }
    }

    /**
     * Only err reaches the callback; errorType and msg are not forwarded.
     */
    protected final void notifyError(int errorType, int err, String msg) {
        if (this.callback != null) {
            this.callback.onError(err);
        }
    }

    // Number of bytes of one frame for the given pixel format
    public static int computeFrameSize(int width, int height, int format) {
        // For 640 x 480, format 0 gives 460800 bytes (1.5 per pixel), formats 1 and 3 give 1228800
        // (4 per pixel), and formats 2 and 4 give 921600 (3 per pixel). Any other format gives 0.
        switch (format) {
            case 0:
                return width * height * 3 / 2;
            case 1:
            case 3:
                return width * height * 4;
            case 2:
            case 4:
                return width * height * 3;
            default:
                return 0;
        }
    }
}
