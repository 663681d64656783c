/*
 * Routes countdown ticks to GuideController.onTick and expiry to stop, which reports the timeout
 * and halts the animation.
 */
package com.alipay.zoloz.zface.ui.flow;

class GuideCountdownTimer extends CountdownTimer {
    final GuideController guide;

    GuideCountdownTimer(GuideController guide, int seconds) {
        super(seconds);
        this.guide = guide;
    }

    @Override
    public void onTick(long elapsedSeconds) {
        guide.onTick(elapsedSeconds);
    }

    @Override
    public void onFinish() {
        guide.stop();
    }
}
