package com.tallelio.Escuchadores;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.tallelio.Interfaces.ListenToGps;
import com.tallelio.Llamadas.GPSCallback;

/**
 * Recibe las localizaciones del LocationManager, las pasa a GPSCallback para compartirlas entre
 * actividades y guarda la última como GeoPoint (API1).
 */
public class GPSListener implements LocationListener {

	/**
	 * Última posición recibida. Es estática porque la instancia de Modelo no se registra en el
	 * LocationManager y también debe devolverla.
	 */
	private static GeoPoint posicion;
	private Context contexto;
	private GPSCallback callback;
	private boolean primeraPosicion = true;

	public GPSListener(Context context) {
		contexto = context;
		callback = new GPSCallback();
	}

	/**
	 * Admite null (GPSManager la llama así al construirse): GPSCallback sólo lo registra en el log.
	 */
	@Override
	public void onLocationChanged(Location location) {
		callback.updateWithNewLocation(location);
		if (location != null) {
			posicion = new GeoPoint((int) (location.getLatitude() * 1E6),
					(int) (location.getLongitude() * 1E6));
			// Con la primera posición se avisa a la actividad que creó el escuchador.
			if (primeraPosicion && contexto instanceof ListenToGps) {
				primeraPosicion = false;
				((ListenToGps) contexto).onFirstGpsSignalReceived();
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * @return La última posición recibida, o null si aún no ha llegado ninguna.
	 */
	public GeoPoint getPosicion() {
		return posicion;
	}
}
