/*
 * Drives the location step through its old-Maps fallback: with the maps.sinPlayServices property
 * set, starting LocalizacionActivity must land on LocalizacionActivityAPI_1, whose MapView is then
 * worked by address search, map-type and zoom buttons, a double tap, a single tap and the
 * my-position button. Each action is checked both on the map (centre, zoom, marker) and in
 * Modelo's shared state (the current report's coordinates and the address). The second test
 * delivers a fix through GPSListener before the screen starts to check where the map first opens.
 */
package com.tallelio.Actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ZoomControls;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.tallelio.AppDriver;
import com.tallelio.Escuchadores.GPSListener;
import com.tallelio.Modelo.Entidades.DenunciaActual;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;
import com.tallelio.Vistas.LocationViewersAPI_1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J12 on the old Maps API: the screen the location step falls back to without Play services. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FormNuevaDenunciaActivityTest.GeocoderDelTelefono.class)
public class LocalizacionActivityAPI_1Test {

	@Before
	public void setUp() {
		AppDriver.nuevoProceso();
	}

	@After
	public void restaurar() {
		// System properties and Modelo's static setters keep their values across tests in the same
		// JVM, so the fallback switch, the GPS error flag and the last position are put back after
		// every test.
		System.clearProperty("maps.sinPlayServices");
		Modelo.setErrorGps(false);
		Modelo.setLastPosition(null);
	}

