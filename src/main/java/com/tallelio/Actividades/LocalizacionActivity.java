/*
 * Lets the user pick an incident location on a map, from the device's location fix, from a text
 * search geocoded in the background, or from the city centre, and then hands off to the new-report
 * form. onCreate wires the map view, the GPS manager and the static state kept in Modelo. Location
 * fixes arrive through onFirstGpsSignalReceived and search results through
 * GeocodeTask.onPostExecute, and both move the marker through vistaMapa. The next button reads the
 * coordinates stored in the current report, checks them against a bounding box from string
 * resources and resolves a street. It then either opens FormNuevaDenunciaActivity directly or
 * first shows a street picker. CountTime waits 20 seconds and warns the user if no position has
 * arrived by then.
 */
package com.tallelio.Actividades;

import Utilidades.UIUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.tallelio.Controlador.Controlador;
import com.tallelio.Interfaces.ListenToGps;
import com.tallelio.Manejadores.Elementos.Calle;
import com.tallelio.Manejadores.GPSManager;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;
import com.tallelio.Vistas.LocationViewers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements ListenToGps so that GPSManager, once given this activity through setAvisoInicial, can
 * call onFirstGpsSignalReceived when a fix arrives.
 */
public class LocalizacionActivity extends Activity implements ListenToGps {

	private Button btn;

	private EditText geocoder;

	private ImageButton posicion;

	private Button next;

	private MapView mapView;

	private ImageButton modo;

	private ZoomControls controladorZoom;

	// Manager del GPS
	private static GPSManager gpsManager;

	/**
	 * Static and shared between onCreate, the button handlers, the GPS callback and
	 * CountTime.onPostExecute; CountTime shows its no-position dialog only while this is still
	 * null.
	 */
	private static LatLng position;
	private static ProgressBar progress;

	/**
	 * An AsyncTask instance can run only once, so the 20-second wait starts at most once per
	 * activity instance; onPause and onBackPressed cancel it.
	 */
	private CountTime timeTask;

	private static LocationViewers vistaMapa;

	 //FLAG

	private final int USE_CURRENT_LOCATION = 0;
	/**
	 * Passed as the first argument of GeocodeTask.execute to choose the branch in doInBackground.
	 */
	private final int USE_LOCATION_NAME = 1;
	
