package com.tallelio.Mapas;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.tallelio.Mapas.Entidades.MapLocationAPI_1;
import com.tallelio.Torreon.R;
import com.tallelio.Vistas.LocationViewersAPI_1;

/**
 * Dibuja un marcador en cada localización de LocationViewersAPI_1 (la posición elegida en el mapa
 * de la API1). Lee la lista en cada dibujado, así que sigue los cambios de localiza.
 */
public class MapLocationOverlay extends Overlay {

	private LocationViewersAPI_1 vistaMapa;
	private Drawable marcador;

	public MapLocationOverlay(LocationViewersAPI_1 viewer) {
		vistaMapa = viewer;
		marcador = viewer.getResources().getDrawable(R.drawable.pin);
		// La punta del marcador (centro del borde de abajo) queda sobre el punto.
		int ancho = marcador.getIntrinsicWidth();
		int alto = marcador.getIntrinsicHeight();
		marcador.setBounds(-ancho / 2, -alto, ancho - ancho / 2, 0);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		Point punto = new Point();
		for (MapLocationAPI_1 localizacion : vistaMapa.getMapLocations()) {
			mapView.getProjection().toPixels(localizacion.getPoint(), punto);
			canvas.save();
			canvas.translate(punto.x, punto.y);
			marcador.draw(canvas);
			canvas.restore();
		}
	}
}
