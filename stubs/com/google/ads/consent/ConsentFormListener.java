/*
 * Plain stand-in for the ad consent SDK (com.google.ads.consent), which no registry here serves: the
 * device counts as outside the EEA, the status is kept in the app's preferences and no form exists.
 */
package com.google.ads.consent;

public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String reason) {
    }
}
