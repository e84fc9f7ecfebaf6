package com.baidu.location;

/** Stand-in for the Baidu location SDK: a location with its address line and city. */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final double latitude, longitude;
	private final int locType;
	private final String addrStr, city;

	/**
	 * Package-private here, unlike Baidu's BDLocation, which has a public no-argument constructor
	 * and setters.
	 */
	BDLocation(double latitude, double longitude, int locType, String addrStr, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.locType = locType;
		this.addrStr = addrStr;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getLocType() {
		return locType;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}
}
