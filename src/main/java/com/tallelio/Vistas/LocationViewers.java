/*
 * Wraps a Google Maps MapView in a vertical, full-size layout and drives the GoogleMap handed to
 * it through setMap. setMap must come before any other map call, since every camera, marker and
 * listener method dereferences that field. Two kinds of markers are kept apart: one reusable
 * position marker, created on first use and later moved and relabelled, and a list of report
 * markers painted from CustomMarker entries. The report markers are indexed so that a tapped one
 * can be traced back to its report summary. Locating a point recentres the camera, can draw an
 * accuracy circle and zoom in, and then notifies the MapMainListener.
 */
package com.tallelio.Vistas;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tallelio.Escuchadores.MapMainListener;
import com.tallelio.Mapas.Balloon.CustomMarker;
import com.tallelio.Modelo.Entidades.DenunciaResumen;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationViewers extends LinearLayout {

	private Context contexto;
	private MapView mapView;
	private GoogleMap map;
	private MapMainListener listener;
	private Marker marker;
	private LatLng center;
	private Circle circle;
	/**
	 * Report markers now on the map; kept in step with datosDenuncia, which maps each of them to
	 * the CustomMarker it was drawn from.
	 */
	private List<Marker> markers;
	private Map<Marker, CustomMarker> datosDenuncia;

	public LocationViewers(Context context, AttributeSet attrs) {
		super(context, attrs);
		contexto = context; inicializar();
	}

	public LocationViewers(Context context) {
		super(context);
		contexto = context; inicializar();
	}

	/**
	 * Creates the MapView and both collections before anything else runs, so the marker methods
	 * can assume they exist; the GoogleMap itself arrives later through setMap.
	 */
	public void inicializar() {
		mapView = new MapView(contexto);
		datosDenuncia = new HashMap<Marker, CustomMarker>();
		markers = new ArrayList<Marker>();

		mapView.setEnabled(true); mapView.setClickable(true);
		addView(mapView);

		prepararLayout();
	}
	
	/**
	 * Must run after setMap, since it registers click and drag handlers on the map field;
	 * locateAndAddMarker also relies on the listener created here.
	 */
	public void setListeners(){
		listener = new MapMainListener(contexto, this);
		map.setOnMapClickListener(listener.getMapClickListener());
		map.setOnMarkerDragListener(listener.getMarkerDragListener());
	}

	private void prepararLayout() {
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
	}

	public void setMap(GoogleMap ma) {
		map = ma;
	}

	/**
	 * Shows the location provider in use when Modelo reports a non-empty one, then moves the view
	 * and tells the listener the marker moved.
	 */
	public void locateAndAddMarker(LatLng point, boolean centrable,
			boolean clickeable, boolean aproximable) {
		if (!(Modelo.getProvider().equals(""))) {
			Toast.makeText(this.contexto, "Usando: " + Modelo.getProvider(),
					Toast.LENGTH_LONG).show();
		}
		localiza(point, centrable, clickeable, aproximable);
		listener.markerUpdated(point);
	}

	public void localiza(LatLng point, boolean centrable, boolean clickeable,
			boolean aproximable) {
		center = point;
		// Only one accuracy circle exists at a time, so the previous one is cleared before a new
		// position is drawn.
		if (circle != null) circle.remove();
		if (centrable) {
			map.moveCamera(CameraUpdateFactory.newLatLng(center));
		} else {
			map.animateCamera(CameraUpdateFactory.newLatLng(center));
		}

		if (Modelo.getPintarCirculo()) {
			try {
				// The radius in metres comes from a text setting; if it does not parse as a
				// number, the exception is caught and no new circle is drawn, while the camera
				// move above still stands.
				circle = map.addCircle(new CircleOptions().center(center)
						.radius(Double.parseDouble(Modelo.getPrecisionGPS()))
						.strokeColor(Color.TRANSPARENT).strokeWidth(3f)
						.fillColor(0x2200A2FF));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (clickeable) getMapView().setClickable(true);
		else getMapView().setClickable(false);

		getMapView().setKeepScreenOn(false);

		// Zooms to one level below the map maximum, for example 20 when the maximum is 21.
		if (aproximable) {
			this.setZoom(map.getMaxZoomLevel() - 1);
		}
	}

	public void acercarZoom() {
		map.moveCamera(CameraUpdateFactory.zoomIn());
	}

	public void alejarZoom() {
		map.moveCamera(CameraUpdateFactory.zoomOut());
	}

	public MapView getMapView() {
		return mapView;
	}

	public GoogleMap getMap() {
		return map;
	}

	public void setMapType(int type) {
		map.setMapType(type);
	}

	public void setZoom(float zoom) {
		map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
	}

	/**
	 * All setMarker variants share one marker: the first call adds a draggable marker, and later
	 * calls only move and relabel it.
	 */
	public void setMarker(LatLng point, String title, String snippet) {
		if (marker != null) {
			marker.setSnippet(snippet);
			marker.setPosition(point);
			marker.setTitle(title);
		} else {
			marker = map.addMarker(new MarkerOptions().position(point)
					.draggable(true).title(title).snippet(snippet));
		}
	}

	public void setMarkerLoading(LatLng point) {
		if (marker != null) {
			marker.setTitle(contexto.getResources().getString(R.string.mensaje_cargandoGps));
			marker.setPosition(point);
		} else {
			marker = map.addMarker(new MarkerOptions().position(point)
					.draggable(true).title(contexto.getResources().getString(R.string.mensaje_cargandoGps)));
		}
		// Clears any earlier snippet so that only the loading title shows in the opened info
		// window.
		marker.setSnippet("");
		marker.showInfoWindow();
	}

	public void setMarker(LatLng point, String snippet) {
		if (marker != null) {
			marker.setSnippet(snippet);
			marker.setPosition(point);
		} else {
			marker = map.addMarker(new MarkerOptions().position(point)
					.draggable(true)
					.title(contexto.getResources().getString(R.string.titulo_enviandoIncidencia))
					.snippet(snippet));
		}
	}


	public static void updateMarkerTitle(Marker m, String title) {
		m.setTitle(title);
	}

	public static void updateMarkerSnippet(Marker m, String snip) {
		m.setSnippet(snip);
	}

	public static void updateMarker(Marker m, String title, String snip) {
		m.setTitle(title);
		m.setSnippet(snip);
	}

	public static void markerShow(Marker m) {
		m.showInfoWindow();
	}

	public void updateMarkerDefaultTitle(String snip) {
		if (marker != null) {
			marker.setTitle(contexto.getResources().getString(R.string.titulo_enviandoIncidencia));
			marker.setSnippet(snip);
		}
	}


	public Marker getMarker() {
		return marker;
	}

	public static void changeMarkerColor(Marker m, float col) {
		if (m != null) m.setIcon(BitmapDescriptorFactory.defaultMarker(col));
	}

	/**
	 * Blanks the title and snippet; a marker created here is not draggable, but an existing one
	 * keeps its draggable setting.
	 */
	public void setMarkerOnly(LatLng point) {
		if (marker != null) {
			marker.setPosition(point);
			marker.setTitle("");
			marker.setSnippet("");
		} else {
			marker = map.addMarker(new MarkerOptions().position(point)
					.draggable(false).title("")
					.snippet(""));
		}
	}
	
	public void removeMarkerList() {
		if (markers != null) {
			for (Marker m : markers) {
				m.remove();
				datosDenuncia.remove(m);
			}
			markers.clear();
		}
	}
	
	/**
	 * Replaces the whole set: old report markers go first, then each entry is drawn with its own
	 * colour and registered in both collections; a null list just leaves the map without report
	 * markers.
	 */
	public void paintMarkerList(List<CustomMarker> marks) {
		this.removeMarkerList();
		if (marks != null) {
			for (CustomMarker customM : marks) {
				Marker m = map.addMarker(new MarkerOptions()
					.position(customM.getPoint()).draggable(false)
					.title(customM.getTitle())
					.icon(BitmapDescriptorFactory.defaultMarker(customM.getColor()))
					.snippet(customM.getSnippet()));
				markers.add(m);
				datosDenuncia.put(m, customM);
			}
		}
	}
	
	/**
	 * Returns null for any marker not painted by paintMarkerList, such as the single position
	 * marker.
	 */
	public DenunciaResumen getDenunciaResumen(Marker m){
		if (datosDenuncia.containsKey(m)) {
			return datosDenuncia.get(m).getDenuncia();
		} else {
			return null;
		}
	}
}
