package com.brivofen.gota.vo.server;

import com.brivofen.gota.storage.EventsManager;

import java.util.List;
import java.util.Map;

/**
 * An event as sent to and received from the events service. Gson maps the field names to JSON
 * keys. A created event can come back with status FAILED.
 */
public class Event {

	/**
	 * Votes cast on an event; voters lists who has voted.
	 */
	public static class EventVote {

		private List<String> voters;
		private long yesVotes;
		private long noVotes;

		public List<String> getVoters() {
			return voters;
		}

		public long getYesVotes() {
			return yesVotes;
		}

		public long getNoVotes() {
			return noVotes;
		}
	}

	private String id;
	private String name;
	private String description;
	private EventsManager.EventStatus eventStatus;
	private EventsManager.EventType eventType;
	private EventsManager.AwardType awardType;
	private EventsManager.AwardType previousAwardType;
	private String previousEventId;
	private long startTime;
	private long duration;
	private long serverTime;
	private Map<String, String> properties;
	private EventVote eventVote;
	private EventScore leader;

	public Event() {
	}

	public Event(String id, EventsManager.EventStatus eventStatus, EventsManager.EventType eventType, String name,
			String description, EventsManager.AwardType awardType) {
		this.id = id;
		this.eventStatus = eventStatus;
		this.eventType = eventType;
		this.name = name;
		this.description = description;
		this.awardType = awardType;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public EventsManager.EventStatus getEventStatus() {
		return eventStatus;
	}

	public EventsManager.EventType getEventType() {
		return eventType;
	}

	public EventsManager.AwardType getAwardType() {
		return awardType;
	}

	public EventsManager.AwardType getPreviousAwardType() {
		return previousAwardType;
	}

	public String getPreviousEventId() {
		return previousEventId;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getServerTime() {
		return serverTime;
	}

	/**
	 * Every value is a String, also numbers such as "amount".
	 */
	public Map<String, String> getProperties() {
		return properties;
	}

	/**
	 * Takes a map of any value type so a new empty map can be passed; only Strings are put in it.
	 */
	@SuppressWarnings("unchecked")
	public void setProperties(Map<String, ?> properties) {
		this.properties = (Map<String, String>) properties;
	}

	public EventVote getEventVote() {
		return eventVote;
	}

	public EventScore getLeader() {
		return leader;
	}
}
