/*
 * Plain stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here
 * serves: ads load at once, show nothing and report their steps to the callbacks.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            // Drops the extras, unlike the SDK.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
