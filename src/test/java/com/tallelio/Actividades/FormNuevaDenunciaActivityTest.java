/*
 * Drives the report-creation flow end to end under Robolectric. Each test logs in through the
 * splash and login screens, goes from the home grid to the family list and the new-report form,
 * then picks types, places the report by GPS, map or street list, attaches photos, and sends,
 * saves or discards it. The helpers at the bottom act as the user: hasta waits for the next
 * started intent of one activity class and starts it, pulsar presses a button of the latest alert,
 * and the photo helpers answer the form's result requests with JPEG files written on the spot.
 * Static state is shared across tests, namely the geocoder shadow's address list, the form's
 * static flags and Modelo's fields, so inicio resets it before each test. Results are read back
 * from Modelo's current report, the on-screen texts, the local database and the stub service over
 * HTTP.
 */
package com.tallelio.Actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.tallelio.AppDriver;
import com.tallelio.DecodificadorDeImagen;
import com.tallelio.Manejadores.DBManager;
import com.tallelio.Modelo.Entidades.DenunciaActual;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;
import com.tallelio.Vistas.LocationViewers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** J11-J21: a new report from the family grid to its incident code, against the service replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { FormNuevaDenunciaActivityTest.GeocoderDelTelefono.class, FormNuevaDenunciaActivityTest.EscanerDeMedios.class,
		DecodificadorDeImagen.class })
public class FormNuevaDenunciaActivityTest {

	/** The phone's geocoder: answers the reverse lookups it is given; with none (and for names) it has no service. */
	@Implements(Geocoder.class)
	public static class GeocoderDelTelefono {
		/**
		 * Static so the shadow used by the screens and the test code share one value. Null makes
		 * every reverse lookup throw, as on a phone with no geocoder service. Tests set it before
		 * fijarGps so the lookup that follows the fix finds it.
		 */
		static List<Address> direcciones;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
			// The thrown IOException is what sends the form and map screen down their no-geocoder
			// path; inicio sets the list back to null so each test starts that way.
			if (direcciones == null) throw new IOException("Service not Available");
			return direcciones;
		}

