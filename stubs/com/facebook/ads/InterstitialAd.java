// Stand-in for the ad SDK's InterstitialAd: with no ad server, loadAd reports an error (no fill)
// to the listener, isAdLoaded stays false and show displays nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Reports the error at once, inside loadAd. The SDK reports later, after a network request.
     */
    public void loadAd() {
        if (listener != null)
            listener.onError(this, new AdError());
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
