package com.brivofen.gota.services;

import com.brivofen.gota.vo.server.Clan;
import com.brivofen.gota.vo.server.ClanItem;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ClansServiceApi {

	@GET("/clans")
	void getClans(@Header("Access-Token") String accessToken, Callback<List<ClanItem>> callback);

	/**
	 * The clan id goes as a query parameter because callers may pass null.
	 */
	@GET("/clan")
	void getClan(@Header("Access-Token") String accessToken, @Query("id") String clanId, Callback<Clan> callback);

	@POST("/clans")
	void createClanV2(@Header("Access-Token") String accessToken, @Body Clan clan, Callback<Clan> callback);

	/**
	 * action is JOIN, APPROVE, PROMOTE, DECLINE, DEMOTE, KICK or LEAVE; the body carries the target army in members.
	 */
	@PUT("/clans/{clanId}/{action}")
	void updateClan(@Header("Access-Token") String accessToken, @Path("clanId") String clanId, @Path("action") String action,
			@Body Clan request, Callback<Clan> callback);

	@PUT("/clans/{clanId}")
	void updateClanV2(@Header("Access-Token") String accessToken, @Path("clanId") String clanId, @Body Clan request, Callback<Clan> callback);
}
