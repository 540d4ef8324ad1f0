/*
 * Callback that receives a server time value in milliseconds through ok.
 */
package com.brivofen.gota.dialogs;

public interface ServerTimeCallback {
    void ok(long serverTimeMillis);
}
