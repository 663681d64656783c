/*
 * Shows a dialog that a subclass builds, after a fixed delay. The constructor keeps the activity,
 * the texts and listeners in a DialogConfig, and the delay in milliseconds. Each show() pairs the
 * activity with that config in a DialogInfo and posts a task to the main thread. When the delay
 * has passed, that task calls createDialog with the DialogInfo and shows the AlertDialog it
 * returns.
 */
package com.alipay.zoloz.zface.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows the dialog a subclass creates, with the texts and button listeners of its DialogConfig.
 */
public abstract class BaseGuideDialog {

    private final Activity activity;

    private final DialogConfig dialogConfig;

    /**
     * Milliseconds from show() until the dialog appears.
     */
    private final int defaultDelayTime;

    /**
     * The handler is bound to the main looper, so createDialog and show() run on the UI thread
     * whichever thread calls show().
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BaseGuideDialog(Activity activity, DialogConfig dialogConfig, int defaultDelayTime) {
        this.activity = activity;
        this.dialogConfig = dialogConfig;
        this.defaultDelayTime = defaultDelayTime;
    }

    /**
     * This is called on the main thread for each posted show(), so it should build a new dialog
     * from the info on every call.
     */
    protected abstract AlertDialog createDialog(DialogInfo dialogInfo);

    public void show() {
        // The activity serves as the dialog's context, and the DialogInfo is built when show() is
        // called rather than when the dialog appears.
        final DialogInfo dialogInfo = new DialogInfo(activity, dialogConfig);
        // Each call posts its own task, so calling show() twice shows two dialogs; a delay of 0
        // still waits for the next pass of the main loop.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                createDialog(dialogInfo).show();
            }
        }, defaultDelayTime);
    }

    /**
     * The texts and button listeners a caller gives the dialog.
     */
    public static class DialogConfig {
        /**
         * The fields are package-private and final: they are read only through DialogInfo's
         * getters, and a config cannot change once built.
         */
        final String title;
        final String message;
        final String positiveText;
        final DialogInterface.OnClickListener positiveListener;
        final String negativeText;
        final DialogInterface.OnClickListener negativeListener;

        public DialogConfig(String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener,
                            String negativeText, DialogInterface.OnClickListener negativeListener) {
            this.title = title;
            this.message = message;
            this.positiveText = positiveText;
            this.positiveListener = positiveListener;
            this.negativeText = negativeText;
            this.negativeListener = negativeListener;
        }
    }

    /**
     * A DialogConfig with the context the dialog is shown in.
     */
    public static class DialogInfo {
        private final Context context;
        private final DialogConfig config;

        /**
         * Only code in this package, such as show(), can create one.
         */
        DialogInfo(Context context, DialogConfig config) {
            this.context = context;
            this.config = config;
        }

        public Context getContext() {
            return context;
        }

        /**
         * Each getter reads straight through to the wrapped config.
         */
        public String getTitle() {
            return config.title;
        }

        public String getMessage() {
            return config.message;
        }

        public String getPositiveText() {
            return config.positiveText;
        }

        public DialogInterface.OnClickListener getPositiveListener() {
            return config.positiveListener;
        }

        public String getNegativeText() {
            return config.negativeText;
        }

        public DialogInterface.OnClickListener getNegativeListener() {
            return config.negativeListener;
        }
    }
}
