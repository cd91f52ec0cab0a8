/*
 * Robolectric tests that drive the staff review of a report from start to finish. Each test first
 * captures a report offline and sends it, so the stub server holds it, and then loads the online
 * list. From there the tests cover copying the report to the phone with a long press, an online
 * review with a camera photo, the form's checks and a review the server rejects, and an offline
 * review sent later with the other stored reports. The helpers chain together: staffConAviso gives
 * Home, listaOnline gives the loaded list, revisarOnline gives the review form once its states are
 * in, and resolver fills that form.
 */
package com.tallelio.Actividades;

import static com.tallelio.Actividades.FormMisIncidenciasOfflineActivityTest.capturar;
import static com.tallelio.Actividades.FormMisIncidenciasOfflineActivityTest.filasDelTelefono;
import static com.tallelio.Actividades.FormMisIncidenciasOfflineActivityTest.homeOffline;
import static com.tallelio.Actividades.FormMisIncidenciasOfflineActivityTest.lista;
import static com.tallelio.Actividades.FormMisIncidenciasOfflineActivityTest.pulsar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.tallelio.AppDriver;
import com.tallelio.DecodificadorDeImagen;
import com.tallelio.Modelo.Entidades.DenunciaResumen;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DecodificadorDeImagen.class)
public class FormRevisarAvisoActivityTest {

	/**
	 * Staff account used both to log in offline and to query the rows stored on the phone for that
	 * email.
	 */
	private static final String TECNICO = "tecnico@ayto.example";

	@Before
	public void setUp() {
		AppDriver.nuevoProceso();
		// Emptying the stub server before each test keeps the report sent by staffConAviso as
		// report 1, which the assertions on its server id and photo URL rely on.
		stubserver.StubServer.reset();
	}

	/** The staff user's Home after capturing a report offline and sending it: the server holds report 1. */
	static Activity staffConAviso() throws Exception {
		Activity home = capturar(homeOffline(TECNICO, "tecnico"), 36.7200, -4.4200);
		Activity lista = lista(home);
		// The offline list's next button sends the captured report; follow waits up to 20 s for
		// the Home it returns to.
		lista.findViewById(R.id.MisIncidenciasNext).performClick();
		return AppDriver.follow(20000);
	}

	/** The online list (Home's second button), loaded from the server. */
	static Activity listaOnline(Activity home) {
		((HomeActivity) home).onClickFeature(home.findViewById(R.id.home_btn2));
		Activity lista = AppDriver.follow(10000);
		// The list fills asynchronously from the server, so the test waits for at least one row
		// before tapping it.
		AppDriver.waitFor(() -> ((ListView) lista.findViewById(R.id.content)).getCount() > 0, 10000);
		return lista;
	}

	static void pulsacionLarga(Activity lista) {
		ListView filas = (ListView) lista.findViewById(R.id.content);
		// Calls the list's long-click listener directly for row 0 with a null view, then idles so
		// the resulting dialog is shown.
		filas.getOnItemLongClickListener().onItemLongClick(filas, null, 0, 0);
		AppDriver.idle();
	}

