package com.brivofen.gota.dialogs;

/**
 * Reports a chosen defense point by item, with static and reinforcement flags.
 */
public interface DefensePointsCallBack {
    public void defensePoint(int item, boolean isStatic, boolean isReinforcements);
}
