// Stand-in for the ad SDK's half-screen interstitial, no ad server: loadHalfScreenAD() reports
// onAdLoaded, the ad is VALID until shown and SHOWED after, showHalfScreenAD reports onShow.
// Callbacks are posted on the main thread as the SDK does.
package com.qq.e.ads.interstitial3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.nativ.express2.VideoOption2;
import com.qq.e.comm.util.VideoAdValidity;

public class ExpressInterstitialAD {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExpressInterstitialAdListener listener;
    private boolean shown;

    public ExpressInterstitialAD(Context context, String posId, ExpressInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setVideoOption(VideoOption2 option) {
    }

    public void loadHalfScreenAD() {
        shown = false;
        main.post(listener::onAdLoaded);
    }

    public VideoAdValidity checkValidity() {
        return shown ? VideoAdValidity.SHOWED : VideoAdValidity.VALID;
    }

    public boolean isVideoAd() {
        return false;
    }

    public void showHalfScreenAD(Activity activity) {
        shown = true;
        main.post(listener::onShow);
    }

    public int getVideoDuration() {
        return 0;
    }

    public int getECPMLevel() {
        return 0;
    }

    public void destroy() {
    }
}
