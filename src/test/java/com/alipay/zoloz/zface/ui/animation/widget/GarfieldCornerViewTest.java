/*
 * Checks that the corner view layout, inflated and laid out at a fixed width, takes a set height
 * and draws exactly four stroked paths, all in the garfield_corner colour. A Canvas subclass
 * serves as the drawing target and records one entry per drawPath call, so a single list
 * comparison checks both the count and the colours.
 */
package com.alipay.zoloz.zface.ui.animation.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alipay.zoloz.toyger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GarfieldCornerViewTest {
    @Test
    public void drawsFourCornersInItsFillColour() {
        Context context = RuntimeEnvironment.getApplication();
        View view = LayoutInflater.from(context).inflate(R.layout.kakao_garfield_cornor_view, null);
        // A height spec of plain 0 is UNSPECIFIED mode with size 0, so the 474 checked below comes
        // from the layout itself, not from the test.
        view.measure(View.MeasureSpec.makeMeasureSpec(674, View.MeasureSpec.EXACTLY), 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        assertEquals(474, view.getMeasuredHeight());

        List<Integer> strokes = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(674, 474, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                // Non-stroke paints record 0, so any filled path also breaks the equality with
                // four fill colours.
                strokes.add(paint.getStyle() == Paint.Style.STROKE ? paint.getColor() : 0);
            }
        });
        int fill = ContextCompat.getColor(context, R.color.garfield_corner);
        assertEquals(Arrays.asList(fill, fill, fill, fill), strokes);
    }
}
