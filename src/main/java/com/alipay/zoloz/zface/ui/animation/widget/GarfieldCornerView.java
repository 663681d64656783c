/*
 * Draws four rounded corner brackets outlining a 337 by 237 unit frame. GarfieldBaseView.draw fits
 * that frame plus its 10-unit stroke into the canvas, centers it, translates there and calls
 * onRealDraw with the scale t, so each coordinate here is frame units times t.
 */
package com.alipay.zoloz.zface.ui.animation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

public class GarfieldCornerView extends GarfieldBaseView {
    public GarfieldCornerView(Context context) {
        super(context);
    }

    public GarfieldCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GarfieldCornerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected RectF getOriginalFrame() {
        // Also sets the measured height: a 674 px wide view gets 674*237/337 = 474 px, and t =
        // min(674/347, 474/247) ≈ 1.919, so the brackets span about 647 by 455 px.
        return new RectF(0, 0, 337, 237);
    }

    @Override
    protected void onRealDraw(Canvas canvas, float t) {
        {
            // top-left corner
            final Paint paint = CacheForCanvas1.paint;
            // Read once so all four corners share one color, taken from the fill_color attribute
            // or from setPaintFillColor.
            final int fillColor = mPaintFillColor;
            Path stroke1CopyPath = CacheForCanvas1.stroke1CopyPath;
            // Cached paths keep their old segments, so each one is reset before it is rebuilt.
            stroke1CopyPath.reset();
            // Each bracket starts 30.43 units along the side edge, runs to 11.70, curves onto the
            // top edge at 11.46 and ends at 31.24.
            stroke1CopyPath.moveTo(0 * t, 30.43f * t);
            stroke1CopyPath.lineTo(0 * t, 11.70f * t);
            stroke1CopyPath.cubicTo(0 * t, 5.24f * t, 5.13f * t, 0 * t, 11.46f * t, 0 * t);
            stroke1CopyPath.lineTo(31.24f * t, 0 * t);

            // Reset drops the previous corner's settings. The width is 10 times the fit scale that
            // resizingApply stored just before this call, without the setScaleSize factor that t
            // carries.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeWidth(this.getScaleStrokeWidth());
            paint.setStrokeCap(Paint.Cap.ROUND);
            canvas.save();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(fillColor);
            canvas.drawPath(stroke1CopyPath, paint);
            canvas.restore();

            // bottom-left corner
            Path stroke3CopyPath = CacheForCanvas1.stroke3CopyPath;
            stroke3CopyPath.reset();
            // Mirrored vertically: each y becomes 237 minus the top-left value, e.g. 237 - 30.43 =
            // 206.57.
            stroke3CopyPath.moveTo(0 * t, 206.57f * t);
            stroke3CopyPath.lineTo(0 * t, 225.30f * t);
            stroke3CopyPath.cubicTo(0 * t, 231.76f * t, 5.13f * t, 237f * t, 11.46f * t, 237f * t);
            stroke3CopyPath.lineTo(31.24f * t, 237f * t);

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeWidth(this.getScaleStrokeWidth());
            paint.setStrokeCap(Paint.Cap.ROUND);
            canvas.save();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(fillColor);
            canvas.drawPath(stroke3CopyPath, paint);
            canvas.restore();

            // top-right corner
            Path stroke5CopyPath = CacheForCanvas1.stroke5CopyPath;
            stroke5CopyPath.reset();
            // Mirrored horizontally: each x becomes 337 minus the top-left value, e.g. 337 - 31.24
            // = 305.76.
            stroke5CopyPath.moveTo(337f * t, 30.43f * t);
            stroke5CopyPath.lineTo(337f * t, 11.70f * t);
            stroke5CopyPath.cubicTo(337f * t, 5.24f * t, 331.87f * t, 0 * t, 325.54f * t, 0 * t);
            stroke5CopyPath.lineTo(305.76f * t, 0 * t);

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeWidth(this.getScaleStrokeWidth());
            paint.setStrokeCap(Paint.Cap.ROUND);
            canvas.save();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(fillColor);
            canvas.drawPath(stroke5CopyPath, paint);
            canvas.restore();

            // bottom-right corner
            Path stroke7CopyPath = CacheForCanvas1.stroke7CopyPath;
            stroke7CopyPath.reset();
            // Mirrored on both axes, using the top-right x values and the bottom-left y values.
            stroke7CopyPath.moveTo(337f * t, 206.57f * t);
            stroke7CopyPath.lineTo(337f * t, 225.30f * t);
            stroke7CopyPath.cubicTo(337f * t, 231.76f * t, 331.87f * t, 237f * t, 325.54f * t, 237f * t);
            stroke7CopyPath.lineTo(305.76f * t, 237f * t);

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeWidth(this.getScaleStrokeWidth());
            paint.setStrokeCap(Paint.Cap.ROUND);
            canvas.save();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(fillColor);
            canvas.drawPath(stroke7CopyPath, paint);
            canvas.restore();

        }
    }

    /**
     * Static, so every instance shares one Paint and these Paths, and drawing allocates nothing.
     */
    private static class CacheForCanvas1 {
        private static Paint paint = new Paint();
        private static Path stroke1CopyPath = new Path();
        private static RectF stroke3CopyRect = new RectF();
        private static Path stroke3CopyPath = new Path();
        private static Path stroke5CopyPath = new Path();
        private static Path stroke7CopyPath = new Path();
    }
}
