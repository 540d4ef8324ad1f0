/*
 * Single-method callback that passes an army item result to ok.
 */
package com.brivofen.gota.dialogs;

import com.brivofen.gota.vo.server.ArmyItem;

public interface GenericCallBack {
    void ok(ArmyItem result);

}
