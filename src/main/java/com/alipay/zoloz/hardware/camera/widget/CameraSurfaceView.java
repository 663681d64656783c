package com.alipay.zoloz.hardware.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface a camera previews onto. The screen stays on while the newest view's camera runs, until
 * release.
 */
public class CameraSurfaceView extends SurfaceView implements ICameraView {
    private static CameraSurfaceView current;

    public CameraSurfaceView(Context context) {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKeepScreenOn(true);
        current = this;
    }

    /**
     * Called when the camera is released, from any thread.
     */
    public static void release() {
        final CameraSurfaceView view = current;
        current = null;
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setKeepScreenOn(false);
                }
            });
        }
    }
}
