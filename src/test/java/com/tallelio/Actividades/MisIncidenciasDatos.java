package com.tallelio.Actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelio.AppDriver;
import com.tallelio.Modelo.Entidades.DenunciaActual;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A user (the citizen, or the staff user) logged in from the start screen who has sent three reports
 * through the app's send calls, then reviewed by the staff: the first (Farola apagada, with a photo)
 * is still in progress, the second (Contenedor lleno) is finished with a comment, the third (Bache)
 * does not proceed. Helpers to read and tap the list of my incidents.
 */
final class MisIncidenciasDatos {
	static final String EMAIL = "vecina@correo.example";
	static final String PASS = "vecina1";
	/** The server ids of the three reports, in the order they were sent. */
	static int[] avisos;

	private MisIncidenciasDatos() {}

	/** Fresh server, the user logged in and the three reports sent by them and reviewed: returns Home. */
	static Activity entrar(String email, String pass) throws Exception {
		stubserver.StubServer.reset();
		Activity home = login(email, pass);
		avisos = new int[] {
				enviar(101, 1011, "36.7213", "-4.4214", "Farola sin luz", true),
				enviar(201, 2011, "36.7180", "-4.4100", "Contenedor a rebosar", false),
				enviar(301, 3011, "36.7300", "-4.4500", "Bache profundo", false) };
		Modelo.revisarIncidenciaG(500, "" + avisos[1], "Vaciado", "Acabado", "1");
		Modelo.revisarIncidenciaG(500, "" + avisos[2], "-", "No procede", "2");
		return home;
	}

	/** Home's second button: the list of my incidents, once its three rows are in. */
	static Activity lista(Activity home) {
		home.findViewById(R.id.home_btn2).performClick();
		Activity lista = AppDriver.follow(20000);
		assertEquals(FormMisIncidenciasActivity.class, lista.getClass());
		ListView filas = (ListView) lista.findViewById(R.id.content);
		assertTrue(AppDriver.waitFor(() -> filas.getAdapter().getCount() == 3, 20000));
		return lista;
	}

	/** Each row of the list as "icon|top text|bottom text" (icon amarilla, verde or roja). */
	static List<String> filas(Activity lista) {
		ListView vista = (ListView) lista.findViewById(R.id.content);
		List<String> filas = new ArrayList<String>();
		for (int i = 0; i < vista.getAdapter().getCount(); i++) {
			View fila = vista.getAdapter().getView(i, null, vista);
			int icono = shadowOf(((ImageView) fila.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
			filas.add((icono == R.drawable.incidenciaamarilla ? "amarilla" : icono == R.drawable.incidenciaverde ? "verde"
					: icono == R.drawable.incidenciaroja ? "roja" : "?") + "|" + ((TextView) fila.findViewById(R.id.toptext)).getText()
					+ "|" + ((TextView) fila.findViewById(R.id.bottomtext)).getText());
		}
		return filas;
	}

	/** Taps the row whose top text starts with texto and follows to the screen it opens. */
	static Activity tocar(Activity lista, String texto) {
		List<String> filas = filas(lista);
		for (int i = 0; i < filas.size(); i++) {
			if (filas.get(i).split("\\|")[1].startsWith(texto)) {
				((ListView) lista.findViewById(R.id.content)).performItemClick(null, i, i);
				return AppDriver.follow(20000);
			}
		}
		throw new AssertionError(texto + " not in " + filas);
	}

	static Activity login(String email, String pass) {
		AppDriver.start(SplashActivity.class);
		Activity login = AppDriver.follow(20000);
		// The start screen opens the login twice (from its task's background and its end): one is enough.
		while (AppDriver.nextStarted(500) != null) {}
		((EditText) login.findViewById(R.id.email2)).setText(email);
		((EditText) login.findViewById(R.id.passwd2)).setText(pass);
		login.findViewById(R.id.entrarReg).performClick();
		Activity home = AppDriver.follow(20000);
		assertEquals(HomeActivity.class, home.getClass());
		return home;
	}

	/** Sends a report as the send path does (Modelo.nuevaDenuncia, then Modelo.enviarFoto); its server id. */
	private static int enviar(int elemento, int incidencia, String lat, String lng, String descripcion, boolean conFoto)
			throws Exception {
		DenunciaActual denuncia = new DenunciaActual();
		denuncia.reset();
		denuncia.setTipoelementoid(elemento);
		denuncia.setTipoincidenciaid(incidencia);
		denuncia.setDesaveria(descripcion);
		denuncia.setLat(lat);
		denuncia.setLng(lng);
		ArrayList<String> fotos = new ArrayList<String>();
		if (conFoto) {
			File f = File.createTempFile("foto", ".png");
			Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			bmp.eraseColor(Color.RED);
			try (FileOutputStream out = new FileOutputStream(f)) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			fotos.add(f.getPath());
		}
		denuncia.setListaImagenes(fotos);
		Modelo.setDenunciaActual(denuncia);
		Modelo.nuevaDenuncia();
		int id = Modelo.getMiavisoid();
		if (conFoto) {
			Modelo.enviarFoto(id);
		}
		Thread.sleep(1000); // the service dates to the second: each report newer than the last
		return id;
	}
}
