/*
 * Builds the guide alert as a GuideAlertDialog, filled from the DialogInfo's context, texts and
 * button listeners, and hands it the current GuideController.
 */
package com.alipay.zoloz.zface.ui.flow;

import android.app.Activity;
import android.app.AlertDialog;

import com.alipay.zoloz.zface.ui.GuideAlertDialog;
import com.alipay.zoloz.zface.ui.dialog.BaseGuideDialog;

/**
 * Guide提示框
 */
public class GuideDialog extends BaseGuideDialog {

    private GuideController guideController;

    public GuideDialog(Activity activity, DialogConfig dialogConfig, int defaultDelayTime) {
        super(activity, dialogConfig, defaultDelayTime);
    }

    @Override
    protected AlertDialog createDialog(DialogInfo dialogInfo) {
        GuideAlertDialog guideAlertDialog = new GuideAlertDialog(dialogInfo.getContext(), dialogInfo.getTitle(),
                dialogInfo.getMessage(), dialogInfo.getPositiveText(), dialogInfo.getPositiveListener(),
                dialogInfo.getNegativeText(), dialogInfo.getNegativeListener());
        // The field is read when the dialog is created, so setGuideController must be called
        // before that or the dialog receives null.
        guideAlertDialog.setGuideController(guideController);
        return guideAlertDialog;
    }

    public void setGuideController(GuideController guideController) {
        this.guideController = guideController;
    }
}
