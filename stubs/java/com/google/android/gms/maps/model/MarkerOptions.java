// Stand-in for Google Play services maps (com.google.android.gms.maps.model.MarkerOptions): what a new Marker starts with; each setter returns this.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng posicion;
	String titulo;
	String snippet;
	boolean arrastrable;
	BitmapDescriptor icono;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		this.posicion = position;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.arrastrable = draggable;
		return this;
	}

	public MarkerOptions title(String title) {
		this.titulo = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	// No se dibuja ningun icono: solo se guarda.
	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icono = icon;
		return this;
	}
}
