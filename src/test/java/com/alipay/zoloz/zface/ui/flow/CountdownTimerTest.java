/*
 * Checks CountdownTimer's callbacks by recording each onTick's elapsed seconds in one shared list
 * and marking onFinish there with -1, while GuideControllerTest.run drives the main looper.
 */
package com.alipay.zoloz.zface.ui.flow;

import static com.alipay.zoloz.zface.ui.flow.GuideControllerTest.run;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountdownTimerTest {
    final List<Long> ticks = new ArrayList<>();

    CountdownTimer timer(int seconds) {
        return new CountdownTimer(seconds) {
            @Override
            public void onTick(long elapsedSeconds) {
                ticks.add(elapsedSeconds);
            }

            @Override
            public void onFinish() {
                ticks.add(-1L);
            }
        };
    }

    @Test
    public void ticksEachElapsedSecondThenFinishes() {
        timer(3).start();
        // run(3500) advances about 3.5 s, so all three whole seconds tick and the timer finishes.
        run(3500);
        assertEquals(Arrays.asList(1L, 2L, 3L, -1L), ticks);
    }

    @Test
    public void pauseStopsTheCountAndStartCountsInFullAgain() {
        CountdownTimer timer = timer(2);
        timer.start();
        run(500);
        timer.pause();
        run(3000);
        timer.start();
        run(2500);
        // Expects 1, 1, 2 and then the finish: after the pause and the 3 s gap, the restarted
        // count begins again from 1 instead of resuming.
        assertEquals(Arrays.asList(1L, 1L, 2L, -1L), ticks);

        // No run call comes between start and the check, so a zero-second timer must call onFinish
        // inside start, which makes the fifth entry -1.
        timer(0).start();
        assertEquals(-1L, (long) ticks.get(4));
    }
}
