// Stand-in for Google Play services maps (com.google.android.gms.maps.model.CircleOptions): what a new Circle starts with; each setter returns this.
package com.google.android.gms.maps.model;

public final class CircleOptions {
	LatLng centro;
	double radio;

	public CircleOptions() {
	}

	public CircleOptions center(LatLng center) {
		this.centro = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radio = radius;
		return this;
	}

	// Colores y borde: no se dibuja nada.
	public CircleOptions strokeColor(int color) {
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		return this;
	}

	public CircleOptions fillColor(int color) {
		return this;
	}
}
