package com.brivofen.gota.dialogs;

/**
 * The two answers of a confirmation dialog.
 */
public interface GeneralDialogCallBack {
    void onOk();
    void onCancel();
}
