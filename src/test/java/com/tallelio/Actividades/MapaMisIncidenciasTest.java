/*
 * Checks the Play services map of my incidents: from the list set up by MisIncidenciasDatos, the
 * map button opens MapaMisIncidencias, whose GoogleMap must get one marker per report, titled
 * element/incident and tinted by state, and whose info-window listener opens the report's detail.
 */
package com.tallelio.Actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.tallelio.AppDriver;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;
import com.tallelio.Vistas.LocationViewers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapaMisIncidenciasTest {

	@Before
	public void setUp() {
		AppDriver.nuevoProceso();
	}

	@Test
	public void theMapShowsOneMarkerAReportColouredByStateAndItsInfoWindowOpensTheReport() throws Exception {
		Activity lista = MisIncidenciasDatos.lista(MisIncidenciasDatos.entrar(MisIncidenciasDatos.EMAIL, MisIncidenciasDatos.PASS));
		lista.findViewById(R.id.btnMapa).performClick();
		Activity mapa = AppDriver.follow(20000);
		assertEquals(MapaMisIncidencias.class, mapa.getClass());
		GoogleMap map = ((LocationViewers) mapa.findViewById(R.id.mapa_misincidencias)).getMap();
		// Markers arrive asynchronously, so the test waits up to 20 s for all three.
		assertTrue(AppDriver.waitFor(() -> map.getMarkers().size() == 3, 20000));

		List<String> marcadores = new ArrayList<String>();
		Marker farola = null;
		for (Marker m : map.getMarkers()) {
			marcadores.add(m.getTitle() + "|" + m.getIcon().getHue());
			if (m.getTitle().startsWith("Farola")) {
				farola = m;
			}
		}
		// Marker hues by state: 0 is red for the Bache report that does not proceed, 120 green for
		// the finished container, 60 yellow for the street light still in progress.
		assertEquals(Arrays.asList("Calzada/Bache|0.0", "Contenedor/Contenedor lleno|120.0", "Farola/Farola apagada|60.0"), marcadores);
		assertEquals(36.7213, farola.getPosition().latitude, 1e-9);
		assertEquals(-4.4214, farola.getPosition().longitude, 1e-9);
		// The street-light report, sent first, sits at index 2 of Modelo's list.
		assertEquals(Modelo.getMisIncidencias().get(2).getDireccion(), farola.getSnippet());

		map.getOnInfoWindowClickListener().onInfoWindowClick(farola);
		assertEquals(FormUnaIncidenciaActivity.class, AppDriver.follow(20000).getClass());
		assertEquals("Farola sin luz", Modelo.getDenunciaRecuperada().getDesAveria());
	}
}
