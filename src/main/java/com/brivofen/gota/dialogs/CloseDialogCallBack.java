package com.brivofen.gota.dialogs;

/**
 * Called after a dialog has been closed.
 */
public interface CloseDialogCallBack {
    void onClosed();
}
