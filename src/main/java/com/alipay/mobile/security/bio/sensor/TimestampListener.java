package com.alipay.mobile.security.bio.sensor;

/**
 * Told by a collect worker each time it has taken in a sensor event, so the listener can sample
 * every worker at that moment.
 */
public interface TimestampListener {
    void onTimestampSensorChanged();
}
