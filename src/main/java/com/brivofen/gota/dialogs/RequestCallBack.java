package com.brivofen.gota.dialogs;

/**
 * Outcome of a server request.
 */
public interface RequestCallBack {
    void onSuccess();
    void onFailure();
}