	static String mensaje() {
		// Reads the message of the most recently shown AlertDialog, so it must be called after the
		// dialog under test appears.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Opens the review of the online list's first report through its detail's "Revisar". */
	static Activity revisarOnline(Activity lista) {
		((ListView) lista.findViewById(R.id.content)).performItemClick(null, 0, 0);
		Activity detalle = AppDriver.follow(20000);
		detalle.findViewById(R.id.buttonRevisar).performClick();
		// Tapping Revisar on the detail opens the review form, and the helper returns it only once
		// its states spinner has loaded.
		return esperarEstados(AppDriver.follow(5000));
	}

	static Activity esperarEstados(Activity revision) {
		// The tests select the revisar_elijaEstado prompt from this same spinner, so a count of
		// one shows no loaded state yet; more than one means the states have arrived.
		AppDriver.waitFor(() -> ((Spinner) revision.findViewById(R.id.revisar_spinner_estados)).getCount() > 1, 10000);
		return revision;
	}

	/** Writes the solution and picks the state of that name. */
	static void resolver(Activity revision, String solucion, String estado) {
		((EditText) revision.findViewById(R.id.revisar_solucion)).setText(solucion);
		Spinner estados = (Spinner) revision.findViewById(R.id.revisar_spinner_estados);
		// Every item equal to the name is selected with no break, so the last match wins, and with
		// no match the selection stays as it was.
		for (int i = 0; i < estados.getCount(); i++) {
			if (estado.equals(estados.getItemAtPosition(i))) estados.setSelection(i);
		}
		AppDriver.idle();
	}

	@Test
	public void j31ALongPressCopiesTheReportToThePhoneOnce() throws Exception {
		// The first long press asks for confirmation and copies the report, which is stored with
		// server id 1. A second press shows the error message and the phone still holds one row.
		Activity lista = listaOnline(staffConAviso());
		pulsacionLarga(lista);
		assertEquals(lista.getString(R.string.alertaPasarAMemoriaMensaje), mensaje());
		pulsar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		ArrayList<DenunciaResumen> filas = filasDelTelefono(lista, TECNICO);
		assertEquals(1, filas.size());
		assertEquals(1, filas.get(0).getAvisoIdServidor());
		pulsacionLarga(lista);
		assertEquals(lista.getString(R.string.alertaPasarAMemoriaMensajeError), mensaje());
		pulsar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, filasDelTelefono(lista, TECNICO).size());
	}

	@Test
	public void j32j33AnOnlineReviewWithAPhotoReachesTheServerAndIsConfirmed() throws Exception {
		Activity revision = revisarOnline(listaOnline(staffConAviso()));
		resolver(revision, "Bache tapado", "Acabado: revisado");
		revision.findViewById(R.id.revisar_foto).performClick();
		CameraActivity camara = (CameraActivity) AppDriver.follow(5000);
		// The system creates the preview surface.
		SurfaceHolder superficie = ((SurfaceView) camara.findViewById(R.id.superficie)).getHolder();
		// The test calls the surface callbacks itself with a 640x480 size, so the camera preview
		// is ready before the shutter button is tapped.
		camara.surfaceCreated(superficie);
		camara.surfaceChanged(superficie, 0, 640, 480);
		camara.findViewById(R.id.foto).performClick();
		// Robolectric's camera hands over an empty picture: the hardware's JPEG is delivered here.
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 64x48 bitmap compressed to JPEG at quality 90 gives the picture callback real image
		// bytes.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		camara.jpegCallback.onPictureTaken(jpeg.toByteArray(), null);
		AppDriver.idle();
		camara.findViewById(R.id.next).performClick();
		// Back on the review form, the state chosen before taking the photo is still selected.
		revision = esperarEstados(AppDriver.follow(5000));
		assertEquals("Acabado: revisado", ((Spinner) revision.findViewById(R.id.revisar_spinner_estados)).getSelectedItem());
		revision.findViewById(R.id.revisar_enviar).performClick();
		Activity confirmacion = AppDriver.follow(20000);
		assertEquals(ConfirmarRevisionIncidencia.class, confirmacion.getClass());
		assertTrue(AppDriver.texts(confirmacion).contains("Calzada"));
		assertTrue(AppDriver.texts(confirmacion).contains("Bache"));
		assertNotNull(((ImageView) confirmacion.findViewById(R.id.conf_rev_imagen)).getDrawable());
		// After the review is sent, the stub file host answers 200 for the uploaded photo under
		// report 1's path.
		assertEquals(200, ((HttpURLConnection) new URL("http://files.example/fotos/1/2.jpg").openConnection()).getResponseCode());
		confirmacion.findViewById(R.id.conf_rev_btn_compartir).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		confirmacion.findViewById(R.id.conf_rev_btn_terminar).performClick();
		Activity lista = AppDriver.follow(5000);
		assertEquals(FormMisIncidenciasActivity.class, lista.getClass());
		AppDriver.waitFor(() -> ((ListView) lista.findViewById(R.id.content)).getCount() > 0, 10000);
		// The state picked was "Acabado: revisado", but the list shows only "Acabado" for the
		// report.
		assertEquals("Acabado", ((DenunciaResumen) ((ListView) lista.findViewById(R.id.content)).getItemAtPosition(0)).getEstado());
	}

