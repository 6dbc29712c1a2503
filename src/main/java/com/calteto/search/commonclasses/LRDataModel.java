/*
 * Mutable holder of 21 String fields, filled one setter at a time; nothing is validated, and each
 * field stays null until its setter runs. Only eight fields have getters: the station id, call
 * sign, dial, band, genre, image URL, description and song title. The other thirteen can be set
 * but not read back through this class, so a screen that needs one of them needs a getter added
 * first.
 */
package com.calteto.search.commonclasses;

/**
 * One station as the station lists parse it from the API's XML.
 */
public class LRDataModel {

	private String stationID;
	private String callSign;
	private String dial;
	private String band;
	private String address1;
	private String address2;
	private String city;
	private String state;
	private String country;
	private String zipcode;
	private String slogan;
	private String phone;
	private String email;
	private String genre;
	private String language;
	private String websiteURL;
	private String imageURL;
	private String description;
	private String encoding;
	private String status;
	private String songTitle;

	public void setStationID(String stationID) {
		this.stationID = stationID;
	}

	public String getStationID() {
		return stationID;
	}

	public void setCallSign(String callSign) {
		this.callSign = callSign;
	}

	public String getCallSign() {
		return callSign;
	}

	public void setDial(String dial) {
		this.dial = dial;
	}

	public String getDial() {
		return dial;
	}

	public void setBand(String band) {
		this.band = band;
	}

	public String getBand() {
		return band;
	}

	/**
	 * From here through setWebsiteURL only setGenre has a matching getter; the other eleven
	 * setters store values this class never hands back.
	 */
	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getGenre() {
		return genre;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setWebsiteURL(String websiteURL) {
		this.websiteURL = websiteURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSongTitle(String songTitle) {
		this.songTitle = songTitle;
	}

	public String getSongTitle() {
		return songTitle;
	}
}
