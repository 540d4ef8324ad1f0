/*
 * Fetches the news list, with the player's token sent in the Access-Token header.
 */
package com.brivofen.gota.services;

import com.brivofen.gota.vo.server.News;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;

public interface NewsServiceApi {

	@GET("/news")
	void getNews(@Header("Access-Token") String accessToken, Callback<List<News>> callback);
}
