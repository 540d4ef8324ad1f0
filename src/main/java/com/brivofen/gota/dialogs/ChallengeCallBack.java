/*
 * Callback with two actions on a challenge descriptor: info and claim.
 */
package com.brivofen.gota.dialogs;

import com.brivofen.gota.vo.client.ChallengeDescriptor;

public interface ChallengeCallBack {
    void info(ChallengeDescriptor challengeDescriptor);
    void claim(ChallengeDescriptor challengeDescriptor);
}
