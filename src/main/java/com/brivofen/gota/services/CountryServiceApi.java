/*
 * Retrofit calls that read countries: the ranks list with a limit query parameter, and one country
 * by code.
 */
package com.brivofen.gota.services;

import com.brivofen.gota.vo.server.Country;
import com.brivofen.gota.vo.server.CountryItem;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

public interface CountryServiceApi {

	@GET("/countries/ranks")
	void getCountriesRanks(@Header("Access-Token") String accessToken, @Query("limit") int limit, Callback<List<CountryItem>> callback);

	/**
	 * The code fills the path segment, e.g. /countries/FR.
	 */
	@GET("/countries/{countryCode}")
	void getCountry(@Header("Access-Token") String accessToken, @Path("countryCode") String countryCode, Callback<Country> callback);
}
