/*
 * Checks that ActivityGuardListener passes listener calls through only while it is attached and
 * its activity is not finishing. Two guards share one activity and one recording listener, so the
 * single surviving "onScan" shows that detach() and finish() each block a later call.
 */
package com.alipay.zoloz.zface.ui.flow;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityGuardListenerTest {
    @Test
    public void forwardsOnlyWhileAttachedAndNotFinishing() {
        List<String> events = new ArrayList<>();
        GuideController.GuideListener listener = GuideControllerTest.recorder(events);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityGuardListener guard = new ActivityGuardListener(activity, listener);
        ActivityGuardListener detached = new ActivityGuardListener(activity, listener);

        guard.onScan();
        detached.detach();
        // Dropped, because detach() came first.
        detached.onTimeout();
        activity.finish();
        // Dropped, because the activity is now finishing.
        guard.onSuccess();
        assertEquals(Arrays.asList("onScan"), events);
    }
}
