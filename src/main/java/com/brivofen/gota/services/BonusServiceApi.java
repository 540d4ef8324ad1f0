package com.brivofen.gota.services;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Header;
import retrofit.http.POST;

public interface BonusServiceApi {

	/**
	 * The reply body is the number of crystals the code gives.
	 */
	@FormUrlEncoded
	@POST("/bonus")
	void claimBonus(@Header("Access-Token") String accessToken, @Field("code") String bonusCode, Callback<String> callback);
}
