package com.drabelio.android.phone.zdoc.ui;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.alipay.mobile.security.bio.utils.DisplayUtil;
import com.alipay.zoloz.toyger.R;

/** The lite scan mask around a card-shaped capture rect, framed in the normal colour. */
public abstract class ScanLiteMaskView extends BaseMaskView {
    static final float CARD_RATIO = 1.5851852f;

    protected int normalColor;
    protected RectF mCaptureRect;
    protected float[] rectCornerPoints;

    public ScanLiteMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanLiteMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        normalColor = ContextCompat.getColor(context, R.color.zdoc_frame_normal);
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

    protected abstract void calcCornerPoints(int cornerWidth);

    protected abstract int calcAnimDelta();

    /** The frame's stroke width in dip. */
    protected abstract int getStokeWidth();

    protected abstract int getLineWidth();
}
