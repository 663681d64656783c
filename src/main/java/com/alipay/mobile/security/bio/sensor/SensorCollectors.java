package com.alipay.mobile.security.bio.sensor;

import android.hardware.Sensor;

/**
 * The sensors the bio modules collect.
 */
public class SensorCollectors {

    /**
     * A plain type is one Android sensor. A compound type, such as DEVICEPOSE, is read from the
     * sensors of its subtypes, and its worker needs all of them.
     */
    public enum SensorType {
        ACCELEROMETER("accelerometer", 1, Sensor.TYPE_ACCELEROMETER, null),
        MAGNETIC_FIELD("magneticField", 2, Sensor.TYPE_MAGNETIC_FIELD, null),
        GYROSCOPE("gyroscope", 3, Sensor.TYPE_GYROSCOPE, null),
        DEVICEPOSE("devicePose", 4, Sensor.TYPE_ORIENTATION,
                new SensorType[]{ACCELEROMETER, MAGNETIC_FIELD});

        private final String mSensorName;
        private final int mMutiSensorName;
        private final int mSensorType;
        private final SensorType[] mTypes;

        SensorType(String sensorName, int mutiSensorName, int sensorType, SensorType[] types) {
            mSensorName = sensorName;
            mMutiSensorName = mutiSensorName;
            mSensorType = sensorType;
            mTypes = types;
        }

        public String getSensorName() {
            return mSensorName;
        }

        /** The number that stands for this type where several sensors are reported together. */
        public int getMutiSensorName() {
            return mMutiSensorName;
        }

        /** The Android sensor type, as in android.hardware.Sensor. */
        public int getmSensorType() {
            return mSensorType;
        }

        /** The subtypes of a compound type, or null for a plain one. */
        public SensorType[] getTypes() {
            return mTypes;
        }
    }
}
