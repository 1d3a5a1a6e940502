// Stand-in for the ad SDK's splash ad, no ad server: fetchAndShowIn shows a plain solid
// placeholder and reports it dismissed, on the main thread, after its countdown.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAD {
    public static final long COUNTDOWN_MS = 3000;
    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;

    public SplashAD(Activity activity, String appId, String posId, SplashADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        TextView placeholder = new TextView(activity);
        placeholder.setBackgroundColor(0xFFEF6C00);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setText("Splash ad " + posId);
        container.addView(placeholder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        new Handler(Looper.getMainLooper()).postDelayed(listener::onADDismissed, COUNTDOWN_MS);
    }
}