		@Implementation
		protected List<Address> getFromLocationName(String nombre, int max, double a, double b, double c, double d) throws IOException {
			// Lookups by name fail every time, so a typed search on the map screen (j12) can only
			// be answered by the service's geocoding.
			throw new IOException("Service not Available");
		}
	}

	/** The system's media scanner, as a camera request of an app for API 22 uses it: a scanned file keeps its address. */
	@Implements(MediaStore.class)
	public static class EscanerDeMedios extends org.robolectric.shadows.ShadowMediaStore {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File fichero) {
			// A file URI for the scanned file lets the form keep a path that Uri.getPath and
			// BitmapFactory.decodeFile can read back later, as j16 and j17A do.
			return Uri.fromFile(fichero);
		}
	}

	@Before
	public void inicio() throws Exception {
		// A fresh simulated process comes first; the lines after it reset static state that would
		// otherwise survive from the previous test in the same JVM.
		AppDriver.nuevoProceso();
		GeocoderDelTelefono.direcciones = null;
		// The form keeps its type and position state in static fields; zeroing them stops an
		// earlier test's choices leaking into this one.
		FormNuevaDenunciaActivity.TELEMENTO = 0;
		FormNuevaDenunciaActivity.TINCIDENCIA = 0;
		FormNuevaDenunciaActivity.ESTADO_POSICION = 0;
		Modelo.setDireccion(null);
		Modelo.setMapCallesCemi(null);
		Modelo.setProvider("");
		// Static flags of the form, forced to the same values before every test so no test depends
		// on the order they run in.
		FormNuevaDenunciaActivity.YABORRADO = false;
		FormNuevaDenunciaActivity.MATAR_APP = true;
	}

	@Test
	public void j11FamiliaElementoIncidenciaYPosicionGps() {
		HomeActivity home = entrar("vecina@correo.example", "vecina1");
		home.onClickFeature(home.findViewById(R.id.home_btn1));
		// hasta consumes any other activities started on the way, so screens opened in between do
		// not break the walk.
		Activity familias = hasta(FamiliasLayout.class);
		assertTrue(AppDriver.texts(familias).containsAll(Arrays.asList("Alumbrado público", "Parques y jardines", "Más")));
		botones(familias).get(0).performClick();
		FormNuevaDenunciaActivity form = (FormNuevaDenunciaActivity) hasta(FormNuevaDenunciaActivity.class);
		elegirTipos(form, 1, 2);
		assertEquals(101, Modelo.getDenunciaActual().getTipoelementoid());
		assertEquals(1012, Modelo.getDenunciaActual().getTipoincidenciaid());
		// The state list stays hidden for a citizen account; j15 shows it visible for staff.
		assertEquals(View.GONE, form.findViewById(R.id.layout_lista_estados).getVisibility());

		GeocoderDelTelefono.direcciones = direccion("Calle Granada, 10, Málaga");
		fijarGps(form, 36.7222, -4.4199);
		// The address appears only after the lookup completes, not synchronously with fijarGps, so
		// the text is polled for up to 5000 ms.
		assertTrue(AppDriver.waitFor(() -> texto(form, R.id.localizacion).equals("Calle Granada, 10, Málaga"), 5000));
		// Coordinates are stored as the strings of the fix, so 36.7222 becomes "36.7222".
		assertEquals("36.7222", Modelo.getDenunciaActual().getLat());
		assertEquals("-4.4199", Modelo.getDenunciaActual().getLng());

		// A second report after moving: the phone knows the old fix, the new one places it.
		form.onBackPressed();
		// Backing out of the family list raises a confirmation alert whose positive button returns
		// home.
		hasta(FamiliasLayout.class).onBackPressed();
		pulsar(DialogInterface.BUTTON_POSITIVE);
		FormNuevaDenunciaActivity otro = nuevoAviso((HomeActivity) hasta(HomeActivity.class), 0);
		GeocoderDelTelefono.direcciones = direccion("Calle Larios, 5, Málaga");
		fijarGps(otro, 36.7101, -4.435);
		assertTrue(AppDriver.waitFor(() -> texto(otro, R.id.localizacion).equals("Calle Larios, 5, Málaga"), 5000));
		// The second report holds the new fix's 36.7101, not the 36.7222 kept by the first report.
		assertEquals("36.7101", Modelo.getDenunciaActual().getLat());
	}

	@Test
	public void j12LocalizarEnElMapa() {
		FormNuevaDenunciaActivity form = nuevoAviso("vecina@correo.example", "vecina1", 0);
		// A fix the phone cannot name: the map opens there.
		fijarGps(form, 36.7190, -4.4170);
		form.findViewById(R.id.enlaceloc).performClick();
		Activity loc = hasta(LocalizacionActivity.class);
		GoogleMap mapa = ((LocationViewers) loc.findViewById(R.id.map_location_viewer)).getMap();
		assertEquals(36.7190, mapa.getMarkers().get(0).getPosition().latitude, 1e-6);

		// Search an address: the phone has no geocoder, so the replacement's geocoding answers.
		EditText buscar = (EditText) loc.findViewById(R.id.geocoder);
		buscar.setText("Calle Granada 10");
		// Focus is put on the search box before the button press, as typing there would leave it.
		shadowOf(loc).setCurrentFocus(buscar);
		loc.findViewById(R.id.btn_geocoder).performClick();
		// The wait ends once the latitude no longer starts with "36.719", that is once the search
		// result has replaced the fix 36.7190; 10 s leaves room for the HTTP round trip.
		assertTrue(AppDriver.waitFor(() -> !Modelo.getDenunciaActual().getLat().startsWith("36.719"), 10000));
		double lat = Double.parseDouble(Modelo.getDenunciaActual().getLat());
		assertEquals(36.7222, lat, 0.001);
		// The single marker has moved to the found point, matching the report to 1e-6.
		assertEquals(lat, mapa.getMarkers().get(0).getPosition().latitude, 1e-6);

		// Tap, then drag the marker: the reverse lookup names the place.
		mapa.getOnMapClickListener().onMapClick(new LatLng(36.72190, -4.42130));
		// The phone shadow has no address list here, so this text comes from the service's reverse
		// lookup. Only its start is checked.
		assertTrue(AppDriver.waitFor(() -> Modelo.getDireccion() != null && Modelo.getDireccion().startsWith("C/ Granada, 1,"), 10000));
		Marker marcador = mapa.getMarkers().get(0);
		// The marker's snippet shows the same text that Modelo holds.
		assertEquals(Modelo.getDireccion(), marcador.getSnippet());
		loc.findViewById(R.id.btnlocalizacion).performClick();
		// The location button returns the marker to the GPS fix 36.7190, away from the tapped
		// 36.7219.
		assertEquals(36.7190, marcador.getPosition().latitude, 1e-6);
		marcador.setPosition(new LatLng(36.72440, -4.42150));
		// Robolectric cannot drag, so the marker's position is set first and the drag-end listener
		// is called with that marker.
		mapa.getOnMarkerDragListener().onMarkerDragEnd(marcador);
		assertTrue(AppDriver.waitFor(() -> Modelo.getDireccion().startsWith("C/ Carretería, 100,"), 10000));
		String direccion = Modelo.getDireccion();

		// Map type and zoom.
		loc.findViewById(R.id.btnmodomapa).performClick();
		// Each press toggles between satellite and normal map types.
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, mapa.getMapType());
		loc.findViewById(R.id.btnmodomapa).performClick();
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, mapa.getMapType());
		float zoom = mapa.getCameraPosition().zoom;
		((ViewGroup) loc.findViewById(R.id.zoomcontrols)).getChildAt(1).performClick();
		// Child 1 of the zoom controls raises the camera zoom by exactly 1 per press.
		assertEquals(zoom + 1, mapa.getCameraPosition().zoom, 0.01);

		// Next returns to the report with the place and the streets between.
		((EditText) loc.findViewById(R.id.edtxt_entrecalles)).setText("Calle Granada y Calle Méndez Núñez");
		loc.findViewById(R.id.next).performClick();
		FormNuevaDenunciaActivity nuevo = (FormNuevaDenunciaActivity) hasta(FormNuevaDenunciaActivity.class);
		assertEquals(direccion, texto(nuevo, R.id.localizacion));
		assertEquals("Calle Granada y Calle Méndez Núñez", Modelo.getDenunciaActual().getEntreCalles());
		// "36.7244" is the dragged 36.72440 as stored, so the drag, not the search or the fix, is
		// what the report keeps.
		assertEquals("36.7244", Modelo.getDenunciaActual().getLat());
	}

	@Test
	public void j13j14LocalizarSinConexionPorCallejeroOGps() {
		HomeActivity home = entrar("vecina@correo.example", "vecina1");
		shadowOf(home).clickMenuItem(R.id.CheckModoOffline);
		home.onClickFeature(home.findViewById(R.id.home_btn1));
		botones(hasta(FamiliasLayout.class)).get(2).performClick();
		FormNuevaDenunciaActivity form = (FormNuevaDenunciaActivity) hasta(FormNuevaDenunciaActivity.class);

		// J14: GPS with no fix, then with one.
		form.findViewById(R.id.enlaceloc).performClick();
		pulsar(DialogInterface.BUTTON_NEGATIVE);
		// Offline, with no last known GPS location, the report cannot be placed and only a toast
		// is shown.
		assertEquals("El Gps no está disponible y no tiene internet", ShadowToast.getTextOfLatestToast());
		Location fijo = posicion(36.7200, -4.4300);
		// The offline GPS path reads the last known GPS location; setting it here is what lets the
		// second attempt succeed.
		shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fijo);
		form.findViewById(R.id.enlaceloc).performClick();
		pulsar(DialogInterface.BUTTON_NEGATIVE);
		// Coordinates are shown with two decimals, so 36.7200 becomes 36.72 and -4.4300 becomes
		// -4.43.
		assertEquals("Actualizada posición: 36.72, -4.43", ShadowToast.getTextOfLatestToast());
		assertEquals("36.72, -4.43", texto(form, R.id.localizacion));
		// A GPS-placed report carries street id "-1"; a street picked from the list below gives a
		// real id.
		assertEquals("-1", Modelo.getDenunciaActual().getIdCalle());

		// J13: the street list: filter, pick, a number (a non-number is refused).
		form.findViewById(R.id.enlaceloc).performClick();
		pulsar(DialogInterface.BUTTON_POSITIVE);
		Activity calles = hasta(BuscarCalleActivity.class);
		((EditText) calles.findViewById(R.id.calleABuscar)).setText("larios");
		// Typing "larios" into the filter box leaves a single street in the adapter.
		ListView lista = (ListView) calles.findViewById(R.id.listaCalles);
		assertEquals(1, lista.getAdapter().getCount());
		// populateItems lays out the list's rows so performItemClick and getChildAt have views to
		// act on.
		shadowOf(lista).populateItems();
		shadowOf(lista).performItemClick(0);
		AlertDialog numero = ShadowAlertDialog.getLatestAlertDialog();
		EditText caja = (EditText) shadowOf(numero).getView();
		caja.setText("cinco");
		// "cinco" is not a number, so the street is refused with the empty-street error toast and
		// the list stays open for a second pick.
		numero.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		assertEquals(calles.getString(R.string.errorCalleVacia), ShadowToast.getTextOfLatestToast());
		shadowOf(lista).performItemClick(0);
		numero = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(numero).getView()).setText("5");
		numero.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		FormNuevaDenunciaActivity nuevo = (FormNuevaDenunciaActivity) hasta(FormNuevaDenunciaActivity.class);
		// The street's name is read from its row rather than fixed here, and the form must show it
		// followed by ", 5".
		String calle = ((TextView) lista.getChildAt(0).findViewById(R.id.nombreCiudad)).getText().toString();
		assertEquals(calle + ", 5", texto(nuevo, R.id.localizacion));
		// The filtered street's id is 1, replacing the "-1" of a GPS location.
		assertEquals("1", Modelo.getDenunciaActual().getIdCalle());
		assertEquals("5", Modelo.getDenunciaActual().getNumeroCalle());
	}

	@Test
	public void j15DescripcionYMedidasDelTecnico() {
		FormNuevaDenunciaActivity form = nuevoAviso("tecnico@ayto.example", "tecnico", 2);
		// Staff choose the initial state; states 15-17 are not offered.
		Spinner estados = (Spinner) form.findViewById(R.id.lista_tecnicos);
		assertEquals(View.VISIBLE, form.findViewById(R.id.layout_lista_estados).getVisibility());
		assertEquals(form.getString(R.string.revisar_elijaEstado), estados.getItemAtPosition(0));
		// No offered state may start with "No procede:".
		for (int i = 0; i < estados.getCount(); i++) assertFalse(String.valueOf(estados.getItemAtPosition(i)).startsWith("No procede:"));
		estados.setSelection(1);
		AppDriver.idle();
		// Modelo keeps the text of the state selected in the spinner.
		assertEquals(estados.getItemAtPosition(1), Modelo.getEstado());

		form.findViewById(R.id.enlacedesc).performClick();
		Activity desc = hasta(DescripcionActivity.class);
		assertEquals(View.VISIBLE, desc.findViewById(R.id.desc_layout_dimensiones).getVisibility());
		// The city's default thickness fills a report without one; the user changes it.
		EditText espesor = (EditText) desc.findViewById(R.id.desc_edit_Espesor);
		// The default thickness arrives asynchronously, so the field is polled until it reads
		// "5.0".
		assertTrue(AppDriver.waitFor(() -> espesor.getText().toString().equals("5.0"), 10000));
		espesor.setText("12");
		((EditText) desc.findViewById(R.id.descripcion)).setText("Bache profundo junto al paso de peatones");
		((EditText) desc.findViewById(R.id.desc_edit_Longitud)).setText("40");
		((EditText) desc.findViewById(R.id.desc_edit_Ancho)).setText("abc");
		// Saving converts the fields: the length "40" becomes 40.0 and the unparsable width "abc"
		// becomes 0.0.
		desc.findViewById(R.id.btn2).performClick();
		FormNuevaDenunciaActivity nuevo = (FormNuevaDenunciaActivity) hasta(FormNuevaDenunciaActivity.class);
		assertEquals("Bache profundo junto al paso de peatones", Modelo.getDenunciaActual().getDesaveria());
		assertEquals(40.0, Modelo.getDenunciaActual().getLongitudAgujero(), 0);
		assertEquals(0.0, Modelo.getDenunciaActual().getAnchoAgujero(), 0);
		assertEquals("Bache profundo junto al paso de peatones", texto(nuevo, R.id.descripcion));

		// Reopened, the description keeps the thickness saved.
		nuevo.findViewById(R.id.enlacedesc).performClick();
		EditText otra = (EditText) hasta(DescripcionActivity.class).findViewById(R.id.desc_edit_Espesor);
		assertTrue(AppDriver.waitFor(() -> otra.getText().length() > 0, 10000));
		// The saved 12 comes back formatted as a double, "12.0", rather than as typed.
		assertEquals("12.0", otra.getText().toString());
		assertEquals(12.0, Modelo.getDenunciaActual().getEspesorAgujero(), 0);
	}

	@Test
	public void j15AReadOnlyDescriptionShowsTheTextItIsGiven() {
		entrar("vecina@correo.example", "vecina1");
		Activity desc = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), DescripcionActivity.class)
				.putExtra("descripcion", "Farola apagada").putExtra("habilitado", "false"));
		assertEquals("Farola apagada", texto(desc, R.id.descripcion));
		assertEquals(View.GONE, desc.findViewById(R.id.btn2).getVisibility());
	}

	@Test
	public void j16FotosDeCamaraYGaleriaVistaPreviaBorradoYLimite() throws Exception {
		FormNuevaDenunciaActivity form = nuevoAviso("vecina@correo.example", "vecina1", 0);
		fotoDeCamara(form, 1200, 900);
		fotoDeGaleria(form, 600, 800);
		List<String> fotos = Modelo.getDenunciaActual().getListaImagenes();
		assertEquals(2, fotos.size());
		// List entries are URI strings; getPath turns them back into file paths for decoding.
		Bitmap guardada = BitmapFactory.decodeFile(Uri.parse(fotos.get(0)).getPath());
		assertEquals(640, guardada.getWidth());
		assertEquals(480, guardada.getHeight());
		assertEquals(480, BitmapFactory.decodeFile(Uri.parse(fotos.get(1)).getPath()).getHeight());

		// Preview, then delete the first with a long press.
		Gallery galeria = galeria(form);
		assertEquals(2, galeria.getAdapter().getCount());
		// Clicking item 1 opens a preview dialog over the form.
		galeria.performItemClick(galeria.getAdapter().getView(1, null, galeria), 1, 1);
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		String segunda = fotos.get(1);
		// A long press on position 0 asks for confirmation; the positive button removes the first
		// photo and leaves only the second's URI.
		galeria.getOnItemLongClickListener().onItemLongClick(galeria, null, 0, 0);
		pulsar(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(segunda), Modelo.getDenunciaActual().getListaImagenes());
		assertEquals(1, galeria(form).getAdapter().getCount());

		// At most 5.
		for (int i = 0; i < 4; i++) fotoDeGaleria(form, 200, 100);
		assertEquals(5, Modelo.getDenunciaActual().getListaImagenes().size());
		form.findViewById(R.id.enlacefot).performClick();
		// At the limit, the photo link shows the maximum-photos alert instead of the camera or
		// gallery choice.
		assertEquals(form.getString(R.string.nuevaMaximoFotoM), mensaje(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void j17j21EnviarVerElCodigoYResponderLaEncuesta() throws Exception {
		FormNuevaDenunciaActivity form = avisoCompleto("vecina@correo.example", "vecina1");
		form.findViewById(R.id.next).performClick();
		Activity confirmar = hasta(ConfirmarEnvioIncidencia.class);
		// The confirmation screen lists element, incident and address and shows the photo preview.
		assertTrue(AppDriver.texts(confirmar).containsAll(Arrays.asList("Farola", "Farola dañada", "Calle Granada, 10, Málaga")));
		assertNotNull(((ImageView) confirmar.findViewById(R.id.imgenviada)).getDrawable());
		confirmar.findViewById(R.id.btnconfirincidencia).performClick();
		Activity enviada = hasta(IncidenciaEnviada.class);
		assertTrue(AppDriver.waitFor(() -> texto(enviada, R.id.codigoincidencia).matches("C-\\d{4}-\\d{5}"), 10000));
		String codigo = texto(enviada, R.id.codigoincidencia);
		// substring(7) skips "C-", the four digits and "-", so a code "C-1234-00042" gives id 42.
		int id = Integer.parseInt(codigo.substring(7));
		// A 200 for 1.jpg under the report id shows the first photo was uploaded under that
		// report.
		assertEquals(200, ((HttpURLConnection) new URL("http://files.example/fotos/" + id + "/1.jpg").openConnection()).getResponseCode());
		// The stub server's mail outbox, at the path in the stubserver.outbox property or
		// target/outbox.txt by default.
		String correos = new String(Files.readAllBytes(Paths.get(System.getProperty("stubserver.outbox", "target/outbox.txt"))), StandardCharsets.UTF_8);
		assertTrue(correos.contains("To: vecina@correo.example\nSubject: Aviso " + codigo + " registrado"));

		// J21: the survey; a question left unrated is sent as 1.
		enviada.findViewById(R.id.btnenviaEncuesta).performClick();
		Activity encuesta = hasta(EncuestasActivity.class);
		encuesta.findViewById(R.id.btnempezarEncuesta).performClick();
		// The third question is left at 0 stars, and the stored row must show it as 1: 5,4,0,3,2
		// is stored as 5|4|1|3|2.
		int[] estrellas = { 5, 4, 0, 3, 2 };
		int[] barras = { R.id.ratingbar1, R.id.ratingbar2, R.id.ratingbar3, R.id.ratingbar4, R.id.ratingbar5 };
		int[] siguientes = { R.id.btnEncuesta1, R.id.btnEncuesta2, R.id.btnEncuesta3, R.id.btnEncuesta4, R.id.btnEncuesta5 };
		for (int i = 0; i < 5; i++) {
			((RatingBar) encuesta.findViewById(barras[i])).setRating(estrellas[i]);
			encuesta.findViewById(siguientes[i]).performClick();
		}
		encuesta.findViewById(R.id.btnTerminarEncuesta).performClick();
		assertNotNull(hasta(HomeActivity.class));
		// The survey row holds "|1|", then the report id and the five scores in question order;
		// leer returns "" on errors so the wait keeps polling.
		assertTrue(AppDriver.waitFor(() -> leer("http://service1.example/stubserver/encuestas").contains("|1|" + id + "|5|4|1|3|2"), 10000));
	}

	@Test
	public void j17APhotoThatFailsToSendIsReportedAndRetriedUntilItIsSent() throws Exception {
		FormNuevaDenunciaActivity form = avisoCompleto("vecina@correo.example", "vecina1");
		File foto = new File(Uri.parse(Modelo.getDenunciaActual().getListaImagenes().get(0)).getPath());
		// The photo's bytes are kept so the file can be rebuilt for the last retry.
		byte[] datos = Files.readAllBytes(foto.toPath());
		form.findViewById(R.id.next).performClick();
		ConfirmarEnvioIncidencia confirmar = (ConfirmarEnvioIncidencia) hasta(ConfirmarEnvioIncidencia.class);
		// The photo is gone from the phone: the report is created and its photo fails.
		assertTrue(foto.delete());
		confirmar.findViewById(R.id.btnconfirincidencia).performClick();
		// Null as the earlier alert means any failure alert counts.
		AlertDialog fallo = falloDeFotos(confirmar, null);
		// Retried with an empty file, which the service rejects: the failure again.
		Files.write(foto.toPath(), new byte[0]);
		fallo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Passing the first alert forces a second, newer alert to appear for the second failure.
		falloDeFotos(confirmar, fallo);
		// Back on the phone, the retry sends it.
		Files.write(foto.toPath(), datos);
		// Presses retry on the second failure's alert, which is now the latest.
		pulsar(DialogInterface.BUTTON_POSITIVE);
		Activity enviada = hasta(IncidenciaEnviada.class);
		assertTrue(AppDriver.waitFor(() -> texto(enviada, R.id.codigoincidencia).matches("C-\\d{4}-\\d{5}"), 10000));
		int id = Integer.parseInt(texto(enviada, R.id.codigoincidencia).substring(7));
		assertEquals(200, ((HttpURLConnection) new URL("http://files.example/fotos/" + id + "/1.jpg").openConnection()).getResponseCode());
	}

	/** The photos' failure alert, shown after the one before and with the progress dialog gone. */
	private static AlertDialog falloDeFotos(ConfirmarEnvioIncidencia confirmar, AlertDialog antes) {
		// Alerts are compared by reference, so an alert still present from the previous failure is
		// not taken for the new one.
		String fallo = confirmar.getString(R.string.nuevaMensaje_fallo_internet);
		assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != antes
				&& fallo.equals(mensaje(ShadowAlertDialog.getLatestAlertDialog())), 10000));
		// The progress dialog must be gone by the time the failure alert is shown.
		assertFalse(confirmar.getDialogoProgreso().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void theReportScreensFinishWhenLeftAndAreDestroyedOnce() {
		entrar("vecina@correo.example", "vecina1");
		for (Class<? extends Activity> clase : Arrays.asList(FamiliasLayout.class, DescripcionActivity.class, ConfirmarEnvioIncidencia.class,
				IncidenciaEnviada.class)) {
			Activity pantalla = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), clase).putExtra("LOCALIZACION", ""));
			assertEquals(clase.getSimpleName(), 1, AppDriver.leave(pantalla));
			assertTrue(pantalla.isFinishing());
		}
	}

	@Test
	public void j21SinEncuestaActivaElBotonDiceSalir() {
		entrar("vecina@correo.example", "vecina1");
		Modelo.setEncuesta(null);
		Activity encuesta = AppDriver.start(EncuestasActivity.class);
		assertEquals("Salir", texto(encuesta, R.id.btnempezarEncuesta));
		encuesta.findViewById(R.id.btnempezarEncuesta).performClick();
		assertNotNull(hasta(HomeActivity.class));
	}

	@Test
	public void j18SinConexionElAvisoVaABorradoresYElSiguienteEmpiezaDeCero() {
		FormNuevaDenunciaActivity form = avisoCompleto("vecina@correo.example", "vecina1");
		form.findViewById(R.id.next).performClick();
		form.onPause();
		Activity confirmar = hasta(ConfirmarEnvioIncidencia.class);
		ConnectivityManager red = (ConnectivityManager) confirmar.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored before the next report.
		NetworkInfo conectado = red.getActiveNetworkInfo();
		shadowOf(red).setActiveNetworkInfo(null);
		confirmar.findViewById(R.id.btnconfirincidencia).performClick();
		pulsar(DialogInterface.BUTTON_POSITIVE);
		HomeActivity home = (HomeActivity) hasta(HomeActivity.class);
		assertEquals(1, avisos(1));
		shadowOf(red).setActiveNetworkInfo(conectado);
		FormNuevaDenunciaActivity nuevo = nuevoAviso(home, 0);
		assertEquals("", texto(nuevo, R.id.localizacion));
		// Nothing from the stored report carries over: location text and latitude are both empty.
		assertEquals("", Modelo.getDenunciaActual().getLat());
	}

	@Test
	public void j18j19GuardarBorradorYRetomarlo() {
		FormNuevaDenunciaActivity form = avisoCompleto("vecina@correo.example", "vecina1");
		// Leaving the form keeps it as the draft in progress (state 0).
		form.onPause();
		assertEquals(1, avisos(0));
		shadowOf(form).clickMenuItem(R.id.MenGuardarAviso);
		assertEquals(0, avisos(0));
		assertEquals(1, avisos(1));
		assertNotNull(hasta(HomeActivity.class));
		assertEquals("", Modelo.getDenunciaActual().getNombrePosGps());

		// J19: the next start offers the finished draft.
		Modelo.setDenunciaActual(new DenunciaActual());
		AppDriver.start(SplashActivity.class);
		// The splash checks for unsent reports before its alert appears, so the wait allows up to
		// 20 s.
		assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Tiene 1 aviso(s) sin enviar...".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 20000));
		pulsar(DialogInterface.BUTTON_POSITIVE);
		FormNuevaDenunciaActivity retomado = (FormNuevaDenunciaActivity) hasta(FormNuevaDenunciaActivity.class);
		assertEquals("Calle Granada, 10, Málaga", texto(retomado, R.id.localizacion));
		Spinner incidencias = (Spinner) retomado.findViewById(R.id.tipoincidencia);
		// The incident list fills only after the element type is restored, so it is polled before
		// its selection is read.
		assertTrue(AppDriver.waitFor(() -> incidencias.getCount() > 1, 5000));
		assertEquals("Farola dañada", incidencias.getSelectedItem());
		assertEquals(1, Modelo.getDenunciaActual().getListaImagenes().size());
		assertEquals(0, avisos(1));
	}

	@Test
	public void j20DescartarElAvisoEnCurso() throws Exception {
		FormNuevaDenunciaActivity form = nuevoAviso("vecina@correo.example", "vecina1", 0);
		fotoDeGaleria(form, 200, 100);
		form.onPause();
		assertEquals(1, avisos(0));
		form.onBackPressed();
		Activity familias = hasta(FamiliasLayout.class);
		familias.onBackPressed();
		pulsar(DialogInterface.BUTTON_POSITIVE);
		assertNotNull(hasta(HomeActivity.class));
		assertEquals(0, avisos(0));
		assertEquals(0, Modelo.getDenunciaActual().getListaImagenes().size());
	}

	@Test
	public void comprobarRevisaTiposPosicionFotosYCajaEnEseOrden() throws Exception {
		FormNuevaDenunciaActivity form = nuevoAviso("vecina@correo.example", "vecina1", 0);
		// A GPS fix outside the app's box does not locate the report.
		GeocoderDelTelefono.direcciones = direccion("Calle Mayor, 1, Madrid");
		fijarGps(form, 40.4168, -3.7038);
		// The condition is never true, so this only waits 1000 ms for any asynchronous lookup to
		// finish before asserting nothing was placed.
		AppDriver.waitFor(() -> false, 1000);
		assertEquals("", texto(form, R.id.localizacion));
		assertEquals("", Modelo.getDenunciaActual().getLat());

		assertEquals(form.getString(R.string.mensaje_fallo_tipos), siguiente(form));
		elegirTipos(form, 1, 1);
		assertEquals(form.getString(R.string.nuevaMensaje_sinLocalizacion), siguiente(form));
		Modelo.getDenunciaActual().setLat("36.7222");
		Modelo.getDenunciaActual().setLng("-4.4199");
		// Coordinates alone do not count as a location; the location text must be filled too.
		assertEquals(form.getString(R.string.nuevaMensaje_sinLocalizacion), siguiente(form));
		((TextView) form.findViewById(R.id.localizacion)).setText("Calle Granada, 10");
		assertEquals(form.getString(R.string.nuevaMensaje_sinFotos), siguiente(form));
		fotoDeGaleria(form, 200, 100);
		// The box is half-open: its upper latitude and left longitude are outside.
		Modelo.getDenunciaActual().setLat(form.getString(R.string.Lat_Left_Up));
		assertEquals(form.getString(R.string.nuevaMensaje_sinLocalizacion), siguiente(form));
		Modelo.getDenunciaActual().setLat(form.getString(R.string.Lat_Right_Down));
		Modelo.getDenunciaActual().setLng(form.getString(R.string.Lon_Right_Down));
		// The lower-right corner of the box passes, so no alert is shown and null is returned.
		assertEquals(null, siguiente(form));
		// With every check passed, the next started intent is the confirmation screen.
		assertEquals(ConfirmarEnvioIncidencia.class.getName(), AppDriver.nextStarted(1000).getComponent().getClassName());
	}

	// ----- driving the app as a user does -----

	private static HomeActivity entrar(String email, String clave) {
		// Starts at the splash screen and waits for the login screen it opens.
		AppDriver.start(SplashActivity.class);
		Activity login = hasta(LoginActivity.class);
		((EditText) login.findViewById(R.id.email2)).setText(email);
		((EditText) login.findViewById(R.id.passwd2)).setText(clave);
		login.findViewById(R.id.entrarReg).performClick();
		return (HomeActivity) hasta(HomeActivity.class);
	}

	/** Home's "new incident" and the family at that position of the grid. */
	private static FormNuevaDenunciaActivity nuevoAviso(String email, String clave, int familia) {
		return nuevoAviso(entrar(email, clave), familia);
	}

	private static FormNuevaDenunciaActivity nuevoAviso(HomeActivity home, int familia) {
		// home_btn1 opens the family grid. familia is an index into its image buttons in the order
		// botones collects them.
		home.onClickFeature(home.findViewById(R.id.home_btn1));
		botones(hasta(FamiliasLayout.class)).get(familia).performClick();
		return (FormNuevaDenunciaActivity) hasta(FormNuevaDenunciaActivity.class);
	}

	/** A report ready to send: Farola / Farola dañada, located by GPS, one photo. */
	private static FormNuevaDenunciaActivity avisoCompleto(String email, String clave) {
		FormNuevaDenunciaActivity form = nuevoAviso(email, clave, 0);
		elegirTipos(form, 1, 2);
		GeocoderDelTelefono.direcciones = direccion("Calle Granada, 10, Málaga");
		fijarGps(form, 36.7222, -4.4199);
		assertTrue(AppDriver.waitFor(() -> texto(form, R.id.localizacion).equals("Calle Granada, 10, Málaga"), 5000));
		// The IOException from writing the photo is rethrown as an AssertionError so callers need
		// not declare it.
		try {
			fotoDeGaleria(form, 800, 600);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return form;
	}

	/** Starts the next activity of that class that the app starts, passing over the others. */
	private static Activity hasta(Class<? extends Activity> clase) {
		Intent siguiente;
		do {
			// Each wait allows up to 30 s, and the test fails if nothing is started. Intents with
			// no component, or for another class, are consumed and skipped.
			siguiente = AppDriver.nextStarted(30000);
			assertNotNull("no se abrió " + clase.getSimpleName(), siguiente);
		} while (siguiente.getComponent() == null || !siguiente.getComponent().getClassName().equals(clase.getName()));
		// The matching intent itself is started, so its extras reach the new activity.
		return AppDriver.start(siguiente);
	}

	private static void elegirTipos(FormNuevaDenunciaActivity form, int elemento, int incidencia) {
		((Spinner) form.findViewById(R.id.tipoelemento)).setSelection(elemento);
		Spinner incidencias = (Spinner) form.findViewById(R.id.tipoincidencia);
		// The incident spinner fills only after an element is selected; waiting for more than one
		// entry makes positions 1 and 2 available.
		assertTrue(AppDriver.waitFor(() -> incidencias.getCount() > 1, 5000));
		incidencias.setSelection(incidencia);
		// idle runs the selection listeners so the report's type ids are set before returning.
		AppDriver.idle();
	}

	private static void fijarGps(Activity activity, double lat, double lng) {
		LocationManager gestor = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// simulateLocation delivers the fix to the registered listeners, and idle runs the work
		// they post.
		shadowOf(gestor).simulateLocation(posicion(lat, lng));
		AppDriver.idle();
	}

	private static Location posicion(double lat, double lng) {
		// A GPS-provider fix with a 10 m accuracy and the current time, as a real fix carries.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	private static List<Address> direccion(String linea) {
		Address a = new Address(Locale.getDefault());
		a.setAddressLine(0, linea);
		return Arrays.asList(a);
	}

	/** The system camera writes the picture where the form asked it to. */
	private static void fotoDeCamara(FormNuevaDenunciaActivity form, int ancho, int alto) throws IOException {
		form.findViewById(R.id.enlacefot).performClick();
		// The positive button of the photo alert chooses the camera.
		pulsar(DialogInterface.BUTTON_POSITIVE);
		Intent camara = pedido(form, MediaStore.ACTION_IMAGE_CAPTURE);
		// The form names the output file in EXTRA_OUTPUT, so the JPEG is written there and the
		// result carries no data intent.
		Uri destino = camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		escribirJpeg(new File(destino.getPath()), ancho, alto);
		shadowOf(form).receiveResult(camara, Activity.RESULT_OK, null);
		AppDriver.idle();
	}

	private static void fotoDeGaleria(FormNuevaDenunciaActivity form, int ancho, int alto) throws IOException {
		form.findViewById(R.id.enlacefot).performClick();
		// The negative button of the photo alert chooses the gallery, which the form requests
		// through a chooser.
		pulsar(DialogInterface.BUTTON_NEGATIVE);
		Intent galeria = pedido(form, Intent.ACTION_CHOOSER);
		// The picture is written to a temporary file in the app's cache directory and returned as
		// the result's data URI.
		File foto = File.createTempFile("galeria", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
		escribirJpeg(foto, ancho, alto);
		shadowOf(form).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
		AppDriver.idle();
	}

	/** Presses that button of the alert that is showing. */
	private static void pulsar(int boton) {
		// Always acts on the most recently created alert, so the alert meant to be pressed must be
		// the last one shown.
		ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick();
		AppDriver.idle();
	}

	/** The next activity the form started for a result with that action. */
	private static Intent pedido(Activity activity, String accion) {
		Intent pedido;
		do {
			// Earlier result requests with other actions are consumed and discarded until the
			// wanted one is found.
			pedido = shadowOf(activity).getNextStartedActivityForResult().intent;
		} while (!accion.equals(pedido.getAction()));
		return pedido;
	}

	private static void escribirJpeg(File fichero, int ancho, int alto) throws IOException {
		// A solid-colour bitmap of the given size, compressed to JPEG at quality 90.
		Bitmap b = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF336699);
		try (FileOutputStream salida = new FileOutputStream(fichero)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, salida);
		}
	}

	private static Gallery galeria(FormNuevaDenunciaActivity form) {
		// The gallery is the first child of switcher2; it is looked up again on each call rather
		// than cached.
		return (Gallery) ((ViewGroup) form.findViewById(R.id.switcher2)).getChildAt(0);
	}

	/** Presses Next: the message of the alert it shows, or null when it shows none. */
	private static String siguiente(FormNuevaDenunciaActivity form) {
		// The alert present before the click is remembered so that an old alert is not mistaken
		// for a new one.
		AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
		form.findViewById(R.id.next).performClick();
		AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
		if (alerta == null || alerta == antes) return null;
		// The new alert is dismissed so the next check starts from a clear screen.
		alerta.dismiss();
		return mensaje(alerta);
	}

	private static String mensaje(AlertDialog alerta) {
		// String.valueOf turns a null message into "null" instead of throwing.
		return String.valueOf(shadowOf(alerta).getMessage());
	}

	/** Aviso rows of the logged-in user in that state (0 in progress, 1 finished). */
	private static int avisos(int estado) {
		// Opens the app's database directly, with the first field of the stored login used as the
		// email.
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		db.abrirBD();
		String email = db.consultaLogin()[0];
		// State 0 yields 0 or 1 from hayAviso; state 1 yields the count of finished drafts.
		int n = estado == 0 ? (db.hayAviso(email) ? 1 : 0) : db.TotalAvisosTerminados(email);
		db.cerrarBD();
		return n;
	}

	private static List<View> botones(Activity activity) {
		List<View> lista = new java.util.ArrayList<>();
		// Collects from the decor view so every image button in the window is found.
		recoger(activity.getWindow().getDecorView(), lista);
		return lista;
	}

	private static void recoger(View vista, List<View> lista) {
		// A pre-order, depth-first walk, so list indices follow the layout's order of children.
		if (vista instanceof ImageButton) lista.add(vista);
		if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) recoger(((ViewGroup) vista).getChildAt(i), lista);
		}
	}

	private static String texto(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String leer(String url) {
		try (InputStream entrada = new URL(url).openStream()) {
			// Any IOException yields "", so a caller's polling simply tries again.
			return new String(entrada.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}
}
