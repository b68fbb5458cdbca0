/*
 * Stand-in for the Baidu location SDK's fix com.baidu.location.BDLocation. Its values come from
 * system properties "location.standin.<name>" (locType, latitude, longitude, country, countryCode,
 * province, city, cityCode, district, coorType), each with a default (a network fix, type 161,
 * in Beijing).
 */
package com.baidu.location;

/**
 * Each fromSettings call reads the system properties anew; unlike the Baidu SDK, whose fix comes
 * from real positioning. A locType, latitude or longitude property that is not a number throws
 * NumberFormatException here.
 */
public class BDLocation {
	private static final String PREFIX = "location.standin.";

	private int locType;
	private double latitude;
	private double longitude;
	private String country;
	private String countryCode;
	private String province;
	private String city;
	private String cityCode;
	private String district;
	private String coorType;

	static BDLocation fromSettings() {
		BDLocation location = new BDLocation();
		location.locType = Integer.parseInt(setting("locType", "161"));
		location.latitude = Double.parseDouble(setting("latitude", "39.915"));
		location.longitude = Double.parseDouble(setting("longitude", "116.404"));
		location.country = setting("country", "中国");
		location.countryCode = setting("countryCode", "0");
		location.province = setting("province", "北京市");
		location.city = setting("city", "北京市");
		location.cityCode = setting("cityCode", "131");
		location.district = setting("district", "东城区");
		location.coorType = setting("coorType", "gcj02");
		return location;
	}

	private static String setting(String name, String def) {
		return System.getProperty(PREFIX + name, def);
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCountry() {
		return country;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getDistrict() {
		return district;
	}

	public String getCoorType() {
		return coorType;
	}
}
