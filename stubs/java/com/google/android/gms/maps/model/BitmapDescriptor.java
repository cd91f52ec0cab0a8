// Stand-in for Google Play services maps (com.google.android.gms.maps.model.BitmapDescriptor): a marker icon; nothing is drawn, it keeps only the default marker's hue.
// Not in the real API, for tests: getHue().
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	private final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}

	public float getHue() {
		return hue;
	}
}
