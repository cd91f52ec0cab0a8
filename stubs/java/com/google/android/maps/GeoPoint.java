// Stand-in for Google Maps Android API v1 (com.google.android.maps.GeoPoint): a point in microdegrees (degrees * 1E6).
package com.google.android.maps;

public class GeoPoint {
	private final int latitudE6;
	private final int longitudE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudE6 = latitudeE6;
		this.longitudE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudE6;
	}

	public int getLongitudeE6() {
		return longitudE6;
	}
}
