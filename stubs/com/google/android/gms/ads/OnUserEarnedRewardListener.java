/*
 * Plain stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here
 * serves: ads load at once, show nothing and report their steps to the callbacks.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
