/*
 * Robolectric tests for reports kept on the phone while offline. They log in through Splash and
 * Login and switch offline from Home's menu. They then capture reports through the new-report form
 * and check the stored rows in the database, the list's three sort modes, reopening and updating a
 * row, deleting by long press, and the send to the stub server. The static helpers chain the
 * screens in order, each taking the activity the previous step started through AppDriver.follow,
 * so each helper must be given the activity its step expects.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.tallelio.AppDriver;
import com.tallelio.Controlador.Controlador;
import com.tallelio.Manejadores.DBManager;
import com.tallelio.Modelo.Entidades.DenunciaResumen;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class FormMisIncidenciasOfflineActivityTest {

	@Before
	public void setUp() {
		AppDriver.nuevoProceso();
	}

	/** Logs in through Splash and Login as the user does and returns Home. */
	static Activity entrar(String email, String pass) {
		// Splash is started and the activity it moves on to, Login, is taken within 20 seconds.
		AppDriver.start(SplashActivity.class);
		Activity login = AppDriver.follow(20000);
		((EditText) login.findViewById(R.id.email2)).setText(email);
		((EditText) login.findViewById(R.id.passwd2)).setText(pass);
		login.findViewById(R.id.entrarReg).performClick();
		// The longer wait covers the login round trip, and the activity returned is Home.
		return AppDriver.follow(30000);
	}

	/** Home with the offline mode switched on from its menu. */
	static Activity homeOffline(String email, String pass) {
		Activity home = entrar(email, pass);
		// The menu item is passed straight to onOptionsItemSelected without opening the menu.
		home.onOptionsItemSelected(new RoboMenuItem(R.id.CheckModoOffline));
		// Both must be on: the flag held in Modelo and the one stored for this context.
		assertTrue(Modelo.getModoOffline() && Modelo.getModoOfflineBBDD(home));
		return home;
	}

	/** The view that shows this text. */
	static View vista(View v, String texto) {
		// Depth-first search of the view tree. The first TextView whose whole text matches is
		// returned, and null means none matched.
		if (v instanceof TextView && texto.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View hallada = vista(((ViewGroup) v).getChildAt(i), texto);
				if (hallada != null) return hallada;
			}
		}
		return null;
	}

	/**
	 * Clicks a dialog button and then runs pending main-thread work, so whatever the click posts
	 * has happened before the caller goes on.
	 */
	static void pulsar(AlertDialog dialogo, int boton) {
		dialogo.getButton(boton).performClick();
		AppDriver.idle();
	}

	/** Fills the new-report form as the user does (element, incidence, GPS position, gallery photo). */
	static void rellenar(Activity form, double lat, double lng) throws Exception {
		// The element and incidence go first, because the incidence spinner only fills once an
		// element is chosen.
		tipos(form);
		Location fijo = new Location(LocationManager.GPS_PROVIDER);
		fijo.setLatitude(lat);
		fijo.setLongitude(lng);
		fijo.setTime(System.currentTimeMillis());
		// The shadow LocationManager returns this fix as the last known GPS position. The negative
		// button of the location dialog takes it, while the positive one opens the street list, as
		// the street test shows.
		shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fijo);
		form.findViewById(R.id.enlaceloc).performClick();
		pulsar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		foto(form);
	}

	/** The first element and incidence of the lists. */
	static void tipos(Activity form) {
		((Spinner) form.findViewById(R.id.tipoelemento)).setSelection(1);
		// A count above 1 means the incidence list holds entries beyond position 0, so
		// setSelection(1) has something to pick.
		AppDriver.waitFor(() -> ((Spinner) form.findViewById(R.id.tipoincidencia)).getCount() > 1, 5000);
		((Spinner) form.findViewById(R.id.tipoincidencia)).setSelection(1);
		AppDriver.idle();
	}

	/** A picture from the gallery. */
	static void foto(Activity form) throws Exception {
		// The negative button of the photo dialog chooses the gallery. The gallery intent is
		// caught rather than run, and a file written here is sent back as its result.
		form.findViewById(R.id.enlacefot).performClick();
		pulsar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		Intent galeria = shadowOf(form).getNextStartedActivity();
		File foto = new File(form.getCacheDir(), "galeria.jpg");
		try (FileOutputStream out = new FileOutputStream(foto)) {
			// A blank 64 by 48 bitmap is enough to write a readable JPEG file.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// receiveResult delivers the result to the form as if the gallery had returned this file's
		// URI.
		shadowOf(form).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
		AppDriver.idle();
	}

	/**
	 * Reads the stored offline rows for this email straight from the database, without the
	 * screens, and opens and closes the database around that one query.
	 */
	static ArrayList<DenunciaResumen> filasDelTelefono(Context ctx, String email) {
		DBManager db = new DBManager(ctx);
		db.abrirBD();
		ArrayList<DenunciaResumen> filas = db.consultarAvisosOffline("3", email);
		db.cerrarBD();
		return filas;
	}

	/** Home's "new incident" and the "Vía pública" family: the new-report form. */
	static Activity formulario(Activity home) {
		((HomeActivity) home).onClickFeature(home.findViewById(R.id.home_btn1));
		// The family label is found by its text, and the first child of its parent is the part
		// that takes the click.
		Activity familias = AppDriver.follow(10000);
		View texto = vista(familias.getWindow().getDecorView(), "Vía pública");
		((ViewGroup) texto.getParent()).getChildAt(0).performClick();
		return AppDriver.follow(10000);
	}

	/** Captures one report on the phone from Home (J22) and returns the Home that the form opens. */
	static Activity capturar(Activity home, double lat, double lng) throws Exception {
		// next saves the report and starts Home, which follow returns, ready for the next capture.
		Activity form = formulario(home);
		rellenar(form, lat, lng);
		form.findViewById(R.id.next).performClick();
		return AppDriver.follow(5000);
	}

	/** Home, offline, with two reports captured at two places, on the service's initial data. */
	static Activity dosCapturados() throws Exception {
		// The stub service goes back to its initial data so that ids and sends start the same way
		// in every test that calls this.
		stubserver.StubServer.reset();
		Activity home = homeOffline("vecina@correo.example", "vecina1");
		home = capturar(home, 36.7200, -4.4200);
		return capturar(home, 36.7300, -4.4000);
	}

	/** Opens the list of reports stored on the phone from Home's third button (J23). */
	static Activity lista(Activity home) {
		((HomeActivity) home).onClickFeature(home.findViewById(R.id.home_btn3));
		// The list loads in a task behind a progress dialog, and the wait ends when the dialog is
		// hidden.
		Activity lista = AppDriver.follow(10000);
		AppDriver.waitFor(() -> !((FormMisIncidenciasOfflineActivity) lista).getDialogoProgreso().isShowing(), 5000);
		return lista;
	}

	static ListView filas(Activity lista) {
		return (ListView) lista.findViewById(R.id.content);
	}

	/** The latitude of the first row once the list mode of this button is drawn (its task posts back). */
	static double primeraTras(Activity lista, int boton) {
		// The mode's task posts a new adapter when it finishes, so a changed adapter reference
		// shows that the rows are drawn in the new order.
		ListAdapter antes = filas(lista).getAdapter();
		lista.findViewById(boton).performClick();
		AppDriver.waitFor(() -> filas(lista).getAdapter() != antes, 5000);
		return fila(lista, 0).getLatitud();
	}

	static DenunciaResumen fila(Activity lista, int i) {
		return (DenunciaResumen) filas(lista).getAdapter().getItem(i);
	}

	@Test
	public void j22NextSavesTheNewReportOnThePhoneAndReturnsHome() throws Exception {
		Activity form = formulario(homeOffline("vecina@correo.example", "vecina1"));
		rellenar(form, 36.7200, -4.4200);
		assertEquals(form.getString(R.string.nuevaTituloNext), ((TextView) form.findViewById(R.id.next)).getText().toString());
		form.findViewById(R.id.next).performClick();
		assertEquals(HomeActivity.class.getName(), AppDriver.nextStarted(5000).getComponent().getClassName());
		assertEquals(form.getString(R.string.alertaAvisoGuardado), ShadowToast.getTextOfLatestToast());
		ArrayList<DenunciaResumen> filas = filasDelTelefono(form, "vecina@correo.example");
		assertEquals(1, filas.size());
		// The new row has -1 as its server id, and 301 and 3011 are the element and incidence
		// picked at index 1 of each spinner.
		assertEquals(-1, filas.get(0).getAvisoIdServidor());
		assertEquals(301, filas.get(0).getElementoid());
		assertEquals(3011, filas.get(0).getIncidenciaid());
	}

	@Test
	public void j23TheListShowsTheStoredReportsInTheThreeModes() throws Exception {
		Activity home = homeOffline("vecina@correo.example", "vecina1");
		home = capturar(home, 36.7200, -4.4200);
		// The wait of over a second gives the two captures different timestamps, so the date sort
		// has one definite order.
		Thread.sleep(1100);
		home = capturar(home, 36.7300, -4.4000);
		Activity lista = lista(home);
		assertEquals(2, filas(lista).getCount());
		// btn1 puts the newest report first: the second capture, at 36.73.
		assertEquals(36.7300, primeraTras(lista, R.id.btn1), 1e-6);
		// The position set here lies 0.0001 degrees from the first capture, so the distance sort
		// puts 36.72 first.
		Modelo.setLastPosition(new LatLng(36.7201, -4.4201));
		assertEquals(36.7200, primeraTras(lista, R.id.btn2), 1e-6);
		// With btn3 the 36.73 row leads again.
		assertEquals(36.7300, primeraTras(lista, R.id.btn3), 1e-6);
		assertEquals(View.VISIBLE, lista.findViewById(R.id.MisIncidenciasNext).getVisibility());
	}

	@Test
	public void j24ATapReopensTheReportAndNextUpdatesTheSameRow() throws Exception {
		Activity home = homeOffline("vecina@correo.example", "vecina1");
		// The street between, as the map screen leaves it in the report (classes.md B5).
		Modelo.getDenunciaActual().setEntreCalles("Larios y Granada");
		home = capturar(home, 36.7200, -4.4200);
		Activity lista = lista(home);
		// The local id is kept to check later that the update rewrites this row instead of adding
		// a new one.
		int fila = fila(lista, 0).getAvisoId();
		filas(lista).performItemClick(null, 0, 0);
		Activity form = AppDriver.follow(10000);
		assertEquals(FormNuevaDenunciaActivity.class, form.getClass());
		// The location field shows the stored coordinates as latitude, then longitude.
		assertEquals("36.72, -4.42", ((TextView) form.findViewById(R.id.localizacion)).getText().toString());
		assertEquals("Larios y Granada", Modelo.getDenunciaActual().getEntreCalles());
		Spinner incidencias = (Spinner) form.findViewById(R.id.tipoincidencia);
		// The form's task reloads the incidences of the stored element, with the stored one chosen.
		AppDriver.waitFor(() -> incidencias.getCount() > 2 && incidencias.getSelectedItemPosition() == 1, 5000);
		// Index 2 picks a different incidence, 3012, which the rewritten row must carry.
		incidencias.setSelection(2);
		AppDriver.idle();
		form.findViewById(R.id.next).performClick();
		AppDriver.follow(5000);
		ArrayList<DenunciaResumen> filas = filasDelTelefono(form, "vecina@correo.example");
		assertEquals(1, filas.size());
		assertEquals(fila, filas.get(0).getAvisoId());
		assertEquals(3012, filas.get(0).getIncidenciaid());
	}

	@Test
	public void j24AReportWithNoPositionNameReopensWithItsPhoto() throws Exception {
		Activity home = homeOffline("vecina@correo.example", "vecina1");
		File foto = new File(home.getCacheDir(), "sin-nombre.jpg");
		try (FileOutputStream out = new FileOutputStream(foto)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		DBManager db = new DBManager(home);
		db.abrirBD();
		// The row is inserted directly with an empty position name and an image list stored as one
		// URI followed by a comma. Reopening it must give back exactly that one URI.
		db.insertarAvisoOffline("500", "1", "1", "3", "a", "36.72", "-4.42", "", Uri.fromFile(foto) + ",", "C", "vecina@correo.example",
				"", "", "", "", "301", "3011", "0", "0", 0, 0, 0, "");
		db.cerrarBD();
		Activity lista = lista(home);
		filas(lista).performItemClick(null, 0, 0);
		AppDriver.follow(10000);
		assertEquals(Arrays.asList(Uri.fromFile(foto).toString()), Modelo.getDenunciaActual().getListaImagenes());
	}

	@Test
	public void j25ALongPressDeletesTheReportAndTheSendSkipsIt() throws Exception {
		Activity home = dosCapturados();
		Activity lista = lista(home);
		// The first one captured, which the send takes first.
		int primera = fila(lista, 0).getAvisoId() < fila(lista, 1).getAvisoId() ? 0 : 1;
		DenunciaResumen borrada = fila(lista, primera);
		// A long press on its row: the release after it opens nothing.
		int y = filas(lista).getChildAt(primera).getTop() + 10;
		long t = SystemClock.uptimeMillis();
		filas(lista).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		// The finger is held past the long-press timeout, so the long click fires before the
		// release.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		filas(lista).dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, y, 0));
		AppDriver.idle();
		// nextStarted(0) returning null shows that the release did not also fire a short tap that
		// opens the report.
		assertNull(AppDriver.nextStarted(0));
		// The positive button confirms the deletion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's click runs; the user scrolls the list before it is laid out again.
		shadowOf(Looper.getMainLooper()).runOneTask();
		t = SystemClock.uptimeMillis();
		// A 100-pixel downward drag. After it, the list and the database must each hold one row,
		// and that row is not the deleted one.
		filas(lista).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		filas(lista).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, 120, 0));
		filas(lista).dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, 120, 0));
		AppDriver.idle();
		assertEquals(1, filas(lista).getCount());
		assertEquals(1, filasDelTelefono(lista, "vecina@correo.example").size());
		assertTrue(filasDelTelefono(lista, "vecina@correo.example").get(0).getAvisoId() != borrada.getAvisoId());
		// The send that follows sends only the report left (classes.md B1).
		lista.findViewById(R.id.MisIncidenciasNext).performClick();
		// Home starts once the send ends, and 20 seconds covers the calls to the stub.
		assertEquals(HomeActivity.class.getName(), AppDriver.nextStarted(20000).getComponent().getClassName());
		// Sent reports are removed from the phone, so none remain.
		assertEquals(0, filasDelTelefono(lista, "vecina@correo.example").size());
	}

	@Test
	public void j26SendAllCreatesEachReportWithItsPhotoAndEmptiesThePhone() throws Exception {
		Activity home = dosCapturados();
		Activity lista = lista(home);
		lista.findViewById(R.id.MisIncidenciasNext).performClick();
		assertEquals(HomeActivity.class.getName(), AppDriver.nextStarted(20000).getComponent().getClassName());
		assertEquals(0, filasDelTelefono(lista, "vecina@correo.example").size());
		// The stub server must answer 200 for both photo URLs, which shows that each report's
		// photo reached it.
		assertEquals(200, ((HttpURLConnection) new URL("http://files.example/fotos/1/1.jpg").openConnection()).getResponseCode());
		assertEquals(200, ((HttpURLConnection) new URL("http://files.example/fotos/2/1.jpg").openConnection()).getResponseCode());
		// The progress dialog of the send is closed when the send ends.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void j26SendAllSendsAListTakenFromModeloToo() throws Exception {
		stubserver.StubServer.reset();
		Activity home = capturar(homeOffline("vecina@correo.example", "vecina1"), 36.7200, -4.4200);
		// Loaded once, the list is kept in Modelo; opened again when no new report is flagged, the screen shows it.
		lista(home).onBackPressed();
		// Back from the list returns to Home, and the list loaded before is kept.
		home = AppDriver.follow(5000);
		Controlador.setNuevaIncidencia(false);
		try {
			((HomeActivity) home).onClickFeature(home.findViewById(R.id.home_btn3));
			Activity lista = AppDriver.follow(10000);
			assertEquals(1, filas(lista).getCount());
			lista.findViewById(R.id.MisIncidenciasNext).performClick();
			assertEquals(HomeActivity.class.getName(), AppDriver.nextStarted(20000).getComponent().getClassName());
			assertEquals(0, filasDelTelefono(lista, "vecina@correo.example").size());
		} finally {
			// The flag is set through a static call on Controlador, so finally restores it for the
			// tests that follow.
			Controlador.setNuevaIncidencia(true);
		}
	}

	@Test
	public void j26ASendBrokenOffByAnErrorSaysSoAndKeepsTheReportsOnThePhone() throws Exception {
		Activity home = dosCapturados();
		// The photos are gone from the phone before the send, so reading the first one fails.
		DBManager db = new DBManager(home);
		// Entry 7 of each stored row is split at commas and each part is parsed as a URI, so it
		// holds the photo list, and every file in it is deleted.
		db.abrirBD();
		for (DenunciaResumen fila : filasDelTelefono(home, "vecina@correo.example")) {
			for (String foto : db.consultarUnAvisoOffline(String.valueOf(fila.getAvisoId()), "3", "vecina@correo.example")[7].split(",")) {
				new File(Uri.parse(foto).getPath()).delete();
			}
		}
		db.cerrarBD();
		Activity lista = lista(home);
		lista.findViewById(R.id.MisIncidenciasNext).performClick();
		assertEquals(HomeActivity.class.getName(), AppDriver.nextStarted(20000).getComponent().getClassName());
		// The failure is shown as the network error toast, and both reports stay on the phone for
		// a later send.
		assertEquals(lista.getString(R.string.registroErrorRed), ShadowToast.getTextOfLatestToast());
		assertEquals(2, filasDelTelefono(lista, "vecina@correo.example").size());
	}

	@Test
	public void j26AReportPlacedFromTheStreetListIsSentToItsStreet() throws Exception {
		stubserver.StubServer.reset();
		Activity form = formulario(homeOffline("vecina@correo.example", "vecina1"));
		tipos(form);
		foto(form);
		form.findViewById(R.id.enlaceloc).performClick();
		// The positive button of the location dialog opens the street list instead of using GPS.
		pulsar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		((FormNuevaDenunciaActivity) form).onPause();
		Activity calles = AppDriver.follow(5000);
		((EditText) calles.findViewById(R.id.calleABuscar)).setText("larios");
		// populateItems lays out the rows filtered by the typed text, so the shadow can click the
		// first match.
		shadowOf((ListView) calles.findViewById(R.id.listaCalles)).populateItems();
		shadowOf((ListView) calles.findViewById(R.id.listaCalles)).performItemClick(0);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("5");
		pulsar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Activity ubicado = AppDriver.follow(5000);
		// Placing the report reopens the form, whose incidences must load again before next.
		AppDriver.waitFor(() -> ((Spinner) ubicado.findViewById(R.id.tipoincidencia)).getCount() > 1, 5000);
		ubicado.findViewById(R.id.next).performClick();
		// next saves the located report and returns Home, and its third button opens the list that
		// is sent.
		Activity lista = lista(AppDriver.follow(5000));
		lista.findViewById(R.id.MisIncidenciasNext).performClick();
		assertEquals(HomeActivity.class.getName(), AppDriver.nextStarted(20000).getComponent().getClassName());

		// The service places it at number 5 of Marqués de Larios (numbers 1 to 14).
		Modelo.getDatosIncidencia("Ciudadano", Modelo.getUsuarioActual().getUsuarioId(), 1);
		assertEquals("C/ Marqués de Larios, 5", Modelo.getDenunciaRecuperada().getDesUbicacion());
		// The latitude is interpolated along the street. Number 5 is 4 of the 13 steps from 1 to
		// 14, so 36.72170 + 4/13 × (36.71895 − 36.72170) ≈ 36.72085.
		assertEquals(36.72170 + 4 / 13.0 * (36.71895 - 36.72170), Double.parseDouble(Modelo.getDenunciaRecuperada().getLatitud()), 1e-9);
	}

	@Test
	public void theListHoldsTheUsersStateThreeRowsStampedOnA24HourClock() {
		TimeZone zona = TimeZone.getDefault();
		// A zone where it is now afternoon, so that a 12-hour clock shows (classes.md B3).
		int hora = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Picks a GMT offset that makes local time 15:00. With 10 UTC, floorMod(17, 24) − 12 gives
		// 5, so GMT+5. Results stay within −12 to +11.
		int desfase = Math.floorMod(15 - hora + 12, 24) - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", desfase)));
		try {
			DBManager db = new DBManager(RuntimeEnvironment.getApplication());
			db.abrirBD();
			db.crearBD();
			// Three rows go in: two offline rows for different users and one through
			// insertarAviso. The query must return only the offline row of the first user.
			db.insertarAvisoOffline("500", "1", "1", "3", "a", "36.72", "-4.42", "x", null, "C", "a@correo.example", "", "", "", "", "301", "3011", "0", "0", 0, 0, 0, "");
			db.insertarAvisoOffline("500", "1", "1", "3", "b", "36.72", "-4.42", "x", null, "C", "b@correo.example", "", "", "", "", "301", "3011", "0", "0", 0, 0, 0, "");
			db.insertarAviso("500", "1", "1", "3", "c", "36.72", "-4.42", "x", null, "C", "a@correo.example", "", "", "", "", "0", "0", 0, 0, 0, "");
			ArrayList<DenunciaResumen> filas = db.consultarAvisosOffline("3", "a@correo.example");
			db.cerrarBD();
			assertEquals(1, filas.size());
			assertEquals("a", filas.get(0).getDesAveria());
			// The stamp read back must be within two minutes of now. In an afternoon zone, an hour
			// read on a 12-hour clock would land twelve hours away.
			assertTrue(Math.abs(filas.get(0).getMarcaTemporal().getTime() - System.currentTimeMillis()) < 120000);
			// Updated, it is stamped again on the same clock.
			db.abrirBD();
			// The update changes the text, and the row must be stamped again within the same two
			// minutes.
			db.actualizarAvisoOffline(filas.get(0).getAvisoId(), "500", "1", "1", "3", "a2", "36.72", "-4.42", "x", null, "C", "a@correo.example", "", "", "", "", "301", "3011", "0", "0", 0, 0, 0, "");
			filas = db.consultarAvisosOffline("3", "a@correo.example");
			db.cerrarBD();
			assertEquals("a2", filas.get(0).getDesAveria());
			assertTrue(Math.abs(filas.get(0).getMarcaTemporal().getTime() - System.currentTimeMillis()) < 120000);
		} finally {
			// The default time zone is shared by the whole process, so finally restores it for the
			// tests that follow.
			TimeZone.setDefault(zona);
		}
	}
}
