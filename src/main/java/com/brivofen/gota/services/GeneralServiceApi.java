/*
 * Fetches the server's time as a ServerInfo, with no access token sent.
 */
package com.brivofen.gota.services;

import com.brivofen.gota.vo.server.ServerInfo;

import retrofit.Callback;
import retrofit.http.GET;

public interface GeneralServiceApi {

	@GET("/time")
	void getServerTime(Callback<ServerInfo> callback);
}
