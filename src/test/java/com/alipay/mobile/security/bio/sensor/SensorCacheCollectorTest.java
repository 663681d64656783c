/*
 * Feeds shadow sensor events to a SensorCacheCollector and reads back the text rows its workers
 * cache, each row three values and a timestamp joined by commas. Only events of the first live
 * worker add rows, and each one adds a row to every live cache, built from the latest value each
 * worker holds. Every send is followed by a no-op queued on the IO thread, so the test waits until
 * rows built from earlier events are stored. The tests cover unit and axis conversions, a worker
 * whose sensor is missing, copying values when the event arrives, and unregistering on stop and
 * destroy.
 */
package com.alipay.mobile.security.bio.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.alipay.mobile.security.bio.sensor.SensorCollectors.SensorType;
import com.alipay.mobile.security.bio.utils.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SensorCacheCollectorTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private Sensor gyroscope;

    @Before
    public void setUp() {
        // The shadow manager lets the test register fake sensors and deliver events to whatever
        // listeners the collector registered.
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        gyroscope = addSensor(Sensor.TYPE_GYROSCOPE);
    }

    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    private void send(Sensor sensor, float... values) throws InterruptedException {
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensor, values).setTimestamp(1L).build(), sensor);
        CountDownLatch done = new CountDownLatch(1);
        // The test relies on this no-op running behind any work the listeners queued on the IO
        // thread, so once it runs those rows are in the caches.
        Tools.runOnIOThread(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private static String lastRow(ExtInfoSensorBaseCollectWorker worker) {
        // The last row is the newest reading; callers must only use it on a cache that has at
        // least one row.
        return worker.getSensorValueCache().get(worker.getSensorValueCache().size() - 1);
    }

    @Test
    public void eventsOfTheFirstLiveWorkerFillEveryLiveCache() throws Exception {
        Sensor magnetic = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        SensorCacheCollector collector = new SensorCacheCollector(new SensorType[]{
                SensorType.ACCELEROMETER, SensorType.GYROSCOPE, SensorType.DEVICEPOSE}, app);
        collector.startCacheCollector();
        send(gyroscope, 1f, 0f, 0.5f);
        send(magnetic, -22f, 0f, -40f); // top points east
        // The accelerometer is the first worker in this collector, so its events are the ones that
        // add rows; gravity along +z means the device lies flat.
        send(accelerometer, 0f, 0f, 9.81f);
        send(accelerometer, 0f, 0f, 9.81f);

        List<ExtInfoSensorBaseCollectWorker> workers = collector.getListeners();
        // The timestamp is read from the accelerometer row and then required in the other two
        // rows, showing that one event writes all three rows together.
        String timestamp = lastRow(workers.get(0)).split(",")[3];
        // Accelerometer values are stored as sent, in m/s² and in x,y,z order.
        assertEquals("0.0,0.0,9.81," + timestamp, lastRow(workers.get(0)));
        // Gyroscope: degrees, in the order z,x,y.
        assertEquals(Math.toDegrees(0.5) + "," + Math.toDegrees(1) + ",0.0," + timestamp,
                lastRow(workers.get(1)));
        String[] pose = lastRow(workers.get(2)).split(",");
        // With the device flat and the field pointing the top east, the first pose value is 90
        // degrees and the other two are about 0.
        assertEquals(90, Double.parseDouble(pose[0]), 1e-3);
        assertEquals(0, Double.parseDouble(pose[1]), 1e-3);
        assertEquals(0, Double.parseDouble(pose[2]), 1e-3);
        assertEquals(timestamp, pose[3]);
    }

    @Test
    public void aMissingSensorMakesItsWorkerDeadAndLeftOut() throws Exception {
        // No magnetic sensor: DEVICEPOSE is dead, the gyroscope paces.
        SensorCacheCollector collector = new SensorCacheCollector(new SensorType[]{
                SensorType.DEVICEPOSE, SensorType.GYROSCOPE, SensorType.ACCELEROMETER}, app);
        collector.startCacheCollector();
        send(accelerometer, 1f, 2f, 3f);
        send(gyroscope, 0f, 0f, 0f);
        send(accelerometer, 4f, 5f, 6f);

        List<ExtInfoSensorBaseCollectWorker> workers = collector.getListeners();
        // setUp adds no magnetic sensor here, so the pose worker is not live and never gets a row.
        assertFalse(workers.get(0).isLive());
        assertTrue(workers.get(0).getSensorValueCache().isEmpty());
        // The gyroscope is now the first live worker, so its single event gives exactly one row
        // per live cache.
        assertEquals(1, workers.get(1).getSensorValueCache().size());
        // The accelerometer row holds 1,2,3, because the 4,5,6 reading came after the only
        // gyroscope event and so added no row.
        assertTrue(lastRow(workers.get(2)).startsWith("1.0,2.0,3.0,"));
        // A worker built with a null first argument is not live either.
        assertFalse(new ExtInfoSensorBaseCollectWorker(null, SensorType.GYROSCOPE, 1).isLive());
    }

    @Test
    public void aGyroscopeReadingIsTakenWhenItsEventArrives() throws Exception {
        SensorCacheCollector collector = new SensorCacheCollector(new SensorType[]{SensorType.GYROSCOPE}, app);
        collector.startCacheCollector();
        CountDownLatch busy = new CountDownLatch(1);
        // Keeps the IO thread busy, so the row for the next event cannot be built until the latch
        // is released.
        Tools.runOnIOThread(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        SensorEvent event = SensorEventBuilder.newBuilder(gyroscope, new float[]{0f, 0f, 1f}).build();
        sensors.sendSensorEventToListeners(event, gyroscope);
        // The value is changed after delivery but before the IO thread runs; the expected row
        // still shows 1, so the reading must be copied when the event arrives.
        event.values[2] = 2f; // the framework reuses the event
        busy.countDown();
        // This collector has no accelerometer worker, so the event only serves the IO-thread wait
        // in send.
        send(accelerometer, 0f, 0f, 0f); // waits for the IO thread
        assertTrue(lastRow(collector.getListeners().get(0)).startsWith(Math.toDegrees(1) + ",0.0,0.0,"));
    }

    @Test
    public void stopAndDestroyUnregister() throws Exception {
        SensorCacheCollector collector = new SensorCacheCollector(
                new SensorType[]{SensorType.ACCELEROMETER, SensorType.GYROSCOPE}, app);
        // The workers are fetched before start, and the checks below show that the same objects
        // are the ones registered with the manager.
        List<ExtInfoSensorBaseCollectWorker> workers = collector.getListeners();
        collector.startCacheCollector();
        assertTrue(sensors.hasListener(workers.get(0), accelerometer));
        assertTrue(sensors.hasListener(workers.get(1), gyroscope));

        collector.stopCacheCollector();
        // Sent after stop, so no listener is registered to record it and the cache stays empty.
        send(accelerometer, 1f, 2f, 3f);
        assertFalse(sensors.hasListener(workers.get(0)));
        assertFalse(sensors.hasListener(workers.get(1)));
        assertTrue(workers.get(0).getSensorValueCache().isEmpty());

        // Starting again before destroy checks that destroy also ends workers that are registered
        // and running.
        collector.startCacheCollector();
        collector.destroyCacheCollector();
        assertFalse(workers.get(0).isLive());
        assertFalse(workers.get(1).isLive());
    }
}
