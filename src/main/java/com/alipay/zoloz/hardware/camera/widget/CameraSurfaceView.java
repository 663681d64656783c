package com.alipay.zoloz.hardware.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface a camera previews onto.
 */
public class CameraSurfaceView extends SurfaceView implements ICameraView {

    public CameraSurfaceView(Context context) {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called when the camera is released. The view keeps no camera state, so there is nothing to free.
     */
    public static void release() {
    }
}
