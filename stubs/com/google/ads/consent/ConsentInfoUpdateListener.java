/*
 * Plain stand-in for the ad consent SDK (com.google.ads.consent), which no registry here serves: the
 * device counts as outside the EEA, the status is kept in the app's preferences and no form exists.
 */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
