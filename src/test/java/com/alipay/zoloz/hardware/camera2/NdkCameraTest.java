/*
 * Exercises the camera2 path under Robolectric, with fake cameras added through the shadow
 * CameraManager. It checks support detection, the SmileCameraKit singleton's choice of camera and
 * preview size, and the NdkCameraController lifecycle. Controller tests hand it a Recorder
 * callback, then advance the main looper's fake clock so frames, stops and timeouts take place.
 * Demotions to camera1 clear a stored NDK support flag, which later support checks read.
 */
package com.alipay.zoloz.hardware.camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Looper;
import android.view.SurfaceView;

import org.robolectric.RuntimeEnvironment;

import com.alipay.mobile.security.faceauth.circle.protocol.DeviceSetting;
import com.alipay.zoloz.hardware.camera.CameraCallback;
import com.alipay.zoloz.hardware.camera.CameraData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NdkCameraTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Records every callback: counts of successes and errors, each frame, and only the type of
     * each demotion, which tests compare with the expected codes.
     */
    static class Recorder implements CameraCallback {
        int success, errors;
        final List<CameraData> frames = new ArrayList<>();
        final List<String> degrades = new ArrayList<>();

        public void onSuccess() { success++; }
        public void onDegradeToCamera1(String type, String msg) { degrades.add(type); }
        public void onPreviewFrame(CameraData frame) { frames.add(frame); }
        public void onError(int code) { errors++; }
    }

    @Before
    public void resetKit() throws Exception {
        // SmileCameraKit is a process-wide singleton; each test has its own application and cameras.
        Field instance = SmileCameraKit.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null receiver because the field is static; clearing it makes the next getInstance
        // build a new kit for this test's application.
        instance.set(null, null);
    }

    /**
     * Each fake camera gets a facing, a hardware level, sensor orientation 270 and a single
     * 640x480 YUV_420_888 output, so 640 is the only preview width the controller can report.
     */
    private void addCamera(String id, int facing, int level) {
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(chars).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(chars).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, level);
        shadowOf(chars).set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        shadowOf(chars).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, new android.util.Size(640, 480)).build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera(id, chars);
    }

    private void addFrontCamera() {
        addCamera("1", CameraMetadata.LENS_FACING_FRONT, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
    }

    private Recorder startController(NdkCameraController controller) {
        Recorder recorder = new Recorder();
        controller.setCallback(recorder);
        controller.initCamera(new DeviceSetting());
        controller.startPreview(new SurfaceView(app).getHolder(), 0f, 0, 0);
        // Runs the tasks that init and startPreview posted to the main looper, so any success or
        // demotion has been reported before the recorder is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return recorder;
    }

    private static void idleFor(long ms) {
        // Moves the main looper's fake clock forward, running delayed tasks such as frame
        // deliveries, stop steps and the watchdog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void supportInfoListsFrontCamerasUntilDisabled() {
        addCamera("0", CameraMetadata.LENS_FACING_BACK, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        addCamera("2", CameraMetadata.LENS_FACING_FRONT, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
        addFrontCamera();

        // Three cameras: back FULL "0", front LEGACY "2" and front FULL "1"; NDK support is still
        // reported because one front camera qualifies.
        SupportInfo info = CameraSupportUtils.collectSupportInfo(app);
        assertTrue(info.supportNdk);
        assertEquals("true", info.info.get("isSupportNdk"));
        // LENS_FACING_FRONT is 0, so this entry describes the LEGACY front camera, which is listed
        // in the info even though it is not used.
        assertEquals(",deviceLevel:" + CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY + ",facing:0", info.info.get("camera2"));
        assertNotNull(info.info.get("camera0"));
        // Only the FULL-level front camera is returned; the back camera and the LEGACY front
        // camera are both left out.
        assertEquals(Collections.singletonList("1"), CameraSupportUtils.getCameraIds(app));

        // The flag is stored, so a later collection reports no support with the same cameras
        // present.
        NdkSupportPrefs.disableSupport(app);
        assertFalse(CameraSupportUtils.collectSupportInfo(app).supportNdk);
    }

    @Test
    public void noFrontCameraMeansNoSupport() {
        addCamera("0", CameraMetadata.LENS_FACING_BACK, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        assertFalse(CameraSupportUtils.collectSupportInfo(app).supportNdk);
        assertTrue(CameraSupportUtils.getCameraIds(app).isEmpty());
    }

    @Test
    public void cameraKitFindsFrontCameraAndPicksPreviewSize() throws Exception {
        addFrontCamera();
        SmileCameraKit kit = SmileCameraKit.getInstance(app);
        assertEquals("1", kit.getFrontCameraId());
        assertEquals(270, (int) SmileCameraKit.getCharacteristics(app, "1").get(CameraCharacteristics.SENSOR_ORIENTATION));

        // Target ratio 1.33 and height 480: 640x480 is both 4:3 and 480 high, so it is expected
        // over 1280x720 and 320x240.
        SmileCamera.Size picked = kit.selectPreviewSize(sizes(1280, 720, 640, 480, 320, 240), 1.33f, 480);
        assertEquals(640, picked.width);
        // No 4:3 size: the last size too short, else the widest.
        assertEquals(320, kit.selectPreviewSize(sizes(1920, 1080, 320, 240, 1280, 720), 1.33f, 480).width);
        // Neither size matches 1.33, and the expected pick is 1920, the wider one.
        assertEquals(1920, kit.selectPreviewSize(sizes(1920, 1080, 1280, 720), 1.33f, 480).width);
    }

    /**
     * No camera is added in this test, so building the kit must throw IllegalAccessException.
     */
    @Test(expected = IllegalAccessException.class)
    public void cameraKitNeedsAFrontCamera() throws Exception {
        SmileCameraKit.getInstance(app);
    }

    /**
     * Reads the arguments as flat width,height pairs, for example (640, 480, 320, 240) gives two
     * sizes.
     */
    private static List<SmileCamera.Size> sizes(int... wh) {
        List<SmileCamera.Size> list = new ArrayList<>();
        for (int i = 0; i < wh.length; i += 2) {
            list.add(new SmileCamera.Size(wh[i], wh[i + 1]));
        }
        return list;
    }

    @Test
    public void controllerDeliversFramesUntilStopped() {
        addFrontCamera();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        NdkCameraController controller = new NdkCameraController(app, Looper.getMainLooper());
        Recorder recorder = startController(controller);
        // 200 ms of fake time must be enough for at least three frames.
        idleFor(200);

        assertTrue(recorder.frames.size() >= 3);
        assertEquals(1, recorder.success);
        assertEquals(640, controller.getPreviewWidth());
        // With sensor orientation 270 on the front camera, the expected view rotation is 90.
        assertEquals(90, controller.getCameraViewRotation());
        CameraData frame = recorder.frames.get(0);
        // YUV 4:2:0 takes 1.5 bytes per pixel: 640 * 480 * 3 / 2 = 460800 bytes of color data.
        assertEquals(640 * 480 * 3 / 2, frame.getColorData().limit());

        controller.stopCamera();
        // Gives the stop time to finish; a frame count that stays the same over the next 200 ms
        // shows frames have ceased.
        idleFor(3000);
        int count = recorder.frames.size();
        idleFor(200);
        assertEquals(count, recorder.frames.size());
        assertTrue(recorder.degrades.isEmpty());
        // A normal run and stop keep the stored NDK support flag set.
        assertTrue(NdkSupportPrefs.isSupported(app));
    }

    @Test
    public void stopAfterADemotionStopsTheCamera() {
        addFrontCamera();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        NdkCameraController controller = new NdkCameraController(app, Looper.getMainLooper());
        Recorder recorder = startController(controller);
        // A native error is reported before stop, and stop must still halt frame delivery.
        controller.onNativeError("lost");
        controller.stopCamera();
        idleFor(100);
        int count = recorder.frames.size();
        idleFor(200);
        assertEquals(count, recorder.frames.size());
    }

    @Test
    public void aFailedStartClosesTheCamera() throws Exception {
        addFrontCamera();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Builds the kit first with the real application, so it finds the front camera before the
        // controller gets a context without a camera service.
        SmileCameraKit.getInstance(app);
        // Without a camera service the query of characteristics throws once the camera is made.
        Context noCameraService = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return CAMERA_SERVICE.equals(name) ? null : super.getSystemService(name);
            }
        };
        // Snapshot of the static open count; the same value after the failed start shows that the
        // camera made during it was closed again.
        int open = SmileCamera.openCount;
        Recorder recorder = startController(new NdkCameraController(noCameraService, Looper.getMainLooper()));
        // The failure after the camera was made is reported as one demotion with the NDK
        // device-error code.
        assertEquals(Arrays.asList("1_CAMERA_OPEN_COLOR_NDK_DEVICE_ERROR"), recorder.degrades);
        assertEquals(open, SmileCamera.openCount);
    }

    @Test
    public void noPermissionReportsOneErrorAndNoDemotion() {
        addFrontCamera();
        // Without permission, startPreview is called twice and 6000 ms pass, which covers the
        // watchdog's 2400 to 2600 ms window, yet only one error and no demotion are expected.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        NdkCameraController controller = new NdkCameraController(app, Looper.getMainLooper());
        Recorder recorder = startController(controller);
        controller.startPreview(new SurfaceView(app).getHolder(), 0f, 0, 0);
        idleFor(6000);
        assertEquals(1, recorder.errors);
        assertTrue(recorder.frames.isEmpty());
        assertTrue(recorder.degrades.isEmpty());
    }

    @Test
    public void noCameraDemotesToCamera1() {
        // No camera is added, so opening fails; the demotion uses the plain device-error code and
        // clears the support flag.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        NdkCameraController controller = new NdkCameraController(app, Looper.getMainLooper());
        Recorder recorder = startController(controller);
        assertEquals(Arrays.asList("1_CAMERA_OPEN_COLOR_DEVICE_ERROR"), recorder.degrades);
        assertFalse(NdkSupportPrefs.isSupported(app));
    }

    @Test
    public void watchdogDemotesWithoutFrames() {
        addFrontCamera();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        NdkCameraController controller = new NdkCameraController(app, Looper.getMainLooper());
        Recorder recorder = new Recorder();
        controller.setCallback(recorder);
        // No init or preview is started, and no demotion has been reported after 2400 ms.
        idleFor(2400);
        assertTrue(recorder.degrades.isEmpty());
        // By 2600 ms the watchdog has demoted with the stream-error code, since no frame ever
        // arrived.
        idleFor(200);
        assertEquals(Arrays.asList("5_CAMERA_OPEN_COLOR_DEVICE_STREAM_ERROR"), recorder.degrades);
        assertFalse(NdkSupportPrefs.isSupported(app));
    }
}
