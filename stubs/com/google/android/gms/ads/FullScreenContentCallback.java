/*
 * Plain stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here
 * serves: ads load at once, show nothing and report their steps to the callbacks.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
