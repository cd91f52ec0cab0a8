// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Circle): keeps centre and radius (metres); remove() takes it off its GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
	private final List<Circle> enMapa;
	private final LatLng centro;
	private final double radio;

	// Solo para GoogleMap.addCircle: enMapa es su lista de circulos.
	public Circle(CircleOptions opciones, List<Circle> enMapa) {
		this.enMapa = enMapa;
		this.centro = opciones.centro;
		this.radio = opciones.radio;
	}

	public LatLng getCenter() {
		return centro;
	}

	public double getRadius() {
		return radio;
	}

	public void remove() {
		enMapa.remove(this);
	}
}
