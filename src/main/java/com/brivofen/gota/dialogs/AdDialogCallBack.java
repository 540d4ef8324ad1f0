package com.brivofen.gota.dialogs;

import android.app.AlertDialog;

/**
 * Asks to show an ad for the named unit from the open dialog.
 */
public interface AdDialogCallBack {
    void onShowAd(String unitName, AlertDialog dialog);
}