	/**
	 * One tap: a DOWN at time t and an UP 50 ms later on the same pixel, with no meta state. Two
	 * calls 150 ms apart make the double tap below, while a call 1000 ms later stays a single tap.
	 */
	private static void tocar(MapView mapa, int x, int y, long t) {
		mapa.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		mapa.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void theOldMapLocatesTheReportBySearchTapAndPositionAndReturnsIt() throws Exception {
		MisIncidenciasDatos.login(MisIncidenciasDatos.EMAIL, MisIncidenciasDatos.PASS);
		DenunciaActual denuncia = new DenunciaActual();
		denuncia.reset();
		Modelo.setDenunciaActual(denuncia);
		Modelo.setDireccion(null);
		Modelo.setMapCallesCemi(null);
		Modelo.setLastPosition(null);
		// Set just before start so that LocalizacionActivity takes its fallback; follow then
		// returns the screen it hands over to, which must be the API_1 class.
		System.setProperty("maps.sinPlayServices", "true");
		AppDriver.start(LocalizacionActivity.class);
		Activity pantalla = AppDriver.follow(20000);
		assertEquals(LocalizacionActivityAPI_1.class, pantalla.getClass());
		LocationViewersAPI_1 vistaMapa = (LocationViewersAPI_1) pantalla.findViewById(R.id.map_location_viewer_api_1);
		MapView mapa = vistaMapa.getMapView();
		// No point yet: the city centre.
		assertEquals(36721300, mapa.getMapCenter().getLatitudeE6());
		// Zoom 12 is the opening view with no point; the search result below comes out at 20, and
		// a fix in the second test at 18.
		assertEquals(12, mapa.getZoomLevel());

		// Search an address: the marker and the report go there, and the address comes back.
		EditText busqueda = (EditText) pantalla.findViewById(R.id.geocoder);
		shadowOf(pantalla).setCurrentFocus(busqueda);
		busqueda.setText("Calle Granada 45");
		pantalla.findViewById(R.id.btn_geocoder).performClick();
		// The lookup answers asynchronously, hence the polling with a 20 s limit: first the
		// report's latitude must begin with 36.7222, then the reverse lookup must fill Modelo's
		// address.
		assertTrue(AppDriver.waitFor(() -> denuncia.getLat().startsWith("36.7222"), 20000));
		assertTrue(AppDriver.waitFor(() -> Modelo.getDireccion() != null && Modelo.getDireccion().contains("Granada"), 20000));
		// Microdegrees: 36722245 is 36.722245, which agrees with the 36.7222 prefix checked on the
		// report.
		assertEquals(36722245, mapa.getMapCenter().getLatitudeE6());
		assertEquals(20, mapa.getZoomLevel());

		// Map type and zoom.
		pantalla.findViewById(R.id.btnmodomapa).performClick();
		assertTrue(mapa.isSatellite());
		// The zoom is read after the satellite switch; the first child of ZoomControls lowers it
		// by one level, and the double tap below must bring it back to exactly this value.
		int zoom = mapa.getZoomLevel();
		ZoomControls zoomControls = (ZoomControls) pantalla.findViewById(R.id.zoomcontrols);
		zoomControls.getChildAt(0).performClick();
		assertEquals(zoom - 1, mapa.getZoomLevel());
		// A double tap zooms in.
		long t = SystemClock.uptimeMillis();
		tocar(mapa, mapa.getWidth() / 2, mapa.getHeight() / 2, t);
		tocar(mapa, mapa.getWidth() / 2, mapa.getHeight() / 2, t + 150);
		// idle runs the queued gesture handling before the zoom level is read.
		AppDriver.idle();
		assertEquals(zoom, mapa.getZoomLevel());

		// A tap places the marker there and the address comes back from the reverse lookup.
		GeoPoint tocado = mapa.getProjection().fromPixels(mapa.getWidth() / 2 + 40, mapa.getHeight() / 2);
		// The expected point is taken from the projection 40 px right of centre before the tap.
		// The tap is timed 1000 ms on so it is not joined to the double tap.
		tocar(mapa, mapa.getWidth() / 2 + 40, mapa.getHeight() / 2, SystemClock.uptimeMillis() + 1000);
		assertEquals(tocado.getLongitudeE6(), vistaMapa.getMapLocations().get(0).getPoint().getLongitudeE6());
		// The report keeps degrees as text, so the tapped longitude in microdegrees is divided by
		// 1E6 and turned to a String before it is compared with getLng().
		assertTrue(AppDriver.waitFor(() -> String.valueOf(tocado.getLongitudeE6() / 1E6).equals(denuncia.getLng()), 20000));
		// The address is passed as the assertion message, so a failure shows the text that was
		// actually found.
		assertTrue(Modelo.getDireccion(), Modelo.getDireccion().startsWith("C/ Granada, 4"));

		// My position.
		Modelo.setLastPosition(new LatLng(36.7195, -4.4215));
		// The button centres the map on the last position set just above: 36.7195 becomes 36719500
		// microdegrees on the map and the string 36.7195 on the report.
		pantalla.findViewById(R.id.btnlocalizacion).performClick();
		assertEquals(36719500, mapa.getMapCenter().getLatitudeE6());
		assertTrue(AppDriver.waitFor(() -> "36.7195".equals(denuncia.getLat()), 20000));
		assertTrue(Modelo.getDireccion(), Modelo.getDireccion().startsWith("C/ Marqués de Larios"));

		// Between streets, then Next: back to the report with the place.
		((EditText) pantalla.findViewById(R.id.edtxt_entrecalles)).setText("Entre Larios y Granada");
		// Next starts FormNuevaDenunciaActivity and sets RESULT_OK with the address under the
		// localizacion extra. The report keeps that address, the between-streets text and the
		// longitude -4.4215 of the last position, not the tapped one.
		pantalla.findViewById(R.id.next).performClick();
		assertEquals(FormNuevaDenunciaActivity.class.getName(), AppDriver.nextStarted(5000).getComponent().getClassName());
		assertEquals(Activity.RESULT_OK, shadowOf(pantalla).getResultCode());
		assertEquals(Modelo.getDireccion(), shadowOf(pantalla).getResultIntent().getStringExtra("localizacion"));
		assertEquals(Modelo.getDireccion(), denuncia.getNombrePosGps());
		assertEquals("Entre Larios y Granada", denuncia.getEntreCalles());
		assertEquals("-4.4215", denuncia.getLng());
	}

	@Test
	public void withAFixAndNoPlaceYetTheOldMapOpensOnTheFix() {
		MisIncidenciasDatos.login(MisIncidenciasDatos.EMAIL, MisIncidenciasDatos.PASS);
		Location fijo = new Location(LocationManager.GPS_PROVIDER);
		fijo.setLatitude(36.7195);
		fijo.setLongitude(-4.4215);
		// The fix goes through GPSListener.onLocationChanged before the screen starts; the map
		// must then open centred on it (36.7195 gives 36719500) at zoom 18, not on the opening
		// view at 12.
		new GPSListener(RuntimeEnvironment.getApplication()).onLocationChanged(fijo);
		System.setProperty("maps.sinPlayServices", "true");
		AppDriver.start(LocalizacionActivity.class);
		Activity pantalla = AppDriver.follow(20000);
		MapView mapa = ((LocationViewersAPI_1) pantalla.findViewById(R.id.map_location_viewer_api_1)).getMapView();
		assertEquals(36719500, mapa.getMapCenter().getLatitudeE6());
		assertEquals(18, mapa.getZoomLevel());
	}
}
