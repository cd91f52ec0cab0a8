// Stand-in for Google Play services maps (com.google.android.gms.maps.MapsInitializer): answers as a device with Play services.
// With the system property maps.sinPlayServices=true it throws as a device without them, and the app falls back to its *API_1 screens.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public final class MapsInitializer {

	private MapsInitializer() {
	}

	public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
		if (Boolean.getBoolean("maps.sinPlayServices")) {
			// 1 = ConnectionResult.SERVICE_MISSING
			throw new GooglePlayServicesNotAvailableException(1);
		}
	}
}
