// Stand-in for Google Maps Android API v1 (com.google.android.maps.Projection): screen pixels <-> GeoPoint of a MapView.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	GeoPoint fromPixels(int x, int y);

	// Devuelve out (o un Point nuevo si out es null) con los pixeles del punto en la vista.
	Point toPixels(GeoPoint in, Point out);
}
