package com.brivofen.gota.dialogs;

/**
 * Called with the index of the reward the player took.
 */
public interface RewardDialogCallBack {
    void onOk(int rewardIndex);
}
