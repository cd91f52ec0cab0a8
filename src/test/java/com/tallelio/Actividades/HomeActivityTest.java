/*
 * Robolectric tests of Home's links, menus and navigation, plus the Login screen's menu and back
 * button. setUp starts a fresh process and sets the registered flag and the legal notice in
 * Modelo. home() closes the database handle returned by SplashActivityTest.bd() and then starts
 * HomeActivity. Other tests seed or read the database through that handle to check offline mode
 * and logging out.
 */
package com.tallelio.Actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MenuItem;

import com.tallelio.AppDriver;
import com.tallelio.Manejadores.DBManager;
import com.tallelio.Modelo.Entidades.Usuario;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.nuevoProceso();
		Modelo.setEstaregistrado("si");
		Modelo.setAvisoLegal(LoginActivityTest.AVISO);
	}

	static Activity home() {
		SplashActivityTest.bd().cerrarBD();
		return AppDriver.start(HomeActivity.class);
	}

	@Test
	public void theLegalNoticeOpensFromHomeAndGoesBack() {
		home().findViewById(R.id.TextoAvisoLegal).performClick();
		Activity aviso = AppDriver.follow(2000);
		assertEquals(AvisoLegalHome.class, aviso.getClass());
		assertTrue(AppDriver.texts(aviso).contains(LoginActivityTest.AVISO));
		aviso.onBackPressed();
		// Leaving the legal notice with back starts Home again rather than only finishing.
		assertEquals(HomeActivity.class.getName(), AppDriver.nextStarted(2000).getComponent().getClassName());
	}

	@Test
	public void withNoNetworkMyIncidentsStaysHomeWithAnAlertInEitherMode() {
		Activity home = home();
		// A null active network makes the device look offline to the activity.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (boolean offline : new boolean[] { false, true }) {
			Modelo.setModoOffline(offline);
			AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
			((HomeActivity) home).onClickFeature(home.findViewById(R.id.home_btn2));
			// Comparing dialog references proves that each mode shows a new alert, not the one
			// left by the previous pass.
			assertTrue(ShadowAlertDialog.getLatestAlertDialog() != antes);
			assertEquals(home.getString(R.string.mensaje_fallo_network), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// Nothing is started within 500 ms, so the user stays on Home.
			assertNull(AppDriver.nextStarted(500));
		}
	}

	@Test
	public void theHomeMenuSwitchesOfflineModeAndTheLoginMenuOffersNothingWithTheseSettings() {
		Activity home = home();
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		MenuItem modo = menu.findItem(R.id.CheckModoOffline);
		assertFalse(modo.isChecked());
		home.onOptionsItemSelected(modo);
		assertTrue(modo.isChecked());
		assertTrue(Modelo.getModoOffline());
		DBManager bd = SplashActivityTest.bd();
		// Each toggle also writes the mode to the config table, as "offline" or "online".
		assertEquals("offline", bd.consultaConfig());
		home.onOptionsItemSelected(modo);
		assertFalse(Modelo.getModoOffline());
		assertEquals("online", bd.consultaConfig());
		bd.cerrarBD();

		// activarUsuarioSMS and modoOffline are both "1": each hides the other's item.
		Activity login = LoginActivityTest.login();
		RoboMenu menuLogin = new RoboMenu(login);
		login.onCreateOptionsMenu(menuLogin);
		assertFalse(menuLogin.findItem(R.id.MenuLogin).isVisible());
		assertFalse(menuLogin.findItem(R.id.MenuLoginModoOffline).isVisible());
	}

	@Test
	public void logOutClearsTheSessionTablesAndOpensLogin() {
		DBManager bd = SplashActivityTest.bd();
		// Seeds a login, an offline login, a street, a state and a saved draft for the same email,
		// then closes the database before Home opens.
		bd.insertarLogin("vecina@correo.example", "vecina1");
		bd.insertarLoginOffline("2", "Vecina", "De Prueba", "11111111H", "Mujer", "15-06-1985", "Calle Granada, 10", "29015",
				"952111111", "611111111", "vecina@correo.example", "vecina1", "500", "C");
		bd.insertarCalle(3, "Granada", "C/");
		bd.insertarEstado(0, "En curso");
		SplashActivityTest.guardarBorrador(bd, "vecina@correo.example");
		bd.cerrarBD();
		Modelo.setUsuarioRecuperado(new Usuario(0, "Vecina", "", "vecina@correo.example", 500, "C"));
		Activity home = home();
		// A menu item with the MenDesconectar id stands in for the user's logout choice.
		home.onOptionsItemSelected(new RoboMenu(home).add(0, R.id.MenDesconectar, 0, ""));
		assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted(2000).getComponent().getClassName());
		assertNull(Modelo.getUsuarioRecuperado());
		// The handle was closed before Home started, so it is reopened to check what logout left
		// behind.
		bd.abrirBD();
		// The login email is blanked, and the offline login, streets and states are cleared, but
		// the user's saved draft is still there.
		assertEquals("", bd.consultaLogin()[0]);
		assertNull(bd.consultaLoginOffline());
		assertNull(bd.consultaCalles());
		assertTrue(bd.consultaEstados().isEmpty());
		assertTrue(bd.hayAviso("vecina@correo.example"));
	}

	@Test
	public void aSecondBackWithinFourSecondsExitsHomeAndLogin() {
		// For both screens, the first back only shows the exit toast, and a second back right
		// after it finishes the activity.
		for (Activity pantalla : new Activity[] { home(), LoginActivityTest.login() }) {
			pantalla.onBackPressed();
			assertEquals(pantalla.getString(R.string.genericoCerrarAplicacion), ShadowToast.getTextOfLatestToast());
			assertFalse(pantalla.isFinishing());
			pantalla.onBackPressed();
			assertTrue(pantalla.isFinishing());
		}
	}

	@Test
	public void theTitleGoesHomeToLoginAndOnTheSplashClosesIt() {
		Activity home = home();
		// On Home the title opens Login and finishes Home. On Splash it only finishes the screen.
		home.findViewById(R.id.titulo).performClick();
		assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted(1000).getComponent().getClassName());
		assertTrue(home.isFinishing());
		Activity splash = AppDriver.start(SplashActivity.class);
		splash.findViewById(R.id.titulo).performClick();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void leftWithoutALinkHomeFinishesAndIsDestroyedOnce() {
		Activity home = home();
		// leave reports how many times the activity was destroyed, and exactly once is expected.
		assertEquals(1, AppDriver.leave(home));
		assertTrue(home.isFinishing());
	}

	@Test
	public void theFourLinkIconsOpenTheirAddresses() {
		Activity home = home();
		// The two arrays are paired by index, so each icon must sit at the same position as its
		// URL string.
		int[] iconos = { R.id.twiter_icon, R.id.face_icon, R.id.radio_icon, R.id.www_icon };
		int[] enlaces = { R.string.url_enlace_twitter, R.string.url_enlace_fecebook, R.string.url_enlace_radio, R.string.url_enlace_web };
		for (int i = 0; i < iconos.length; i++) {
			home.findViewById(iconos[i]).performClick();
			Intent abierto = AppDriver.nextStarted(2000);
			assertEquals(Intent.ACTION_VIEW, abierto.getAction());
			assertEquals(home.getString(enlaces[i]), abierto.getDataString());
		}
	}
}
