/*
 * Map screen for placing the current report (Modelo.getDenunciaActual()) on a Google Maps v1
 * MapActivity. onCreate wires the views, starts GPS through Modelo, and centres the map on one of
 * three points: the report's saved coordinates, the current position, or the city centre. The
 * search button runs GeocodeTask, which geocodes the typed text inside a bounding box read from
 * string resources, stores the result as the report's lat/lng and moves the marker. The next
 * button checks that those coordinates lie inside the same box, picks a street from
 * Modelo.getMapCallesCemi() (directly or through visualizarCalles), then opens
 * FormNuevaDenunciaActivity. Marker and circle drawing is steered by the static flags
 * Modelo.setActualizarMarker and Modelo.setPintarCirculo, which every positioning path sets before
 * calling vistaMapa.localiza.
 */
package com.tallelio.Actividades;

import Utilidades.UIUtils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.tallelio.Controlador.Controlador;
import com.tallelio.Interfaces.ListenToGps;
import com.tallelio.Manejadores.Elementos.Calle;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;
import com.tallelio.Vistas.LocationViewersAPI_1;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class LocalizacionActivityAPI_1 extends MapActivity implements
		ListenToGps {
	/**
	 * Task codes passed to GeocodeTask.execute and switched on in doInBackground.
	 */
	private static final int USE_CURRENT_LOCATION = 0;
	private static final int USE_LOCATION_NAME = 1;
	private EditText geocoder;
	private EditText entreCalles;
	private Button btn;
	private Button next;
	private ImageButton posicion;
	private ImageButton modo;
	private ZoomControls controladorZoom;
	/**
	 * Static so GeocodeTask and the click listeners reach the same map view. It is assigned late
	 * in onCreate, but the listeners only read it when clicked.
	 */
	private static LocationViewersAPI_1 vistaMapa;
	private static ProgressBar progress;
	/**
	 * Public and static, so it is null until onCreate has run for some instance.
	 */
	public static RelativeLayout loc_Cargando = null;
	private RelativeLayout rl_entreCalles;
	/**
	 * Read from the usaEntreCalles string resource; only the value "1" enables the between-streets
	 * field.
	 */
	private boolean usaEntreCalles;
	/**
	 * Updated by checkGPS; onCreate reads it right after checkGPS(true) to decide whether to show
	 * the progress bar.
	 */
	private boolean gpsActivado = true;

	public void hideLoc_Cargando() {
		loc_Cargando.setVisibility(View.INVISIBLE);
	}

	/**
	 * Unlike hideLoc_Cargando, any exception here (for example a null loc_Cargando) is caught and
	 * printed.
	 */
	public void showLoc_Cargando() {
		try {
			loc_Cargando.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.localizacion_api_1);

		loc_Cargando = (RelativeLayout) findViewById(R.id.loc_Cargando);

		// Obtenemos los elementos de la vista
		btn = (Button) findViewById(R.id.btn_geocoder);
		geocoder = (EditText) findViewById(R.id.geocoder);
		posicion = (ImageButton) findViewById(R.id.btnlocalizacion);
		next = (Button) findViewById(R.id.next);
		modo = (ImageButton) findViewById(R.id.btnmodomapa);
		controladorZoom = (ZoomControls) findViewById(R.id.zoomcontrols);
		progress = (ProgressBar) findViewById(R.id.progress);
		rl_entreCalles = (RelativeLayout) findViewById(R.id.rl_entrecalles);
		entreCalles = (EditText) findViewById(R.id.edtxt_entrecalles);

		Controlador.setDenunciaNueva(false);

		// Any resource value other than "1" hides the between-streets row; otherwise an existing
		// value from the report is restored into the field.
		usaEntreCalles = getString(R.string.usaEntreCalles).equals("1");
		// Si no se usa entre calles, ocultamos los elementos necesarios de la
		// vista
		if (!usaEntreCalles) {
			rl_entreCalles.setVisibility(View.GONE);
		} else {
			if (!Modelo.getDenunciaActual().getEntreCalles().equals("")) {
				entreCalles.setText(Modelo.getDenunciaActual()
						.getEntreCalles());
			}
		}

		// Definimos acciones de los botones
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Empty text does nothing. Otherwise the marker-follow and circle flags are
				// cleared so the geocoded point, not GPS, drives the marker, and the keyboard is
				// hidden before the lookup starts.
				if (geocoder.getText() != null && !geocoder.getText().toString().equals("")) {
					Modelo.setActualizarMarker(false);
					Modelo.setPintarCirculo(false);

					UIUtils.esconderTecladoVirtual(
							LocalizacionActivityAPI_1.this.getBaseContext(),
							LocalizacionActivityAPI_1.this);
					GeocodeTask gTask = new GeocodeTask(LocalizacionActivityAPI_1.this,
							Locale.getDefault(), geocoder.getText().toString());
					gTask.execute(USE_LOCATION_NAME);
				}
			}
		});

		posicion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LatLng latlng = Modelo.getLastPosition();

				GeoPoint p = null;

				if (latlng == null) { // No hay datos disponibles
					p = null;
				} else {
					// Google Maps v1 GeoPoint takes integer microdegrees. For example, 40.4168
					// times 1E6 gives 40416800, with the cast truncating toward zero.
					p = new GeoPoint((int) (latlng.latitude * 1E6),
							(int) (latlng.longitude * 1E6));
				}

				if (p == null) {
					Toast.makeText(LocalizacionActivityAPI_1.this,
							getString(R.string.toastubicacion), Toast.LENGTH_LONG).show();
				} else {
					Modelo.setPintarCirculo(true);
					Modelo.setActualizarMarker(true);

					// Unlike a typed search, re-enabling both flags lets the marker and circle
					// follow the GPS position again.
					vistaMapa.localiza(p, true, false, true);
				}
			}
		});
		
		modo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				if(vistaMapa.getMapView().isSatellite()){
					vistaMapa.getMapView().setSatellite(false);		
				}else{
					vistaMapa.getMapView().setSatellite(true);		
				}				
			}
		});
		
		
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The report stores coordinates as strings, so null and empty both count as no
				// location and lead to the short toast at the end.
				if (Modelo.getDenunciaActual().getLat() != null
						&& Modelo.getDenunciaActual().getLng() != null &&
						!Modelo.getDenunciaActual().getLat().equals("") &&
						!Modelo.getDenunciaActual().getLng().equals("")) {
					Double lat = Double.parseDouble(Modelo.getDenunciaActual().getLat());
					Double longi = Double.parseDouble(Modelo.getDenunciaActual().getLng());
					
					Double latLU = Double.parseDouble(getString(R.string.Lat_Left_Up));
					Double latRD = Double.parseDouble(getString(R.string.Lat_Right_Down));

					Double LonLU = Double.parseDouble(getString(R.string.Lon_Left_Up));
					Double lonRD = Double.parseDouble(getString(R.string.Lon_Right_Down));
					// A cached address from Modelo is preferred. Only when it is null is the
					// address resolved again through direccion.
					String aux = Modelo.getDireccion();
					String direccion;
					if(aux == null){
						direccion = direccion(lat, longi);
					}else{
						direccion = aux;
					}
					
					// direccion returns text containing the not-found resource when no street
					// matches, and that blocks navigation. An empty result from a failed Geocoder
					// lookup does not contain it and passes.
					if (!direccion.contains(getResources().getString(
							R.string.loc_error_posicion_no_encontrada))) {
						// The box is open on the upper-left edge and closed on the lower-right.
						// With Lat_Left_Up 20 and Lat_Right_Down 10, latitude 10 passes and 20
						// fails; longitude is checked the same way between Lon_Left_Up and
						// Lon_Right_Down.
						if((lat < latLU && lat >= latRD) && (longi > LonLU && longi <= lonRD)){
							// Paso de datos a la siguiente ventana
						   Modelo.actualizarDenuncia("lat", String.valueOf(lat));
						   Modelo.actualizarDenuncia("lng", String.valueOf(longi));
						   
						   if(Modelo.getMapCallesCemi() != null){
							   // Works on a copy of the street map, so later changes to Modelo's
							   // map do not affect the size checks below.
							   LinkedHashMap<Integer, Calle> c = new LinkedHashMap<Integer, Calle>(Modelo.getMapCallesCemi());
							   
							   if(c.size() == 1){
								   // With exactly one street, the address is rebuilt through
								   // direccion even when a cached address exists.
								   direccion = direccion(lat, longi);
								   
								   ArrayList<Calle> colCall = new ArrayList<Calle>(c.values());
								   Modelo.getDenunciaActual().setIdCalle(String.valueOf(colCall.get(0).getCalleId()));
								   Modelo.getDenunciaActual().setNombreCalle(String.valueOf(colCall.get(0).getNombreCalle()));
								   Modelo.getDenunciaActual().setNumeroCalle(String.valueOf(colCall.get(0).getNumeroCalle()));
								   Modelo.getDenunciaActual().setTipoVia(String.valueOf(colCall.get(0).getTipoVia()));
								   Modelo.getDenunciaActual().setNombrePosGps(direccion);
								   
								   if (usaEntreCalles) {
										Modelo.getDenunciaActual().setEntreCalles(
												entreCalles.getText().toString());
									}
								   
								   Intent result = new Intent();
								   result.putExtra("localizacion", direccion);
									result.putExtra("icono", "si");
									setResult(RESULT_OK, result);
								   
									Intent itent = new Intent(
											getApplicationContext(),
											FormNuevaDenunciaActivity.class);
									startActivity(itent);
									finish();
								   
							   }else if(c.size() > 1){
								   visualizarCalles(c);
							   }						   						   
						   }else{
							   // Without a street map, the resolved address text is stored as is
							   // and no street id or name is set on the report.
							   Modelo.getDenunciaActual().setNombrePosGps(direccion);
							   
							   Intent result = new Intent();
								result.putExtra("localizacion", direccion);
								result.putExtra("icono", "si");								
								setResult(RESULT_OK, result);
								if (usaEntreCalles) {
									Modelo.getDenunciaActual().setEntreCalles(
											entreCalles.getText().toString());
								}

								Intent itent = new Intent(
										getApplicationContext(),
										FormNuevaDenunciaActivity.class);
								startActivity(itent);
								finish();
						   }
						   
						}else{
							Toast.makeText(LocalizacionActivityAPI_1.this,
									getString(R.string.nuevaMensaje_sinLocalizacion), Toast.LENGTH_LONG).show();
						   
						}
					} else {
						Toast.makeText(LocalizacionActivityAPI_1.this,
								getString(R.string.nuevaMensaje_sinLocalizacion), Toast.LENGTH_LONG).show();
					}
				}
				else{
					Toast.makeText(LocalizacionActivityAPI_1.this.getApplicationContext(), getString(R.string.indicar_localizacion), Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Hidden at start; it becomes visible only when the map falls back to the city centre with
		// location on, or while GeocodeTask runs.
		progress.setVisibility(View.GONE);

		// ZoomControls
		controladorZoom.setOnZoomInClickListener(new OnClickListener() {
			public void onClick(View v) {
				vistaMapa.acercarZoom();
			}
		});

		controladorZoom.setOnZoomOutClickListener(new OnClickListener() {
			public void onClick(View v) {
				vistaMapa.alejarZoom();
			}
		});

		vistaMapa = (LocationViewersAPI_1) findViewById(R.id.map_location_viewer_api_1);

		// begin listening for real-time location updates
		Modelo.tomarGPS(LocalizacionActivityAPI_1.this);
		Modelo.arrancarGPS();

		// Pintamos un marcador en la ubicacion actual donde nos encontremos
		GeoPoint p = null;

		// A report that already has coordinates is shown at them with zoom 18, and the flags are
		// cleared so later GPS updates do not move its marker.
		if (Modelo.getDenunciaActual().getLat().equals("") == false
				&& Modelo.getDenunciaActual().getLng().equals("") == false) {

			Modelo.setActualizarMarker(false);
			Modelo.setPintarCirculo(false);

			Double lat = Double.parseDouble(Modelo.getDenunciaActual()
					.getLat());
			Double lng = Double.parseDouble(Modelo.getDenunciaActual()
					.getLng());

			p = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));

			vistaMapa.localiza(p, true, true, false);
			vistaMapa.mapView.getController().setZoom(18);

		} else {
			try {
				// Exceptions from the position lookup are printed and leave p null, which sends
				// control to the city-centre fallback below.
				p = Modelo.obtenerPosicionActualAPI_1();
				if (p != null) {
					// Pintamos la posicion
					vistaMapa.localiza(p, true, true, false);
					vistaMapa.mapView.getController().setZoom(18);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// With no known point, the map zooms out to the city centre at level 12. checkGPS(true)
		// may open the location-settings dialog.
		if (p == null) {
			Modelo.setActualizarMarker(true);
			Modelo.setPintarCirculo(true);

			// Si no existe una ultima posicion conocida, hacemos zoom al centro
			// de la ciudad
			LatLng llCentroCiudad = Modelo.obtenerCentroCiudad(this);
			GeoPoint gp = new GeoPoint((int) (llCentroCiudad.latitude * 1E6),
					(int) (llCentroCiudad.longitude * 1E6));

			vistaMapa.localiza(gp, true, true, false);
			vistaMapa.mapView.getController().setZoom(12);

			if (checkGPS(true)) {
				if (gpsActivado) {
					progress.setVisibility(View.VISIBLE);
				}
				Modelo.setAvisoInicial(LocalizacionActivityAPI_1.this);
			}
		}

		vistaMapa.prepararEscucha();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);

	}

	// -------------Funciones-------------------
	/**
	 * @param latitud
	 * @param longitud
	 * @return Devuelve la direccion en una cadena de texto
	 */
	public String direccion(Double latitud, Double longitud) {
		String address = "";

		String usuarioId = String.valueOf(Modelo.getUsuarioActual()
				.getUsuarioId());

		Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());

		try {
			List<Address> addresses = null;

			// For user ids 52 and 1 the address comes from Modelo's street map, not from Geocoder.
			// 0 streets give the not-found text, 1 gives "TipoVia. Nombre, Numero", and more give
			// a prompt to pick one. An exception, such as a null map, gives the not-found text
			// with a suffix.
			if (usuarioId.equals("52") || usuarioId.equals("1")) {
				try{
					LinkedHashMap<Integer, Calle> c = Modelo.getMapCallesCemi();
	
					if(c.size() == 0){
						address = String.valueOf(getResources().getString(
								R.string.loc_error_posicion_no_encontrada));
					}else if(c.size() == 1){
						ArrayList<Calle> colCall = new ArrayList<Calle>(c.values());
						
						address = String.valueOf(colCall.get(0).getTipoVia()+". "+colCall.get(0).getNombreCalle()+", "+colCall.get(0).getNumeroCalle());
						
					}else if(c.size() > 1){
						address = String.valueOf(getResources().getString(
								R.string.loc_pulsar_boton) + " " +getResources().getString(R.string.confirm_localiza));
					}
				}catch(Exception e){
					address = String.valueOf(getResources().getString(
							R.string.loc_error_posicion_no_encontrada)+", Esta fuera de malaga!");
				}
				
			} else {
				// Asks for one result and joins all its address lines, each followed by a newline.
				// If the call throws, the outer catch returns whatever was built so far, usually
				// "".
				addresses = geoCoder.getFromLocation(latitud, longitud, 1);
				if (addresses.size() > 0) {
					for (int i = 0; i <= addresses.get(0)
							.getMaxAddressLineIndex(); i++)
						address += addresses.get(0).getAddressLine(i) + "\n";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return address;
	}

	/**
	 * Verifica si el GPS esta activo o no. Si se encuentra desactivado puede
	 * mostrar una ventana preguntando al usuario si desea activarlo
	 * 
	 * @param showDialog
	 *            pide confirmacion mediante un dialogo para activar el GPS
	 * @return TRUE si el GPS se encuentra activo. FALSE en caso contrario.
	 */
	private boolean checkGPS(boolean showDialog) {
		// LOCATION_PROVIDERS_ALLOWED lists the enabled providers, so any non-empty value, not only
		// GPS, counts as active.
		final String provider = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

		if (!provider.equals("")) {
			// GPS enabled
			gpsActivado = true;

			return true;

		} else {
			if (showDialog) {
				Toast.makeText(LocalizacionActivityAPI_1.this,
						getString(R.string.toastubicacion), Toast.LENGTH_LONG)
						.show();

				final Dialog ventInfoGPS = new Dialog(this);
				ventInfoGPS.requestWindowFeature(Window.FEATURE_NO_TITLE);
				ventInfoGPS.setContentView(R.layout.pregunta_gps);

				Button btn = (Button) ventInfoGPS
						.findViewById(R.id.btnConfigLoc);
				// Opens the system location settings. The dialog does not re-check afterwards, so
				// gpsActivado stays false until checkGPS runs again.
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);

						ventInfoGPS.dismiss();
					}
				});

				Button btn1 = (Button) ventInfoGPS
						.findViewById(R.id.btnOmitirLoc);
				btn1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Skipping zooms the map far out to level 2.
						vistaMapa.mapView.getController().setZoom(2);

						ventInfoGPS.dismiss();
					}
				});

				ventInfoGPS.show();
			}

			// GPS disabled
			gpsActivado = false;

			return false;
		}
	}		
	
	 @SuppressLint("NewApi")
	public void visualizarCalles(LinkedHashMap<Integer, Calle> c) {
		   AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
	
		   builderSingle.setTitle("Seleccione una calle:");
	
		   final ArrayList<Calle> colCall = new ArrayList<Calle>(c.values());
	
		   final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice);
	
		   for(int i=0;i<colCall.size();i++){
		       arrayAdapter.add(String.valueOf(colCall.get(i).getTipoVia()+". "+colCall.get(i).getNombreCalle()+", "+colCall.get(i).getNumeroCalle()));
		   }

		   builderSingle.setNegativeButton("cancel",
		           new DialogInterface.OnClickListener() {
		               @Override
		               public void onClick(DialogInterface dialog, int which) {
		               dialog.dismiss();
		               }
		   });
	
	
		   builderSingle.setAdapter(arrayAdapter,
		           new DialogInterface.OnClickListener() {
		               @Override
		               public void onClick(DialogInterface dialog, final int which) {
		                   String strName = arrayAdapter.getItem(which);
		                   
		                   int posPulsada = which;
		                   
		                   Modelo.getDenunciaActual().setIdCalle(String.valueOf(colCall.get(posPulsada).getCalleId()));
		                   Modelo.getDenunciaActual().setNombreCalle(String.valueOf(colCall.get(posPulsada).getNombreCalle()));
		                   Modelo.getDenunciaActual().setNumeroCalle(String.valueOf(colCall.get(posPulsada).getNumeroCalle()));
		                   Modelo.getDenunciaActual().setTipoVia(String.valueOf(colCall.get(posPulsada).getTipoVia()));
		                   
		                   Modelo.getDenunciaActual().setNombrePosGps(strName);
		                   if (usaEntreCalles) {
		                	   Modelo.getDenunciaActual().setEntreCalles(entreCalles.getText().toString());
		                   }

		                   Intent result = new Intent();
		                   result.putExtra("localizacion", strName);
		                   result.putExtra("icono", "si");
		                   setResult(RESULT_OK, result);
						
		                   Intent itent = new Intent(getApplicationContext(),FormNuevaDenunciaActivity.class);
		                   startActivity(itent);
		                   finish();

						dialog.dismiss();
					}
			});
		   builderSingle.show();
	}
     
	   @Override
	    public void onBackPressed() {
	       super.onBackPressed();  
	    	       
	    	Intent itent = new Intent(getApplicationContext(),FormNuevaDenunciaActivity.class);
			startActivity(itent);
			finish();
	    }



	@Override
	public void onPause() {
		super.onPause();

		Modelo.detenerGPS();
		finish();
	}

	@Override
	public void onFirstGpsSignalReceived() {
		try {
			progress.setVisibility(View.GONE);
			Modelo.setPintarCirculo(true);
			LatLng latlng = Modelo.getLastPosition();
			GeoPoint p = new GeoPoint((int) (latlng.latitude * 1E6),
					(int) (latlng.longitude * 1E6));
			vistaMapa.localiza(p, true, true, false);
			vistaMapa.mapView.getController().setZoom(18);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Task que se ejecuta tanto en la obtencion de la posicion por GPS como
	 * desde la localizacion por direccion
	 */
	private class GeocodeTask extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * Runs one lookup off the UI thread and applies the result in onPostExecute. Coordinates
		 * travel between doInBackground and onPostExecute through the latitud/longitud fields and
		 * the addresses list.
		 */
		private static final int SLEEP_TIME = 1000;
		/**
		 * Compared against elapsed System.currentTimeMillis, so the polling in
		 * getcurrentLocationInfo gives up after 307200 ms.
		 */
		private static final int TIMEOUT_PERIOD = 307200;
		private static final int ERROR_LOCATION_TIMEOUT = -1;
		private static final int ERROR_SUCCESS = 0;
		private static final int ERROR_GEOCODER = -2;

		private Geocoder geoCodificador;
		private List<Address> addresses = null;
		private String locationName = "";
		private double latitud;
		private double longitud;

		public GeocodeTask(Context ctx, Locale loc, String address) {
			geoCodificador = new Geocoder(ctx, loc);
			locationName = address;
		}

		/**
		 * Sleeps a second per pass until both coordinate fields are non-zero or the timeout
		 * expires. Only on success does it reverse-geocode them, asking for up to five addresses.
		 */
		private int getcurrentLocationInfo() {
			int error_code = ERROR_SUCCESS;
			boolean needContinue = true;

			long startTrackingTime = System.currentTimeMillis();
			while (needContinue) {
				try {
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				long currentTime = System.currentTimeMillis();
				if (latitud != 0 && longitud != 0) {
					needContinue = false;
				} else if ((currentTime - startTrackingTime) >= TIMEOUT_PERIOD) {
					error_code = ERROR_LOCATION_TIMEOUT;
					needContinue = false;
				}
			}

			if (error_code == ERROR_SUCCESS) {
				try {
					addresses = geoCodificador.getFromLocation(latitud,
							longitud, 5);
				} catch (Exception e) {
					e.printStackTrace();
					error_code = ERROR_GEOCODER;
				}
			}

			return error_code;
		}

		/**
		 * The query text is the concatGoogle resource plus the user's text. Any Geocoder exception
		 * falls back to Modelo.obtenerDireccionDirecta, whose first two array entries are parsed
		 * as latitude and longitude.
		 */
		private int getLocationInfo(String locationName) {
			int error_code = ERROR_SUCCESS;

			String tag = getResources().getString(R.string.concatGoogle);
			tag += locationName;

			// The lower-left corner is built from Lat_Right_Down and Lon_Left_Up, and the
			// upper-right from Lat_Left_Up and Lon_Right_Down, in the order getFromLocationName
			// expects.
			Double latRightUp = Double
					.parseDouble(getResources().getString(R.string.Lat_Left_Up));
			Double lngRightUp = Double
					.parseDouble(getResources().getString(R.string.Lon_Right_Down));
			Double latLeftDown = Double
					.parseDouble(getResources().getString(R.string.Lat_Right_Down));
			Double lngLeftDown = Double
					.parseDouble(getResources().getString(R.string.Lon_Left_Up));

			try {
				addresses = geoCodificador.getFromLocationName(tag, 1,
						latLeftDown, lngLeftDown, latRightUp, lngRightUp);
			} catch (Exception e) {
				e.printStackTrace();

				try {
					String[] latlng = Modelo.obtenerDireccionDirecta(tag);
					latitud = Double.parseDouble(latlng[0]);
					longitud = Double.parseDouble(latlng[1]);
					// Code 1 marks coordinates from the fallback, with addresses left null;
					// onPostExecute treats it as drawable.
					error_code = 1;
				} catch (Exception e1) {
					e1.printStackTrace();

					error_code = ERROR_GEOCODER;
				}
			}

			return error_code;
		}

		/**
		 * Must run on the UI thread, as it does from onPostExecute. The coordinates are written to
		 * the report first, and then the map marker is moved without GPS follow or circle.
		 */
		private void pintarActualizar() {
			Modelo.actualizarDenuncia("lat",
					String.valueOf(latitud));
			Modelo.actualizarDenuncia("lng",
					String.valueOf(longitud));

			LatLng tmpPos = new LatLng(latitud, longitud);

			Modelo.setPintarCirculo(false);
			Modelo.setActualizarMarker(false);

			GeoPoint p = new GeoPoint((int) (tmpPos.latitude * 1E6),
					(int) (tmpPos.longitude * 1E6));
			vistaMapa.localiza(p, true, true, true);
		}

		@Override
		protected Integer doInBackground(Integer... task) {
			Integer result = ERROR_SUCCESS;

			// Called with no values only to trigger onProgressUpdate, which shows the progress bar
			// on the UI thread.
			publishProgress();

			switch (task[0]) {
			case USE_LOCATION_NAME:
				result = getLocationInfo(locationName);
				break;

			case USE_CURRENT_LOCATION:
				result = getcurrentLocationInfo();
				break;

			default:
				break;
			}

			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A Geocoder hit overwrites latitud/longitud with the first address. Otherwise only
			// result codes 1 or 2 draw, so an empty result or ERROR_GEOCODER just hides the
			// progress bar and leaves the report unchanged.
			if (addresses != null && addresses.size() > 0) {
				latitud = addresses.get(0).getLatitude();
				longitud = addresses.get(0).getLongitude();

				pintarActualizar();
			} else if (result == 1 || result == 2) {
				pintarActualizar();
			}

			progress.setVisibility(View.GONE);

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progress.setVisibility(View.VISIBLE);
			super.onProgressUpdate(values);
		}
	}
}
