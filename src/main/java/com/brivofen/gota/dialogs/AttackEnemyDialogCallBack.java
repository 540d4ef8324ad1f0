package com.brivofen.gota.dialogs;

/**
 * The enemy's defense points once known, or the reason they could not be fetched.
 */
public interface AttackEnemyDialogCallBack {
    void onEnemyDataRecieved(int defensePoints);
    void onFail(String reason);
}
