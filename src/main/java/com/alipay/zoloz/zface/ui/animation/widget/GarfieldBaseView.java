package com.alipay.zoloz.zface.ui.animation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.alipay.zoloz.toyger.R;

/**
 * Description: Animations View BaseView
 */
public abstract class GarfieldBaseView extends View {
    private float mScaleSize = 1f;
    /**
     * The adpter scale value
     */
    private float mDefaultScale = 1f;

    /**
     * Set before the constructor runs init(), which replaces it with the fill_color attribute or,
     * when that is absent, the same default.
     */
    protected int mPaintFillColor = getDefaultFillColor();

    public GarfieldBaseView(Context context) {
        super(context);
        init(context, null);
    }

    public GarfieldBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GarfieldBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // adapte different devices
        RectF resultRect = new RectF();
        // Worked example with the default 124x124 frame on a 268x268 canvas: scale = 268 / (124 +
        // 10) = 2, the frame becomes 248x248, and it is centred at left = top = 10.
        float scaleValue = resizingApply(getOriginalFrame(), new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), resultRect);
        // Save and restore keep the translation from reaching anything drawn after this view.
        canvas.save();
        canvas.translate(resultRect.left, resultRect.top);
        onRealDraw(canvas, scaleValue);
        canvas.restore();
    }

    /**
     * Init animation View
     *
     * @param context
     * @param attrs
     */
    protected void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GarfieldBaseView);
        mPaintFillColor = a.getColor(R.styleable.GarfieldBaseView_fill_color, getDefaultFillColor());
        onInit(a);
        // Recycled right after onInit, so subclasses must read their attributes there and must not
        // keep the array.
        a.recycle();
        // close hardware acceleration
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        RectF fromRect = getOriginalFrame();
        // Height follows the frame's aspect ratio, and the height spec is ignored. For example, a
        // 337x237 frame at width 674 measures 674x474.
        setMeasuredDimension(width, (int) (width * fromRect.height() / fromRect.width()));
    }

    /**
     * If device model is different, it needs scale to adapt
     *
     * @param fromRect
     * @param toRect
     * @param resultRect
     * @return
     */
    protected float resizingApply(RectF fromRect, RectF toRect, RectF resultRect) {
        // The stroke width is added to the frame so that half a stroke fits past each edge. Taking
        // the smaller ratio keeps the aspect ratio.
        float scaleValue = Math.min(
                Math.abs(toRect.width() / (fromRect.width() + getStrokeWidth())),
                Math.abs(toRect.height() / (fromRect.height() + getStrokeWidth())));
        // This holds the fit scale before mScaleSize is applied, so getScaleStrokeWidth does not
        // follow setScaleSize.
        mDefaultScale = scaleValue;
        // Applied after the fit, so a value above 1 lets the drawing extend past the view bounds.
        if (mScaleSize != 1f) {
            scaleValue *= mScaleSize;
        }
        float width = Math.abs(fromRect.width() * scaleValue);
        float height = Math.abs(fromRect.height() * scaleValue);
        resultRect.set(
                toRect.centerX() - width / 2.0f,
                toRect.centerY() - height / 2.0f,
                toRect.centerX() + width / 2.0f,
                toRect.centerY() + height / 2.0f);
        return scaleValue;
    }

    /**
     * The UI span
     *
     * @return
     */
    protected RectF getOriginalFrame() {
        return new RectF(0, 0, 124, 124);
    }

    /**
     * Set the default color
     *
     * @return
     */
    protected int getDefaultFillColor() {
        return 0xFFFFFFFF;
    }

    /**
     * Initial extra properties
     *
     * @param a
     */
    protected void onInit(TypedArray a) {
    }

    /**
     * The real draw function
     *
     * @param canvas
     * @param contextScale
     */
    protected abstract void onRealDraw(Canvas canvas, float contextScale);

    /**
     * Set paint fill color
     *
     * @param color
     */
    public void setPaintFillColor(int color) {
        mPaintFillColor = color;
        postInvalidate();
    }

    /**
     * the scale factor of whole animation view
     *
     * @param scaleSize
     */
    public void setScaleSize(float scaleSize) {
        this.mScaleSize = scaleSize;
        postInvalidate();
    }


    /**
     * For different scale factor
     *
     * @return
     */
    protected float getScaleStrokeWidth() {
        return getStrokeWidth() * mDefaultScale;
    }

    /**
     * Return the default stroke width
     *
     * @return
     */
    protected float getStrokeWidth() {
        return 10f;
    }

    /**
     * Get the current scale size
     *
     * @return
     */
    public float getScaleSize() {
        return mScaleSize;
    }
}
