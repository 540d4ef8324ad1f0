package com.brivofen.gota.services;

import com.brivofen.gota.storage.EventsManager;
import com.brivofen.gota.vo.server.Event;
import com.brivofen.gota.vo.server.EventScore;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The event types go as repeated query parameters: callers pass anonymous list subclasses, which
 * Gson cannot write as a body.
 */
public interface EventsServiceApi {

	@GET("/events")
	void getEvents(@Header("Access-Token") String accessToken, @Query("type") List<EventsManager.EventType> types,
			@Query("countryCode") String countryCode, Callback<List<Event>> callback);

	/**
	 * A null body means no event of these types is scheduled or running.
	 */
	@GET("/events/active")
	void getActiveEvent(@Header("Access-Token") String accessToken, @Query("type") List<EventsManager.EventType> types,
			Callback<Event> callback);

	@GET("/events/{eventId}")
	void getEvent(@Header("Access-Token") String accessToken, @Path("eventId") String eventId, Callback<Event> callback);

	@GET("/events/{eventId}/leaders")
	void getEventLeaders(@Header("Access-Token") String accessToken, @Path("eventId") String eventId, Callback<List<EventScore>> callback);

	@FormUrlEncoded
	@POST("/events/{eventId}/scores")
	void addEventScore(@Header("Access-Token") String accessToken, @Path("eventId") String eventId, @Field("score") int score,
			Callback<List<EventScore>> callback);

	@POST("/events")
	void addEvent(@Header("Access-Token") String accessToken, @Body Event event, Callback<Event> callback);

	/**
	 * vote is YES or NO, or the army id of an elections nominee.
	 */
	@FormUrlEncoded
	@POST("/events/{eventId}/votes")
	void voteForEvent(@Header("Access-Token") String accessToken, @Path("eventId") String eventId, @Field("vote") String vote,
			Callback<Event> callback);
}
