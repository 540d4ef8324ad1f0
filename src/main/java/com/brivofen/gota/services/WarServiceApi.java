package com.brivofen.gota.services;

import com.brivofen.gota.vo.server.War;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface WarServiceApi {

	/**
	 * A refused war comes back with status FAILED and an error text.
	 */
	@FormUrlEncoded
	@POST("/wars")
	void createWar(@Field("countryCode") String countryCode, @Field("enemyCountryCode") String enemyCountryCode,
			@Field("armyId") String armyId, Callback<War> callback);
}
