/*
 * Shows a splash ad full screen and finishes once the ad is dismissed or none is available,
 * returning to the activity that started it. The ad's app and position ids come from the starting
 * intent's app_id and pos_id extras.
 */
package com.belrivan.pinyin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * 开屏广告，广告关闭或没有广告时回到游戏
 */
public class SplashActivity extends Activity implements SplashADListener {
    private final String TAG = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout splashContainer = new FrameLayout(this);
        setContentView(splashContainer);
        // An absent extra gives null here, and that null is passed straight on to SplashAD.
        String posId = getIntent().getStringExtra("pos_id");
        String appId = getIntent().getStringExtra("app_id");
        // This activity is its own listener, so either callback below ends it through finish().
        new SplashAD(this, appId, posId, this).fetchAndShowIn(splashContainer);
    }

    @Override
    public void onADDismissed() {
        Log.e(TAG, "onADDismissed");
        finish();
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.e(TAG, "onNoAD: " + adError.getErrorMsg());
        finish();
    }
}
