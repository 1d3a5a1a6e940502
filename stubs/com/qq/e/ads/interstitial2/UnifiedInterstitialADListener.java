// Stand-in for the ad SDK's interstitial listener: the callbacks the app overrides.
package com.qq.e.ads.interstitial2;

public interface UnifiedInterstitialADListener {
    void onADOpened();

    void onVideoCached();
}
