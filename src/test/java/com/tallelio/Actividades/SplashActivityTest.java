/*
 * These tests check where SplashActivity sends the app for each stored state of the local database
 * and the network. Each test resets the app's static state with AppDriver.nuevoProceso and opens
 * the database through bd(). It then seeds logins or drafts and closes the database before
 * AppDriver.start launches the splash. The test then waits for the activity the splash started and
 * checks what Modelo holds afterwards. The network test makes the connectivity shadow report no
 * active network, so the splash must fall back to the stored offline mode.
 */
package com.tallelio.Actividades;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.tallelio.AppDriver;
import com.tallelio.Manejadores.DBManager;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/**
	 * The same address is the stored login and the owner of every draft, so the draft queries
	 * match it.
	 */
	static final String EMAIL = "vecina@correo.example";

	@Before
	public void setUp() {
		// Without this reset, the user, position or report left by an earlier test would carry
		// into this one.
		AppDriver.nuevoProceso();
	}

	/** The local database as SplashActivity creates it, open. */
	static DBManager bd() {
		// The database is opened and its tables created; each caller closes it with cerrarBD
		// before starting the activity.
		DBManager bd = new DBManager(RuntimeEnvironment.getApplication());
		bd.abrirBD();
		bd.crearBD();
		return bd;
	}

	static void guardarBorrador(DBManager bd, String email) {
		// This stores one draft owned by email; its description "Farola apagada" is read back
		// later as the form's description.
		bd.insertarAviso("0", "101", "1011", "1", "Farola apagada", "36.7217", "-4.4213", "Calle Granada, 10", null, "C", email,
				"3", "Granada", "10", "C/", "0", "0", 0, 0, 0, "");
	}

	@Test
	public void withNoStoredLoginTheStartOpensLogin() {
		// nextStarted polls the main looper every 50 ms for up to 20 s until an activity has been
		// started.
		AppDriver.start(SplashActivity.class);
		assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted(20000).getComponent().getClassName());
		// LoginActivity is opened once, and the GPS started at the start keeps listening after onResume.
		assertEquals(null, AppDriver.nextStarted(500));
		Location fijo = new Location(LocationManager.GPS_PROVIDER);
		fijo.setLatitude(36.72);
		fijo.setLongitude(-4.42);
		fijo.setTime(System.currentTimeMillis());
		// The shadow hands this fix to the listeners registered on the LocationManager, and idle()
		// runs their callbacks before Modelo is read.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fijo);
		AppDriver.idle();
		assertEquals(36.72, Modelo.getLastPosition().latitude, 1e-9);
	}

	@Test
	public void aStoredLoginLogsInAgainAndOpensHome() {
		DBManager bd = bd();
		// The splash logs in again with this email and password against the service that
		// nuevoProceso started.
		bd.insertarLogin(EMAIL, "vecina1");
		bd.cerrarBD();
		AppDriver.start(SplashActivity.class);
		assertEquals(HomeActivity.class.getName(), AppDriver.nextStarted(20000).getComponent().getClassName());
		assertEquals(EMAIL, Modelo.getUsuarioActual().getEmail());
	}

	@Test
	public void finishedDraftsBringTheDialogAndADraftInProgressReopensTheForm() {
		DBManager bd = bd();
		bd.insertarLogin(EMAIL, "vecina1");
		guardarBorrador(bd, EMAIL);
		// Marking the draft finished makes the count 1, which is why the dialog title reads "Tiene
		// 1 aviso(s) sin enviar...".
		bd.AvisoTerminado(EMAIL);
		bd.cerrarBD();
		AppDriver.start(SplashActivity.class);
		AlertDialog dialogo = LoginActivityTest.nuevaAlerta(null);
		assertEquals("Tiene 1 aviso(s) sin enviar...", shadowOf(dialogo).getTitle().toString());
		// Accepting the dialog loads the finished draft into the form, and the finished count
		// drops to 0.
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(FormNuevaDenunciaActivity.class.getName(), AppDriver.nextStarted(20000).getComponent().getClassName());
		assertEquals("Farola apagada", Modelo.getDenunciaActual().getDesaveria());
		// The database was closed before the splash ran, so it is reopened here for the count.
		bd.abrirBD();
		assertEquals(0, bd.TotalAvisosTerminados(EMAIL));

		// This draft is not marked finished, so no dialog appears and the splash goes straight to
		// the form.
		guardarBorrador(bd, EMAIL);
		bd.cerrarBD();
		AppDriver.start(SplashActivity.class);
		assertEquals(FormNuevaDenunciaActivity.class.getName(), AppDriver.nextStarted(20000).getComponent().getClassName());
	}

	@Test
	public void withNoNetworkOnlyTheStoredOfflineModeGoesAhead() {
		ConnectivityManager red = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the connectivity shadow reports no connection.
		shadowOf(red).setActiveNetworkInfo(null);
		SplashActivity splash = (SplashActivity) AppDriver.start(SplashActivity.class);
		AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
		// Offline mode has not been stored yet, so the splash shows mensaje_fallo_offline, and
		// accepting it leads to LoginActivity.
		assertEquals(splash.getString(R.string.mensaje_fallo_offline), shadowOf(alerta).getMessage().toString());
		alerta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted(2000).getComponent().getClassName());

		// Offline, the stored login is served from LoginOffline.
		DBManager bd = bd();
		bd.insertarLogin(EMAIL, "vecina1");
		// The name "Vecina" in this LoginOffline row is read back at the end, which shows that the
		// user came from the offline table.
		bd.insertarLoginOffline("2", "Vecina", "De Prueba", "11111111H", "Mujer", "15-06-1985", "Calle Granada, 10", "29015",
				"952111111", "611111111", EMAIL, "vecina1", "500", "C");
		bd.cerrarBD();
		// The offline flag is stored through the splash's context before the second start.
		Modelo.setModoOfflineBBDD(true, splash);
		AppDriver.start(SplashActivity.class);
		assertEquals(HomeActivity.class.getName(), AppDriver.nextStarted(20000).getComponent().getClassName());
		assertEquals("Vecina", Modelo.getUsuarioActual().getNombre());
	}
}
