/*
 * Plain stand-in for the AdMob mediation adapter (com.google.ads.mediation.admob), which no
 * registry here serves: only named as the key of the network extras.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
