package com.brivofen.gota.dialogs;

/**
 * Called with the new value of an amount picker.
 */
public interface PickerOnChangeCallBack {
    void valueChanged(int value);
}
