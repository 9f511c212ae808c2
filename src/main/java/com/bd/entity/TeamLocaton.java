/*
 * Pairs a number with a longitude and latitude; the fields are public, so the getters are not the
 * only access.
 */
package com.bd.entity;

public class TeamLocaton {
	public double lng, lat;

	public String number;

	public TeamLocaton(String num, double lng, double lat) {
		this.number = num;
		this.lng = lng;
		this.lat = lat;
	}

	public String getNumber() {
		return number;
	}

	public double getLng() {
		return lng;
	}

	public double getLat() {
		return lat;
	}
}
