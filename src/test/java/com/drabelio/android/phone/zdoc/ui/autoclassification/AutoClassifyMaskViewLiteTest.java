/*
 * Checks what AutoClassifyMaskViewLite draws in a 300 by 400 view. It clips out the card frame,
 * covers the rest with a translucent colour and strokes the frame's outline; after
 * showPassportStyleFrame it also fills a lighter band over the lower quarter of the frame. A
 * recording canvas turns each clip, cover, fill and stroke call into a string holding its colour
 * and the path's bounds and first point, and the expected strings are built the same way from
 * computed rectangles.
 */
package com.drabelio.android.phone.zdoc.ui.autoclassification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoClassifyMaskViewLiteTest {
    /** Writes down the mask's drawing calls, each path by its bounds and where it starts. */
    private static class RecordingCanvas extends Canvas {
        final List<String> ops = new ArrayList<>();

        RecordingCanvas() {
            super(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888));
        }

        /**
         * Path.approximate returns (fraction, x, y) triples, so entries 1 and 2 are the x and y of
         * the path's first point.
         */
        private static String shape(Path path) {
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            float[] points = path.approximate(0.5f);
            return bounds.toShortString() + " from " + points[1] + "," + points[2];
        }

        @Override
        public boolean clipPath(Path path, Region.Op op) {
            ops.add("clip " + op + " " + shape(path));
            return true;
        }

        @Override
        public void drawPaint(Paint paint) {
            ops.add("cover " + Integer.toHexString(paint.getColor()));
        }

        @Override
        public void drawColor(int color) {
            ops.add("fill " + Integer.toHexString(color));
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            ops.add("stroke " + Integer.toHexString(paint.getColor()) + " " + shape(path));
        }
    }

    /**
     * Expected text for a path with the given bounds that starts on the left edge at startY.
     */
    private static String shape(RectF rect, float startY) {
        return rect.toShortString() + " from " + rect.left + "," + startY;
    }

    @Test
    public void drawsTheDocumentFrameAndThePassportFrame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoClassifyMaskViewLite view = new AutoClassifyMaskViewLite(activity, null);
        activity.setContentView(view, new ViewGroup.LayoutParams(300, 400));
        // Lets the layout pass run, so the view has its 300 by 400 size before drawing.
        shadowOf(Looper.getMainLooper()).idle();

        // a card-shaped rect, 85% of the width, in the middle
        float height = 255 / 1.5851852f;
        // 85% of 300 is 255, spanning 22.5 to 277.5; the height is about 160.9, so a top of about
        // 119.6 centres it in 400.
        RectF rect = new RectF(22.5f, (400 - height) / 2, 277.5f, (400 - height) / 2 + height);
        // The outline's first point lies on the left edge, ROUND_CORNER below the top.
        String card = shape(rect, rect.top + AutoClassifyMaskViewLite.ROUND_CORNER);
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        assertEquals(Arrays.asList("clip DIFFERENCE " + card, "cover 99000000", "stroke ff1677ff " + card),
                canvas.ops);

        view.showPassportStyleFrame();
        RectF mrz = new RectF(rect);
        // The band runs from 75% down the frame, about 240.2, to the frame's bottom.
        mrz.top = rect.top + rect.height() * 0.75f;
        canvas = new RecordingCanvas();
        view.draw(canvas);
        // In passport style the stroke keeps the card's bounds, but its path starts at the band's
        // top on the left edge rather than ROUND_CORNER below the card's top.
        assertEquals(Arrays.asList("clip DIFFERENCE " + card, "cover 99000000",
                "clip INTERSECT " + shape(mrz, mrz.top + AutoClassifyMaskViewLite.ROUND_CORNER), "fill 80ffffff",
                "stroke ff1677ff " + shape(rect, mrz.top)), canvas.ops);
    }
}
