/*
 * Draws the scan capture mask as a rectangle with rounded corners, in one of two styles. The
 * document style covers and frames the plain rounded rect. The passport style also lays a
 * semi-white band over the bottom quarter and draws a line across at 75% height. Each style method
 * replaces the cover and frame drawer lists and invalidates the view. The inherited drawing then
 * reads these lists back through getCoverDrawer and getFrameDrawer.
 */
package com.drabelio.android.phone.zdoc.ui.autoclassification;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.alipay.zoloz.toyger.R;
import com.drabelio.android.phone.zdoc.ui.BaseMaskView;
import com.drabelio.android.phone.zdoc.ui.ScanLiteMaskView;

import java.util.Collections;
import java.util.List;

public class AutoClassifyMaskViewLite extends ScanLiteMaskView {
    /**
     * Both lists stay empty, so nothing extra is drawn, until the posted init runs
     * showDocStyleFrame.
     */
    private List<BaseMaskView.AbsMaskDrawer> coverMaskDrawerList = Collections.emptyList();
    private List<BaseMaskView.AbsMaskDrawer> frameDrawerList = Collections.emptyList();
    public static final float ROUND_CORNER = 7f;
    /**
     * Eight values, as x and y radius pairs for each of the four corners, all 7 px.
     */
    public static final float[] BOTTOM_RADII = new float[]{ROUND_CORNER, ROUND_CORNER, ROUND_CORNER, ROUND_CORNER,
            ROUND_CORNER, ROUND_CORNER, ROUND_CORNER, ROUND_CORNER
    };

    public AutoClassifyMaskViewLite(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFramePaint.setColor(normalColor);
        init();
    }

    public AutoClassifyMaskViewLite(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFramePaint.setColor(normalColor);
        init();
    }

    private void init() {
        // Deferred with post so the runnable runs on the UI thread after construction. The capture
        // rect is computed only if it is still missing.
        post(new Runnable() {
            @Override
            public void run() {
                if (mCaptureRect == null) {
                    mCaptureRect = calcCaptureRect(getWidth(), getHeight());
                }
                showDocStyleFrame();
            }
        });
    }

    /**
     * Ignores color changes, so the frame keeps the normalColor set in the constructors.
     */
    @Override
    public void setLineColor(int color) {
        //ignore;
    }

    @Override
    protected List<BaseMaskView.AbsMaskDrawer> getCoverDrawer(int width, int height) {
        return coverMaskDrawerList;
    }

    @Override
    protected List<BaseMaskView.AbsMaskDrawer> getFrameDrawer(int width, int height) {
        return frameDrawerList;
    }

    /**
     * Builds twelve points, three per corner: one offset along the first edge, the corner, and one
     * offset along the next edge. For example, left 100, top 200 and offset 30 give (100,230),
     * (100,200), (130,200).
     */
    @Override
    protected void calcCornerPoints(int cornerWidth) {
        int offset = cornerWidth;
        if (mCaptureRect == null) {
            mCaptureRect = calcCaptureRect(getWidth(), getHeight());
        }
        rectCornerPoints = new float[] {
                mCaptureRect.left, mCaptureRect.top + offset,
                mCaptureRect.left, mCaptureRect.top,
                mCaptureRect.left + offset, mCaptureRect.top,
                mCaptureRect.right - offset, mCaptureRect.top,
                mCaptureRect.right, mCaptureRect.top,
                mCaptureRect.right, mCaptureRect.top + offset,

                mCaptureRect.right, mCaptureRect.bottom - offset,
                mCaptureRect.right, mCaptureRect.bottom,
                mCaptureRect.right - offset, mCaptureRect.bottom,
                mCaptureRect.left + offset, mCaptureRect.bottom,
                mCaptureRect.left, mCaptureRect.bottom,
                mCaptureRect.left, mCaptureRect.bottom - offset,
        };
    }

    @Override
    protected int calcAnimDelta() {
        return 0;
    }

    @Override
    protected int getStokeWidth() {
        return 3;
    }

    @Override
    protected int getLineWidth() {
        return 5;
    }

    private Path createPath() {
        Path mPath = new Path();
        mPath.addRoundRect(mCaptureRect, BOTTOM_RADII, Path.Direction.CCW);
        return mPath;
    }

    private Path createWriteCoverPath() {
        RectF coverRectF = new RectF(mCaptureRect);
        // Keeps only the bottom quarter of the rect. For example, top 200 and height 400 put the
        // band top at 500.
        coverRectF.top = mCaptureRect.top + mCaptureRect.height() * 0.75f;
        Path mPath = new Path();
        mPath.addRoundRect(coverRectF, BOTTOM_RADII, Path.Direction.CCW);
        return mPath;
    }

    private Path createMRZFramePath() {
        Path mPath = new Path();
        // The line sits at the top edge of the band drawn by MRZMarkDrawer, so the two line up.
        float lineTop = mCaptureRect.top + mCaptureRect.height() * 0.75f;
        mPath.moveTo(mCaptureRect.left, lineTop);
        mPath.lineTo(mCaptureRect.right, lineTop);
        mPath.addRoundRect(mCaptureRect, BOTTOM_RADII, Path.Direction.CCW);
        return mPath;
    }

    public void showDocStyleFrame() {
        coverMaskDrawerList = toList(new BaseMaskView.CoverMaskDrawer(createPath()));
        frameDrawerList = toList(new BaseMaskView.FrameMaskDrawer(createPath()));
        invalidate();
    }

    public void showPassportStyleFrame() {
        // The band drawer comes after the cover drawer in the list.
        coverMaskDrawerList = toList(new BaseMaskView.CoverMaskDrawer(createPath()), new MRZMarkDrawer(createWriteCoverPath()));
        frameDrawerList = toList(new BaseMaskView.FrameMaskDrawer(createMRZFramePath()));
        invalidate();
    }

    private class MRZMarkDrawer extends BaseMaskView.AbsMaskDrawer {

        public MRZMarkDrawer(Path mPath) {
            super(mPath);
        }

        @Override
        public void draw(Canvas canvas, Paint mPaint) {
            canvas.save();
            // Filling the whole canvas is limited to the band by the clip. restore then removes
            // the clip for later drawing.
            canvas.clipPath(mPath, Region.Op.INTERSECT);
            canvas.drawColor(ContextCompat.getColor(AutoClassifyMaskViewLite.this.getContext(), R.color.z_white_50));
            canvas.restore();
        }
    }

}
