package com.alipay.zoloz.zface.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alipay.zoloz.zface.ui.flow.GuideController;

/**
 * An alert with a title, a message and two buttons. The guide's countdown is paused while it shows.
 */
public class GuideAlertDialog extends AlertDialog {

    private GuideController guideController;

    public GuideAlertDialog(Context context, String title, String message, String positiveText,
                            DialogInterface.OnClickListener positiveListener, String negativeText,
                            DialogInterface.OnClickListener negativeListener) {
        super(context);
        setTitle(title);
        setMessage(message);
        setButton(BUTTON_POSITIVE, positiveText, positiveListener);
        setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
    }

    public void setGuideController(GuideController guideController) {
        this.guideController = guideController;
    }

    @Override
    public void show() {
        // No controller is set when the dialog belongs to no guide.
        if (guideController != null) {
            guideController.pauseTimer();
        }
        super.show();
    }
}
