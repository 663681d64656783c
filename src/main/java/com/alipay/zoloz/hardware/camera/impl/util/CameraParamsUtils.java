package com.alipay.zoloz.hardware.camera.impl.util;

import com.alipay.zoloz.hardware.camera.impl.CameraParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the collect switches from a group's collect data and parses camera parameter sets. A set
 * is written as key=value pairs joined by '&', such as "exposure-compensation=2&whitebalance=auto".
 */
public class CameraParamsUtils {
    public static final String KEY_CAMERA_FRAME = "collectCameraFrame";
    public static final String KEY_SCREEN = "collectScreen";

    /** On when the collect data holds true or "true" under collectCameraFrame. */
    public static boolean isCameraFrameCollectEnabled(Map<String, Object> collectData) {
        return collectData != null && "true".equals(String.valueOf(collectData.get(KEY_CAMERA_FRAME)));
    }

    /** On when the collect data holds true or "true" under collectScreen. */
    public static boolean isScreenCollectEnabled(Map<String, Object> collectData) {
        return collectData != null && "true".equals(String.valueOf(collectData.get(KEY_SCREEN)));
    }

    /**
     * One set per string. Throws IllegalArgumentException for a pair without a key and '='.
     */
    public static List<List<CameraParam>> parseCameraParams(List<String> sets) {
        List<List<CameraParam>> result = new ArrayList<>();
        for (String set : sets) {
            List<CameraParam> params = new ArrayList<>();
            for (String pair : set.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    throw new IllegalArgumentException("not a key=value pair: " + pair);
                }
                params.add(new CameraParam(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim()));
            }
            result.add(params);
        }
        return result;
    }

    /** The set as it is written, which names the frames collected with it. */
    public static String getSubType(List<CameraParam> params) {
        StringBuilder subType = new StringBuilder();
        for (CameraParam param : params) {
            if (subType.length() > 0) {
                subType.append('&');
            }
            subType.append(param);
        }
        return subType.toString();
    }
}
