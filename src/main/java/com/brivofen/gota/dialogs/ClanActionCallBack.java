/*
 * Single-method callback that hands a clan to its receiver through ok.
 */
package com.brivofen.gota.dialogs;

import com.brivofen.gota.vo.server.Clan;

public interface ClanActionCallBack {
    void ok(Clan clan);
}
