/*
 * Gives the native camera controller access to front cameras. A process-wide singleton holds the
 * camera IDs found by CameraSupportUtils.getCameraIds, looks up the front one, creates SmileCamera
 * objects and chooses a preview size. A static helper fetches CameraCharacteristics without
 * needing the singleton.
 */
package com.alipay.zoloz.hardware.camera2;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;

import com.alipay.zoloz.hardware.log.HardwareLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.N)
public class SmileCameraKit {
    private static SmileCameraKit instance = null;

    /**
     * Filled with front, non-LEGACY camera IDs by getInstance, and replaced on every attempt while
     * instance is still null.
     */
    private static ArrayList<String> cameraIds = new ArrayList<>();
    private static Map<String, Integer> cameraIndexMap;

    private Context context;
    private PreviewSizeComparator sizeComparator = new PreviewSizeComparator();

    private ArrayList<Object> listeners = new ArrayList<>();

    private SmileCameraKit(Context context) {
        this.context = context;
    }

    /**
     * Returns null below API 24, for a null context, or when the camera service throws
     * CameraAccessException.
     */
    public static CameraCharacteristics getCharacteristics(Context context, String cameraId) {
        CameraCharacteristics result = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context != null) {
            try {
                CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                result = manager.getCameraCharacteristics(cameraId);
            } catch (CameraAccessException e) {
            }
        }
        return result;
    }

    /**
     * Creates the singleton lazily. When no suitable camera is found it throws
     * IllegalAccessException and leaves instance null, so the next call scans again. Later calls
     * ignore their context and reuse the first one.
     */
    public static SmileCameraKit getInstance(Context context) throws IllegalAccessException {
        if (instance == null) {
            cameraIds = CameraSupportUtils.getCameraIds(context);
            if (cameraIds.size() == 0) {
                throw new IllegalAccessException();
            }
            instance = new SmileCameraKit(context);
        }
        return instance;
    }


    public SmileCamera createCamera(String cameraId, SmileCamera.CameraStateListener listener, Handler handler) {
        return new SmileCamera(cameraId, listener, handler);
    }

    /**
     * Returns the first stored ID whose LENS_FACING is front, or "-1" when none matches.
     */
    public String getFrontCameraId() {
        return findCameraIdByFacing(CameraCharacteristics.LENS_FACING_FRONT);
    }

    /**
     * 用id来查询对应的CameraCharacteristic
     *
     * @param requiredFacing {@link CameraCharacteristics#LENS_FACING_FRONT}, {@link CameraCharacteristics#LENS_FACING_BACK}
     * @return 对应的CameraId，查询不到返回-1
     */
    private String findCameraIdByFacing(int requiredFacing) {
        CameraManager cameraManager = (CameraManager) this.context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Any exception, including a failing characteristics query, ends the search with "-1".
            for (String id : cameraIds) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(id);
                Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing == null) {
                    continue;
                }
                if (facing == requiredFacing) {
                    return id;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "-1";
    }

    /**
     * Sorts choices in place by ascending width, then picks the first size at least
     * minPreviewHeight tall whose ratio is within 0.03 of cameraPictureRatio. With no match it
     * falls back to the index equal to the number of too-short sizes minus one, or to the widest
     * size when none is too short. A null list returns null, while an empty list throws at
     * choices.get(-1).
     */
    public SmileCamera.Size selectPreviewSize(List<SmileCamera.Size> choices, float cameraPictureRatio, int minPreviewHeight) {
        if (choices == null) {
            return null;
        }
        Collections.sort(choices, sizeComparator);
        int selectedIndex = -1;
        int fallbackIndex = -1;

        Map<String, String> oriSizes = new HashMap<>();

        for (int i = 0; i < choices.size(); ++i) {
            SmileCamera.Size size = choices.get(i);
            oriSizes.put("resolution" + i, size.width + "*" + size.height);
            // With sorted [320x240, 640x480, 1280x720] and a minimum of 480, 320x240 moves
            // fallbackIndex to 0, and 640x480 is selected at index 1. With [320x240, 1280x720],
            // nothing matches and index 0, 320x240, is returned.
            if (size.height < minPreviewHeight) {
                ++fallbackIndex;
                continue;
            }
            if (equalFloat(size, cameraPictureRatio)) {
                HardwareLog.debug("PreviewSize:w = " + size.width + "h = " + size.height);
                if (selectedIndex < 0) {
                    selectedIndex = i;
                }
            }
        }
        if (selectedIndex < 0) {
            if (fallbackIndex >= 0) {
                selectedIndex = fallbackIndex;
            } else {
                // For example, [1280x720, 1920x1080] with ratio 1.33 has no short and no matching
                // size, so 1920x1080 is returned.
                selectedIndex = choices.size() - 1;
            }
        }

        oriSizes.put("selected1", "" + choices.get(selectedIndex).width + "*" + choices.get(selectedIndex).height);


        return choices.get(selectedIndex);
    }

    /**
     * 640 / 480 = 1.3333 differs from 1.33 by 0.0033 and passes; 1280 / 720 = 1.7778 fails.
     */
    private boolean equalFloat(SmileCamera.Size size, float cameraPictureRatio) {
        return Math.abs(size.width / (float) size.height - cameraPictureRatio) <= 0.03;
    }

    private class PreviewSizeComparator implements Comparator<SmileCamera.Size> {
        public PreviewSizeComparator() {
        }

        /**
         * Orders by width only, so sizes of equal width compare as equal and keep their relative
         * order under the stable Collections.sort.
         */
        public int compareWidth(SmileCamera.Size first, SmileCamera.Size second) {
            return first.width == second.width ? 0 : (first.width > second.width ? 1 : -1);
        }

        @Override
        public int compare(SmileCamera.Size lhs, SmileCamera.Size rhs) {
            return compareWidth(lhs, rhs);
        }
    }

}
