/*
 * Builds one collect worker per requested sensor type and turns their latest readings into
 * timestamped samples. The first worker whose sensors were all found becomes the clock. Each of
 * its events calls onTimestampSensorChanged, which appends every live worker's current value plus
 * the time to that worker's cache. Sampling stops once any cache holds MAX_SENSOR_ITEM_CNT
 * entries. The start and stop methods register and unregister all workers, and
 * destroyCacheCollector also releases their sensors.
 */
package com.alipay.mobile.security.bio.sensor;

import android.content.Context;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

public class SensorCacheCollector implements TimestampListener{
	private static final int MAX_SENSOR_ITEM_CNT = 2000;

	private SensorCollectors.SensorType[] mSensorTypes;
	private List<ExtInfoSensorBaseCollectWorker> mListeners = new ArrayList<ExtInfoSensorBaseCollectWorker>();
    private Context mContext;
    private ExtInfoSensorBaseCollectWorker mTimestampWorker;
	
	public SensorCacheCollector(SensorCollectors.SensorType[] sensorTypes, Context context) {
		this.mSensorTypes = sensorTypes;
		this.mContext = context;
		SensorManager sensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		for (SensorCollectors.SensorType type : mSensorTypes) {
            // DEVICEPOSE and GYROSCOPE get their own worker subclasses; every other type uses the
            // base worker.
            if (type == SensorCollectors.SensorType.DEVICEPOSE) {
                mListeners.add(new DevicePoseCollectWorker(sensorManager, type,
                        MAX_SENSOR_ITEM_CNT));
            } else if (type == SensorCollectors.SensorType.GYROSCOPE){
                mListeners.add(new RotationRateCollectWorker(sensorManager,
                        type, MAX_SENSOR_ITEM_CNT));
            } else {
                mListeners.add(new ExtInfoSensorBaseCollectWorker(sensorManager,
                        type, MAX_SENSOR_ITEM_CNT));
            }
        }
		
		// Only one worker gets this collector as its listener, so samples are taken at that
		// sensor's rate; if no worker is live, nothing is ever cached.
		for(ExtInfoSensorBaseCollectWorker worker:mListeners){
			if(worker.isLive()){
				worker.setTimestampListener(this);
				mTimestampWorker = worker;
				break;
			}
		}
	}
	
	public void destroyCacheCollector() {
		stopCacheCollector();
		for (ExtInfoSensorBaseCollectWorker worker : mListeners) {
			worker.destroy();
		}
	}

    @Override
    public void onTimestampSensorChanged() {
    	long timeStamp = System.currentTimeMillis();
    	for(ExtInfoSensorBaseCollectWorker worker:mListeners){
    		// Reaching the limit on any one cache stops all workers. Each sample is "x,y,z,time",
    		// and a worker that has had no event yet adds "null,time".
    		if(worker.getSensorValueCache().size()>=MAX_SENSOR_ITEM_CNT){
    			stopCacheCollector();
    		}else {
				if(worker.isLive()){
					try {
						worker.getSensorValueCache().add(worker.getCurrentSensorValue()
								+ "," + timeStamp);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}	
			}
    	}
    }
	
	public void startCacheCollector() {
		for (ExtInfoSensorBaseCollectWorker worker : mListeners) {
			worker.start();
		}
	}
	
	public void stopCacheCollector() {
        // The listener is cleared first because workers check it when their queued IO task runs,
        // so events already queued add no samples after stopping.
        if (mTimestampWorker != null) {
            mTimestampWorker.setTimestampListener(null);
        }
		for (ExtInfoSensorBaseCollectWorker worker : mListeners) {
			worker.stop();
		}
	}

	public List<ExtInfoSensorBaseCollectWorker> getListeners() {
		return mListeners;
	}
}
