package com.tallelio.Actividades;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tallelio.Manejadores.DBManager;
import com.tallelio.Modelo.Entidades.DenunciaActual;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

import java.util.ArrayList;

/**
 * Actividad del layout incidencia_enviada.xml. Muestra el codigo de incidencia asociado
 * a la denuncia enviada.
 * <p/>
 * Los avisos se gestionan por medio de un gestor de base de datos.
 *
 * @see CargaTask obtiene y muestra el codigo de incidencia en la actividad.
 * @see #abrirAviso(String) carga el aviso guardado del tipo indicado y abre el formulario para editarlo.
 * @see #irHome() retorna al usuario a su apartado principal.
 * @see #aceptar() marca el aviso como terminado, vacia las imagenes de la denuncia actual
 * e inicializa los tipos a "0".
 * @see #mostrarAviso(int) muestra mensaje cuando hay avisos sin enviar.
 * @see #mostrarMensajeError() activa mensaje de alerta cuando no se obtiene el codigo de incidencia.
 */

public class IncidenciaEnviada extends DashboardActivity {

	private String codIncidencia = "";
	private int avisoid;
	private DBManager bbdd = new DBManager(this);
	private Button aceptar;
	private TextView titulo;
	private Button enviarEncuesta;
	private TextView codigoinc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.incidencia_enviada);

		/*
		 * Se asigna una fuente personalizada al titulo
		 * */
		Typeface fuente = Typeface.createFromAsset (getAssets(),  "fonts/framdcn.tff" );
		titulo = (TextView)findViewById(R.id.titulo);
		titulo.setTypeface(fuente);
		// The layout's own title is kept only when this resource equals "43". Any other value
		// shows the app name.
		if(!getResources().getString(R.string.genericoEntidadAyuntamiento).equals("43"))
			titulo.setText(R.string.app_name);

		aceptar = (Button) findViewById(R.id.btnincidenciaenciada);
		aceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Modelo.setDenunciaActual(new DenunciaActual());

				bbdd.abrirBD();
				String valores[] = bbdd.consultaLogin();

				// If finished notices exist, the user is offered to edit them and in-progress
				// notices (AvisoEstado = 0) are deleted. Otherwise, the current notice is marked
				// finished and the oldest finished notice of this user is deleted.
				int TotalAvisos = bbdd.TotalAvisosTerminados(valores[0]);
				if (TotalAvisos != 0) {
					mostrarAviso(TotalAvisos);
					bbdd.borrar("Aviso", " AvisoEstado = 0");

				} else {
					aceptar();
					bbdd.borrar("Aviso", " AvisoEstado = 1 AND AvisoCodigo = (SELECT min(AvisoCodigo) FROM Aviso) AND AvisoEmail = '" + valores[0] + "'");

				}
				bbdd.cerrarBD();
			}
		});
		// Si hay un aviso enviado se consulta su codigo de incidencia
		int miav = Modelo.getMiavisoid();

		// An id of 0 means no sent notice. The error dialog is shown instead of querying the
		// server.
		if (miav == 0) {
			mostrarMensajeError();
		} else {

			CargaTask carga = new CargaTask(this);
			carga.execute(0);
		}
		// The task is started before this view is looked up. onPostExecute runs on the main thread
		// only after onCreate returns, so codigoinc is set by then.
		codigoinc = (TextView)findViewById(R.id.codigoincidencia);
		codigoinc.setText("");

		enviarEncuesta = (Button)findViewById(R.id.btnenviaEncuesta);
		enviarEncuesta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Read at click time, so it reflects the current value in Modelo rather than the
				// one seen in onCreate.
				avisoid = Modelo.getMiavisoid();
				Modelo.setIncidenciaIdEncuesta(avisoid);

				Intent intent = new Intent(v.getContext(), EncuestasActivity.class);
				intent.putExtra("CrearHomeActivity", true);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Marca como terminado el aviso del usuario, vacia la lista de imagenes
	 * de la denuncia actual y vuelve a HomeActivity.
	 */
	public void aceptar() {

		DBManager dbmanager = new DBManager(this);

		dbmanager.abrirBD();
		String valores[] = dbmanager.consultaLogin();

		dbmanager.AvisoTerminado(valores[0]);
		dbmanager.cerrarBD();

		int total = Modelo.getDenunciaActual().getListaImagenes().size()
				- 1;
		// Empties the list from the last index down, so every index removed is still valid: with 3
		// images it removes index 2, then 1, then 0.
		while (Modelo.getDenunciaActual().getListaImagenes().size() > 0) {
			Modelo.getDenunciaActual().getListaImagenes().remove(total);
			total--;
		}

		Intent itent = new Intent(getApplicationContext(), HomeActivity.class);
		startActivity(itent);

		Modelo.getDenunciaActual().reset();

		FormNuevaDenunciaActivity.TELEMENTO = 0;
		FormNuevaDenunciaActivity.TINCIDENCIA = 0;

		super.finish();
		super.onPause();
	}

	/**
	 * muestra un mensaje cuando hay avisos sin enviar
	 */
	public void mostrarAviso(int TotalAvisos) {
		try {
			AlertDialog.Builder dialogoAviso = new AlertDialog.Builder(this);
			dialogoAviso.setTitle("Tiene " + TotalAvisos + " aviso(s) sin enviar...");
			dialogoAviso.setMessage("¿Quiere editarlos?");
			// Not cancelable, so the user must pick one of the two buttons.
			dialogoAviso.setCancelable(false);
			dialogoAviso.setPositiveButton("Confirmar",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogo1,
											int id) {
							abrirAviso("Terminado");
						}
					});

			dialogoAviso.setNegativeButton("Cancelar",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialogo1, int id) {
							irHome();
						}
					});

			dialogoAviso.show();

		} catch (Exception e) {
			e.getMessage();
		}
	}

	public void irHome() {
		startActivity(new Intent(getApplicationContext(), HomeActivity.class));
		finish();
	}

	/**
	 * Carga en la denuncia actual el aviso guardado del tipo indicado
	 * y abre el formulario para editarlo.
	 */

	public void abrirAviso(String Tipo) {
		String datos[] = null;
		ArrayList<String> ListaFotos = new ArrayList<String>();

		DBManager gestordb = new DBManager(this);
		gestordb.abrirBD();
		String valores[] = gestordb.consultaLogin();

		Modelo.setDenunciaActual(new DenunciaActual());
		// datos stays null for any Tipo other than "En Curso" or "Terminado", so the reads below
		// require one of those two values.
		if (Tipo.equals("En Curso")) {
			datos = gestordb.consultarAviso("0",valores[0]);
		} else if (Tipo.equals("Terminado")) {
			datos = gestordb.consultarAviso("1",valores[0]);
			// The record has already been read into datos, so deleting it here does not lose its
			// values. The subquery takes the minimum AvisoCodigo over all rows, so a row is
			// deleted only when that minimum belongs to this email.
			gestordb.borrar(
					"Aviso",
					" AvisoEstado = 1 AND AvisoCodigo = (SELECT min(AvisoCodigo) FROM Aviso) AND AvisoEmail = '" + valores[0] + "'");
		}

		Modelo.getDenunciaActual().setTipoElemento(Integer.valueOf(datos[2]));
		Modelo.getDenunciaActual().setTipoIncidencia(Integer.valueOf(datos[3]));
		Modelo.getDenunciaActual().setFamilia(Integer.valueOf(datos[4]));
		Modelo.getDenunciaActual().setDesaveria(datos[5]);

		// Gps de la DenunciaActual

		if (datos[6] != null)
			Modelo.getDenunciaActual().setLat(datos[6]);
		if (datos[7] != null)
			Modelo.getDenunciaActual().setLng(datos[7]);
		Modelo.getDenunciaActual().setNombrePosGps(datos[8]);

		// se añaden las imagenes guardadas a la lista

		if (datos[9] != null) {

			String[] ArrayFotos = datos[9].split(",");

			for (int x = 0; x < ArrayFotos.length; x++) {
				ListaFotos.add(ArrayFotos[x]);
			}

			Modelo.getDenunciaActual().setListaImagenes(ListaFotos);
		}

		Modelo.getDenunciaActual().setIdCalle(datos[13]);
		Modelo.getDenunciaActual().setNombreCalle(datos[14]);
		Modelo.getDenunciaActual().setNumeroCalle(datos[15]);
		Modelo.getDenunciaActual().setTipoVia(datos[16]);
		// si se ha establecido posicion
		Modelo.getDenunciaActual().setEstadoPos(Integer.valueOf(datos[17]));
		// si se ha establecido incidencia y operacion
		Modelo.getDenunciaActual().setEstadoId(Integer.valueOf(datos[18]));

		// An empty field means no measure was saved. It is skipped because Double.parseDouble
		// would throw on "".
		if (!datos[19].equals("")) {
			Modelo.getDenunciaActual().setEspesorAgujero(Double.parseDouble(datos[19]));
		}
		if (!datos[20].equals("")) {
			Modelo.getDenunciaActual().setLongitudAgujero(Double.parseDouble(datos[20]));
		}
		if (!datos[21].equals("")) {
			Modelo.getDenunciaActual().setAnchoAgujero(Double.parseDouble(datos[21]));
		}
		if (!datos[24].equals("")) {
			Modelo.getDenunciaActual().setEntreCalles(datos[24]);
		}

		int num = 0;
		Modelo.loginCiudadanoCompleto (String.valueOf (num),valores[0], valores[1],
				getApplicationContext (), gestordb);
		// se actualiza la tipologia si no hay tipos de elemento guardados
		if (!gestordb.hayTElemento()) {
			Modelo.actualizarTipologia(getBaseContext());
		}

		Modelo.mapElementosIncidencias(this);
		Modelo.setEstaregistrado("si");

		gestordb.cerrarBD();
		Intent inte = new Intent(getApplicationContext(),
				FormNuevaDenunciaActivity.class);
		startActivity(inte);
	}

	private void mostrarMensajeError() {
		AlertDialog.Builder dialogoAviso = new AlertDialog.Builder(this);
		dialogoAviso.setTitle("No se ha podido conectar con el servidor.");
		dialogoAviso.setMessage("¿Quiere guardar el aviso en 'BORRADORES'?");
		dialogoAviso.setCancelable(false);
		dialogoAviso.setPositiveButton("Confirmar",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialogo1, int id) {

						// aceptar already marks the notice finished, opens HomeActivity and resets
						// the types. The same resets are repeated afterwards.
						aceptar();
						Modelo.getDenunciaActual().reset();
						FormNuevaDenunciaActivity.TELEMENTO = 0;
						FormNuevaDenunciaActivity.TINCIDENCIA = 0;

					}
				});

		dialogoAviso.setNegativeButton("Cancelar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogo1, int id) {

						Intent itent = new Intent(getApplicationContext(),
								HomeActivity.class);
						startActivity(itent);

						// Cancelling discards every in-progress notice instead of keeping it as a
						// draft.
						bbdd.abrirBD();
						bbdd.borrar("Aviso", " AvisoEstado = 0");
						bbdd.cerrarBD();
						Modelo.getDenunciaActual().reset();
						FormNuevaDenunciaActivity.TELEMENTO = 0;
						FormNuevaDenunciaActivity.TINCIDENCIA = 0;
					}
				});

		dialogoAviso.show();
	}

	@Override
	protected void onPause() {
		super.finish();
		super.onPause();
	}

	/**
	 * Obtiene en segundo plano el codigo de incidencia del aviso enviado y
	 * lo muestra por pantalla. Si se obtiene, borra el aviso pendiente.
	 */
	public class CargaTask extends AsyncTask<Integer, Integer, Integer> {

		public CargaTask(IncidenciaEnviada incidenciaEnviada) {

		}

		@Override
		protected void onPreExecute() {
		}
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		/**
		 * Cuando obtiene el codigo de la incidencia enviada, borra el aviso pendiente.
		 *
		 * @return null
		 */
		@Override
		protected Integer doInBackground(Integer... params) {

			int miav = Modelo.getMiavisoid();

			String aplicacion = Modelo.getUsuarioActual().getAplicacion();

			// Only applications "C" and "G" query a code. Any other value leaves codIncidencia as
			// it was, which is "" on a fresh activity.
			if (aplicacion.equalsIgnoreCase("C"))
				codIncidencia = Modelo.getCodigoIncidencia(miav);
			else if (aplicacion.equalsIgnoreCase("G")) {
				codIncidencia = Modelo.getCodigoIncidenciaGecor(miav);
			}

			// On success, the pending in-progress notices and the images of the current report are
			// discarded, and a new report replaces it.
			if ((codIncidencia != null) && !codIncidencia.equals("")) {

				// Its own manager: the accept button opens and closes the screen's one meanwhile.
				DBManager bbdd = new DBManager(IncidenciaEnviada.this);
				bbdd.abrirBD();
				bbdd.borrar("Aviso", " AvisoEstado = 0");
				bbdd.cerrarBD();

				int total = Modelo.getDenunciaActual().getListaImagenes()
						.size()
						- 1;
				while (Modelo.getDenunciaActual().getListaImagenes()
						.size() > 0) {
					Modelo.getDenunciaActual().getListaImagenes()
							.remove(total);
					total--;
				}

				Modelo.setDenunciaActual(new DenunciaActual());
				Modelo.getDenunciaActual().reset();
			}
			// Stored in Modelo so onPostExecute reads it back on the main thread.
			Modelo.setCodigoIncidenciaTexto(codIncidencia);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {

			codIncidencia = Modelo.getCodigoIncidenciaTexto();

			// A null or empty code means the server did not answer, and the user is offered to
			// keep the notice as a draft.
			if ((codIncidencia == null) || codIncidencia.equals("")) {
				mostrarMensajeError();
			}
			codigoinc.setText(codIncidencia);
		}
	}
}
