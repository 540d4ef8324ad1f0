/*
 * Carries only the server's clock value, read via getServerTime.
 */
package com.brivofen.gota.vo.server;

public class ServerInfo {

	private long serverTime;

	public ServerInfo() {
	}

	public long getServerTime() {
		return serverTime;
	}
}
