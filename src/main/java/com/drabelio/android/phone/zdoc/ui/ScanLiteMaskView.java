package com.drabelio.android.phone.zdoc.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.alipay.mobile.security.bio.utils.DisplayUtil;
import com.drabelio.android.phone.zdoc.ZR;

import java.util.List;

/**
 * The lite scan mask: darkens all but a card-shaped capture rect in the middle, marks its corners and, while
 * calcAnimDelta() is above 0, runs a scan line down it by that many pixels a frame.
 */
public class ScanLiteMaskView extends BaseMaskView {
    private static final float CARD_RATIO = 1.5851852f;
    private static final int CORNER_DIP = 20;

    protected int normalColor;
    protected RectF mCaptureRect;
    protected float[] rectCornerPoints;
    private int animOffset;

    public ScanLiteMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanLiteMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        normalColor = ContextCompat.getColor(context, ZR.color.zdoc_frame_normal);
        mFramePaint.setColor(normalColor);
        mFramePaint.setStrokeWidth(DisplayUtil.dip2px(context, getStokeWidth()));
    }

    public void setLineColor(int color) {
        mFramePaint.setColor(color);
        invalidate();
    }

    /** A rect of the card's ratio, 85% of the width, in the middle of the view. */
    protected RectF calcCaptureRect(int width, int height) {
        float rectWidth = width * 0.85f;
        float rectHeight = rectWidth / CARD_RATIO;
        float left = (width - rectWidth) / 2;
        float top = (height - rectHeight) / 2;
        return new RectF(left, top, left + rectWidth, top + rectHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCaptureRect = calcCaptureRect(w, h);
        calcCornerPoints(DisplayUtil.dip2px(getContext(), CORNER_DIP));
    }

    /** Three points a corner, clockwise from the top left: arm end, corner, arm end. */
    protected void calcCornerPoints(int cornerWidth) {
        RectF r = mCaptureRect;
        rectCornerPoints = new float[] {
                r.left, r.top + cornerWidth, r.left, r.top, r.left + cornerWidth, r.top,
                r.right - cornerWidth, r.top, r.right, r.top, r.right, r.top + cornerWidth,
                r.right, r.bottom - cornerWidth, r.right, r.bottom, r.right - cornerWidth, r.bottom,
                r.left + cornerWidth, r.bottom, r.left, r.bottom, r.left, r.bottom - cornerWidth,
        };
    }

    protected int calcAnimDelta() {
        return DisplayUtil.dip2px(getContext(), 2);
    }

    protected int getStokeWidth() {
        return 2;
    }

    protected int getLineWidth() {
        return 4;
    }

    @Override
    protected List<AbsMaskDrawer> getCoverDrawer(int width, int height) {
        Path path = new Path();
        path.addRect(mCaptureRect, Path.Direction.CW);
        return toList(new CoverMaskDrawer(path));
    }

    @Override
    protected List<AbsMaskDrawer> getFrameDrawer(int width, int height) {
        Path corners = new Path();
        float[] p = rectCornerPoints;
        for (int i = 0; i + 5 < p.length; i += 6) {
            corners.moveTo(p[i], p[i + 1]);
            corners.lineTo(p[i + 2], p[i + 3]);
            corners.lineTo(p[i + 4], p[i + 5]);
        }
        List<AbsMaskDrawer> drawers = toList(new LineDrawer(corners));
        int delta = calcAnimDelta();
        if (delta > 0 && mCaptureRect.height() > 0) {
            animOffset = (animOffset + delta) % (int) mCaptureRect.height();
            Path scanLine = new Path();
            scanLine.moveTo(mCaptureRect.left, mCaptureRect.top + animOffset);
            scanLine.lineTo(mCaptureRect.right, mCaptureRect.top + animOffset);
            drawers.add(new FrameMaskDrawer(scanLine));
            postInvalidateOnAnimation();
        }
        return drawers;
    }

    /** Strokes its path getLineWidth() wide. */
    private class LineDrawer extends AbsMaskDrawer {
        LineDrawer(Path mPath) {
            super(mPath);
        }

        @Override
        public void draw(Canvas canvas, Paint mPaint) {
            float strokeWidth = mPaint.getStrokeWidth();
            mPaint.setStrokeWidth(DisplayUtil.dip2px(getContext(), getLineWidth()));
            canvas.drawPath(mPath, mPaint);
            mPaint.setStrokeWidth(strokeWidth);
        }
    }
}
