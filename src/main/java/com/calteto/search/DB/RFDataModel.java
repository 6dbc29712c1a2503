/*
 * Mutable bean with ten private fields, each read and written only through its own getter and
 * setter, with no checks, so any value passes through unchanged, null included. Every field but
 * lastPlayedDT is a String, timesPlayed among them, so a caller that counts plays must parse and
 * format that value itself.
 */
package com.calteto.search.DB;

/**
 * One recent or favourite station, as stored in the database rows.
 */
public class RFDataModel {

	private String stationId;
	private String stationName;
	private String stationGenre;
	private String streamLink;
	private String encodingType;
	private String city;
	private String country;
	private String timesPlayed;
	/**
	 * Primitive, so a model whose setter was never called reads 0 rather than null.
	 */
	private long lastPlayedDT;
	private String songTitle;

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getStationGenre() {
		return stationGenre;
	}

	public void setStationGenre(String stationGenre) {
		this.stationGenre = stationGenre;
	}

	public String getStreamLink() {
		return streamLink;
	}

	public void setStreamLink(String streamLink) {
		this.streamLink = streamLink;
	}

	public String getEncodingType() {
		return encodingType;
	}

	public void setEncodingType(String encodingType) {
		this.encodingType = encodingType;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getTimesPlayed() {
		return timesPlayed;
	}

	public void setTimesPlayed(String timesPlayed) {
		this.timesPlayed = timesPlayed;
	}

	public long getLastPlayedDT() {
		return lastPlayedDT;
	}

	public void setLastPlayedDT(long lastPlayedDT) {
		this.lastPlayedDT = lastPlayedDT;
	}

	public String getSongTitle() {
		return songTitle;
	}

	public void setSongTitle(String songTitle) {
		this.songTitle = songTitle;
	}
}
