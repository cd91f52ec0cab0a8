package com.tallelio.Llamadas;

import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.tallelio.Actividades.LocalizacionActivity;
import com.tallelio.Actividades.LocalizacionActivityAPI_1;
import com.tallelio.Modelo.Modelo;

/**
 * Recibe las nuevas localizaciones y las comparte entre actividades.
 *
 */
public class GPSCallback {

	/** Tag por defecto. */
	private static final String TAG = "GPSCallback";
	/**
	 * Construye el objeto callback.
	 *
	 */
	public GPSCallback() {
	}
	/**
	 * Procesa una nueva localización según el proveedor actual y el de la localización.
	 *
	 */
	public void updateWithNewLocation(Location location) {
		// A null location only logs; the provider and the position stay unchanged.
		if (location != null) {
			String gps = LocationManager.GPS_PROVIDER;
			String network = LocationManager.NETWORK_PROVIDER;
			// An empty provider means none is chosen yet, so the first location decides it.
			// Modelo.getProvider() must not return null.
			if (Modelo.getProvider().equals("")) {
				Modelo.setProvider(location.getProvider());
			}
			// Si teniamos de proveedor 'red' pero obtenemos un nuevo a traves de gps, actualizamos el proveedor.
			if (Modelo.getProvider().equals(network) && location.getProvider().equals(network)) {
				actualizar(location);

			} else if (Modelo.getProvider().equals(network) && location.getProvider().equals(gps)) {
				// The position is updated before the provider switches, so the first gps fix is
				// not lost.
				actualizar(location);
				Modelo.setProvider(location.getProvider());

			} else if (Modelo.getProvider().equals(gps) && location.getProvider().equals(network)) {
				// Con proveedor gps se ignoran las localizaciones por red.
			} else if (Modelo.getProvider().equals(gps) && location.getProvider().equals(gps)) {
				// Providers other than "gps" and "network" match no branch and are ignored. If one
				// of them became the stored provider, every later location is ignored.
				actualizar(location);
			}

		} else {
			Log.w(TAG, "Localización no encontrada");
		}
	}

    /**
     * Actualiza la información del gps entre actividades.
     *
     */
    private static void actualizar(Location location){
        double lat;
        double lng;
        float accuracy;

        lat = location.getLatitude();
        lng = location.getLongitude();
        accuracy = location.getAccuracy();
        LatLng ubicacionActual = new LatLng(lat,lng);
        Modelo.setLastPosition(ubicacionActual);
        Modelo.setPrecisionGPS(String.valueOf(accuracy));
        // Si tenemos que actualizar  la información del local. Se llamará cuando tengamos un proveedor, ya sea GPS o por red.
        if (Modelo.getActualizarMarker()){
            // The class notified depends on Modelo.getErrorGps(), and it is notified only while
            // getActualizarMarker() is true.
            if (Modelo.getErrorGps()) {
                LocalizacionActivityAPI_1 locApi1 = new LocalizacionActivityAPI_1();
                locApi1.onFirstGpsSignalReceived();
            } else {
                LocalizacionActivity loc = new LocalizacionActivity();
                loc.onFirstGpsSignalReceived();
            }
        }
    }

}
