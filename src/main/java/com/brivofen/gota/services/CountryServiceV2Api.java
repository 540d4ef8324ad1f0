/*
 * Retrofit calls for the second country API: list and read countries, update one, and move gold or
 * crystals through a country's bank by donation, direct top-up, project completion and project
 * upgrade. The form-encoded calls send their @Field values as a form body, and countryCode fills
 * the path.
 */
package com.brivofen.gota.services;

import com.brivofen.gota.vo.server.CountryV2;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The bank calls reply with the new balance of the resource, or FAIL when the bank holds too little.
 */
public interface CountryServiceV2Api {

	@GET("/v2/countries")
	void getCountries(@Header("Access-Token") String accessToken, @Query("limit") int limit, Callback<List<CountryV2>> callback);

	@GET("/v2/countries/{countryCode}")
	void getCountry(@Header("Access-Token") String accessToken, @Path("countryCode") String countryCode, Callback<CountryV2> callback);

	/**
	 * The whole CountryV2 goes as the JSON body, and the reply is a CountryV2.
	 */
	@PUT("/v2/countries")
	void updateCountry(@Body CountryV2 request, @Header("Access-Token") String accessToken, Callback<CountryV2> callback);

	/**
	 * Only the resource name is sent, with no amount parameter.
	 */
	@FormUrlEncoded
	@POST("/v2/countries/{countryCode}/donate")
	void donateToCountryBank(@Header("Access-Token") String accessToken, @Path("countryCode") String countryCode,
			@Field("resource") String resource, Callback<String> callback);

	/**
	 * CountriesManager.addToBankBalance calls this with the literal token ADMIN, not a player's
	 * token.
	 */
	@FormUrlEncoded
	@POST("/v2/countries/{countryCode}/bank")
	void addToCountryBankBalance(@Header("Access-Token") String accessToken, @Path("countryCode") String countryCode,
			@Field("amount") int amount, @Field("resource") String resource, Callback<String> callback);

	/**
	 * Unlike the upgrade call below, which replies with the whole CountryV2, this replies with a
	 * String under the bank rule above.
	 */
	@FormUrlEncoded
	@POST("/v2/countries/{countryCode}/projects/complete")
	void completeMilitaryProject(@Header("Access-Token") String accessToken, @Path("countryCode") String countryCode,
			@Field("project") String projectName, @Field("tax") int tax, @Field("resource") String resource, Callback<String> callback);

	/**
	 * Unlocks a project (capacity 0) or raises its capacity, paid from the country bank.
	 */
	@FormUrlEncoded
	@POST("/v2/countries/{countryCode}/projects/upgrade")
	void upgradeCountryMilitaryProject(@Header("Access-Token") String accessToken, @Path("countryCode") String countryCode,
			@Field("project") String projectName, @Field("gold") long goldCost, @Field("crystals") long crystalsCost,
			Callback<CountryV2> callback);
}
