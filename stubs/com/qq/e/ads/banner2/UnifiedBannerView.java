// Stand-in for the ad SDK's banner: a plain solid placeholder, no ad server. loadAD() reports
// onADReceive and a click reports onADClicked, each posted on the main thread as the SDK does.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class UnifiedBannerView extends TextView {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
        setBackgroundColor(0xFF1E88E5);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setText("Banner ad " + posId);
        setOnClickListener(v -> main.post(listener::onADClicked));
    }

    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        Log.i("UnifiedBannerView", "loadAD " + getText());
        main.post(listener::onADReceive);
    }

    public void destroy() {
    }
}
