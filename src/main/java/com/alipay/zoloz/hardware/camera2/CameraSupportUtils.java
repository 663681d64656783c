/*
 * Scans the device's camera2 cameras on API 24 and later to decide whether the native camera path
 * can be used. Both public scans apply the same filter: they keep cameras whose hardware level is
 * not LEGACY and whose lens faces front. collectSupportInfo also records diagnostics for each
 * camera and combines the scan with the flag persisted by NdkSupportPrefs. A separate helper reads
 * a vendor OS brand by reflection for log and degrade messages.
 */
package com.alipay.zoloz.hardware.camera2;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class CameraSupportUtils {

    /**
     * Returns the IDs of front-facing, non-LEGACY cameras in the order the camera service lists
     * them. Below API 24 the list is empty, and a CameraAccessException part way through returns
     * the IDs gathered so far.
     */
    public static ArrayList<String> getCameraIds(Context context) {
        ArrayList<String> result = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                String[] cameraIdList = cameraManager.getCameraIdList();
                if (cameraIdList.length != 0) {
                    for (String id : cameraIdList) {
                        CameraCharacteristics chars = cameraManager.getCameraCharacteristics(id);
                        //支持指定输出格式的摄像头
                        int[] outputFormats = chars
                                .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                                .getOutputFormats();
                        for (int outputFormat : outputFormats) {
                            if (outputFormat == ImageFormat.YUV_420_888) {
                                break;
                            }
                        }

                        int deviceLevel = chars.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                        int facing = chars.get(CameraCharacteristics.LENS_FACING);

                        //非兼容模式 ＋ 前置摄像头
                        if (deviceLevel != CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                            if (facing == CameraMetadata.LENS_FACING_FRONT) {
                                result.add(id);
                            }

                        }
                    }
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Below API 24 the verdict is always false. Otherwise it is false unless at least one front
     * non-LEGACY camera exists and some camera lists YUV_420_888; only then is the persisted
     * NdkSupportPrefs flag consulted. For example, on API 23 the result holds supportNdk false,
     * with info osVersion "23" and isSupportNdk "false".
     */
    public static SupportInfo collectSupportInfo(Context context) {
        ArrayList<String> ids = new ArrayList();
        SupportInfo supportInfo = new SupportInfo();
        int api = Build.VERSION.SDK_INT;
        supportInfo.info.put("osVersion", String.valueOf(api));
        if (api >= Build.VERSION_CODES.N) {
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            // Set by any camera in the scan, not only by the front cameras collected in ids, so a
            // single non-front camera with YUV output is enough.
            boolean hasYUVCamera = false;
            try {
                String[] cameraIds = cameraManager.getCameraIdList();
                if (cameraIds.length != 0) {
                    for (String id : cameraIds) {
                        CameraCharacteristics chars = cameraManager.getCameraCharacteristics(id);
                        //支持指定输出格式的摄像头
                        int[] outputFormats = chars
                                .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                                .getOutputFormats();
                        for (int outputFormat : outputFormats) {
                            if (outputFormat == ImageFormat.YUV_420_888) {
                                hasYUVCamera = true;
                                break;
                            }
                        }

                        int deviceLevel = chars.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                        int facing = chars.get(CameraCharacteristics.LENS_FACING);
                        //非兼容模式 ＋ 前置摄像头
                        if (deviceLevel != CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                            if (facing == CameraMetadata.LENS_FACING_FRONT) {
                                ids.add(id);
                            }

                        }
                        // Recorded for every camera, whether or not it passed the filter, under
                        // the key "camera" plus its ID, with the raw level and facing integers as
                        // the value.
                        supportInfo.info.put("camera" + id, ",deviceLevel:" + deviceLevel + ",facing:" + facing);

                    }
                } else {
                    hasYUVCamera = false;
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            // A scan cut short by CameraAccessException is judged only on the cameras read before
            // the failure.
            if (ids.size() == 0 || !hasYUVCamera) {
                supportInfo.info.put("isSupportNdk", "false");
                supportInfo.supportNdk = false;
                return supportInfo;
            }
            supportInfo.supportNdk = NdkSupportPrefs.isSupported(context);
            supportInfo.info.put("isSupportNdk", String.valueOf(supportInfo.supportNdk));
            // Stores the persisted flag a second time under another key, reading it again rather
            // than reusing supportNdk.
            supportInfo.info.put("degradeData", String.valueOf(NdkSupportPrefs.isSupported(context)));
        } else {
            supportInfo.supportNdk = false;
            supportInfo.info.put("isSupportNdk", "false");
        }
        return supportInfo;
    }

    /**
     * Loads a vendor build class by name and calls its no-argument getOsBrand method. The result
     * passes through String.valueOf, so a null brand becomes "null". A missing class or method, or
     * a failed call, gives the empty string instead.
     */
    public static String getHuaweiOsBrand() {
        try {
            final Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            return String.valueOf(buildEx.getMethod("getOsBrand").invoke(buildEx));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
