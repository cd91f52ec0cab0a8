// Stand-in for Google Maps Android API v1 (com.google.android.maps.OverlayItem): a point with a title, a snippet and an optional own marker.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	private final GeoPoint punto;
	private final String titulo;
	private final String snippet;
	// null: el ItemizedOverlay usa su marcador por defecto.
	Drawable marcador;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.punto = point;
		this.titulo = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return punto;
	}

	public String getTitle() {
		return titulo;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setMarker(Drawable marker) {
		this.marcador = marker;
	}
}
