package com.brivofen.gota.dialogs;

import com.google.android.gms.ads.reward.RewardItem;

/**
 * Rewarded video events; rewardItem may be null when the reward is given without an ad.
 */
public interface RewardCallBack {
    void rewarded(RewardItem rewardItem);
    void adClosed();
    void adFailedToLoad();
    void adNotLoaded();
    void adLoaded();
}
