/*
 * Robolectric test that logs in and opens the list of the user's incidents loaded from the
 * service. It checks the rows in each sort mode and that a tap opens the detail of that incident,
 * then checks that a list started while the offline flag is on still loads and opens its rows.
 * Each test starts from AppDriver.nuevoProceso, and the MisIncidenciasDatos helpers drive the
 * screens one after another.
 */
package com.tallelio.Actividades;

import static com.tallelio.Actividades.MisIncidenciasDatos.filas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.tallelio.AppDriver;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FormMisIncidenciasActivityTest {

	@Before
	public void setUp() {
		AppDriver.nuevoProceso();
	}

	@Test
	public void homeSecondButtonListsMyIncidentsInEachModeAndATapOpensOne() throws Exception {
		// Each row is read as colour|element:incidence|extra. In the default mode the extra is a
		// 12-hour timestamp, which the regex strips so the assertion does not depend on the time
		// of the run.
		Activity lista = MisIncidenciasDatos.lista(MisIncidenciasDatos.entrar(MisIncidenciasDatos.EMAIL, MisIncidenciasDatos.PASS));

		// By date, newest first.
		assertEquals(Arrays.asList("roja|Calzada:Bache|", "verde|Contenedor:Contenedor lleno|", "amarilla|Farola:Farola apagada|"),
				Arrays.asList(filas(lista).stream().map(f -> f.replaceAll("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d [AP]M$", "")).toArray()));

		// In the btn3 mode each row ends in its state text, in the order asserted below.
		lista.findViewById(R.id.btn3).performClick();
		// The mode's task redraws the list later, so the test polls until the first row turns from
		// roja to amarilla.
		assertTrue(AppDriver.waitFor(() -> filas(lista).get(0).startsWith("amarilla"), 5000));
		assertEquals(Arrays.asList("amarilla|Farola:Farola apagada|En curso", "roja|Calzada:Bache|No procede",
				"verde|Contenedor:Contenedor lleno|Acabado"), filas(lista));

		// From the Bache; the test machine's language is English: miles and feet.
		Modelo.setLastPosition(new LatLng(36.7300, -4.4500));
		// In distance mode the row at the position just set shows a zero distance in feet, and the
		// others follow in growing miles.
		lista.findViewById(R.id.btn2).performClick();
		assertTrue(AppDriver.waitFor(() -> filas(lista).get(0).startsWith("roja"), 5000));
		assertEquals(Arrays.asList("roja|Calzada:Bache|~00. ft.", "amarilla|Farola:Farola apagada|~1.69 mi. ",
				"verde|Contenedor:Contenedor lleno|~2.36 mi. "), filas(lista));

		// tocar taps the row holding that text and returns the activity it starts, and the
		// incident recovered into Modelo is then the Farola one.
		assertEquals(FormUnaIncidenciaActivity.class, MisIncidenciasDatos.tocar(lista, "Farola").getClass());
		assertEquals("Farola sin luz", Modelo.getDenunciaRecuperada().getDesAveria());

		// Reached again by Back from the map or the detail while the offline flag is on (offline list's
		// arrow to the map): the list still loads and opens its rows.
		Modelo.setModoOffline(true);
		// The offline flag is set through a static call on Modelo, so it is cleared in finally to
		// keep later tests online even if an assertion fails.
		try {
			Activity otra = AppDriver.start(FormMisIncidenciasActivity.class);
			// A list started straight away, without the login chain, must still fill all three
			// rows within 20 seconds.
			assertTrue(AppDriver.waitFor(() -> ((ListView) otra.findViewById(R.id.content)).getAdapter().getCount() == 3, 20000));
			assertEquals(FormUnaIncidenciaActivity.class, MisIncidenciasDatos.tocar(otra, "Calzada").getClass());
		} finally {
			Modelo.setModoOffline(false);
		}
	}
}
