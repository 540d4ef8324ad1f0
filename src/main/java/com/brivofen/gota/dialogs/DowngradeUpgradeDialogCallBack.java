package com.brivofen.gota.dialogs;

/**
 * Called after an army building was upgraded or downgraded.
 */
public interface DowngradeUpgradeDialogCallBack {
    void onUpgrade();
    void onDowngrade();
}
