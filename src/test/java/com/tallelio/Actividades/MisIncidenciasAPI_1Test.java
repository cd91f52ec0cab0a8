/*
 * Runs the my-incidents map and detail screens on the old Maps API. The @Before sets
 * maps.sinPlayServices so that each v2 screen the app starts hands over to its API_1 twin, which
 * seguirHastaAPI_1 follows and checks. Markers are read back from the MapView's overlays, and
 * their colour from the drawable resource each ItemizedOverlay's default marker was created from.
 * Balloons are opened by synthetic taps at a projected point. One test logs in as the staff user
 * to see the review button and share a photo.
 */
package com.tallelio.Actividades;

import static com.tallelio.Actividades.FormUnaIncidenciaActivityTest.icono;
import static com.tallelio.Actividades.FormUnaIncidenciaActivityTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.tallelio.AppDriver;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The "my incidents" screens on the old Maps API, opened as the app opens them when the Play services map fails. */
@RunWith(RobolectricTestRunner.class)
public class MisIncidenciasAPI_1Test {

	@Before
	public void sinPlayServices() {
		AppDriver.nuevoProceso();
		System.setProperty("maps.sinPlayServices", "true");
	}

	@After
	public void restaurar() {
		System.clearProperty("maps.sinPlayServices");
		Modelo.setErrorGps(false);
		// estaCompartiendo is static on the API_1 detail screen, so it is cleared after the share
		// test.
		FormUnaIncidenciaActivityAPI_1.estaCompartiendo = false;
	}

	/** Follows the v2 screen the app starts to the API_1 twin it falls back to. */
	static Activity seguirHastaAPI_1(Class<? extends Activity> v2, Class<? extends Activity> api1) {
		// Two follows, each waiting up to 20 s: first the v2 activity, then the screen it starts.
		assertEquals(v2, AppDriver.follow(20000).getClass());
		Activity pantalla = AppDriver.follow(20000);
		assertEquals(api1, pantalla.getClass());
		return pantalla;
	}

	static String bocadillo(ItemizedOverlay<?> overlay) {
		// Robolectric records the resource a drawable was created from; any other id gives '?', so
		// an unexpected marker fails the list comparison with a readable value.
		int id = shadowOf(overlay.getDefaultMarker()).getCreatedFromResId();
		return id == R.drawable.bubble_yellow ? "amarillo" : id == R.drawable.bubble_green ? "verde" : id == R.drawable.bubble_red ? "rojo" : "?";
	}

	static void tocar(MapView mapa, Point p) {
		long t = SystemClock.uptimeMillis();
		mapa.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		mapa.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		// idle lets the tap handling and any balloon it opens finish before the caller looks.
		AppDriver.idle();
	}

	@Test
	public void theOldMapShowsABalloonMarkerAReportAndABalloonTapOpensItsDetail() throws Exception {
		Activity lista = MisIncidenciasDatos.lista(MisIncidenciasDatos.entrar(MisIncidenciasDatos.EMAIL, MisIncidenciasDatos.PASS));
		lista.findViewById(R.id.btnMapa).performClick();
		Activity pantalla = seguirHastaAPI_1(MapaMisIncidencias.class, MapaMisIncidenciasAPI_1.class);
		MapView mapa = (MapView) pantalla.findViewById(R.id.mapa_misincidenciasAPI_1);

		List<String> marcadores = new ArrayList<String>();
		OverlayItem farola = null;
		for (Overlay o : mapa.getOverlays()) {
			// Only item 0 of each overlay is read, so three entries mean three overlays.
			OverlayItem item = ((ItemizedOverlay<?>) o).getItem(0);
			marcadores.add(item.getTitle() + "|" + bocadillo((ItemizedOverlay<?>) o));
			// Keeps the last street-light item; the map must be centred on its latitude.
			farola = item.getTitle().startsWith("Farola") ? item : farola;
		}
		assertEquals(Arrays.asList("Calzada/Bache|rojo", "Contenedor/Contenedor lleno|verde", "Farola/Farola apagada|amarillo"), marcadores);
		// Centred on the last one.
		assertEquals(farola.getPoint().getLatitudeE6(), mapa.getMapCenter().getLatitudeE6());

		// The tap lands on the pixel the projection gives for the street-light point, which brings
		// up its balloon inside the MapView.
		tocar(mapa, mapa.getProjection().toPixels(farola.getPoint(), null));
		View globo = mapa.findViewById(R.id.balloon_inner_layout);
		assertEquals("Farola/Farola apagada", ((TextView) globo.findViewById(R.id.balloon_item_title)).getText().toString());
		assertEquals(farola.getSnippet(), ((TextView) globo.findViewById(R.id.balloon_item_snippet)).getText().toString());
		// Clicking the balloon goes through the v2 detail to its API_1 twin; the citizen gets no
		// Revisar button there.
		globo.performClick();
		Activity una = seguirHastaAPI_1(FormUnaIncidenciaActivity.class, FormUnaIncidenciaActivityAPI_1.class);
		assertEquals("Farola sin luz", texto(una, R.id.textodescripcion));
		assertEquals(View.GONE, una.findViewById(R.id.buttonRevisar).getVisibility());
	}

