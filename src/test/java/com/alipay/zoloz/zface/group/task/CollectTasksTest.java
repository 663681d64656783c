/*
 * Runs each group-collect task against a GroupCollectContext and checks what it leaves behind:
 * entries in collectData, events, blob elements and the state of its latches. Tasks signal
 * completion by counting down collectLatch or ndkCollectLatch, which is why tests either await a
 * latch or check that its count is zero. Camera handlers and controllers are replaced by
 * subclasses that record calls, so the order of camera actions can be asserted without a real
 * camera.
 */
package com.alipay.zoloz.zface.group.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Looper;

import com.alipay.zoloz.hardware.camera.CameraFrameData;
import com.alipay.zoloz.hardware.camera.CameraHandler;
import com.alipay.zoloz.hardware.camera.impl.CameraParam;
import com.alipay.zoloz.hardware.camera.widget.CameraSurfaceView;
import com.alipay.zoloz.toyger.algorithm.TGFrame;
import com.alipay.zoloz.toyger.blob.model.BlobElem;
import com.alipay.zoloz.zface.beans.FaceConfig;
import com.alipay.zoloz.zface.group.CameraController;
import com.alipay.zoloz.zface.group.GroupCollectContext;
import com.alipay.zoloz.zface.util.ThreadHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CollectTasksTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final FaceConfig config = new FaceConfig();
    private GroupCollectContext context;

    private GroupCollectContext newContext() {
        // Also stored in the field that the events and subTypes helpers read, so a test must call
        // this before using them.
        context = new GroupCollectContext(app, config, 1);
        context.previewWidth = 4;
        context.previewHeight = 2;
        // A 4x2 frame at 3 bytes per pixel needs 24 bytes.
        context.currentFrame = new TGFrame(ByteBuffer.wrap(new byte[4 * 2 * 3]), 90);
        return context;
    }

    private static void await(CountDownLatch latch) throws InterruptedException {
        // Fails the test after 10 seconds rather than hanging if a task never releases its latch.
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    private List<String> events() {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> event : context.events) {
            names.add(event.getKey());
        }
        return names;
    }

    private List<String> subTypes() {
        List<String> subTypes = new ArrayList<>();
        for (BlobElem elem : context.blobElems) {
            subTypes.add(elem.subType);
        }
        return subTypes;
    }

    @Test
    public void cameraFrameCollectAppliesEachSetAndCollectsAFrame() throws Exception {
        // Sets are separated by commas and the parameters within a set by '&', so this value holds
        // two sets, the second with two parameters.
        config.coll.cameraParamsTypeAndroid = "exposure-compensation=2,exposure-compensation=-2&whitebalance=auto";
        newContext().collectData.put("collectCameraFrame", true);
        final List<String> applied = new ArrayList<>();
        // Overrides only the two methods the task calls, recording each call instead of touching a
        // camera.
        context.cameraHandler = new CameraHandler(null) {
            @Override
            public void setCameraParams(List<CameraParam> params) {
                applied.add(params.toString());
            }

            @Override
            public void resetParams() {
                applied.add("reset");
            }
        };
        new CollectCameraFrameTask().collect(context);
        await(context.collectLatch);
        // Each set is applied as one list in the order given, and resetParams is called once,
        // after the last set.
        assertEquals(Arrays.asList("[exposure-compensation=2]", "[exposure-compensation=-2, whitebalance=auto]", "reset"), applied);
        // Each collected frame becomes a blob whose subType is the raw text of its set.
        assertEquals(Arrays.asList("exposure-compensation=2", "exposure-compensation=-2&whitebalance=auto"), subTypes());
        // Each set's capture time is stored under its raw text plus "_timestamp".
        assertNotNull(context.collectData.get("exposure-compensation=2_timestamp"));
    }

    @Test
    public void cameraFrameCollectDisabledOrMalformedReleasesLatch() throws Exception {
        // No collectCameraFrame flag is set, so the task releases the latch at once without
        // collecting.
        new CollectCameraFrameTask().collect(newContext());
        assertEquals(0, context.collectLatch.getCount());

        // "exposure" has no '=', and here the flag is the string "true", which still counts as
        // enabled since the error path runs.
        config.coll.cameraParamsTypeAndroid = "exposure-compensation=2,exposure";
        newContext().collectData.put("collectCameraFrame", "true");
        new CollectCameraFrameTask().collect(context);
        assertEquals(0, context.collectLatch.getCount());
        // The malformed config gives exactly one error event, which keeps the raw config under
        // collCameraType, and no blobs.
        assertEquals(Arrays.asList("collectCameraTaskError"), events());
        assertEquals(config.coll.cameraParamsTypeAndroid, context.events.get(0).getValue().get("collCameraType"));
        assertTrue(context.blobElems.isEmpty());
    }

    @Test
    public void deviceInfoAndSimpleCollectFillCollectData() {
        new CollectDeviceInfoTask().collect(newContext());
        assertEquals(0, context.collectLatch.getCount());
        assertEquals(android.os.Build.MODEL, context.collectData.get("model"));
        assertNotNull(context.collectData.get("cameraSupport"));
        assertEquals(Arrays.asList("collectDeviceInfoEnd"), events());

        new CollectSimpleTask().collect(newContext());
        assertEquals(0, context.collectLatch.getCount());
        // The simple task writes only the "brand" key.
        assertEquals(Arrays.asList("brand"), new ArrayList<>(context.collectData.keySet()));
    }

    @Test
    public void ndkCollectOnlyReleasesItsLatchForOtherTypes() {
        // With acType "hc0" the NDK task only releases its own latch and logs "no need to
        // collect"; collectLatch is left at 1 for other tasks.
        config.coll.acType = "hc0";
        new CollectNdkCameraTask().collect(newContext());
        assertEquals(0, context.ndkCollectLatch.getCount());
        assertEquals(1, context.collectLatch.getCount());
        assertEquals("no need to collect", context.events.get(0).getValue().get("msg"));
    }

    @Test
    public void screenCollectAddsScreenBlobOrReleasesOnFailure() throws Exception {
        // The activity is set up and the view added to it, so the view is attached and laid out
        // before the screen capture.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraSurfaceView view = new CameraSurfaceView(activity);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        newContext().cameraView = view;
        context.collectData.put("collectScreen", true);
        new CollectScreenTask().collect(context);
        shadowOf(Looper.getMainLooper()).idle();
        await(context.collectLatch);
        assertEquals(Arrays.asList("screen"), subTypes());
        assertNotNull(context.collectData.get("screen_timestamp"));

        // This view is built on the application context and never added to a window, and the task
        // is expected to fail, release the latch and add no blob.
        newContext().cameraView = new CameraSurfaceView(app);
        context.collectData.put("collectScreen", true);
        new CollectScreenTask().collect(context);
        assertEquals(0, context.collectLatch.getCount());
        assertTrue(context.blobElems.isEmpty());
        assertTrue(context.events.get(0).getValue().get("msg").startsWith("collect screen failure"));
    }

    @Test
    public void ndkCollectSwitchesCameraAndCollectsNdkFrame() throws Exception {
        // A front FULL camera with a 640x480 YUV output lets the NDK path open a camera in this
        // test.
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(chars).set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_FRONT);
        shadowOf(chars).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadowOf(chars).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, new android.util.Size(640, 480)).build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", chars);
        // "hc1" makes the task collect, unlike "hc0" above.
        config.coll.acType = "hc1";
        final List<String> calls = new ArrayList<>();
        newContext().cameraController = new CameraController() {
            public void releaseCameraView() { calls.add("release"); }
            public void switchToCamera1(boolean camera1) { calls.add("camera1:" + camera1); }
        };
        CollectNdkCameraTask task = new CollectNdkCameraTask();
        task.collect(context);
        CountDownLatch switched = new CountDownLatch(1);
        // Queued behind the task's posts on ThreadHelper, so once it runs the task's switch has
        // been posted; the test relies on that order.
        ThreadHelper.post(switched::countDown);
        await(switched);
        // Before the main looper runs, no NDK frame has arrived, so the latch is still held.
        assertEquals(1, context.ndkCollectLatch.getCount());
        // 1500 ms of fake time lets the NDK camera deliver the frame that becomes the "ndk" blob.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        await(context.ndkCollectLatch);
        assertEquals(Arrays.asList("ndk"), subTypes());
        task.switchToCamera1();
        // Collect releases the view and switches with false; the explicit switchToCamera1 call
        // adds the final true.
        assertEquals(Arrays.asList("release", "camera1:false", "camera1:true"), calls);
    }

    @Test
    public void videoKeepsEveryThirdFrameAndCompletes() throws Exception {
        // With an interval of 3, of frames 1 to 9 only 3, 6 and 9 are kept.
        config.coll.videoFrameInterval = 3;
        config.coll.videoWidth = 4;
        config.coll.videoHeight = 2;
        CollectVideoTask task = new CollectVideoTask(newContext());
        // Frame 1 is filled with 10 and goes in through onCameraFrame; frames 2 to 9 go through
        // onFrame with fills 20 to 90.
        Arrays.fill(context.currentFrame.rgbData.array(), (byte) 10);
        task.onCameraFrame(new CameraFrameData(4, 2), context.currentFrame);
        for (int i = 2; i <= 9; i++) {
            byte[] rgb = new byte[4 * 2 * 3];
            Arrays.fill(rgb, (byte) (i * 10));
            task.onFrame(rgb);
        }
        task.collect(context);
        await(context.collectLatch);
        assertEquals("SUCCESS", context.videoResult);
        BlobElem video = context.blobElems.get(0);
        assertEquals("fullVideo", video.subType);
        // ISO-8859-1 maps each byte to one char, so string offsets equal byte offsets in the
        // content.
        String text = new String(video.content, StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("YUV4MPEG2 W4 H2 "));
        List<Integer> lumas = new ArrayList<>();
        // Each frame starts with the 6-byte "FRAME\n" header, so the byte after it is the frame's
        // first luma sample.
        for (int i = text.indexOf("FRAME\n"); i >= 0; i = text.indexOf("FRAME\n", i + 1)) {
            lumas.add(video.content[i + 6] & 0xff);
        }
        // Luma equals the fill of the kept frames: 30, 60, 90.
        assertEquals(Arrays.asList(30, 60, 90), lumas);
        File[] files = app.getCacheDir().listFiles();
        // The same video is also written to a file in the cache directory, whose bytes must match
        // the blob.
        assertArrayEquals(video.content, Files.readAllBytes(files[0].toPath()));
    }

    @Test
    public void videoResetDiscardsAndEmptyCompleteTimesOut() throws Exception {
        CollectVideoTask task = new CollectVideoTask(newContext());
        // A frame sent during a run that is then stopped is expected to log a recordVideoException
        // event.
        task.startEmulator(4, 2, 0);
        task.onFrame(new byte[4 * 2 * 3]);
        task.stopEmulator();
        assertTrue(events().contains("recordVideoException"));
        task.startEmulator(4, 2, 0);
        // The restarted run gets no frames before collect, so the result is the video-timeout
        // reason and no blob is added.
        task.collect(context);
        await(context.collectLatch);
        assertEquals("OTHER_REASON_VideoTimeout", context.videoResult);
        assertTrue(context.blobElems.isEmpty());
    }
}
