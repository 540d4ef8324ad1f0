/*
 * Callback whose claim method receives a login reward descriptor.
 */
package com.brivofen.gota.dialogs;

import com.brivofen.gota.vo.client.LoginRewardDescriptor;

public interface LoginRewardCallBack {
    public void claim(LoginRewardDescriptor loginRewardDescriptor);
}
