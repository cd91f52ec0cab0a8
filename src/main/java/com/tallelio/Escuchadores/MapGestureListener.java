package com.tallelio.Escuchadores;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.MapView;

/**
 * Clase que implementa los distintos gesos que se pueden realizar sobre el mapa
 * 
 */
public class MapGestureListener  extends GestureDetector.SimpleOnGestureListener{

	/**
	 * Only the map is kept; the context passed to the constructor is not stored.
	 */
	private MapView mapa=null;
	/**
	 * Constructor de la Clase
	 */
	public MapGestureListener(Context cont, MapView map) {
		mapa=map;
	}

	/**
	 * Se ejecuta cuando se pulsa dos veces encima del mapa
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Each double tap zooms in one level. Returning true marks the event as handled.
		mapa.getController().zoomIn();
		return true;
	}
	
	
}
