// Stand-in for Google Play services maps (com.google.android.gms.maps.CameraUpdate): a change of target and/or zoom that GoogleMap applies to its camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	// null: se mantiene el destino actual.
	private final LatLng destino;
	// NaN: se mantiene el zoom actual (mas incremento).
	private final float zoom;
	private final float incremento;

	CameraUpdate(LatLng destino, float zoom, float incremento) {
		this.destino = destino;
		this.zoom = zoom;
		this.incremento = incremento;
	}

	CameraPosition aplicar(CameraPosition actual, float zoomMinimo, float zoomMaximo) {
		float nuevoZoom = Float.isNaN(zoom) ? actual.zoom + incremento : zoom;
		return CameraPosition.fromLatLngZoom(destino != null ? destino : actual.target,
				Math.max(zoomMinimo, Math.min(zoomMaximo, nuevoZoom)));
	}
}
