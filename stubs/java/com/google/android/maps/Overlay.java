// Stand-in for Google Maps Android API v1 (com.google.android.maps.Overlay): something drawn over a MapView that may answer taps.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	// Dibuja con la version de 3 argumentos; false: no hace falta redibujar.
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}

	// MapView lo llama con el punto tocado, del overlay de arriba al de abajo, hasta que uno devuelve true.
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
