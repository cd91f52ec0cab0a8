package com.tallelio.Adaptadores;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import Utilidades.ConstantUtils;

import com.google.android.gms.maps.model.LatLng;
import com.tallelio.AppDriver;
import com.tallelio.Modelo.Entidades.DenunciaResumen;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The rules the list of my incidents rests on: the order of each list mode, the state of each state id, the distance units. */
@RunWith(RobolectricTestRunner.class)
public class DenunciaResumenArrayAdapterTest {
	private final Locale idioma = Locale.getDefault();

	@Before
	public void setUp() {
		AppDriver.nuevoProceso();
	}

	@After
	public void restaurar() {
		Locale.setDefault(idioma);
		Modelo.setLastPosition(null);
	}

	private static DenunciaResumen denuncia(int id, int estadoId, long fecha, double lat) {
		String estado = ConstantUtils.obtenerEstadoDenuncia(estadoId);
		return new DenunciaResumen(id, lat, -4.42, "Ciudadano", estado, estado, "Calle " + id, "C-" + id, new Date(fecha), "",
				101, 1011, "", 0, "", id, "");
	}

	private static List<Integer> ordenar(DenunciaResumenArrayAdapter adaptador, List<DenunciaResumen> lista, String modo) {
		for (DenunciaResumen d : lista) {
			d.setModoLista(modo);
		}
		adaptador.orderList();
		List<Integer> ids = new ArrayList<Integer>();
		for (DenunciaResumen d : lista) {
			ids.add(d.getAvisoId());
		}
		return ids;
	}

	@Test
	public void eachListModeHasItsOrder() {
		// 1 in progress, the oldest and farthest; 2 finished, the newest and nearest; 3 not proceeding; 4 in progress.
		ArrayList<DenunciaResumen> lista = new ArrayList<DenunciaResumen>(Arrays.asList(denuncia(1, 11, 1000, 36.80),
				denuncia(2, 1, 4000, 36.7214), denuncia(3, 15, 3000, 36.73), denuncia(4, 0, 2000, 36.75)));
		DenunciaResumenArrayAdapter adaptador = new DenunciaResumenArrayAdapter(RuntimeEnvironment.getApplication(), R.layout.list_node, lista);

		assertEquals(Arrays.asList(2, 3, 4, 1), ordenar(adaptador, lista, "FECHA"));
		assertEquals(Arrays.asList(4, 1, 2, 3), ordenar(adaptador, lista, "ESTADO"));
		// Without a last position the distance mode leaves the order as it was.
		assertEquals(Arrays.asList(4, 1, 2, 3), ordenar(adaptador, lista, "DISTANCIA"));
		Modelo.setLastPosition(new LatLng(36.7213, -4.42));
		assertEquals(Arrays.asList(2, 3, 4, 1), ordenar(adaptador, lista, "DISTANCIA"));
	}

	@Test
	public void eachStateIdHasItsState() {
		for (int id : new int[] { 0, 9, 11, 13, 18, 99 }) {
			assertEquals("" + id, "En curso", ConstantUtils.obtenerEstadoDenuncia(id));
		}
		for (int id : new int[] { 1, 12 }) {
			assertEquals("" + id, "Acabado", ConstantUtils.obtenerEstadoDenuncia(id));
		}
		for (int id : new int[] { 2, 15, 16, 17 }) {
			assertEquals("" + id, "No procede", ConstantUtils.obtenerEstadoDenuncia(id));
		}
	}

	private static String distancia(Locale locale, double lat) {
		return distancia(locale, denuncia(1, 0, 1000, lat));
	}

	private static String distancia(Locale locale, DenunciaResumen d) {
		Locale.setDefault(locale);
		ArrayList<DenunciaResumen> lista = new ArrayList<DenunciaResumen>(Arrays.asList(d));
		lista.get(0).setModoLista("DISTANCIA");
		DenunciaResumenArrayAdapter adaptador = new DenunciaResumenArrayAdapter(RuntimeEnvironment.getApplication(), R.layout.list_node, lista);
		return ((TextView) adaptador.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication())).findViewById(R.id.bottomtext))
				.getText().toString();
	}

	@Test
	public void distancesAreComputedAndShownInTheSameUnits() {
		Modelo.setLastPosition(new LatLng(36.7213, -4.42));
		// 0.03° of latitude: 3.339 km, 2.075 mi; 0.003°: 333.9 m, 1095.6 ft (the digits are cut, not rounded).
		assertEquals("~3.33 km. ", distancia(new Locale("es", "ES"), 36.7513));
		assertEquals("~333 m.", distancia(new Locale("es", "ES"), 36.7243));
		assertEquals("~2.07 mi. ", distancia(Locale.US, 36.7513));
		assertEquals("~1095 ft.", distancia(Locale.US, 36.7243));
		assertEquals("~2.07 mi. ", distancia(new Locale("es", "MX"), 36.7513));
		assertEquals("~1095 ft.", distancia(new Locale("es", "MX"), 36.7243));
		// Standing on the incident, where rounding takes the cosine just above 1.
		Modelo.setLastPosition(new LatLng(36.7028, -4.42));
		assertEquals("~00. m.", distancia(new Locale("es", "ES"), 36.7028));
	}

	@Test
	public void wholeDistancesAreShownInTheListsFormat() {
		Modelo.setLastPosition(new LatLng(36.7213, -4.42));
		// A whole number of km or miles is written with three characters, as "2.0".
		assertEquals("~2.00 km. ", distancia(new Locale("es", "ES"), aDistancia(2.0)));
		assertEquals("~1.00 mi. ", distancia(Locale.US, aDistancia(1.0)));
	}

	/** A report at this distance, in the units of the locale. */
	private static DenunciaResumen aDistancia(final double distancia) {
		String estado = ConstantUtils.obtenerEstadoDenuncia(0);
		return new DenunciaResumen(1, 36.75, -4.42, "Ciudadano", estado, estado, "Calle 1", "C-1", new Date(1000), "", 101, 1011, "", 0, "", 1, "") {
			@Override
			public String getDistancia(LatLng point) {
				return String.valueOf(distancia);
			}
		};
	}
}
