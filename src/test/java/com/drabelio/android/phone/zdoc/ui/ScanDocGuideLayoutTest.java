/*
 * Checks ScanDocGuideLayout's two guide animations. On page 0 it shows the front face, sizes
 * itself to 70% of the screen width and slides to the centre; on page 1 it flips the front away
 * and brings the back into view. Both are switched by the static R2.bool flags, which the second
 * test turns off and then restores so that later tests see them on.
 */
package com.drabelio.android.phone.zdoc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.alipay.zoloz.toyger.R;
import com.drabelio.android.phone.zdoc.fancy.R2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScanDocGuideLayoutTest {
    private static ScanDocGuideLayout layout() {
        return new ScanDocGuideLayout(RuntimeEnvironment.getApplication());
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void showsTheFrontOnPageZeroAndFlipsOnPageOne() {
        ScanDocGuideLayout guide = layout();
        View front = guide.findViewById(R.id.guideFront);
        View back = guide.findViewById(R.id.guideBack);
        int screenWidth = guide.getResources().getDisplayMetrics().widthPixels;
        // The expected width truncates 70% of the screen width, to match an int layout width.
        int width = (int) (screenWidth * 0.7f);

        guide.showDocGuideAnim(0, 0.5f);
        assertEquals(View.VISIBLE, front.getVisibility());
        assertEquals(View.INVISIBLE, back.getVisibility());
        assertEquals(width, guide.getLayoutParams().width);
        idleFor(1100);
        // Centred: on a 320-pixel screen the width is 224, and the translation settles at (320 -
        // 224) / 2 = 48 once the animation's time has passed.
        assertEquals((screenWidth - width) / 2f, guide.getTranslationX(), 0.5f);

        guide.showDocGuideAnim(1, 0.5f);
        assertTrue(guide.mFrontRightOutSet.isStarted());
        assertEquals(View.VISIBLE, back.getVisibility());
        idleFor(1100);
        // When the flip ends, the front is turned 180 degrees and fully transparent, while the
        // back faces forward and is opaque.
        assertEquals(180f, front.getRotationY(), 0.01f);
        assertEquals(0f, front.getAlpha(), 0.01f);
        assertEquals(0f, back.getRotationY(), 0.01f);
        assertEquals(1f, back.getAlpha(), 0.01f);
    }

    @Test
    public void doesNothingWithBothSwitchesOff() {
        ScanDocGuideLayout guide = layout();
        R2.bool.zdoc_scan_guide_anim = false;
        R2.bool.zdoc_scan_flip_anim = false;
        try {
            guide.showDocGuideAnim(0, 0.5f);
            guide.showDocGuideAnim(1, 0.5f);
        } finally {
            R2.bool.zdoc_scan_guide_anim = true;
            R2.bool.zdoc_scan_flip_anim = true;
        }
        idleFor(1100);
        // With both switches off the layout parameters are never set and stay null, and no face is
        // shown or animated.
        assertNull(guide.getLayoutParams());
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.guideFront).getVisibility());
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.guideBack).getVisibility());
        assertFalse(guide.mFrontRightOutSet.isStarted());
        assertEquals(0f, guide.getTranslationX(), 0f);
    }
}
