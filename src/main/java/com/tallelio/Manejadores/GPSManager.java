package com.tallelio.Manejadores;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;
import com.tallelio.Escuchadores.GPSListener;
import com.tallelio.Interfaces.ListenToGps;
import com.tallelio.Manejadores.Elementos.Calle;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Wraps LocationManager and Geocoder: the cached last fix at construction, update requests, and
 * reverse geocoding.
 */
public class GPSManager {
	private static final String TAG = "GPSManager";
	private Location lastLocation;
	private LatLng lastPosition;
	private ListenToGps avisame;
	/**
	 * 2000 ms between updates; a distance of 0 delivers fixes even without movement.
	 */
	private static final int gpsMinTime = 2000;
	private static final int gpsMinDistance = 0;
	/**
	 * 1000 * 60 * 2 = 120000 ms.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	private boolean update = true;
	private Context context;
	private LocationManager locManager;
    /**
     * Nos escucha si hemos encontrado la primera posición de mapa
     */
    private GPSListener escuchador;
    /**
     * El proveedor inicial.
     */
    private String proveedor;

	private Geocoder geocoder;
	/**
	 * Contruye el gestor de GPS. Para esto es necesario que lo inicies para que comience el
	 * proceso de obtener posición.
	 * 
	 */
	public GPSManager(Context ct) {
		context = ct;
		locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		escuchador = new GPSListener(ct);
		geocoder = new Geocoder(context,Locale.getDefault());
		// The provider is chosen before updatePosition runs.
		obtenerProveedorGPS();
		updatePosition();
		
		// lastLocation is always null at this point, so the listener receives null.
		if (lastPosition == null){
			//mandamos último lastLocation para que saque la posición real.
			escuchador.onLocationChanged(lastLocation);
				
		}


	}
	/**
	 * Comienza a pedir informacion actualizada.
	 * 
	 */
	public void arrancarGPS() {
		// Both providers feed the same listener every 5000 ms or 5 m, so fixes from both sources
		// interleave.
		locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 5, escuchador);
		locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5, escuchador);

	}
	/**
	 * Aviso para parar las actualizaciones cuando uno recibe la primera updateWithNewLocation que es válida.
	 * 
	 */
	public void pararGPS() {
		// One call removes both registrations because they share the listener.
		locManager.removeUpdates(escuchador);
	}
	/**
	 * Establece a quién avisar cuando recibamos actualizaciones. Normalmente es la propia actividad.
	 * 
	 */
	public void setAvisoInicial(ListenToGps av) {
		avisame = av;
	}
	/**
	 * Devuelve la última Location conocida.
	 * 
	 */
	public Location getLocation() {
		return lastLocation;
	}
	/**
	 * Devuelve la última posición conocida como LatLng; sin una propia, la última que recibió el GPS.
	 * 
	 */
	public LatLng getPosition() {
		return lastPosition != null ? lastPosition : Modelo.getLastPosition();
	}
	/**
	 * Establece la posición actual del objeto.
	 * 
	 */
	private void updatePosition() {		
		if (lastLocation != null) {
			if (isBetterLocation(lastLocation)) {
				lastPosition = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
			}   
			
		} else {
			// A gps cached fix wins over network when both providers are enabled. With no cached
			// fix, lastPosition stays null.
			try {
		    	//si gps habilitado
				if(locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					lastLocation = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (lastLocation != null){
						lastPosition = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
						Modelo.setLastPosition(lastPosition);
					}
					
				} else if(locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) { // si red habilitada
					lastLocation = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (lastLocation != null){
						lastPosition = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
						Modelo.setLastPosition(lastPosition);
					}		    	
				}
							
			} catch (Exception e) {
				// getLastKnownLocation throws SecurityException without location permission; here
				// it is only printed.
				e.printStackTrace();
			}
			
		}
	}
	/**
	 * Determine whether one updateWithNewLocation reading is better than the current updateWithNewLocation
	 * fix
	 * 
	 * @param newLocation
	 *            The new updateWithNewLocation that you want to evaluate
	 * @return true if this one is better than the current one.
	 */
	private boolean isBetterLocation(Location newLocation) {
		// Example: a fix 30 s newer with accuracy 50 m against 20 m gives delta 30. That counts as
		// better only from the same provider. A delta above 200 loses even then.
		boolean devuelve = false;
		if (lastLocation == null) {
			devuelve = true;
		} else {
		// Check whether the new lastLocation fix is newer or older
			long timeDelta = newLocation.getTime() - lastLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;
	
			if (isSignificantlyNewer) {
				devuelve = true;
			} else if (isSignificantlyOlder) {
				devuelve = false;
			} else {
		    // Si están cercanas en el tiempo, se comprueba la precisión.
				int accuracyDelta = (int) (newLocation.getAccuracy() - lastLocation.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		
		      // Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(newLocation.getProvider(),lastLocation.getProvider());
		
				// Determine location quality using a combination of timeliness and accuracy
				if (isMoreAccurate) {
					devuelve = true;
				} else if (isNewer && !isLessAccurate) {
					devuelve = true;
				} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
					devuelve = true;
				}
			}
		}
		return devuelve;
	}
	public void setPosition(LatLng pos){
		lastPosition = pos;
		update = false;
	}
	public void setUpdates(boolean val){
		update = val;
	}
	/**
	 * Checks whether two providers are the same
	 */
	private boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}
	/**
	 * Obtiene una etiqueta representando el local de la coordenada indicada.
	 * @param latitud coordenada.
	 * @param longitud coordenada.
	 * @return String del local
	 */
    public String localizar(double latitud, double longitud){
    	String address = null;
    	try {
			// Asks for at most one result. IOException when the geocoder service is unreachable
			// leaves address null.
			List<Address> direcciones = geocoder.getFromLocation(latitud, longitud, 1);
			if (direcciones != null && direcciones.size() >= 1) {
				address = direcciones.get(0).getAddressLine(0);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
    	return address;
    }
	/**
	 * Obtiene una etiqueta representando el local de la coordenada indicada.
	 * @param pos LatLng coordenada.
	 * @return String del local
	 */
    public String localizar(LatLng pos){
    	String idUsuario = String.valueOf(Modelo.getUsuarioActual().getUsuarioId());
    	LinkedHashMap<Integer, Calle> datos = new LinkedHashMap<Integer, Calle>();
    	String address = null;
    	try {
    		// Users "52" and "1" take the street-dictionary path, which also writes into the
    		// current report. Other users get coordinates or a Geocoder line.
    		if (idUsuario.equals("52") || idUsuario.equals("1")) {
    	 		// Devuelve los datos de la calle y el numero de portal correspondiente a partir
				// de las coordenadas geograficas indicadas.
    	 		String latitud = String.valueOf(pos.latitude);
    	 		String longitud = String.valueOf(pos.longitude);
    	 		datos = Modelo.getDatosDireccionDiccionario(idUsuario, latitud, longitud);
        			
        		// An empty map gives the error string; the next branch then covers every other
        		// size.
        		if (datos.size() == 0) {
        			// La posicion del mapa indicada ha caido fuera de vias conocidas
        			address = context.getResources().getString(R.string.loc_error_posicion_no_encontrada);
    			} else if (datos.size() >= 1) {
    				// La posicion del mapa indicada ha caido en una via conocida
    				ArrayList<Calle> colCall = new ArrayList<Calle>(datos.values());

    				// Asignamos los valores al objeto denuncia y mostramos la direccion recuperada
    				// por pantalla.
    				address = String.valueOf(colCall.get(0).getTipoVia()) + ". "  
    							+ String.valueOf(colCall.get(0).getNombreCalle()) + ", " 
    						  	+ String.valueOf(colCall.get(0).getNumeroCalle());

    				Modelo.getDenunciaActual().setIdCalle(String.valueOf(colCall.get(0).getCalleId()));
    				Modelo.getDenunciaActual().setNombreCalle(String.valueOf(colCall.get(0).getNombreCalle()));
    				Modelo.getDenunciaActual().setNumeroCalle(String.valueOf(colCall.get(0).getNumeroCalle()));
    				Modelo.getDenunciaActual().setTipoVia(String.valueOf(colCall.get(0).getTipoVia()));

    				// The whole map is stored, not just the entry shown.
    				Modelo.setMapCallesCemi(datos);
    			}

    		} else {
    			// En modo offline se devuelven las coordenadas en lugar de la direccion
    			if (Modelo.getModoOffline()){
    				// Example: "40.4168, -3.7038", built from the raw double values.
    				address = pos.latitude +", "+ pos.longitude;
    			} else {
    				List<Address> direcciones = geocoder.getFromLocation(pos.latitude, pos.longitude, 1);
    				if (direcciones != null && direcciones.size() > 0) {
    					address = direcciones.get(0).getAddressLine(0);
    				}	
    			}

    		}

    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    	return address;
    }
	/**
	 * Obtiene el mejor proveedor de servicio de posicion.
	 * 
	 */
	public void obtenerProveedorGPS() {
		// Se define el criterio el cual utilizaremos para escoger el proveedor.
		Criteria criterios = new Criteria();
        criterios.setAccuracy(Criteria.ACCURACY_FINE);
        criterios.setAltitudeRequired(false);
        criterios.setBearingRequired(false);
        criterios.setCostAllowed(true);
        criterios.setPowerRequirement(Criteria.POWER_LOW);
        // Obtenemos el proveedor según la configuracion por defecto del entorno.
        try {
        	// Only enabled providers are considered. null, when none qualifies, falls back to
        	// network below.
        	proveedor = locManager.getBestProvider(criterios, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
        // En el caso de que no se pudiera seleccionar el mejor proveedor, se toma la opción de la red.
        if (proveedor == null) {
        	proveedor = LocationManager.NETWORK_PROVIDER;
        }
	}
	/**
	 * Inicia el proceso de escucha de actualizaciones de posición.
	 * 
	 */
	public void arrancarEscucha() {
        //Si la referencia ha sido generada por el botón de ubicacion en el mapa, lo inicializaremos con la ubicación anterior.
		GeoPoint ubicacion = Modelo.obtenerPosicionActualAPI_1();

		if (ubicacion != null) {
			// Se inicia el escuchador de localización con el proveedor inicial en base a la posición anterior.
			locManager.requestLocationUpdates(proveedor,GPSManager.gpsMinTime, GPSManager.gpsMinDistance,escuchador);
		} else {
            try {
                // Network is tried first. If that request throws, for instance because the
                // provider does not exist, the chosen provider is used instead.
                locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        GPSManager.gpsMinTime, GPSManager.gpsMinDistance, escuchador);
            } catch (Exception e) {
                 locManager.requestLocationUpdates(proveedor,GPSManager.gpsMinTime, GPSManager.gpsMinDistance,escuchador);
            }
		}	
	}

	/**
	 * Se encarga de detener la escucha de actualizaciones de las coordenadas a traves de GPS.
	 * 
	 */
	public void pararEscucha(){
		//Añado el stopListening para evitar error.
        try {
            // Any exception is swallowed, so calling this twice or before starting does no harm.
            if (locManager != null) {
                    locManager.removeUpdates(escuchador);
                }
        } catch (Exception e){
        }

	}
	
	public GeoPoint getPosicion(){
		return escuchador.getPosicion();
	}
	/**
	 * Gestiona la traducción desde unas coordenadas a un String.
	 * @param latitud
	 * @param longitud
	 * @return String
	 */
	public String desgeolocalizar(double latitud, double longitud){
		// Returns "" rather than null when nothing is found or the lookup fails.
		String direcciones = "";
		
		List<Address> direccionEncontrada;
		
		try {
			direccionEncontrada = this.geocoder.getFromLocation(latitud, longitud, 1);
			
			//recuperamos las direcciones en una cadena
			if(direccionEncontrada.size()>0) {
				// The loop uses <= because getMaxAddressLineIndex is the last valid index, and -1
				// gives no lines. Two lines yield "A\nB\n".
				for (int i = 0; i <= direccionEncontrada.get(0).getMaxAddressLineIndex(); i++) {
					direcciones += direccionEncontrada.get(0).getAddressLine(i) + "\n";
				}
				Log.v(TAG,direcciones);
				return direcciones;
			}

		} catch (Exception e) {
			// Si falla se hace nada.
		}
		return direcciones;
	}
	
}
