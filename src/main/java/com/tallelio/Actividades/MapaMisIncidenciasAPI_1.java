/*
 * Shows the same incident map with the legacy Google Maps v1 API, and MapaMisIncidencias opens it
 * when its own map setup fails. onCreate loads the summaries on the UI thread, adds an overlay
 * item for each incident with a bubble coloured by state, and centres at zoom 16 on the last
 * incident or on Modelo's current position. The activity finishes on pause, and back returns to
 * FormMisIncidenciasActivity.
 */
package com.tallelio.Actividades;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.tallelio.Mapas.Balloon.CustomItemizedOverlay;
import com.tallelio.Mapas.Balloon.CustomOverlayItem;
import com.tallelio.Modelo.Entidades.DenunciaResumen;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class MapaMisIncidenciasAPI_1 extends MapActivity {

	private MapView mapview;
	private LinkedHashMap<Integer, String> mapelemento;
	private LinkedHashMap<Integer, String> mapaincidencias;
	private LinkedHashMap<Integer, LinkedHashMap<Integer, String>> maptotal;
	private GeoPoint point;
	private ArrayList<DenunciaResumen> lista;
	private Drawable drawable;
	private CustomItemizedOverlay<CustomOverlayItem> itemizedOverlay;
	private List<Overlay> mapOverlays;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mapa_misincidencias_api_1);

		mapview = (MapView) findViewById(R.id.mapa_misincidenciasAPI_1);
		mapview.setBuiltInZoomControls(true);

		lista = Modelo.getResumenMisIncidencias();
		mapOverlays = mapview.getOverlays();

		Iterator<DenunciaResumen> iterator = lista.iterator();

		if (lista.size() > 0) {
			while (iterator.hasNext()) {
				DenunciaResumen denuncia = iterator.next();

				// Only these three states, matched case-insensitively, pick a drawable and a new
				// overlay. Any other state leaves the previous item's overlay in the field, so its
				// item is added to that overlay and the overlay is added to the map again.
				if (denuncia.getEstado().equalsIgnoreCase("no procede")) {
					drawable = this.getResources().getDrawable(
							R.drawable.bubble_red);
					itemizedOverlay = new CustomItemizedOverlay<CustomOverlayItem>(
							drawable, mapview);
				}

				else if (denuncia.getEstado().equalsIgnoreCase("en curso")) {

					drawable = this.getResources().getDrawable(
							R.drawable.bubble_yellow);
					itemizedOverlay = new CustomItemizedOverlay<CustomOverlayItem>(
							drawable, mapview);

				}

				else if (denuncia.getEstado().equalsIgnoreCase("acabado")) {

					drawable = this.getResources().getDrawable(
							R.drawable.bubble_green);
					itemizedOverlay = new CustomItemizedOverlay<CustomOverlayItem>(
							drawable, mapview);
				}

				maptotal = Modelo.getMaptotal();
				mapelemento = Modelo.getMapelemento();

				int element = denuncia.getElementoid();
				int inciden = denuncia.getIncidenciaid();

				mapaincidencias = maptotal.get(element);
				// v1 GeoPoints take integer microdegrees, so 40.4168 becomes 40416800 and any
				// digits beyond six decimals are cut off by the cast.
				point = new GeoPoint((int) (denuncia.getLatitud() * 1E6),
						(int) (denuncia.getLongitud() * 1E6));

				CustomOverlayItem overlayItem = new CustomOverlayItem(point,
						mapelemento.get(element) + "/"
								+ mapaincidencias.get(inciden),
						denuncia.getDireccion(), denuncia);
				itemizedOverlay.addOverlay(overlayItem);
				// Each pass adds the current overlay to the map's overlay list, one entry for each
				// incident.
				mapOverlays.add(itemizedOverlay);

			}
			
			MapController mc = mapview.getController();
			// point holds the last incident's position once the loop ends.
			mc.animateTo(point);
			mc.setZoom(16);

		} else {
			MapController mc = mapview.getController();

			// With no incidents, centres on the position Modelo reports, if there is one yet.
			GeoPoint posicion = Modelo.obtenerPosicionActualAPI_1();
			if (posicion != null) {
				mc.animateTo(posicion);
			}
			mc.setZoom(16);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this method; it reports that no route is shown.
		return false;
	}

	@Override
	public void onBackPressed() {
		this.finish();
		Intent itent = new Intent(getApplicationContext(),
				FormMisIncidenciasActivity.class);
		startActivity(itent);
	}

	@Override
	public void onPause() {
		// The screen closes whenever it leaves the foreground, like the v2 version.
		this.finish();
		super.onPause();
	}
}
