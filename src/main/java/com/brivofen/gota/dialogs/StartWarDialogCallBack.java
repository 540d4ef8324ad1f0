package com.brivofen.gota.dialogs;

import com.brivofen.gota.vo.client.CountryDescriptor;

/**
 * Called with the enemy country chosen in the start-war dialog.
 */
public interface StartWarDialogCallBack {
    void onOk(CountryDescriptor enemy);
}
