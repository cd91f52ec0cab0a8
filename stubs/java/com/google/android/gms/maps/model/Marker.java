// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker): keeps position, title, snippet, draggable, icon and info window; draws nothing.
// Not in the real API, for tests: getIcon().
// remove() takes it off its GoogleMap. Equality is identity: the listeners get the instance addMarker returned (HashMap key).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> enMapa;
	private LatLng posicion;
	private String titulo;
	private String snippet;
	private final boolean arrastrable;
	private boolean ventanaVisible;
	private BitmapDescriptor icono;

	// Solo para GoogleMap.addMarker: enMapa es su lista de marcadores.
	public Marker(MarkerOptions opciones, List<Marker> enMapa) {
		this.enMapa = enMapa;
		this.posicion = opciones.posicion;
		this.titulo = opciones.titulo;
		this.snippet = opciones.snippet;
		this.arrastrable = opciones.arrastrable;
		this.icono = opciones.icono;
	}

	public LatLng getPosition() {
		return posicion;
	}

	public void setPosition(LatLng latlng) {
		this.posicion = latlng;
	}

	public String getTitle() {
		return titulo;
	}

	public void setTitle(String title) {
		this.titulo = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public boolean isDraggable() {
		return arrastrable;
	}

	// No se dibuja ningun icono: solo se guarda.
	public void setIcon(BitmapDescriptor icon) {
		this.icono = icon;
	}

	public BitmapDescriptor getIcon() {
		return icono;
	}

	public void showInfoWindow() {
		ventanaVisible = true;
	}

	public boolean isInfoWindowShown() {
		return ventanaVisible;
	}

	public void remove() {
		ventanaVisible = false;
		enMapa.remove(this);
	}
}
