/*
 * Draws a scan mask in two passes on every onDraw. Subclasses return, for the view's current size,
 * cover drawers that darken around a shape using the cover paint, then frame drawers that outline
 * shapes using the frame paint. The cover paint's colour comes from a resource here. The frame
 * paint is only set to stroke; subclasses such as ScanLiteMaskView set its colour and width.
 */
package com.drabelio.android.phone.zdoc.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alipay.zoloz.toyger.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A scan mask: draws its cover drawers with the cover paint, then its frame drawers with the frame paint. */
public abstract class BaseMaskView extends View {
    protected final Paint mCoverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCoverPaint.setColor(ContextCompat.getColor(context, R.color.zdoc_mask_cover));
        // With STROKE style, FrameMaskDrawer's drawPath outlines the path instead of filling it.
        mFramePaint.setStyle(Paint.Style.STROKE);
    }

    protected abstract List<AbsMaskDrawer> getCoverDrawer(int width, int height);

    protected abstract List<AbsMaskDrawer> getFrameDrawer(int width, int height);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The drawers are requested on every draw with the current width and height, so a size
        // change is picked up. The cover pass runs first so that frame strokes lie on top of the
        // darkened area.
        for (AbsMaskDrawer drawer : getCoverDrawer(getWidth(), getHeight())) {
            drawer.draw(canvas, mCoverPaint);
        }
        for (AbsMaskDrawer drawer : getFrameDrawer(getWidth(), getHeight())) {
            drawer.draw(canvas, mFramePaint);
        }
    }

    /**
     * Arrays.asList returns a fixed-size list, so copying it into an ArrayList lets the caller add
     * or remove drawers.
     */
    public static List<AbsMaskDrawer> toList(AbsMaskDrawer... drawers) {
        return new ArrayList<AbsMaskDrawer>(Arrays.asList(drawers));
    }

    /** Draws something of its path with the paint it is handed. */
    public abstract static class AbsMaskDrawer {
        protected Path mPath;

        public AbsMaskDrawer(Path mPath) {
            this.mPath = mPath;
        }

        public abstract void draw(Canvas canvas, Paint mPaint);
    }

    /** Darkens everything but the path. */
    public static class CoverMaskDrawer extends AbsMaskDrawer {
        public CoverMaskDrawer(Path mPath) {
            super(mPath);
        }

        @Override
        public void draw(Canvas canvas, Paint mPaint) {
            // The save/restore pair limits the difference clip to this drawer, so later drawers,
            // including the frame pass, are not clipped away.
            canvas.save();
            // DIFFERENCE keeps everything outside the path, so drawPaint fills the surroundings
            // and leaves the shape itself clear.
            canvas.clipPath(mPath, Region.Op.DIFFERENCE);
            canvas.drawPaint(mPaint);
            canvas.restore();
        }
    }

    /** Strokes the path. */
    public static class FrameMaskDrawer extends AbsMaskDrawer {
        public FrameMaskDrawer(Path mPath) {
            super(mPath);
        }

        @Override
        public void draw(Canvas canvas, Paint mPaint) {
            canvas.drawPath(mPath, mPaint);
        }
    }
}
