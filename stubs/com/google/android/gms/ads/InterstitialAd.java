// Stand-in for the ad SDK's full-screen ad: loadAd makes it count as loaded, show displays nothing
// and leaves it unloaded. No ad server is asked and the listener is never called.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * Loads without any unit id having been set, whereas the SDK's loadAd throws in that case.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
