package com.brivofen.gota.callbacks;

import com.brivofen.gota.vo.server.Event;

/**
 * Called with the event the server returns after a vote.
 */
public interface EventVoteCallBack {
    void ok(Event event);
}
