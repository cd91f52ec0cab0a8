/*
 * Exercises LoginActivity end to end against the stub server: password login online and offline,
 * finished drafts offered after login, entry without registration, registration with its ordered
 * checks, the legal-notice round trip, password recovery and SMS activation. setUp points the
 * stubserver.outbox property at one temp file shared by the whole class, so mails and SMS codes
 * sent during the run can be read back and matched by regex. The static helpers are
 * package-visible and sit on AppDriver and Robolectric's dialog shadows, and they wait for
 * asynchronous alerts instead of reading them at once.
 */
package com.tallelio.Actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tallelio.AppDriver;
import com.tallelio.Manejadores.DBManager;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Legal notice text put into Modelo before each test; the legal-notice test looks for it among
	 * the texts shown by AvisoLegalReg.
	 */
	static final String AVISO = "Los datos personales se usan solo para tramitar los avisos.";
	/**
	 * Created once and then reused, so the file collects every message of the run; the checks
	 * search for a given recipient rather than expect a single message.
	 */
	private static File correos;

	@Before
	public void setUp() throws Exception {
		AppDriver.nuevoProceso();
		if (correos == null) correos = File.createTempFile("outbox-login", ".txt");
		System.setProperty("stubserver.outbox", correos.toString());
		Modelo.setUsuarioRecuperado(null);
		Modelo.setAvisoLegal(AVISO);
		// VueltaAviso is static on LoginActivity. It is cleared before and after each test so that
		// one test's return from the notice cannot change how the next login screen opens.
		LoginActivity.VueltaAviso = false;
	}

	@After
	public void tearDown() {
		LoginActivity.VueltaAviso = false;
	}

	/**
	 * The test's database handle from SplashActivityTest.bd() is closed before the activity
	 * starts; tests that read the database afterwards reopen it with abrirBD.
	 */
	static LoginActivity login() {
		SplashActivityTest.bd().cerrarBD();
		return (LoginActivity) AppDriver.start(LoginActivity.class);
	}

	static void escribir(Activity a, int id, String texto) {
		((EditText) a.findViewById(id)).setText(texto);
	}

	static String texto(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The message of the alert that pulsing the view brings, waiting for it. */
	static String alerta(Activity a, int boton) {
		// The alert showing before the click is kept so that nuevaAlerta can tell a newly shown
		// one apart from it.
		AlertDialog anterior = ShadowAlertDialog.getLatestAlertDialog();
		a.findViewById(boton).performClick();
		return shadowOf(nuevaAlerta(anterior)).getMessage().toString();
	}

	/** The next alert that is not a progress dialog, waiting for it. */
	static AlertDialog nuevaAlerta(AlertDialog anterior) {
		// Waits up to 30 s for the latest alert to be a different object and not a ProgressDialog,
		// so progress dialogs are skipped. The result of waitFor is ignored: on timeout, whatever
		// alert is latest is returned.
		AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != anterior
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 30000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String correos() throws Exception {
		// Reads the whole shared outbox as UTF-8 on each call, so a check sees everything written
		// so far in the run.
		return new String(Files.readAllBytes(correos.toPath()), StandardCharsets.UTF_8);
	}

	static String unico() {
		// nanoTime modulo 100000000 keeps at most the last eight digits, e.g. 123456789012 gives
		// 56789012. Prefixed with a digit, it yields a phone number or e-mail that differs between
		// runs, so a run does not hit an account already registered on the server.
		return String.valueOf(System.nanoTime() % 100000000);
	}

	@Test
	public void logInOpensHomeWithTheLocalTablesLoaded() {
		LoginActivity login = login();
		escribir(login, R.id.email2, "tecnico@ayto.example");
		escribir(login, R.id.passwd2, "tecnico");
		login.findViewById(R.id.entrarReg).performClick();
		// nextStarted returns the next intent started, waiting up to 30 s; its target must be
		// Home.
		assertEquals(HomeActivity.class.getName(), AppDriver.nextStarted(30000).getComponent().getClassName());
		DBManager bd = SplashActivityTest.bd();
		// consultaLogin()[0] is the stored e-mail. The staff login stores application G and fills
		// the local tables: families, 11 states and 12 streets.
		assertEquals("tecnico@ayto.example", bd.consultaLogin()[0]);
		assertEquals("G", Modelo.getUsuarioActual().getAplicacion());
		assertTrue(bd.tieneFamilias());
		assertEquals(11, bd.consultaEstados().size());
		assertEquals(12, bd.consultaCalles().size());
	}

	@Test
	public void aWrongPasswordIsRefusedOnlineAndOffline() {
		LoginActivity login = login();
		escribir(login, R.id.email2, "vecina@correo.example");
		escribir(login, R.id.passwd2, "mala");
		assertEquals(login.getString(R.string.mensaje_fallo_login), alerta(login, R.id.entrarReg));

		// Offline the stored login answers only to its own email and password.
		DBManager bd = SplashActivityTest.bd();
		// Stores an offline login row for the vecina account with password vecina1, closes the
		// handle and sets both Modelo offline flags before a fresh login screen is started, so the
		// checks below run offline.
		bd.insertarLoginOffline("2", "Vecina", "De Prueba", "11111111H", "Mujer", "15-06-1985", "Calle Granada, 10", "29015",
				"952111111", "611111111", "vecina@correo.example", "vecina1", "500", "C");
		bd.cerrarBD();
		Modelo.setModoOffline(true);
		Modelo.setModoOfflineBBDD(true, login);
		login = login();
		// Offline, another account's e-mail is refused even though that account exists online;
		// only the stored e-mail and password pair opens Home, and the stored name becomes the
		// current user's.
		escribir(login, R.id.email2, "tecnico@ayto.example");
		escribir(login, R.id.passwd2, "mala");
		assertEquals(login.getString(R.string.mensaje_fallo_login), alerta(login, R.id.entrarReg));
		escribir(login, R.id.email2, "vecina@correo.example");
		escribir(login, R.id.passwd2, "vecina1");
		login.findViewById(R.id.entrarReg).performClick();
		assertEquals(HomeActivity.class.getName(), AppDriver.nextStarted(30000).getComponent().getClassName());
		assertEquals("Vecina", Modelo.getUsuarioActual().getNombre());
	}

	@Test
	public void finishedDraftsAreOfferedAfterLogIn() {
		DBManager bd = SplashActivityTest.bd();
		// Two finished drafts, one for another e-mail. Only the logged-in user's draft is offered
		// and used up, so afterwards that user's count is 0 and the other's stays 1.
		SplashActivityTest.guardarBorrador(bd, "otra@correo.example");
		bd.AvisoTerminado("otra@correo.example");
		SplashActivityTest.guardarBorrador(bd, "vecina@correo.example");
		bd.AvisoTerminado("vecina@correo.example");
		bd.cerrarBD();
		LoginActivity login = login();
		escribir(login, R.id.email2, "vecina@correo.example");
		escribir(login, R.id.passwd2, "vecina1");
		login.findViewById(R.id.entrarReg).performClick();
		// With null as the previous alert, any alert that is not a progress dialog is accepted.
		AlertDialog dialogo = nuevaAlerta(null);
		assertEquals("Tiene 1 aviso(s) sin enviar...", shadowOf(dialogo).getTitle().toString());
		// The positive button reopens the draft in FormNuevaDenunciaActivity, with its description
		// loaded into Modelo's current report.
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(FormNuevaDenunciaActivity.class.getName(), AppDriver.nextStarted(20000).getComponent().getClassName());
		assertEquals("Farola apagada", Modelo.getDenunciaActual().getDesaveria());
		// Reopened because login() closed the handle.
		bd.abrirBD();
		assertEquals(0, bd.TotalAvisosTerminados("vecina@correo.example"));
		assertEquals(1, bd.TotalAvisosTerminados("otra@correo.example"));
	}

	@Test
	public void leftLoginFinishesAndIsDestroyedOnce() {
		LoginActivity login = login();
		// leave must report exactly one destruction and leave the activity finishing.
		assertEquals(1, AppDriver.leave(login));
		assertTrue(login.isFinishing());
	}

	@Test
	public void enterWithoutRegistering() {
		LoginActivity login = login();
		// The no-registration page needs both a phone and a name: with only the phone, the
		// mensaje_datos_login alert comes up. Once the name is added, Home opens with its second
		// button not clickable for this user.
		login.findViewById(R.id.no_registrado).performClick();
		escribir(login, R.id.telefononoreg, "611222333");
		assertEquals(login.getString(R.string.mensaje_datos_login), alerta(login, R.id.entrarNoReg));
		escribir(login, R.id.nombrenoreg, "Pepe");
		login.findViewById(R.id.entrarNoReg).performClick();
		Activity home = AppDriver.follow(30000);
		assertEquals(HomeActivity.class, home.getClass());
		assertEquals("Pepe", Modelo.getUsuarioActual().getNombre());
		assertFalse(home.findViewById(R.id.home_btn2).isClickable());
	}

	/**
	 * Fills each registration field with a valid value and ticks the legal box; tests then blank
	 * or change single fields. The password and its repeat are separate arguments so that a
	 * mismatch can be built.
	 */
	static void rellenar(Activity a, String email, String movil, String pass, String pass2) {
		escribir(a, R.id.registronombre, "Ana");
		escribir(a, R.id.registroApellidos, "Ruiz");
		escribir(a, R.id.registroEmail, email);
		escribir(a, R.id.registroDni, "12345678Z");
		escribir(a, R.id.registroMovil, movil);
		escribir(a, R.id.registroPassword, pass);
		escribir(a, R.id.registroRepPassword, pass2);
		((CheckBox) a.findViewById(R.id.checkAvisoLegalReg)).setChecked(true);
	}

	@Test
	public void registerACitizenWhoIsThenAskedForTheSmsCode() {
		// A number starting with 6 that differs between runs; after the registration is accepted,
		// the SMS code dialog on the login screen must show this same number.
		String movil = "6" + unico();
		LoginActivity login = login();
		login.findViewById(R.id.registrarme).performClick();
		rellenar(login, "ana" + unico() + "@correo.example", movil, "secreto", "secreto");
		login.findViewById(R.id.confirmarRegistro).performClick();
		Activity confirmacion = AppDriver.follow(30000);
		assertEquals(RegistroNuevoUsuarioActivity.class, confirmacion.getClass());
		confirmacion.findViewById(R.id.btnaceptarregistro).performClick();
		// Accepting returns to LoginActivity within 2 s.
		assertEquals(LoginActivity.class, AppDriver.follow(2000).getClass());
		assertEquals(movil, texto(ShadowDialog.getLatestDialog(), R.id.cod_sms_caja_telefono));
	}

	/**
	 * Each alert comes only once all earlier checks pass, so one field is put right per step, in a
	 * fixed order: legal box, name, surnames, e-mail format, DNI, password, repeat, length, match,
	 * already registered. Five letters (clave) fail the length check and six (claves) pass it.
	 */
	@Test
	public void registrationChecksComeInOrder() {
		LoginActivity login = login();
		login.findViewById(R.id.registrarme).performClick();
		rellenar(login, "", "", "", "");
		escribir(login, R.id.registronombre, "");
		escribir(login, R.id.registroApellidos, "");
		escribir(login, R.id.registroDni, "");
		((CheckBox) login.findViewById(R.id.checkAvisoLegalReg)).setChecked(false);
		assertEquals(login.getString(R.string.registroRevisarCheck), alerta(login, R.id.confirmarRegistro));
		((CheckBox) login.findViewById(R.id.checkAvisoLegalReg)).setChecked(true);
		assertEquals("El campo 'Nombre' es obligatorio", alerta(login, R.id.confirmarRegistro));
		escribir(login, R.id.registronombre, "Ana");
		assertEquals("El campo 'Apellidos' es obligatorio", alerta(login, R.id.confirmarRegistro));
		escribir(login, R.id.registroApellidos, "Ruiz");
		escribir(login, R.id.registroEmail, "ana@correo");
		assertEquals("El campo 'Correo electrónico' no es correcto", alerta(login, R.id.confirmarRegistro));
		escribir(login, R.id.registroEmail, "vecina@correo.example");
		// The DNI was blanked above, so it is the next check to fail; 11111111H then passes it.
		assertEquals(login.getString(R.string.registroErrorCampoDNI), alerta(login, R.id.confirmarRegistro));
		escribir(login, R.id.registroDni, "11111111H");
		assertEquals("El campo 'Contraseña' es obligatorio", alerta(login, R.id.confirmarRegistro));
		escribir(login, R.id.registroPassword, "clave");
		assertEquals("El campo 'Repita la contraseña' es obligatorio", alerta(login, R.id.confirmarRegistro));
		escribir(login, R.id.registroRepPassword, "clave");
		assertEquals(login.getString(R.string.registroTamPassword), alerta(login, R.id.confirmarRegistro));
		escribir(login, R.id.registroPassword, "claves");
		assertEquals(login.getString(R.string.registroErrorPasswords), alerta(login, R.id.confirmarRegistro));
		escribir(login, R.id.registroRepPassword, "claves");
		// The e-mail belongs to the existing vecina account, so once every field passes,
		// registration is refused as already registered.
		assertEquals(login.getString(R.string.registroErrorYaRegistrado), alerta(login, R.id.confirmarRegistro));

		// The DNI/NIE check letter (asked by entities 52, 7762 and 1).
		assertTrue(Modelo.comprobarDNI("12345678Z"));
		// These results fit the mod-23 check letter: 12345678 mod 23 is 14, letter Z, so A fails.
		// For the NIE, X counts as 0 (1234567 mod 23 is 19, L) and Y as 1 (11234567 mod 23 is 10,
		// X, lower case accepted), while Z counts as 2 and gives R, so Z1234567L fails.
		assertFalse(Modelo.comprobarDNI("12345678A"));
		assertTrue(Modelo.comprobarDNI("X1234567L"));
		assertTrue(Modelo.comprobarDNI("y1234567x"));
		assertFalse(Modelo.comprobarDNI("Z1234567L"));
	}

	@Test
	public void theLegalNoticeReturnsOnceToTheRegistrationFormWithItsFields() throws Exception {
		String movil = "8" + unico(), email = "ana" + unico() + "@correo.example";
		LoginActivity login = login();
		login.findViewById(R.id.registrarme).performClick();
		rellenar(login, email, movil, "secreto", "secreto");
		((RadioGroup) login.findViewById(R.id.registroSexo)).check(R.id.radio1);
		// Opening the notice and pressing back must return to a LoginActivity on the flipper's
		// child 2, the registration page, with the typed name and the chosen sex still set.
		login.findViewById(R.id.TextoAvisoLegalReg).performClick();
		Activity aviso = AppDriver.follow(2000);
		assertEquals(AvisoLegalReg.class, aviso.getClass());
		assertTrue(AppDriver.texts(aviso).contains(AVISO));
		aviso.onBackPressed();
		Activity vuelta = AppDriver.follow(2000);
		assertEquals(2, ((ViewFlipper) vuelta.findViewById(R.id.ViewFlipper01)).getDisplayedChild());
		assertEquals("Ana", ((EditText) vuelta.findViewById(R.id.registronombre)).getText().toString());
		assertEquals(R.id.radio1, ((RadioGroup) vuelta.findViewById(R.id.registroSexo)).getCheckedRadioButtonId());

		// Only once: the next login screen opens on its first page; the citizen registers as a woman.
		vuelta.finish();
		LoginActivity otra = login();
		assertEquals(0, ((ViewFlipper) otra.findViewById(R.id.ViewFlipper01)).getDisplayedChild());
		otra.findViewById(R.id.registrarme).performClick();
		otra.findViewById(R.id.confirmarRegistro).performClick();
		assertEquals(RegistroNuevoUsuarioActivity.class, AppDriver.follow(30000).getClass());
		// The SMS is found in the outbox by its 'To: <phone> (SMS)' line, then one more line and a
		// blank line; the first run of digits after any non-digits is the code.
		Matcher codigo = Pattern.compile("To: " + movil + " \\(SMS\\)[^\\n]*\\n[^\\n]*\\n\\n\\D*(\\d+)").matcher(correos());
		assertTrue(codigo.find());
		// After activation with that code and a full login, the account reads back as Mujer, from
		// radio1 chosen before the notice was opened.
		assertTrue(Modelo.activarPorSMS(movil, codigo.group(1)));
		Modelo.loginCiudadanoCompleto("0", email, "secreto", otra, SplashActivityTest.bd());
		assertEquals("Mujer", Modelo.getUsuarioRecuperado().getSexo());
	}

	@Test
	public void restorePasswordMailsIt() throws Exception {
		LoginActivity login = login();
		login.findViewById(R.id.olvidopass).performClick();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		// With an empty field the dialog stays open and no alert is shown.
		dialogo.findViewById(R.id.btnRecuperar).performClick();
		assertTrue(dialogo.isShowing());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		((EditText) dialogo.findViewById(R.id.edit_nombre)).setText("vecina@correo.example");
		// With an e-mail, the dialog closes, an alert names the address, and within 10 s the
		// outbox holds a mail to it that contains the password.
		dialogo.findViewById(R.id.btnRecuperar).performClick();
		assertFalse(dialogo.isShowing());
		assertEquals("Se ha enviado un mensaje a vecina@correo.example con su contraseña.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// correos() throws checked exceptions, so the lambda catches them and returns false to
		// keep polling.
		assertTrue(AppDriver.waitFor(() -> {
			try { return correos().contains("To: vecina@correo.example"); } catch (Exception e) { return false; }
		}, 10000));
		assertTrue(correos().contains("vecina1"));
	}

	@Test
	public void activateAnAccountBySmsCodeFromTheDialogAtStart() throws Exception {
		String movil = "7" + unico();
		DBManager bd = SplashActivityTest.bd();
		// Registered as RegistrarTask does: the server holds the code, the phone the pending user.
		assertTrue(Modelo.nuevoCiudadano("500", "Ana", "Ruiz", "sms" + unico() + "@correo.example", "12345678Z", "", "", movil,
				"77", "01-01-2024", "secreto", "es", "1", "501") > 0);
		// The phone stored locally as a pending user makes the login screen open the SMS code
		// dialog by itself, with that phone filled in.
		bd.insertarUsuario(movil, "sms@correo.example");
		bd.cerrarBD();
		AppDriver.start(LoginActivity.class);
		Dialog dialogo = ShadowDialog.getLatestDialog();
		assertEquals(movil, texto(dialogo, R.id.cod_sms_caja_telefono));
		((EditText) dialogo.findViewById(R.id.cod_sms_caja_codigo)).setText("x");
		// A wrong code gives the error toast and leaves the dialog open for another try.
		dialogo.findViewById(R.id.btnAceptarCodigo).performClick();
		assertTrue(AppDriver.waitFor(() -> "¡Codigo erroneo!".equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertTrue(dialogo.isShowing());

		// Same outbox pattern as in the registration test: the first digit run after the SMS
		// header is the code the server holds.
		Matcher codigo = Pattern.compile("To: " + movil + " \\(SMS\\)[^\\n]*\\n[^\\n]*\\n\\n\\D*(\\d+)").matcher(correos());
		assertTrue(codigo.find());
		((EditText) dialogo.findViewById(R.id.cod_sms_caja_codigo)).setText(codigo.group(1));
		dialogo.findViewById(R.id.btnAceptarCodigo).performClick();
		assertTrue(AppDriver.waitFor(() -> "¡Codigo correcto!, usuario registrado".equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertFalse(dialogo.isShowing());
		bd.abrirBD();
		// After the correct code, the first field of the stored user record reads back empty.
		assertEquals("", bd.consultaUsuarios()[0]);
	}
}
