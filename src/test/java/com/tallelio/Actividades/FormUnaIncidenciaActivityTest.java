/*
 * Robolectric tests of the detail screen for one report, reached through the MisIncidenciasDatos
 * helpers that log in and tap a list row by its text. As a citizen, the in-progress streetlight
 * report shows its code, address, element, state icon, map marker and a photo whose full-size
 * dialog has no share icon. Going back to the list and opening the finished container report shows
 * its comment, a green marker and no gallery. As staff, the same report offers Revisar, and the
 * photo dialog shares the code, the element and a PNG file of the photo.
 */
package com.tallelio.Actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.tallelio.AppDriver;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;
import com.tallelio.Vistas.LocationViewers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FormUnaIncidenciaActivityTest {

	@Before
	public void setUp() {
		AppDriver.nuevoProceso();
	}

	@After
	public void restaurar() {
		// estaCompartiendo is static and the staff test leaves it true, so it is cleared after
		// every test.
		FormUnaIncidenciaActivity.estaCompartiendo = false;
	}

	static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int icono(ImageView v) {
		// Gives the resource id the ImageView's drawable was built from, to compare against
		// R.drawable constants.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** Waits for the photos, taps the first one: the full-size dialog that shows. */
	static Dialog tocarFoto(Activity una) {
		Gallery galeria = (Gallery) una.findViewById(R.id.gallery);
		// Photos load asynchronously, so the helper waits up to 20 s for the gallery to be visible
		// with an adapter, and then expects exactly one photo.
		assertTrue(AppDriver.waitFor(() -> galeria.getVisibility() == View.VISIBLE && galeria.getAdapter() != null, 20000));
		assertEquals(1, galeria.getAdapter().getCount());
		View foto = galeria.getAdapter().getView(0, null, galeria);
		assertNotNull(((ImageView) foto).getDrawable());
		// Clicking the gallery item opens a dialog with the full-size image, and the helper
		// returns the latest dialog shown.
		galeria.performItemClick(foto, 0, 0);
		Dialog dialogo = ShadowDialog.getLatestDialog();
		assertTrue(dialogo.isShowing());
		assertNotNull(((ImageView) dialogo.findViewById(R.id.image)).getDrawable());
		return dialogo;
	}

	@Test
	public void aReportShowsItsDataStateCommentMarkerAndPhotos() throws Exception {
		Activity lista = MisIncidenciasDatos.lista(MisIncidenciasDatos.entrar(MisIncidenciasDatos.EMAIL, MisIncidenciasDatos.PASS));
		Activity una = MisIncidenciasDatos.tocar(lista, "Farola");
		assertEquals(FormUnaIncidenciaActivity.class, una.getClass());
		// A citizen sees a code of the form C-dddd-ddddd, while the staff test expects
		// G-dddd-ddddd for the same report.
		assertTrue(texto(una, R.id.detalle_codInc).matches("C-\\d{4}-\\d{5}"));
		// The shown address must equal that of the third entry, index 2, of the model's report
		// list.
		assertEquals(Modelo.getMisIncidencias().get(2).getDireccion(), texto(una, R.id.detalle_direccion));
		assertEquals("Farola/Farola apagada", texto(una, R.id.detalle_elemento_incidencia));
		assertEquals("En curso", texto(una, R.id.detalle_estado));
		// In progress gives the yellow icon and a marker hue of 60. The finished report further
		// down gives the green icon and hue 120.
		assertEquals(R.drawable.incidenciaamarilla, icono((ImageView) una.findViewById(R.id.detalle_icon)));
		assertEquals("Farola sin luz", texto(una, R.id.textodescripcion));
		assertEquals(View.GONE, una.findViewById(R.id.linea_comentario).getVisibility());
		assertEquals(View.GONE, una.findViewById(R.id.buttonRevisar).getVisibility());
		Marker marcador = ((LocationViewers) una.findViewById(R.id.mapa_detalles)).getMap().getMarkers().get(0);
		assertEquals(36.7213, marcador.getPosition().latitude, 1e-9);
		assertEquals(60f, marcador.getIcon().getHue(), 0);
		// A citizen is not offered the share icon.
		assertEquals(View.GONE, tocarFoto(una).findViewById(R.id.imageCompartir).getVisibility());

		// Back to the list, and the finished one: its comment, green, no photos.
		una.onBackPressed();
		Activity otraLista = AppDriver.follow(20000);
		assertEquals(FormMisIncidenciasActivity.class, otraLista.getClass());
		// The list reloads on return, and the test waits until all three rows are back before
		// tapping one.
		assertTrue(AppDriver.waitFor(() -> MisIncidenciasDatos.filas(otraLista).size() == 3, 20000));
		Activity otra = MisIncidenciasDatos.tocar(otraLista, "Contenedor");
		assertEquals("Acabado", texto(otra, R.id.detalle_estado));
		assertEquals(R.drawable.incidenciaverde, icono((ImageView) otra.findViewById(R.id.detalle_icon)));
		assertEquals(View.VISIBLE, otra.findViewById(R.id.linea_comentario).getVisibility());
		assertEquals("Vaciado", texto(otra, R.id.textocomentario));
		// A report with no photos hides the whole gallery block.
		assertEquals(View.GONE, otra.findViewById(R.id.galeria_detalles).getVisibility());
		assertEquals(120f, ((LocationViewers) otra.findViewById(R.id.mapa_detalles)).getMap().getMarkers().get(0).getIcon().getHue(), 0);
		// Left, it finishes and is destroyed once.
		assertEquals(1, AppDriver.leave(otra));
		assertTrue(otra.isFinishing());
	}

	@Test
	public void staffShareAPhotoWithTheCodeAndElementIncident() throws Exception {
		Activity lista = MisIncidenciasDatos.lista(MisIncidenciasDatos.entrar("tecnico@ayto.example", "tecnico"));
		Activity una = MisIncidenciasDatos.tocar(lista, "Farola");
		assertEquals(View.VISIBLE, una.findViewById(R.id.buttonRevisar).getVisibility());
		String codigo = texto(una, R.id.detalle_codInc);
		assertTrue(codigo, codigo.matches("G-\\d{4}-\\d{5}"));

		View compartir = tocarFoto(una).findViewById(R.id.imageCompartir);
		assertEquals(View.VISIBLE, compartir.getVisibility());
		compartir.performClick();
		Intent selector = AppDriver.nextStarted(5000);
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		// The shared text is the code, then " - (", the family and element joined by "/", and ")".
		assertEquals(codigo + " - (Farola/Farola apagada)", envio.getStringExtra(Intent.EXTRA_TEXT));
		File foto = new File(((Uri) envio.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The shared file is named after the first report's id with "_0.png" and must not be
		// empty.
		assertEquals(MisIncidenciasDatos.avisos[0] + "_0.png", foto.getName());
		assertTrue(foto.length() > 0);
		// The screen stays while sharing.
		assertTrue(FormUnaIncidenciaActivity.estaCompartiendo);
	}
}
