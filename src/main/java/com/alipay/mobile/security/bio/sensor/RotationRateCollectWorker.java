/*
 * Gyroscope worker that reports each reading in degrees instead of raw values, and relies on the
 * base class for sensor lookup and registration.
 */
package com.alipay.mobile.security.bio.sensor;

import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.alipay.mobile.security.bio.utils.Tools;

public class RotationRateCollectWorker extends ExtInfoSensorBaseCollectWorker {

    public RotationRateCollectWorker(SensorManager sensorManager,
            SensorCollectors.SensorType sensorType, int maxCount) {
        super(sensorManager, sensorType, maxCount);
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        // The framework reuses the event, so its values are copied before the IO thread reads them.
        final float[] values = event.values.clone();
        Tools.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                currentSensorValue = "";

                // 转换为角度值
                double degree_1 = Math.toDegrees(values[0]);
                double degree_2 = Math.toDegrees(values[1]);
                double degree_3 = Math.toDegrees(values[2]);

                currentSensorValue = currentSensorValue.concat(String.valueOf
                        (degree_3)).concat(",").concat(String
                        .valueOf(degree_1)).concat(",").concat(String
                        .valueOf(degree_2));

                if (getTimestampListener() != null) {
                    getTimestampListener().onTimestampSensorChanged();
                }
            }
        });

    }

}
