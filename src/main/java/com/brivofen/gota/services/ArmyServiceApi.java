/*
 * Retrofit calls for one army: create it, update it, restore it from a token, and read its pending
 * update, profile and defence units. Each method returns nothing and hands its result or error to
 * the Callback. Every call except createArmy and restoreArmy sends the player's token in the
 * Access-Token header.
 */
package com.brivofen.gota.services;

import com.brivofen.gota.vo.server.Army;
import com.brivofen.gota.vo.server.ArmyProfile;
import com.brivofen.gota.vo.server.ArmyUpdate;
import com.brivofen.gota.vo.server.DefenceUnit;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ArmyServiceApi {

	/**
	 * Creation sends no Access-Token, only the commander token and the army as the JSON body; the
	 * Callback gets an Army back.
	 */
	@POST("/armies")
	void createArmy(@Body Army army, @Header("Commander-Token") String commanderToken, Callback<Army> callback);

	/**
	 * Update sends both tokens as headers, the army id in the path and the whole army as the body.
	 */
	@PUT("/armies/{armyId}")
	void updateArmy(@Header("Access-Token") String accessToken, @Header("Commander-Token") String commanderToken,
			@Path("armyId") String armyId, @Body Army army, Callback<Army> callback);

	/**
	 * Restoring needs only the restore token, sent as the token query parameter, with no header.
	 */
	@GET("/armies/restore")
	void restoreArmy(@Query("token") String restoreToken, Callback<Army> callback);

	/**
	 * A null body means there is no update for the army.
	 */
	@GET("/armies/{armyId}/update")
	void getArmyUpdate(@Header("Access-Token") String accessToken, @Path("armyId") String armyId, Callback<ArmyUpdate> callback);

	@GET("/armies/{armyId}/profile")
	void getArmyProfile(@Header("Access-Token") String accessToken, @Path("armyId") String armyId, Callback<ArmyProfile> callback);

	@GET("/armies/{armyId}/defence")
	void getArmyDefense(@Header("Access-Token") String accessToken, @Path("armyId") String armyId, Callback<List<DefenceUnit>> callback);
}
