// Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesNotAvailableException): thrown when the device has no Play services.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

	public GooglePlayServicesNotAvailableException(int errorCode) {
		super("Google Play services no disponible (codigo " + errorCode + ")");
	}
}
