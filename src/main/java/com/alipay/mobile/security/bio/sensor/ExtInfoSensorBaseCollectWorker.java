/*
 * Collects readings from one Android sensor, or from a group of sensors behind one SensorType, and
 * keeps the latest reading as comma-separated text. The constructor looks up each default sensor,
 * and start and stop register and unregister this object as their listener. destroy also clears
 * the sensors so that isLive turns false. Each event is turned into text on an IO thread and then
 * signals the TimestampListener, which is how SensorCacheCollector knows to take a sample. The
 * value cache is filled by that collector, not here.
 */
package com.alipay.mobile.security.bio.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.alipay.mobile.security.bio.utils.BioLog;
import com.alipay.mobile.security.bio.utils.Tools;

import java.util.ArrayList;

public class ExtInfoSensorBaseCollectWorker implements SensorEventListener {

    /**
     * Sampling period in microseconds as passed to registerListener: 20,000 µs is 20 ms, a request
     * for about 50 events per second.
     */
    private static final int SENSOR_RATEUS = 20 * 1000;
    private SensorManager mSensorManager;
    private Sensor[] mSensorEntity;
    /**
     * Written on the IO thread and read by SensorCacheCollector; holds "x,y,z" text, or null
     * before the first event.
     */
    String currentSensorValue;
    private ArrayList<String> mSensorValueCache = new ArrayList<String>();
    String mCustomName;
    private int mAlias;
    TimestampListener mTimestampListener;

    String[] mSensorName;
    int[] mSensorType;

    /**
     * With a null manager or type, mSensorManager stays null, so start, stop and destroy do
     * nothing, and isLive is false.
     */
    public ExtInfoSensorBaseCollectWorker(SensorManager sensorManager, SensorCollectors.SensorType sensorType, int maxCount) {
        if (sensorManager == null || sensorType == null) {
            return;
        }

        mAlias = sensorType.getMutiSensorName();
        mCustomName = sensorType.getSensorName();
        mSensorManager = sensorManager;

        // A type with sub-types is collected as several sensors; a plain type becomes a
        // one-element group of itself.
        SensorCollectors.SensorType[] sensorTypes = sensorType.getTypes();
        if (sensorTypes == null) {
            sensorTypes = new SensorCollectors.SensorType[]{sensorType};
        }

        mSensorEntity = new Sensor[sensorTypes.length];
        mSensorName = new String[sensorTypes.length];
        mSensorType = new int[sensorTypes.length];
        for (int i = 0; i < mSensorEntity.length; i++) {
            mSensorEntity[i] = sensorManager.getDefaultSensor(sensorTypes[i].getmSensorType());
            mSensorName[i] = sensorTypes[i].getSensorName();
            mSensorType[i] = sensorTypes[i].getmSensorType();
            // Lookup stops at the first missing sensor, leaving it and all later entries null, so
            // isLive reports false for the whole group even though mSensorManager is already set.
            if (mSensorEntity[i] == null) {
                BioLog.i("SensorCollectWorker: " + sensorTypes[i].getSensorName() + " 注册失败." + "［" + System.currentTimeMillis() + "]");
                for (int j = 0; j < i; j++) {
                    mSensorManager.unregisterListener(this, mSensorEntity[j]);
                }
                return;
            }
            BioLog.i("SensorCollectWorker: " + sensorTypes[i].getSensorName() + " 注册成功." + "［" + System.currentTimeMillis() + "]");

        }
    }

    public void destroy() {
        if (mSensorManager != null) {
            //反注册加入异常捕获
            for (int i = 0; i < mSensorEntity.length; i++) {
                try {
                    mSensorManager.unregisterListener(this, mSensorEntity[i]);
                } catch (Throwable e) {
                    BioLog.e(e);
                }
                // Clearing the entries makes isLive false afterwards, so SensorCacheCollector
                // stops appending to this worker's cache.
                mSensorEntity[i] = null;
            }
            BioLog.i("SensorCollectWorker: " + mCustomName + " 停止采集数据." + "［" + System.currentTimeMillis() + "]");
        }
    }

    /**
     * True only when every sensor in the group was found and destroy has not run.
     */
    public boolean isLive() {
        if (mSensorEntity == null) {
            return false;
        }
        for (int i = 0; i < mSensorEntity.length; i++) {
            if (mSensorEntity[i] == null) {
                return false;
            }
        }
        return true;
    }

    public void start() {
        if (mSensorManager != null) {
            for (int i = 0; i < mSensorEntity.length; i++) {
                mSensorManager.registerListener(this, mSensorEntity[i], SENSOR_RATEUS);
                BioLog.i("SensorCollectWorker: " + mCustomName + " : " + mSensorName[i] + " 开始采集数据." + "［" + System.currentTimeMillis() + "]");
            }
        }
    }

    /**
     * Unlike destroy, keeps the sensors so that a later start can register them again.
     */
    public void stop() {
        if (mSensorManager != null) {
            //反注册加入异常捕获
            for (int i = 0; i < mSensorEntity.length; i++) {
                try {
                    mSensorManager.unregisterListener(this, mSensorEntity[i]);
                } catch (Throwable e) {
                    BioLog.e(e);
                }
            }
            BioLog.i("SensorCollectWorker: " + mCustomName + " 停止采集数据." + "［" + System.currentTimeMillis() + "]");
        }
    }

    public int getAlias() {
        return mAlias;
    }

    public String getCurrentSensorValue() {
        return currentSensorValue;
    }

    /**
     * Returns the live list, not a copy; SensorCacheCollector appends to it and checks its size
     * against its limit.
     */
    public ArrayList<String> getSensorValueCache() {
        return mSensorValueCache;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        // Values are parsed on an IO thread, so currentSensorValue is written there, not on the
        // sensor callback thread. The framework reuses the event, so its values are copied first.
        final float[] values = event == null || event.values == null ? null : event.values.clone();
        Tools.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                float sensorX = 0;
                float sensorY = 0;
                float sensorZ = 0;
                // A null event or one without values returns without notifying the listener.
                if (values == null) {
                    return;
                }
                try {
                    // A reading with fewer than three values throws before the final assignment,
                    // so currentSensorValue stays "" but the listener below still fires; values
                    // {0.1, 9.8, 0.0} give "0.1,9.8,0.0".
                    currentSensorValue = "";
                    sensorX = values[0];
                    sensorY = values[1];
                    sensorZ = values[2];

                    currentSensorValue = currentSensorValue
                            .concat(String.valueOf(sensorX))
                            .concat(",")
                            .concat(String.valueOf(sensorY))
                            .concat(",")
                            .concat(String.valueOf(sensorZ));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                if (mTimestampListener != null) {
                    mTimestampListener.onTimestampSensorChanged();
                }
            }
        });
    }

    public void setTimestampListener(TimestampListener listener) {
        this.mTimestampListener = listener;
    }

    public TimestampListener getTimestampListener() {
        return mTimestampListener;
    }
}