	@Test
	public void theReviewNeedsSolutionAndStateAndARejectedOneStaysOnTheForm() throws Exception {
		Activity revision = revisarOnline(listaOnline(staffConAviso()));
		// An incident with no solution yet: the box starts empty.
		assertEquals("", ((EditText) revision.findViewById(R.id.revisar_solucion)).getText().toString());
		// An empty solution with the prompt state, and then a solution with the prompt state, both
		// give the same field-check message.
		resolver(revision, "", revision.getString(R.string.revisar_elijaEstado));
		revision.findViewById(R.id.revisar_enviar).performClick();
		AppDriver.idle();
		assertEquals(revision.getString(R.string.revision_compruebaCampos), mensaje());
		resolver(revision, "Bache tapado", revision.getString(R.string.revisar_elijaEstado));
		revision.findViewById(R.id.revisar_enviar).performClick();
		AppDriver.idle();
		assertEquals(revision.getString(R.string.revision_compruebaCampos), mensaje());
		// The server no longer knows the report: it rejects the review.
		stubserver.StubServer.reset();
		resolver(revision, "Bache tapado", "Acabado");
		revision.findViewById(R.id.revisar_enviar).performClick();
		// After the reset the server rejects the review, so no confirmation screen starts within 5
		// s.
		assertNull(AppDriver.nextStarted(5000));
		// Left, the form finishes and is destroyed once.
		assertEquals(1, AppDriver.leave(revision));
		assertTrue(revision.isFinishing());
	}

	@Test
	public void j32AnOfflineReviewIsStoredAndSentWithTheOthers() throws Exception {
		Activity lista = listaOnline(staffConAviso());
		pulsacionLarga(lista);
		pulsar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// After the report is copied to the phone, the test goes back to Home and switches on
		// offline mode from the options menu.
		lista.onBackPressed();
		Activity home = AppDriver.follow(5000);
		home.onOptionsItemSelected(new RoboMenuItem(R.id.CheckModoOffline));
		Activity offline = lista(home);
		((ListView) offline.findViewById(R.id.content)).performItemClick(null, 0, 0);
		Activity revision = esperarEstados(AppDriver.follow(10000));
		resolver(revision, "Bache tapado", "Acabado");
		revision.findViewById(R.id.revisar_enviar).performClick();
		Activity confirmacion = AppDriver.follow(10000);
		assertEquals(ConfirmarRevisionIncidencia.class, confirmacion.getClass());
		confirmacion.findViewById(R.id.conf_rev_btn_terminar).performClick();
		offline = AppDriver.follow(5000);
		assertEquals(FormMisIncidenciasOfflineActivity.class, offline.getClass());
		Activity enviada = offline;
		// The offline list shows a progress dialog on its return, and the test waits for it to
		// close before pressing send.
		AppDriver.waitFor(() -> !((FormMisIncidenciasOfflineActivity) enviada).getDialogoProgreso().isShowing(), 5000);
		offline.findViewById(R.id.MisIncidenciasNext).performClick();
		home = AppDriver.follow(20000);
		// Once sent, the reviewed report is no longer stored on the phone for the staff user, and
		// the server now reports it as "Acabado".
		assertEquals(0, filasDelTelefono(home, TECNICO).size());
		lista = listaOnline(home);
		assertEquals("Acabado", ((DenunciaResumen) ((ListView) lista.findViewById(R.id.content)).getItemAtPosition(0)).getEstado());
	}
}
