/*
 * Asks the video emulator, if one exists, to finish recording by marking it awaiting completion
 * and calling complete. The outcome arrives through CollectVideoListener.
 */
package com.alipay.zoloz.zface.group.task;

import android.util.Log;

import com.alipay.zoloz.video.PhotinusEmulator;

class VideoCompleteRunnable implements Runnable {
    @Override
    public void run() {
        if (this.owner.videoEmulator != null) {
            Log.d("CollectVideoTask", "toCompleteVideo run: " + this.owner.videoEmulator);
            this.owner.videoEmulator.setState(PhotinusEmulator.State.AWAITING_COMPLETION);
            this.owner.videoEmulator.complete();
        }
    }

    final CollectVideoTask owner;

    VideoCompleteRunnable(CollectVideoTask owner) {
        this.owner = owner;
    }
}
