// Stand-in for Google Maps Android API v1 (com.google.android.maps.MapController): moves and zooms its MapView at once, without animation.
package com.google.android.maps;

public class MapController {
	private final MapView mapa;

	MapController(MapView mapa) {
		this.mapa = mapa;
	}

	// Sin animacion: el centro cambia al momento, como setCenter.
	public void animateTo(GeoPoint punto) {
		mapa.centrar(punto);
	}

	public void setCenter(GeoPoint punto) {
		mapa.centrar(punto);
	}

	// Devuelve el nivel resultante, limitado a 1..getMaxZoomLevel().
	public int setZoom(int nivel) {
		return mapa.ampliar(nivel);
	}

	public boolean zoomIn() {
		int anterior = mapa.getZoomLevel();
		return mapa.ampliar(anterior + 1) != anterior;
	}

	public boolean zoomOut() {
		int anterior = mapa.getZoomLevel();
		return mapa.ampliar(anterior - 1) != anterior;
	}
}
