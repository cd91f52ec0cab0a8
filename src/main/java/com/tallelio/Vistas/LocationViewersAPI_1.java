/*
 * Hosts a legacy Google Maps MapView built with an API key from resources, a location overlay and
 * an initial zoom of 18, and keeps a lazily created list of map locations. Locating a point
 * replaces that list with the single point and moves the camera. It then starts an AsyncTask that
 * turns the coordinates into an address text off the main thread. When the task finishes, it
 * stores the address and coordinates in Modelo unless the lookup failed, shows the text and hides
 * the activity's loading indicator.
 */
package com.tallelio.Vistas;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.tallelio.Actividades.LocalizacionActivityAPI_1;
import com.tallelio.Escuchadores.MapTouchListener;
import com.tallelio.Manejadores.Elementos.Calle;
import com.tallelio.Mapas.Entidades.MapLocationAPI_1;
import com.tallelio.Mapas.MapLocationOverlay;
import com.tallelio.Modelo.Entidades.DenunciaResumen;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class LocationViewersAPI_1 extends LinearLayout {

	private Context contexto;
	public MapView mapView;
	private MapTouchListener escuchador;
	private MapLocationOverlay overlay;
	private List<MapLocationAPI_1> localizaciones;
	private String apiKey;

	public MapView getMapView() {
		return mapView;
	}

	private MapController getMapController() {
		return getMapView().getController();
	}

	private List<Overlay> getMapOverlays() {
		return getMapView().getOverlays();
	}

	public LocationViewersAPI_1(Context context, AttributeSet attrs) {
		super(context, attrs);
		contexto = context;
		inicializar();
	}
	
	public LocationViewersAPI_1(Context context, boolean escuchar) {
		super(context);
		this.contexto = context;
		inicializar();
	}

	public LocationViewersAPI_1(Context context) {
		super(context);
		this.contexto = context;
		inicializar();
	}

	public void inicializar() {
		prepararLayout();
		apiKey = getResources().getString(R.string.map_api_key);
		mapView = new MapView(this.getContext(),apiKey);
		mapView.setEnabled(true);
		mapView.setClickable(true);
		addView(mapView);
		overlay = new MapLocationOverlay(this);
		getMapOverlays().add(overlay);
		getMapController().setZoom(18);
	}

	private void prepararLayout() {
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
	}

	/**
	 * Touch handling is opt-in: the map only reacts to touches through MapTouchListener after this
	 * is called.
	 */
	public void prepararEscucha() {
		escuchador = new MapTouchListener(contexto, getMapView(), this);
		getMapView().setOnTouchListener(escuchador);
	}

	public List<MapLocationAPI_1> getMapLocations() {
		if (localizaciones == null) {
			localizaciones = new ArrayList<MapLocationAPI_1>();
		}
		return localizaciones;
	}

	/**
	 * Rebuilds the location list from each report summary and centres on the first one, so the
	 * list must hold at least one entry or get(0) throws.
	 */
	public void setMapLocations(ArrayList<DenunciaResumen> lista) {
		localizaciones = new ArrayList<MapLocationAPI_1>();
		for (int i = 0; i < lista.size(); i++) {
			getMapLocations().add(lista.get(i).getMapLocation());
		}
		getMapController().setCenter(getMapLocations().get(0).getPoint());
	}

	public void localiza(GeoPoint point, boolean centrable, boolean clickeable,
			boolean aproximable) {
		if (!(Modelo.getProvider().equals(""))) {
			Toast.makeText(this.contexto, "Usando: " + Modelo.getProvider(), Toast.LENGTH_LONG).show();
		}
		// Any earlier locations are dropped; after this call the list holds only the located
		// point.
		localizaciones = new ArrayList<MapLocationAPI_1>();
		getMapLocations().add(new MapLocationAPI_1(point));
		if (centrable) {
			getMapController().setCenter(point);
		} else {
			getMapController().animateTo(point);
		}

		if (clickeable) {
			getMapView().setClickable(true);
		} else {
			getMapView().setClickable(false);
		}
		getMapView().setKeepScreenOn(false);
		
		if (aproximable) {
			int zoomlevel = getMapView().getMaxZoomLevel();
			getMapController().setZoom(zoomlevel - 1);
		}

		
		// The lookup gets three strings: an identifier from resources, then latitude and longitude
		// converted from microdegrees; for example, 36720000 / 1E6 gives 36.72.
		String usuarioId = getMapView().getContext().getString(R.string.genericoEntidad); 
		AddTask addTask = new AddTask(getMapView());
		addTask.execute(usuarioId,
				String.valueOf(point.getLatitudeE6() / 1E6),
				String.valueOf(point.getLongitudeE6() / 1E6));
	}

	public void acercarZoom() {
		getMapController().zoomIn();
	}

	public void alejarZoom() {
		getMapController().zoomOut();
	}

	private class AddTask extends AsyncTask<String, Void, String> {
		MapView mapa;
		/**
		 * Filled in doInBackground and read in onPostExecute, which AsyncTask runs only after the
		 * background step returns.
		 */
		Double latitud;
		Double longitud;

		public AddTask(MapView ma) {
			mapa = ma;
		}

		@Override
		protected String doInBackground(String... params) {
			String res = "";
			String usuarioId = params[0];
			String lat = params[1];
			String lng = params[2];
			latitud = Double.parseDouble(lat);
			longitud = Double.parseDouble(lng);

			LinkedHashMap<Integer, Calle> lista;
			// Two identifier values use the street dictionary in Modelo; every other value falls
			// through to the platform Geocoder.
			if (usuarioId.equals("52") || usuarioId.equals("1")) {// direccion desde el diccionario de calles
				try {
					lista = Modelo.getDatosDireccionDiccionario(usuarioId, 
										lat, lng);
					// Every outcome stores the result map in Modelo. The text says none was found,
					// gives the single street as type, name and number, or asks for confirmation
					// when there are several matches.
					if (lista.size() == 0) {// sin resultados
						res = mapa.getContext()
												.getResources()
												.getString(R.string.loc_error_posicion_no_encontrada);
						Modelo.setMapCallesCemi(lista);
					} else if (lista.size() == 1) {// un solo resultado
						ArrayList<Calle> colCall = new ArrayList<Calle>(
								lista.values());
						res = colCall.get(0).getTipoVia() + ". "
								+ colCall.get(0).getNombreCalle() + ", "
								+ colCall.get(0).getNumeroCalle();
						Modelo.setMapCallesCemi(lista);
					} else if (lista.size() > 1) {// varios resultados
						res = mapa.getContext().getResources()
													.getString(R.string.confirm_localiza);
						Modelo.setMapCallesCemi(lista);
					}
				} catch (Exception e) {
					// Any failure of the dictionary lookup yields the not-found text with a
					// suffix, which onPostExecute still recognises by its prefix.
					res = mapa.getContext().getResources().
						getString(R.string.loc_error_posicion_no_encontrada);
					res += ", Esta fuera de malaga!";
				}
			} else {// direccion mediante Geocoder
				Geocoder gc = new Geocoder(mapa.getContext(), Locale.getDefault());
				List<Address> addresses = null;
				res = "";
				try {
					// Offline mode skips the Geocoder and reports the raw coordinates, e.g. "40.5,
					// -3.7".
					if(Modelo.getModoOffline()){
						res = lat+", "+lng;
					}else{
						addresses = gc.getFromLocation(
							Double.parseDouble(lat),
							Double.parseDouble(lng), 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// If the Geocoder throws, Modelo's reverse lookup is tried instead; if that
					// fails too, the text stays empty.
					try {
						res = Modelo.obtenerDireccionInversa(
								Double.parseDouble(lat),
								Double.parseDouble(lng));
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
				}
				// Joins the address lines of the first match with a newline after each, from index
				// 0 through getMaxAddressLineIndex inclusive, replacing the empty text set above.
				if (addresses != null && addresses.size() > 0) {
					res = "";
					for (int i = 0; i <= addresses.get(0)
													.getMaxAddressLineIndex(); i++) {
						res += addresses.get(0).getAddressLine(i) + "\n";
					}
				}
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			// The not-found text may carry a suffix (a failed dictionary lookup), so only its start
			// is compared.
			if (!result.startsWith(mapa.getContext().getResources()
					.getString(R.string.loc_error_posicion_no_encontrada))) {
				// Address and coordinates are saved only for a found position, but the toast and
				// the hidden loading indicator happen in every case.
				Modelo.setDireccion(result);
				Modelo.actualizarDenuncia("lat", String.valueOf(latitud));
				Modelo.actualizarDenuncia("lng", String.valueOf(longitud));
			}
			Toast.makeText(mapa.getContext(), result, Toast.LENGTH_SHORT).show();
			LocalizacionActivityAPI_1.loc_Cargando.setVisibility(View.INVISIBLE);
		}
	}

}
