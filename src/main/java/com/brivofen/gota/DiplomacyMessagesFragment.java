package com.brivofen.gota;

/**
 * The country message thread, shown in the diplomacy and country screens. It is the group thread
 * with MESSAGE_TYPE COUNTRY and the army's country code as TO_ID and TO.
 */
public class DiplomacyMessagesFragment extends GroupMessagesFragment {
}