	@Test
	public void withNoReportsAndNoFixYetTheOldMapStillTakesTaps() throws Exception {
		// A reset server leaves this user with no reports, so the map gets no overlays.
		stubserver.StubServer.reset();
		MisIncidenciasDatos.login(MisIncidenciasDatos.EMAIL, MisIncidenciasDatos.PASS);
		// As the old location screen leaves it: the GPS listener there, no fix yet.
		Modelo.tomarGPS(RuntimeEnvironment.getApplication());
		Activity pantalla = AppDriver.start(MapaMisIncidenciasAPI_1.class);
		MapView mapa = (MapView) pantalla.findViewById(R.id.mapa_misincidenciasAPI_1);
		// A tap on the empty map with no fix must be taken without adding overlays, and the zoom
		// must stay at 16.
		tocar(mapa, new Point(mapa.getWidth() / 2, mapa.getHeight() / 2));
		assertEquals(0, mapa.getOverlays().size());
		assertEquals(16, mapa.getZoomLevel());
	}

	@Test
	public void theOldDetailShowsTheReportWithItsMarkerAndPhotosAndStaffShareAPhoto() throws Exception {
		Activity lista = MisIncidenciasDatos.lista(MisIncidenciasDatos.entrar("tecnico@ayto.example", "tecnico"));
		((android.widget.ListView) lista.findViewById(R.id.content)).performItemClick(null, 2, 2);
		Activity una = seguirHastaAPI_1(FormUnaIncidenciaActivity.class, FormUnaIncidenciaActivityAPI_1.class);
		assertEquals("GECOR", texto(una, R.id.titulo));
		String codigo = texto(una, R.id.detalle_codInc);
		assertTrue(codigo, codigo.matches("G-\\d{4}-\\d{5}"));
		assertEquals("Farola/Farola apagada", texto(una, R.id.detalle_elemento_incidencia));
		assertEquals("En curso", texto(una, R.id.detalle_estado));
		assertEquals(R.drawable.incidenciaamarilla, icono((ImageView) una.findViewById(R.id.detalle_icon)));
		assertEquals("Farola sin luz", texto(una, R.id.textodescripcion));
		assertEquals(View.VISIBLE, una.findViewById(R.id.buttonRevisar).getVisibility());
		MapView mapa = (MapView) una.findViewById(R.id.mapa_detallesAPI_1);
		// The detail map's first overlay carries the yellow marker at the report's latitude,
		// 36.7213 or 36721300 microdegrees.
		ItemizedOverlay<?> marcador = (ItemizedOverlay<?>) mapa.getOverlays().get(0);
		assertEquals("amarillo", bocadillo(marcador));
		assertEquals(36721300, marcador.getItem(0).getPoint().getLatitudeE6());

		// tocarFoto opens the photo view, where staff see a share button. Clicking it starts an
		// intent that wraps another under EXTRA_INTENT, carrying the incident code with the
		// element/incident text and an image stream.
		View compartir = FormUnaIncidenciaActivityTest.tocarFoto(una).findViewById(R.id.imageCompartir);
		assertEquals(View.VISIBLE, compartir.getVisibility());
		compartir.performClick();
		Intent envio = AppDriver.nextStarted(5000).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(codigo + " - (Farola/Farola apagada)", envio.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(envio.hasExtra(Intent.EXTRA_STREAM));
	}
}
