// Stand-in for the Google Mobile Ads interstitial (com.google.android.gms.ads), which no registry serves here.
// No ad ever loads: isLoaded() is false and show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
