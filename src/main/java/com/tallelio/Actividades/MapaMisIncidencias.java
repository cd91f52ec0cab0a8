/*
 * Shows the current user's incident summaries as coloured markers on a Google Maps v2 map, and
 * falls back to MapaMisIncidenciasAPI_1 if map setup throws. onCreate starts GPS, wires the
 * MapView held by LocationViewers, registers a balloon click handler, then launches
 * IncidenciasTask, which loads the list off the UI thread and builds the markers in onPostExecute.
 * A balloon click resolves its DenunciaResumen and runs SaltaOtraActividadTask, which fetches that
 * incident's details in the background before opening FormUnaIncidenciaActivity. Modelo's
 * GPS-error flag, set when setup fails, decides whether lifecycle calls are forwarded to mapView.
 */
package com.tallelio.Actividades;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.tallelio.Manejadores.GPSManager;
import com.tallelio.Mapas.Balloon.CustomMarker;
import com.tallelio.Modelo.Entidades.DenunciaResumen;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;
import com.tallelio.Vistas.LocationViewers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class MapaMisIncidencias extends Activity {

	private LocationViewers vistaMapa;
	private MapView mapView;
	private LinkedHashMap<Integer, String> mapelemento;
	private LinkedHashMap<Integer, String> mapaincidencias;
	private LinkedHashMap<Integer, LinkedHashMap<Integer, String>> maptotal;
	private LatLng point;
	private ArrayList<DenunciaResumen> lista;
	private ProgressDialog dialogoProgreso2 = null;
	private GPSManager gpsManager = null; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mapa_misincidencias);

		// GPS
		gpsManager = new GPSManager(this); // Activo GPS
		gpsManager.arrancarGPS();

		try {
			MapsInitializer.initialize(this);

			vistaMapa = (LocationViewers) findViewById(R.id.mapa_misincidencias);
			mapView = vistaMapa.getMapView();
			// MapView only works if the activity forwards its lifecycle to it, so onCreate must
			// run here before getMap, and later callbacks forward onResume, onPause, onLowMemory
			// and onDestroy.
			mapView.onCreate(savedInstanceState); // Este método es necesario
			vistaMapa.setMap(mapView.getMap());

			vistaMapa.getMap().setOnInfoWindowClickListener(
					new GoogleMap.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick(Marker marker) {
							// CLick en el globo
							DenunciaResumen den = vistaMapa
									.getDenunciaResumen(marker);
							// getDenunciaResumen returns null for markers with no incident behind
							// them, and clicks on those are ignored.
							if (den != null) { // Es Denuncia
								saltarOtraActividad(den);
							}
						}
					});

			(new IncidenciasTask()).execute();

		} catch (Exception e) {
			e.printStackTrace();
			// With the flag set, onResume, onPause and onDestroy skip mapView, whose setup may not
			// have finished, and the legacy map screen takes over.
			Modelo.setErrorGps(true);
			Intent itent = new Intent(getApplicationContext(),
					MapaMisIncidenciasAPI_1.class);
			startActivity(itent);
			finish();
			this.onDestroy();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!Modelo.getErrorGps()) {
			mapView.onResume();
		}
		// GPS is restarted on every resume because onPause stops it.
		gpsManager.arrancarGPS();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!Modelo.getErrorGps()) {
			mapView.onDestroy();
		}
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
		if (!Modelo.getErrorGps()) {
			mapView.onPause();
		}
		gpsManager.pararGPS();

		// The activity finishes whenever it leaves the foreground, so coming back needs a fresh
		// launch.
		this.finish();
		super.onPause();
	}

	public void saltarOtraActividad(DenunciaResumen den) {

		// The source database and aviso id together identify the incident that
		// Modelo.getDatosIncidencia loads.
		SaltaOtraActividadTask saltador = new SaltaOtraActividadTask(this,
				den.getProcedenciaBD(), den.getAvisoId());
		saltador.execute(0);

	}

	/******************* TASK *****************/

	private class IncidenciasTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// Runs off the UI thread and stores the result in the lista field, which onPostExecute
			// reads on the UI thread.
			lista = Modelo.getResumenMisIncidencias();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			Iterator<DenunciaResumen> iterator = lista.iterator();
			// Stays null when the list is empty, so paintMarkerList then receives null rather than
			// an empty list.
			List<CustomMarker> markerList = null;

			if (iterator.hasNext()) {

				markerList = new ArrayList<CustomMarker>();

				while (iterator.hasNext()) {
					DenunciaResumen denuncia = iterator.next();

					Float color;
					// States match case-insensitively: "no procede" is red, "en curso" (also "EN
					// CURSO") is yellow, and any other value is green.
					if (denuncia.getEstado().equalsIgnoreCase("no procede")) {
						color = BitmapDescriptorFactory.HUE_RED;
					} else if (denuncia.getEstado().equalsIgnoreCase("en curso")) {
						color = BitmapDescriptorFactory.HUE_YELLOW;
					} else { // Si no es ni no procede ni en curso es acabado.
								// sacamos verde
						color = BitmapDescriptorFactory.HUE_GREEN;
					}

					maptotal = Modelo.getMaptotal();
					mapelemento = Modelo.getMapelemento();

					int element = denuncia.getElementoid();
					int inciden = denuncia.getIncidenciaid();

					try {

						// maptotal maps an element id to its own map of incidence id to name, and
						// the title joins both names as "element/incidence".
						mapaincidencias = maptotal.get(element);

						point = new LatLng(denuncia.getLatitud(),
								denuncia.getLongitud());

						markerList.add(new CustomMarker(point, mapelemento
								.get(element) + "/"
								+ mapaincidencias.get(inciden), denuncia
								.getDireccion(), denuncia, color));

					} catch (Exception e) {

						// Reached when a lookup throws, for example when maptotal has no entry for
						// the element and mapaincidencias is null; the marker is still drawn, with
						// the title "(null)/(null)".
						point = new LatLng(denuncia.getLatitud(),
								denuncia.getLongitud());

						markerList.add(new CustomMarker(point, "(null)"
								+ "/" + "(null)", denuncia.getDireccion(),
								denuncia, color));
					}
				}
				// Centramos la camara en la ultima incidencia de la lista
				vistaMapa.localiza(point, true, true, false);
			} else {
					
				// With no incidents the map centres on the GPS position, and stays where it is if
				// no fix exists yet.
				point = gpsManager.getPosition();
				if (point != null) {
					vistaMapa.localiza(point, true, true, false);
				}
			}
		
			// Zoom 16 is applied in both branches, after any centring.
			vistaMapa.setZoom(16);
			vistaMapa.paintMarkerList(markerList);

		}
	}

	/******************* TASK *****************/

	private class SaltaOtraActividadTask extends
			AsyncTask<Integer, Integer, Integer> {

		private Activity actividad;
		private int avisoid;
		private String procedenciaBD;

		public SaltaOtraActividadTask(Activity activity,
				String procedenciaBD, Integer avisoid) {
			this.actividad = activity;
			this.avisoid = avisoid;
			this.procedenciaBD = procedenciaBD;
		}

		@Override
		protected Integer doInBackground(Integer... task) {
			try {
				// Any failure is swallowed, so the detail form opens whether or not the fetch
				// succeeded.
				Modelo.getDatosIncidencia(procedenciaBD, 
						Modelo.getUsuarioActual().getUsuarioId(), this.avisoid);
			} catch (Exception e) {
			}
			return 0;
		}

		@Override
		protected void onPreExecute() {
			// Kept in an outer field so onPostExecute can dismiss it on the UI thread.
			dialogoProgreso2 = ProgressDialog.show(MapaMisIncidencias.this,
					"", getResources().getString(R.string.cargando_detalles),
					true);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			dialogoProgreso2.dismiss();
			Intent intencion = new Intent(this.actividad.getBaseContext(),
					FormUnaIncidenciaActivity.class);
			startActivity(intencion);
			// Calls the outer activity's finish, closing the map under the detail form.
			finish();
			super.onPostExecute(result);
		}
	}
}
