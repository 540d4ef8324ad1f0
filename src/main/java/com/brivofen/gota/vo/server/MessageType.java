package com.brivofen.gota.vo.server;

/**
 * Passed around by name() and valueOf, and sent to the server by name.
 */
public enum MessageType {

	PRIVATE, GROUP, COUNTRY, CLAN
}
