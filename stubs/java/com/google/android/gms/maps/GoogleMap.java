// Stand-in for Google Play services maps (com.google.android.gms.maps.GoogleMap): keeps markers, circles, camera, map type and listeners; draws nothing.
// Not in the real API, for tests: getMarkers(), getCircles() and the getOn...Listener() getters, to see what the app put
// on the map and to fire the listeners it registered (a map click, a marker drag, an info-window tap).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	private static final float ZOOM_MINIMO = 2f;
	private static final float ZOOM_MAXIMO = 21f;

	private final List<Marker> marcadores = new ArrayList<Marker>();
	private final List<Circle> circulos = new ArrayList<Circle>();
	private CameraPosition camara = CameraPosition.fromLatLngZoom(new LatLng(0, 0), ZOOM_MINIMO);
	private int tipoMapa = MAP_TYPE_NORMAL;
	private OnMapClickListener escuchadorClick;
	private OnMarkerDragListener escuchadorArrastre;
	private OnInfoWindowClickListener escuchadorVentana;

	GoogleMap() {
	}

	public int getMapType() {
		return tipoMapa;
	}

	public void setMapType(int type) {
		tipoMapa = type;
	}

	public CameraPosition getCameraPosition() {
		return camara;
	}

	public void moveCamera(CameraUpdate update) {
		camara = update.aplicar(camara, ZOOM_MINIMO, ZOOM_MAXIMO);
	}

	// Sin animacion: igual que moveCamera.
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public float getMaxZoomLevel() {
		return ZOOM_MAXIMO;
	}

	// Circle.remove() lo quita de getCircles().
	public Circle addCircle(CircleOptions options) {
		Circle circulo = new Circle(options, circulos);
		circulos.add(circulo);
		return circulo;
	}

	// Marker.remove() lo quita de getMarkers(). Los escuchadores reciben este mismo objeto.
	public Marker addMarker(MarkerOptions options) {
		Marker marcador = new Marker(options, marcadores);
		marcadores.add(marcador);
		return marcador;
	}

	public List<Marker> getMarkers() {
		return marcadores;
	}

	public List<Circle> getCircles() {
		return circulos;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		escuchadorClick = listener;
	}

	public OnMapClickListener getOnMapClickListener() {
		return escuchadorClick;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		escuchadorArrastre = listener;
	}

	public OnMarkerDragListener getOnMarkerDragListener() {
		return escuchadorArrastre;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		escuchadorVentana = listener;
	}

	public OnInfoWindowClickListener getOnInfoWindowClickListener() {
		return escuchadorVentana;
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}
}
