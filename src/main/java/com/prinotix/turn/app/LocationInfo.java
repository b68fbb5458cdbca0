/*
 * Holds one location fix: address parts from country down to district, the coordinate type, and
 * latitude and longitude. The constructor sets every string to "" and both coordinates to 0.0, so
 * fields never set read as those values; setters store whatever they are given, including null.
 */
package com.prinotix.turn.app;

public class LocationInfo {
	private String city;
	private String cityCode;
	private String country;
	private String countryCode;
	private String province;
	private String coorType;
	/**
	 * Boxed Doubles; StatisticsReporter turns them into text with "" + value, so 31.23 is sent as
	 * "31.23".
	 */
	private Double latitude;
	private Double longitude;
	private String district;

	public LocationInfo() {
		this.city = "";
		this.cityCode = "";
		this.country = "";
		this.countryCode = "";
		this.province = "";
		this.coorType = "";
		this.latitude = 0.0D;
		this.longitude = 0.0D;
		this.district = "";
	}

	public String getCoorType() {
		return this.coorType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public Double getLatitude() {
		return this.latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return this.longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public String getCity() {
		return this.city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityCode() {
		return this.cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCountry() {
		return this.country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountryCode() {
		return this.countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getProvince() {
		return this.province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getDistrict() {
		return this.district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}
}
