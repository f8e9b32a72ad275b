/*
 * Splash screen that fades its image from 30% to full opacity over 1.5 seconds, with
 * SplashAnimationListener receiving the animation events. finishSplash then starts the game
 * activity named in the config and closes the splash.
 */
package com.lanrenia.sdk.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.lanrenia.sdk.market.data.MixSDKConfig;
import com.lanrenia.sdk.market.util.RUtil;

/**
 * 闪屏：动画结束后显示隐私协议，同意后启动配置中的游戏 Activity
 */
public class ChannelSplashActivity extends Activity {

    private static final long SPLASH_DURATION = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RUtil.layout("activity_splash_channel"));
        Animation animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(SPLASH_DURATION);
        // The listener gets this activity so it can call the package-private finishSplash when the
        // fade ends.
        animation.setAnimationListener(new SplashAnimationListener(this));
        findViewById(RUtil.id("at_splash_img")).startAnimation(animation);
    }

    /**
     * 启动游戏 Activity 并结束闪屏；配置已由 MixSDKConfig.showPrivacy 读取
     */
    void finishSplash() {
        Intent intent = new Intent();
        // Class name comes from the config key game_activity; if the config was never loaded,
        // getChannel_parameter returns null here.
        intent.setClassName(this, MixSDKConfig.getChannel_parameter("game_activity"));
        startActivity(intent);
        // Finishing after startActivity drops the splash from the back stack, so Back in the game
        // does not return to it.
        finish();
    }
}
