// Stand-in for the Heli interstitial ad library (com.example.heliinteradlib), which no registry serves.
// No ad ever loads: HeliLoadAd reports an error to the listener (posted, as a load is asynchronous).
package com.example.heliinteradlib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class HeliInitAd {

    public interface HeliInterAdListener {
        void onInterAdReady(String msg);

        void onInterAdError(String error_msg);

        void onInterAdLoaded(ArrayList<InterItems> heliInterAdItems);
    }

    private HeliInterAdListener listener;

    public HeliInitAd(Context context) {
    }

    public void setHeliInterAdListener(HeliInterAdListener listener) {
        this.listener = listener;
    }

    public void HeliLoadAd(Activity activity, String pkg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterAdError("No ad available");
                }
            }
        });
    }

    public void AdClickNative(String pkg) {
    }
}