	private RelativeLayout rl_entreCalles;
	private EditText entreCalles;
	/**
	 * Read from the usaEntreCalles string resource, true only when it equals "1"; decides whether
	 * the between-streets field is shown and copied into the report.
	 */
	private boolean usaEntreCalles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.localizacion);

		btn = (Button) findViewById(R.id.btn_geocoder);
		geocoder = (EditText) findViewById(R.id.geocoder);
		posicion = (ImageButton) findViewById(R.id.btnlocalizacion);
		next = (Button) findViewById(R.id.next);
		modo = (ImageButton) findViewById(R.id.btnmodomapa);
		controladorZoom = (ZoomControls) findViewById(R.id.zoomcontrols);
		progress = (ProgressBar) findViewById(R.id.progress);
		
		rl_entreCalles = (RelativeLayout) findViewById(R.id.rl_entrecalles);
		entreCalles = (EditText)findViewById(R.id.edtxt_entrecalles);
		
		timeTask = new CountTime();

		gpsManager = new GPSManager(this);

		// Any exception while setting up the map or GPS sends the user to
		// LocalizacionActivityAPI_1 instead, so the rest of onCreate never runs without a working
		// map.
		try {

			MapsInitializer.initialize(this);
			vistaMapa = (LocationViewers) findViewById(R.id.map_location_viewer);
			mapView = vistaMapa.getMapView();
			// The MapView lifecycle must be forwarded by hand; onResume, onPause, onLowMemory and
			// onDestroy continue this forwarding.
			mapView.onCreate(savedInstanceState);

			vistaMapa.setMap(mapView.getMap());
			vistaMapa.setZoom(5);
			vistaMapa.setListeners();

			// GPS is started and this activity registered for the callback before any position is
			// read, so a fix that arrives later still reaches onFirstGpsSignalReceived.
			gpsManager.arrancarGPS();
			gpsManager.setAvisoInicial(this);
			position = Modelo.ObtenerPosicionDeAviso();

			// With no position saved in the report, the last GPS fix is used and later fixes may
			// move the marker and draw the accuracy circle; with a saved position both are turned
			// off so the stored point stays put.
			if (position == null) {
				position = Modelo.getLastPosition();
				Modelo.setActualizarMarker(true);
				Modelo.setPintarCirculo(true);
			} else {
				Modelo.setActualizarMarker(false);
				Modelo.setPintarCirculo(false);
			}
			
			usaEntreCalles = getString(R.string.usaEntreCalles).equals("1");
			
			if(!usaEntreCalles){
				rl_entreCalles.setVisibility(View.GONE);
			}else if(!Modelo.getDenunciaActual().getEntreCalles().equals("")){
				entreCalles.setText(Modelo.getDenunciaActual().getEntreCalles());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Setting errorGps makes onResume and onDestroy skip the mapView calls, because the
			// map may never have been created.
			Modelo.setErrorGps(true);
			Intent itent = new Intent(getApplicationContext(),
					LocalizacionActivityAPI_1.class);
			startActivity(itent);
			finish();
			this.onDestroy();
			return;
		}

		// With no position at all, the map is centred on the city at zoom 12. The 20000 ms
		// countdown starts only if a location provider is enabled; otherwise checkGPS(true) shows
		// the settings dialog and nothing waits.
		if (position == null) {

			LatLng latLng = Modelo.obtenerCentroCiudad(this);

			vistaMapa.locateAndAddMarker(latLng, true, true, false);

			vistaMapa.setZoom(12);

			if (checkGPS(true)) {
				// checkGPS returns true only after setting gpsActivado to true, so the spinner is
				// shown whenever the countdown starts.
				if (gpsActivado) {
					progress.setVisibility(View.VISIBLE);
				}

				gpsManager.setAvisoInicial(this);
				timeTask.execute(20000);
			}

		} else {
			progress.setVisibility(View.GONE);
			//Pintamos la posicion
			gpsManager.setPosition(position);
			vistaMapa.locateAndAddMarker(position, true, true, false);
			vistaMapa.setZoom(18);
		}

		
		Controlador.setDenunciaNueva(false);

		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty search text is ignored. When the genericoEntidad resource equals "52", the
				// text must also have at least three characters: "ab" shows a warning, while "abc"
				// starts the search.
				if (geocoder.getText() != null
						&& !geocoder.getText().toString().equals("")) {

					if (getResources().getString(R.string.genericoEntidad)
							.equals("52")
							&& geocoder.getText().toString().length() < 3) {

						mostrarAviso(
								getResources().getString(
										R.string.genericoTitulo_aviso),
								"Debe introducir al menos tres caracteres");
					} else {

						// Marker updates from GPS are turned off before the search so the searched
						// point is not replaced; pintarActualizar turns them off again once the
						// result is drawn.
						Modelo.setActualizarMarker(false);
						
						progress.setVisibility(View.VISIBLE);

						UIUtils.esconderTecladoVirtual(getBaseContext(), LocalizacionActivity.this);
						// A new GeocodeTask is built on each click because an AsyncTask instance
						// cannot be executed twice.
						GeocodeTask geoCodificador = new GeocodeTask(
								LocalizacionActivity.this, Locale.getDefault(),
								geocoder.getText().toString());

						geoCodificador.execute(USE_LOCATION_NAME);
					}
				}
			}
		});

		posicion.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restarts GPS with updates, then reads the last known position at once. If none
				// exists yet, a toast is shown and the marker moves later through
				// onFirstGpsSignalReceived. The spinner is hidden at the end of this same click
				// either way.
				progress.setVisibility(View.VISIBLE);
				
				gpsManager.obtenerProveedorGPS();
				gpsManager.arrancarGPS();
				gpsManager.setUpdates(true);
				gpsManager.setAvisoInicial(LocalizacionActivity.this);
				
				position = Modelo.getLastPosition();

				if (position == null) {
					Toast.makeText(LocalizacionActivity.this,
							getString(R.string.toastubicacion),
							Toast.LENGTH_LONG).show();
				} else {
					
					Modelo.setPintarCirculo(true);
					Modelo.setActualizarMarker(true);
					Modelo.setActualizarListaCEMI(true);
					vistaMapa.locateAndAddMarker(position, true, false, true);
					vistaMapa.setZoom(18);
					
				}
				progress.setVisibility(View.GONE);

			}
		});

		modo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles between the two map types; any type other than satellite switches to
				// satellite.
				if (vistaMapa.getMap().getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
					vistaMapa.getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
				} else {
					vistaMapa.getMap().setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				}
			}
		});

		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Continuing requires both coordinates in the current report to be non-null and
				// non-empty; otherwise only the indicar_localizacion toast is shown.
				if (Modelo.getDenunciaActual().getLat() != null &&
						Modelo.getDenunciaActual().getLng() != null && 
						!Modelo.getDenunciaActual().getLat().equals("") &&
						!Modelo.getDenunciaActual().getLng().equals("")) {

					// Comprobamos que la posicion esta dentro de los limites configurados
					
	                Double lat = Double.parseDouble(Modelo.getDenunciaActual().getLat());
				    Double longi = Double.parseDouble(Modelo.getDenunciaActual().getLng());
					
				    // The bounding box comes from four string resources. For latitude, the upper
				    // edge is exclusive and the lower edge inclusive: with Lat_Left_Up 10 and
				    // Lat_Right_Down 5, a latitude of 10 is rejected and 5 is accepted. Longitude
				    // works the other way round, with the left edge exclusive and the right edge
				    // inclusive.
				    Double latLU = Double.parseDouble(getString(R.string.Lat_Left_Up));
				    Double latRD = Double.parseDouble(getString(R.string.Lat_Right_Down));
				    Double LonLU = Double.parseDouble(getString(R.string.Lon_Left_Up));
				    Double lonRD = Double.parseDouble(getString(R.string.Lon_Right_Down));
				    
				    // An address already held in Modelo is preferred; only when it is null is one
				    // computed with direccion from the report's coordinates.
				    String add = Modelo.getDireccion();
				    
				    if (add == null){
				    	add =direccion(lat,longi);
				    }
					
				    // If the address text contains the not-found message, the point is rejected
				    // with the same toast as a point outside the box.
				    if (!add.contains(getResources().getString(R.string.loc_error_posicion_no_encontrada))) {

					if (lat < latLU && lat >= latRD && longi > LonLU
							&& longi <= lonRD) {
						
						// With no street map in Modelo, the address is stored as the GPS name,
						// returned as the "localizacion" extra and the form is opened. setResult
						// and startActivity are both called before finish.
						if (Modelo.getMapCallesCemi() == null) {
							
							Modelo.getDenunciaActual().setNombrePosGps(add);
							Intent result = new Intent();
							result.putExtra("localizacion", add);
							result.putExtra("icono", "si");
							setResult(RESULT_OK, result);
							
							if(usaEntreCalles){
								Modelo.getDenunciaActual().setEntreCalles(entreCalles.getText().toString());
							}

							Intent itent = new Intent(getApplicationContext(),
									FormNuevaDenunciaActivity.class);
							startActivity(itent);
							finish();

						} else {

							LinkedHashMap<Integer, Calle> calles = new LinkedHashMap<Integer, Calle>(
									Modelo.getMapCallesCemi());

							// Exactly one street is taken as the answer and its id, name, number
							// and road type are copied into the report. Several streets open the
							// picker dialog instead. An empty map matches neither branch, so the
							// click does nothing.
							if(calles.size()==1){

								// Recomputed here because, for user ids "1" and "52", direccion
								// builds the text from this single street, for example "C. Larios,
								// 5".
								add=direccion(lat,longi);
								
								
								ArrayList<Calle> colCall = new ArrayList<Calle>(calles.values());
								//Actualizar y enviar a nueva denuncia la calle
									
								Modelo.getDenunciaActual().setIdCalle(String.valueOf(colCall.get(0).getCalleId()));
								Modelo.getDenunciaActual().setNombreCalle(String.valueOf(colCall.get(0).getNombreCalle()));
								Modelo.getDenunciaActual().setNumeroCalle(String.valueOf(colCall.get(0).getNumeroCalle()));
								Modelo.getDenunciaActual().setTipoVia(String.valueOf(colCall.get(0).getTipoVia()));
											
								Modelo.getDenunciaActual().setNombrePosGps(add);
								if(usaEntreCalles){Modelo.getDenunciaActual().setEntreCalles(entreCalles.getText().toString());};
								
								Intent result = new Intent();
								result.putExtra("localizacion", add);
								result.putExtra("icono", "si");
								setResult(RESULT_OK, result);
								

								Intent itent = new Intent(getApplicationContext(),
								FormNuevaDenunciaActivity.class);
								startActivity(itent);
								finish();
								
							} else if (calles.size() > 1) {

								visualizarCalles(calles);

							}

						}
					} else {

						Toast.makeText(
								LocalizacionActivity.this,
								getString(R.string.nuevaMensaje_sinLocalizacion),
								Toast.LENGTH_LONG).show();

					}
			    	}else {

						Toast.makeText(
								LocalizacionActivity.this,
								getString(R.string.nuevaMensaje_sinLocalizacion),
								Toast.LENGTH_LONG).show();
			    
					}
				} else {

					Toast.makeText(getApplicationContext(),
							getString(R.string.indicar_localizacion),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		controladorZoom.setOnZoomInClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				vistaMapa.acercarZoom();
			}
		});

		controladorZoom.setOnZoomOutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				vistaMapa.alejarZoom();
			}
		});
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
	protected void onResume() {
		super.onResume();
		// Checks the providers again without showing the dialog; the GPS callback is registered
		// only when a provider is now enabled.
		checkGPS(false);
		gpsManager.arrancarGPS();
		
		if(gpsActivado){
			gpsManager.setAvisoInicial(this);	
		}
		if (!Modelo.getErrorGps()) {
			mapView.onResume();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Builds a readable address in one of two ways, chosen by the current user's id. For "52" or
	 * "1" it uses Modelo's street map: no entries gives the not-found message, one entry gives
	 * "TipoVia. Nombre, Numero", and several give a prompt to press the button. Any exception in
	 * that branch, such as a missing map, gives the not-found message plus a suffix. Other users
	 * get a reverse lookup from the Android Geocoder.
	 */
	public String direccion(Double latitud, Double longitud) {
		String add = "";
		String usuarioId = String.valueOf(Modelo.getUsuarioActual()
				.getUsuarioId());

		Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());

		try {
			if (usuarioId.equals("52")
					|| usuarioId.equals("1")) {

				try {

					LinkedHashMap<Integer, Calle> HashMapCalles = Modelo.getMapCallesCemi();

					if (HashMapCalles.size() == 0) {

						add = String
								.valueOf(getResources()
										.getString(
												R.string.loc_error_posicion_no_encontrada));
						
					} else if (HashMapCalles.size() == 1) {
						
						ArrayList<Calle> colCall = new ArrayList<Calle>(
								HashMapCalles.values());
						

						add = String.valueOf(colCall.get(0).getTipoVia()) + ". " + String.valueOf(colCall.get(0).getNombreCalle()) + ", " +
									String.valueOf(colCall.get(0).getNumeroCalle());

					} else if (HashMapCalles.size() > 1) {
						add = String.valueOf(getResources().getString(R.string.loc_pulsar_boton) + " " + getResources().getString(R.string.confirm_localiza));
						
					
					} 
				

				} catch (Exception e) {

					add = String.valueOf(getResources().getString(R.string.loc_error_posicion_no_encontrada)) + ", Esta fuera de malaga!";
					
				}

			} else {

				// Asks for at most one address, then joins all its lines, each followed by a
				// newline; two lines "Calle A 1" and "Town" give "Calle A 1\nTown\n". An empty
				// result or a thrown exception leaves the returned text as "".
				List<Address> addresses = geoCoder.getFromLocation(
						latitud, longitud, 1);

				if (addresses.size() > 0) {
					for (int i = 0; i <= addresses.get(0)
							.getMaxAddressLineIndex(); i++) {
						add += addresses.get(0)
								.getAddressLine(i) + "\n";
					}

				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}	
		
		return add;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (timeTask != null)
			timeTask.cancel(true);
		

				Modelo.setProvider("");
				Intent itent = new Intent(getApplicationContext(),
						FormNuevaDenunciaActivity.class);
				startActivity(itent);
				finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		gpsManager.pararGPS();
		if(gpsActivado){
			finish();
		}

		timeTask.cancel(true);

	}

	@Override
	public void onFirstGpsSignalReceived() {		
		try {
			progress.setVisibility(View.GONE);
			Modelo.setPintarCirculo(true);
			position = Modelo.getLastPosition();
			vistaMapa.locateAndAddMarker(position, true, true, false);
			vistaMapa.setZoom(18);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Starts as true and is overwritten by every checkGPS call; onResume and onPause read it.
	 */
	private boolean gpsActivado = true;
	
	/**
	 * LOCATION_PROVIDERS_ALLOWED is a comma-separated list of enabled providers, so an empty
	 * string means none is on. In that case, with showDialog set, a dialog offers the location
	 * settings or to skip, and skipping zooms out to level 1. Returns true only when at least one
	 * provider is listed.
	 */
	private boolean checkGPS(boolean showDialog) {
		boolean result = false;

		String provider = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (provider.equals("")) {

			// Si no hay disponible ningun proveedor GPS o de ubicacion
			// recomendamos configurarlo al usuario

			if (showDialog) {

				Toast.makeText(this, getString(R.string.toastubicacion),
						Toast.LENGTH_LONG).show();
				final Dialog ventInfoGPS = new Dialog(this);
				ventInfoGPS.requestWindowFeature(Window.FEATURE_NO_TITLE);
				ventInfoGPS.setContentView(R.layout.pregunta_gps);

				Button btn = (Button) ventInfoGPS.findViewById(R.id.btnConfigLoc);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);

						ventInfoGPS.dismiss();

					}
				});

				Button btn1 = (Button) ventInfoGPS.findViewById(R.id.btnOmitirLoc);
				btn1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (vistaMapa != null) {
							vistaMapa.setZoom(1);
						}

						ventInfoGPS.dismiss();
					}
				});

				ventInfoGPS.show();

			}

			gpsActivado = false;
			
		} else {
			gpsActivado = true;
			result = true;
		}

		return result;
	}

	
	@SuppressLint("NewApi")
	public void visualizarCalles(LinkedHashMap<Integer, Calle> c){
		
		
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(LocalizacionActivity.this);
		builderSingle.setTitle("Seleccione una calle:");

		final ArrayList<Calle> colCall = new ArrayList<Calle>(c.values());
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				LocalizacionActivity.this,
				android.R.layout.select_dialog_singlechoice);

		for (int i = 0; i < colCall.size(); i++) {
			
			arrayAdapter.add(String.valueOf(colCall.get(i).getTipoVia()) + ". " + String.valueOf(colCall.get(i).getNombreCalle()) + ", " +
					String.valueOf(colCall.get(i).getNumeroCalle()));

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
					public void onClick(DialogInterface dialog, int which) {
						String strName = arrayAdapter.getItem(which);

						 int posPulsada = which;
						
							Modelo.getDenunciaActual().setIdCalle(String.valueOf(colCall.get(posPulsada).getCalleId()));
							Modelo.getDenunciaActual().setNombreCalle(String.valueOf(colCall.get(posPulsada).getNombreCalle()));
							Modelo.getDenunciaActual().setNumeroCalle(String.valueOf(colCall.get(posPulsada).getNumeroCalle()));
							Modelo.getDenunciaActual().setTipoVia(String.valueOf(colCall.get(posPulsada).getTipoVia()));

							Modelo.getDenunciaActual().setNombrePosGps(strName);
							if(usaEntreCalles){
								Modelo.getDenunciaActual().setEntreCalles(entreCalles.getText().toString());
							}
							
							Intent result = new Intent();
							result.putExtra("localizacion", strName);
							result.putExtra("icono", "si");
							setResult(RESULT_OK, result);
							
							Intent itent = new Intent(getApplicationContext(),
									FormNuevaDenunciaActivity.class);
							startActivity(itent);
							finish();	
							
						dialog.dismiss();
					}
				});
		builderSingle.show();
	
		
	}
	
	
	@SuppressLint("NewApi")
	public void visualizarListadoCalles(LinkedHashMap<Integer, Calle> c) {
		
	
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(LocalizacionActivity.this);
		builderSingle.setTitle("Seleccione una calle:");

		final ArrayList<Calle> colCall = new ArrayList<Calle>(c.values());
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				LocalizacionActivity.this,
				android.R.layout.select_dialog_singlechoice);

		for (int i = 0; i < colCall.size(); i++) {
			
			String numero;
			
			// The bis suffix is appended unless it is a single space: number 12 with bis "B" shows
			// "12B", while bis " " shows "12".
			if(!colCall.get(i).getBis().equals(" ")){
				numero=String.valueOf(colCall.get(i).getNumeroCalle()) + colCall.get(i).getBis();
			}else{
				numero=String.valueOf(colCall.get(i).getNumeroCalle());
			}
			
			arrayAdapter.add(String.valueOf(colCall.get(i).getTipoVia()) + ". " + String.valueOf(colCall.get(i).getNombreCalle()) + ", " +
					numero);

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
					public void onClick(DialogInterface dialog, int which) {
						
						 int posPulsada = which;
						 
						 Double latitud =  colCall.get(posPulsada).getLatitud();
						 Double longitud = colCall.get(posPulsada).getLongitud();
						
							Modelo.actualizarDenuncia("lat", String.valueOf(latitud));
							Modelo.actualizarDenuncia("lng", String.valueOf(longitud));
							LatLng loc = new LatLng(latitud,longitud);
							
							LinkedHashMap<Integer, Calle> calle = new LinkedHashMap<Integer, Calle>();
							// The new map is keyed by the street id parsed as an integer, so an id
							// that is not numeric throws here.
							calle.put(Integer.parseInt(colCall.get(posPulsada).getCalleId()),
									new Calle(colCall.get(posPulsada).getCalleId(), colCall.get(posPulsada).getNombreCalle(),
											colCall.get(posPulsada).getNumeroCalle(),colCall.get(posPulsada).getTipoVia(),
											colCall.get(posPulsada).getBis(),colCall.get(posPulsada).getLatitud(),
											colCall.get(posPulsada).getLongitud()));
							
							Modelo.setMapCallesCemi(calle);
							Modelo.setActualizarListaCEMI(false);
							Modelo.setPintarCirculo(false);
							Modelo.setActualizarMarker(false);
							vistaMapa.locateAndAddMarker(loc, true, true, true);

							dialog.dismiss();
						
					}
				});
		
		builderSingle.show();
		
	}
	
	/**
	 * Shows a non-cancelable dialog whose only button closes it; any exception while building it
	 * is swallowed.
	 */
	public void mostrarAviso(String titulo, String mensaje) {

		try {
			AlertDialog.Builder dialogoAviso = new AlertDialog.Builder(this);

			dialogoAviso.setTitle(titulo);
			dialogoAviso.setMessage(mensaje);
			dialogoAviso.setCancelable(false);
			dialogoAviso.setPositiveButton(
					getResources().getString(R.string.alertaGenericoAceptar),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogo1, int id) {

						}
					});

			dialogoAviso.show();
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * Sleeps for the given milliseconds off the UI thread. onPostExecute then runs on the UI
	 * thread and shows the sin_posicion dialog only if no position has been set. cancel(true)
	 * interrupts the sleep, and AsyncTask then skips onPostExecute.
	 */
	private class CountTime extends AsyncTask<Integer, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				Thread.sleep(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (position == null) {
				progress.setVisibility(View.GONE);
				
				final Dialog ventInfoGPS = new Dialog(LocalizacionActivity.this);
				ventInfoGPS.requestWindowFeature(Window.FEATURE_NO_TITLE);
				ventInfoGPS.setContentView(R.layout.sin_posicion);
				
				Button btnOK = (Button) ventInfoGPS.findViewById(R.id.btnOk);
				btnOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ventInfoGPS.dismiss();
					}
				});
				
				try{
					
						ventInfoGPS.show();
					
				}catch (Exception e){
					e.printStackTrace();
				}
			}

		}
	 
	}
	
	/**
	 * Runs geocoding off the UI thread and reports an int code: 0 success, -1 timeout, -2 geocoder
	 * failure, or 1 when coordinates came from Modelo's direct lookup. onPostExecute on the UI
	 * thread then moves the marker.
	 */
	private class GeocodeTask extends
			AsyncTask<Integer, Integer, Integer> {

		private static final int ERROR_SUCCESS = 0;
		private static final int ERROR_LOCATION_TIMEOUT = -1;
		private static final int ERROR_GEOCODER = -2;

		/**
		 * 30 segundos entre lecturas
		 */
		private static final int SLEEP_TIME = 30000;
		/**
		 * TIMEOUT_PERIOD / SLEEP_TIME = NUMERO MAXIMO DE LECTURAS
		 */
		private static final int TIMEOUT_PERIOD = 300 * 1024; // cinco minutos

		private Geocoder geoCodificador;
		private String locationName = "";
		private List<Address> addresses = null;
		private LinkedHashMap<Integer, Calle> calles = null;
		private double latitud;
		private double longitud;

		public GeocodeTask(Context context, Locale locale, String locationName) {
			geoCodificador = new Geocoder(context, locale);
			this.locationName = locationName;
		}

		/**
		 * Checks every 30000 ms until latitud and longitud are both non-zero or TIMEOUT_PERIOD has
		 * passed. The time is only checked after a sleep, and 300 * 1024 is 307200 ms, so the
		 * timeout fires on the eleventh wake-up at about 330000 ms. On success it reverse-geocodes
		 * up to five addresses.
		 */
		private int getcurrentLocationInfo() {
			int result = ERROR_SUCCESS;

			boolean waitingForLocation = true;
			long startTrackingTime = System.currentTimeMillis();
			long currentTime = System.currentTimeMillis();
			while (waitingForLocation) {
				try {
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
				// comprobamos si ha conseguido un dato valido (diferente
				// de 0.0) en la ultima lectura
				if (latitud != 0.0 && longitud != 0.0) {
					waitingForLocation = false;
				} else {
					currentTime = System.currentTimeMillis();
					if (currentTime - startTrackingTime >= TIMEOUT_PERIOD) {
						waitingForLocation = false;
						result = ERROR_LOCATION_TIMEOUT; // ha superado los 5
															// min de lecturas
					}
				}
			}
			if (result == ERROR_SUCCESS) {
				try {
					addresses = geoCodificador.getFromLocation(latitud, longitud,
							5);
				} catch (Exception e) {

					e.printStackTrace();
					result = ERROR_GEOCODER; // hemos encontrado el error de
												// geocodificar
				}
			}

			return result;
		}

		/**
		 * Prefixes the concatGoogle resource to the search text and limits the search to the same
		 * box used by the next button. Lower-left is (Lat_Right_Down, Lon_Left_Up) and upper-right
		 * is (Lat_Left_Up, Lon_Right_Down). If the Geocoder throws, Modelo.obtenerDireccionDirecta
		 * must return latitude and longitude strings at indexes 0 and 1. An empty Geocoder result
		 * with no exception still returns 0.
		 */
		private int getLocationInfo(String locationName) {
			int result = ERROR_SUCCESS;
			String geoCodeString = getResources().getString(
					R.string.concatGoogle);
			geoCodeString += locationName;

			Double latRightUp = Double.parseDouble(getResources().getString(
					R.string.Lat_Left_Up));

			Double lngRightUp = Double.parseDouble(getResources().getString(
					R.string.Lon_Right_Down));

			Double latLeftDown = Double.parseDouble(getResources().getString(
					R.string.Lat_Right_Down));

			Double lngLeftDown = Double.parseDouble(getResources().getString(
					R.string.Lon_Left_Up));

			try {

				addresses = geoCodificador.getFromLocationName(geoCodeString, 1,
						latLeftDown, lngLeftDown, latRightUp, lngRightUp);

			} catch (Exception e) {

				e.printStackTrace();
				try {
					String[] latLng = Modelo
							.obtenerDireccionDirecta(geoCodeString);

					latitud = Double.parseDouble(latLng[0]);
					longitud = Double.parseDouble(latLng[1]);

					result = 1;

				} catch (Exception e1) {
					e1.printStackTrace();
					result = ERROR_GEOCODER;
				}

			}				

			return result;
		}

		/**
		 * Must run on the UI thread because it draws on the map; it is called only from
		 * onPostExecute. Stores the coordinates in the report as strings, draws the marker without
		 * the circle and turns on the list-refresh flag in Modelo.
		 */
		private void pintarActualizar() {

			Modelo.actualizarDenuncia("lat", String.valueOf(latitud));
			Modelo.actualizarDenuncia("lng", String.valueOf(longitud));
			LatLng loc = new LatLng(latitud, longitud);
			Modelo.setPintarCirculo(false);
			Modelo.setActualizarMarker(false);
			Modelo.setActualizarListaCEMI(true);
			vistaMapa.locateAndAddMarker(loc, true, true, true);

		}

		/**
		 * The switch uses the first argument only; a value matching neither flag returns 0 with no
		 * lookup.
		 */
		@Override
		protected Integer doInBackground(Integer... task) {
			Integer result = 0;
			publishProgress();
			switch (task[0]) {
			case USE_CURRENT_LOCATION:
				result = getcurrentLocationInfo();
				break;
			case USE_LOCATION_NAME:
				result = getLocationInfo(locationName);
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

			// Addresses from the Geocoder take priority, and the first one's coordinates are
			// drawn. Result 1 draws the coordinates already set by the fallback. Result 2 shows
			// the street list when it has entries, otherwise a warning. In all cases, including no
			// match, the spinner is hidden afterwards.
			if (addresses != null && addresses.size() > 0) {

				latitud = addresses.get(0).getLatitude();
				longitud = addresses.get(0).getLongitude();
				pintarActualizar();

			} else if (result == 1) {

				pintarActualizar();

			} else if (result == 2) {

				if (calles.size() > 0) {

					visualizarListadoCalles(calles);
				} else {

					mostrarAviso(
							getResources().getString(
									R.string.genericoTitulo_aviso),
							"No se encontraron direcciones");
				}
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
			super.onProgressUpdate(values);
		}
	}

}
