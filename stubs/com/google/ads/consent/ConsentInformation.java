/*
 * Plain stand-in for the ad consent SDK (com.google.ads.consent), which no registry here serves: the
 * device counts as outside the EEA, the status is kept in a field and no form exists.
 */
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static final ConsentInformation INSTANCE = new ConsentInformation();
    private ConsentStatus status = ConsentStatus.UNKNOWN;

    public static ConsentInformation getInstance(Context context) {
        return INSTANCE;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        ConsentStatus current = status;
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(current));
    }

    /**
     * Always false here; the SDK decides from its server reply.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return false;
    }

    public void setConsentStatus(ConsentStatus status) {
        this.status = status;
    }
}
