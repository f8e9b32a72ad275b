/*
 * Starts the splash consent chain. Only the end of the animation acts: it posts a ShowPrivacyTask
 * to the UI thread, whose callback later either finishes the splash or closes the activity.
 */
package com.lanrenia.sdk.market;

import android.view.animation.Animation;

/**
 * 闪屏动画监听
 */
class SplashAnimationListener implements Animation.AnimationListener {

    final ChannelSplashActivity activity;

    SplashAnimationListener(ChannelSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.runOnUiThread(new ShowPrivacyTask(this));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}
