/*
 * These tests exercise the service through Modelo and WebServiceManager against the stub server.
 * They register a citizen, log in with the right and the wrong password, and send a report with
 * one photo. They then read the report back from the citizen's list and from the detail and photo
 * URLs. Each test opens and creates the local database first, because the login calls write to it.
 * Each test also builds a fresh email from System.nanoTime, so a registration never meets one made
 * earlier on the same server.
 */
package com.tallelio.Manejadores;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.tallelio.AppDriver;
import com.tallelio.Modelo.Entidades.DenunciaActual;
import com.tallelio.Modelo.Entidades.DenunciaRecuperada;
import com.tallelio.Modelo.Entidades.DenunciaResumen;
import com.tallelio.Modelo.Modelo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/** The service rules that the jobs rest on, through the app's own Modelo and WebServiceManager. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceManagerTest {
	private Context contexto;
	/**
	 * The database is opened and created in preparar and passed to every login call.
	 */
	private DBManager db;

	@Before
	public void preparar() {
		AppDriver.nuevoProceso();
		contexto = RuntimeEnvironment.getApplication();
		db = new DBManager(contexto);
		db.abrirBD();
		db.crearBD();
	}

	/**
	 * The return value is above 0 for a new registration and -1 when the email is already
	 * registered, as the first test asserts; the password is "clave".
	 */
	private int registrar(String email) {
		return Modelo.nuevoCiudadano("500", "Ana", "Ruiz", email, "12345678Z", "", "", "600111222", null, null,
				"clave", "es", "0", "501");
	}

	@Test
	public void aRegisteredCitizenLogsInOnlyWithItsPasswordAndOnlyOnce() {
		String email = "ana" + System.nanoTime() + "@correo.example";
		assertTrue(registrar(email) > 0);
		assertEquals(-1, registrar(email));

		// The recovered user is cleared first, so a null afterwards can only come from the
		// rejected password.
		Modelo.setUsuarioRecuperado(null);
		Modelo.loginCiudadanoCompleto("500", email, "otra", contexto, db);
		assertNull(Modelo.getUsuarioRecuperado());

		Modelo.loginCiudadanoCompleto("500", email, "clave", contexto, db);
		assertEquals(email, Modelo.getUsuarioActual().getEmail());
	}

	@Test
	public void aNewIncidentWithAPhotoComesBackInTheCitizensList() throws Exception {
		String email = "luis" + System.nanoTime() + "@correo.example";
		registrar(email);
		Modelo.loginCiudadanoCompleto("500", email, "clave", contexto, db);

		DenunciaActual denuncia = new DenunciaActual();
		denuncia.setTipoelementoid(1);
		denuncia.setTipoincidenciaid(1);
		denuncia.setDesaveria("Farola apagada");
		denuncia.setLat("36.7213");
		denuncia.setLng("-4.4214");
		File foto = File.createTempFile("foto", ".jpg");
		try (FileOutputStream salida = new FileOutputStream(foto)) {
			// These five bytes are compared byte for byte with the download, never decoded as an
			// image.
			salida.write(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 });
		}
		denuncia.setListaImagenes(new ArrayList<>(Collections.singletonList(Uri.fromFile(foto).toString())));
		Modelo.setDenunciaActual(denuncia);

		Modelo.nuevaDenuncia();
		// nuevaDenuncia leaves the new report's id in Modelo, and the photo upload and the lookups
		// all use that id.
		int avisoid = Modelo.getMiavisoid();
		assertTrue(Modelo.enviarFoto(avisoid).length() > 0);
		String codigo = Modelo.getCodigoIncidencia(avisoid);

		DenunciaResumen enLista = null;
		// The loop keeps the last entry whose id matches; null means the new report is missing
		// from the list.
		for (DenunciaResumen d : Modelo.getResumenMisIncidencias()) if (d.getAvisoId() == avisoid) enLista = d;
		assertNotNull(enLista);
		assertEquals(codigo, enLista.getCodigo());

		WebServiceManager servicio = new WebServiceManager(contexto);
		DenunciaRecuperada detalle = servicio.getIncidencia("500", String.valueOf(avisoid), "C");
		assertEquals(1, detalle.getNumFotos());
		// The report has one photo, so the list of URLs has one entry, and its bytes must equal
		// the uploaded file's.
		String url = servicio.getFotosIncidencia(detalle.getNumFotos(), "500", String.valueOf(avisoid)).get(0);
		try (InputStream entrada = new URL(url).openStream()) {
			assertArrayEquals(Files.readAllBytes(foto.toPath()), entrada.readAllBytes());
		}
	}
}
