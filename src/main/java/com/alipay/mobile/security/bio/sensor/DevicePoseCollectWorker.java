package com.alipay.mobile.security.bio.sensor;

import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.alipay.mobile.security.bio.utils.Tools;

public class DevicePoseCollectWorker extends ExtInfoSensorBaseCollectWorker {

    /** The latest reading of each subtype, in the order of mSensorType. */
    private final float[][] mLatestValues = new float[2][];

    public DevicePoseCollectWorker(SensorManager sensorManager,
            SensorCollectors.SensorType sensorType, int maxCount) {
        super(sensorManager, sensorType, maxCount);
    }

    /**
     * Keeps the latest accelerometer and magnetic field readings. Once both are in, the value is
     * the device pose "azimuth,pitch,roll" in degrees, as SensorManager.getOrientation gives it.
     */
    @Override
    public void onSensorChanged(final SensorEvent event) {
        // The framework reuses the event, so its values are copied before the IO thread reads them.
        final float[] values = event.values.clone();
        Tools.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mSensorType.length; i++) {
                    if (event.sensor.getType() == mSensorType[i]) {
                        mLatestValues[i] = values;
                    }
                }
                float[] rotation = new float[9];
                if (mLatestValues[0] == null || mLatestValues[1] == null
                        || !SensorManager.getRotationMatrix(rotation, null, mLatestValues[0], mLatestValues[1])) {
                    return;
                }
                float[] orientation = SensorManager.getOrientation(rotation, new float[3]);

                currentSensorValue = String.valueOf(Math.toDegrees(orientation[0]))
                        .concat(",").concat(String.valueOf(Math.toDegrees(orientation[1])))
                        .concat(",").concat(String.valueOf(Math.toDegrees(orientation[2])));

                if (getTimestampListener() != null) {
                    getTimestampListener().onTimestampSensorChanged();
                }
            }
        });
    }
}
