/*
 * Shows a confirmation screen for the report held in Modelo and sends it. The screen shows the
 * element and incidence names looked up by the report's ids, its first image, and the address
 * passed in the intent. The confirm button either offers to save a draft when there is no network,
 * through aceptar, or runs EnvioTask, which creates the report on the server, uploads its photos,
 * sends an email and opens IncidenciaEnviada. After a failed photo upload a dialog offers to retry
 * with EnvioFotoTask, which resends only the photos for the same aviso id, or to skip them. Both
 * tasks share dialogoProgreso: onPreExecute stores a new progress dialog there and onPostExecute
 * dismisses it.
 */
package com.tallelio.Actividades;

import Utilidades.NetworkUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelio.Controlador.Controlador;
import com.tallelio.Manejadores.DBManager;
import com.tallelio.Modelo.Entidades.DenunciaActual;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ConfirmarEnvioIncidencia extends Activity {

	private LinkedHashMap<Integer, String> mapaincidencias;
	private LinkedHashMap<Integer, String> mapelemento;
	/**
	 * Maps each element type id to that element's own map of incidence id to name; mapaincidencias
	 * holds the inner map for the current report's element.
	 */
	private LinkedHashMap<Integer, LinkedHashMap<Integer, String>> maptotal;
	private TextView titulo;
	/**
	 * Stays null until a task's onPreExecute runs; onPostExecute dismisses whatever dialog the
	 * latest task stored here.
	 */
	private ProgressDialog dialogoProgreso = null;

	public ProgressDialog getDialogoProgreso() {
		return dialogoProgreso;
	}

	public void setDialogoProgreso(ProgressDialog dialogoProgreso) {
		this.dialogoProgreso = dialogoProgreso;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirmar_incidencia);
		Typeface fuente = Typeface.createFromAsset(getAssets(),
				"fonts/framdcn.tff");
		titulo = (TextView) findViewById(R.id.titulo);
		titulo.setTypeface(fuente);
		// For any value other than "43" the title becomes the app name; with "43" the title from
		// the layout is kept.
		if (!getResources().getString(R.string.genericoEntidadAyuntamiento)
				.equals("43")) {
			titulo.setText(R.string.app_name);
		}
		Bundle bundle = this.getIntent().getExtras();
		maptotal = Modelo.getMaptotal();
		mapelemento = Modelo.getMapelemento();
		ImageView foto = (ImageView) findViewById(R.id.imgenviada);
		TextView elemento = (TextView) findViewById(R.id.conftipoelemento);
		TextView incidencia = (TextView) findViewById(R.id.conftipoincidencia);
		TextView direccion = (TextView) findViewById(R.id.confdireccion);
		String element = "", incidenc = "";
		// The three lookups are chained: if the element id has no incidence map, mapaincidencias
		// is null and the next get throws, leaving incidenc as "".
		try {
			element = mapelemento.get(Modelo.getDenunciaActual()
					.getTipoelementoid());
			mapaincidencias = maptotal.get(Modelo.getDenunciaActual()
					.getTipoelementoid());
			incidenc = mapaincidencias.get(Modelo.getDenunciaActual()
					.getTipoincidenciaid());
		} catch (Exception e) {
			e.getMessage();
		}
		// element is null when mapelemento has no entry for the element id, and incidenc when
		// the incidence map has none; incidenc stays "" when a lookup threw first.
		if (element == null || incidenc == null || incidenc.equals("")) {
			AlertDialog.Builder dialogoAviso = new AlertDialog.Builder(this);
			dialogoAviso
					.setTitle("Hay problemas con la carga inicial de la aplicación.");
			dialogoAviso
					.setMessage("por favor, desconectese y vuelva a conectarse, se guardará su aviso en BORRADORES.");
			dialogoAviso.setCancelable(false);
			dialogoAviso.setPositiveButton("Confirmar",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogo1, int id) {
							aceptar();
						}
					});
			// The screen is still filled in behind this dialog; because the dialog cannot be
			// cancelled, its button and aceptar are the only way out.
			dialogoAviso.show();
		}
		int numImagenes = Modelo.getDenunciaActual().getListaImagenes().size();
		// Only the first image is shown, with its stored string parsed as a URI.
		if (numImagenes > 0) {
			String img = Modelo.getDenunciaActual().getListaImagenes().get(0);
			foto.setImageURI(Uri.parse(img));
		}
		elemento.setText(element);
		incidencia.setText(incidenc);
		// Reads the address from the LOCALIZACION extra of the intent that opened this screen.
		String dir = bundle.getString("LOCALIZACION");
		direccion.setText(dir);
		Button confEnvioIncidencia = (Button) findViewById(R.id.btnconfirincidencia);
		confEnvioIncidencia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no network, confirming saves the report as a draft through aceptar, and
				// cancelling goes to HomeActivity without changing the report.
				if (!NetworkUtils.isNetworkAvailable(ConfirmarEnvioIncidencia.this)) {
					AlertDialog.Builder dialogoAviso = new AlertDialog.Builder(
							ConfirmarEnvioIncidencia.this);
					dialogoAviso.setTitle("No hay conexion a internet!!");
					dialogoAviso
							.setMessage("¿Quiere guardar el aviso en 'BORRADORES'?");
					dialogoAviso.setCancelable(false);
					dialogoAviso.setPositiveButton("Confirmar",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogo1,
										int id) {
									aceptar();
								}
							});
					dialogoAviso.setNegativeButton("Cancelar",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogo1,
										int id) {
									Intent itent = new Intent(
											getApplicationContext(),
											HomeActivity.class);
									startActivity(itent);
								}
							});
					dialogoAviso.show();
				} else {
					EnvioTask enviotask = new EnvioTask();
					enviotask.execute();
				}
			}
		});
	}

	/**
	 * Retries only the photo upload, for the aviso id stored in Modelo by the earlier EnvioTask,
	 * so no second report is created.
	 */
	public class EnvioFotoTask extends AsyncTask<Void, Void, Void> {
		private boolean fallo = false;

		protected void onPreExecute() {
			ConfirmarEnvioIncidencia.this.dialogoProgreso = ProgressDialog
					.show(ConfirmarEnvioIncidencia.this,
							getString(R.string.titulo_enviandoIncidencia),
							getString(R.string.mensaje_enviandoIncidencia),
							true); // indeterminado
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			int avisoid = Modelo.getMiavisoid();

			try {
				// An empty photo response fails the retry as it fails the first send.
				if (Modelo.enviarFoto(avisoid).length() <= 0) {
					fallo = true;
				}
			} catch (Exception e) {
				fallo = true;
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// On failure it offers the same retry or skip dialog again, so the user can retry
			// until the upload succeeds or choose to skip.
			if (fallo) {
				ConfirmarEnvioIncidencia.this.dialogoProgreso.dismiss();
				AlertDialog.Builder dialogo = new AlertDialog.Builder(
						ConfirmarEnvioIncidencia.this);
				dialogo.setTitle(getString(R.string.genericoTitulo_aviso));
				dialogo.setMessage(getString(R.string.nuevaMensaje_fallo_internet));
				dialogo.setPositiveButton(getString(R.string.genericoAceptar),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								EnvioFotoTask enviafoto = new EnvioFotoTask();
								enviafoto.execute();
							}
						});
				dialogo.setNegativeButton(getString(R.string.genericoOmitir),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Skipping empties the image list and then continues exactly as a
								// successful upload does.
								Modelo.getDenunciaActual().setListaImagenes(
										new ArrayList<String>());
								Intent initIntent = new Intent(
										ConfirmarEnvioIncidencia.this,
										IncidenciaEnviada.class);
								ConfirmarEnvioIncidencia.this
										.startActivity(initIntent);
								ConfirmarEnvioIncidencia.this
										.setResult(Activity.RESULT_OK);
								ConfirmarEnvioIncidencia.this.finish();
							}
						});

				dialogo.show();

			} else {
				ConfirmarEnvioIncidencia.this.dialogoProgreso.dismiss();
				Intent initIntent = new Intent(ConfirmarEnvioIncidencia.this,
						IncidenciaEnviada.class);
				ConfirmarEnvioIncidencia.this.startActivity(initIntent);
				ConfirmarEnvioIncidencia.this.setResult(Activity.RESULT_OK);
				ConfirmarEnvioIncidencia.this.finish();
				super.onPostExecute(result);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

	}

	public class EnvioTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Read when the task is built, which happens in the button's click handler on the UI
		 * thread, before doInBackground runs.
		 */
		String idioma = getString(R.string.genericoIdioma);
		private boolean fallo = false;

		protected void onPreExecute() {
			ConfirmarEnvioIncidencia.this.dialogoProgreso = ProgressDialog
					.show(ConfirmarEnvioIncidencia.this,
							getString(R.string.titulo_enviandoIncidencia),
							getString(R.string.mensaje_enviandoIncidencia),
							true); // indeterminado
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The order matters: the email language is set first, then tomarServicio and
			// nuevaDenuncia run, and only after that is the aviso id read back from Modelo.
			Modelo.setIdiomaEmail(idioma);

			Modelo.tomarServicio(getApplicationContext());
			Modelo.nuevaDenuncia();

			int avisoid = Modelo.getMiavisoid();

			// With an aviso id of 0 this whole block is skipped: no photos, no new-incidence flag
			// and no email are sent, and fallo stays false, so onPostExecute takes the success
			// path.
			if (avisoid != 0) {
				try {
					// An empty photo response or a NullPointerException both mark the task as
					// failed. The new-incidence flag and email below still run. A report with no
					// photos has none to fail.
					if (!Modelo.getDenunciaActual().getListaImagenes().isEmpty() && Modelo.enviarFoto(avisoid).length() <= 0) {
						fallo = true;
					}
				} catch (NullPointerException e) {
					fallo = true;
				}

				Controlador.setNuevaIncidencia(true);

				// El email que se envía depende del tipo de aplicación (C o G)
				String aplicacion = Modelo.getUsuarioActual().getAplicacion();
				// Any application type other than C or G sends no email.
				if (aplicacion.equalsIgnoreCase("C")) {
					Modelo.enviarEmailConfirmacion(avisoid, idioma);
				} else if (aplicacion.equalsIgnoreCase("G")) {
					Modelo.enviarEmailGecorNuevoAviso(avisoid);
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			// The retry button starts EnvioFotoTask rather than EnvioTask, so the report already
			// created keeps its aviso id and is not created again.
			if (fallo) {
				ConfirmarEnvioIncidencia.this.dialogoProgreso.dismiss();
				AlertDialog.Builder dialogo = new AlertDialog.Builder(
						ConfirmarEnvioIncidencia.this);
				dialogo.setTitle(getString(R.string.genericoTitulo_aviso));
				dialogo.setMessage(getString(R.string.nuevaMensaje_fallo_internet));
				dialogo.setPositiveButton(getString(R.string.genericoAceptar),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								EnvioFotoTask enviafoto = new EnvioFotoTask();
								enviafoto.execute();
							}
						});
				dialogo.setNegativeButton(getString(R.string.genericoOmitir),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								List<String> listaImagenes = new ArrayList<String>();
								Modelo.getDenunciaActual().setListaImagenes(
										listaImagenes);
								Intent initIntent = new Intent(
										ConfirmarEnvioIncidencia.this,
										IncidenciaEnviada.class);
								ConfirmarEnvioIncidencia.this
										.startActivity(initIntent);
								ConfirmarEnvioIncidencia.this
										.setResult(Activity.RESULT_OK);
								ConfirmarEnvioIncidencia.this.finish();
							}
						});

				dialogo.show();

			} else {
				ConfirmarEnvioIncidencia.this.dialogoProgreso.dismiss();
				Intent initIntent = new Intent(ConfirmarEnvioIncidencia.this,
						IncidenciaEnviada.class);
				ConfirmarEnvioIncidencia.this.startActivity(initIntent);
				ConfirmarEnvioIncidencia.this.setResult(Activity.RESULT_OK);
				ConfirmarEnvioIncidencia.this.finish();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Marks the logged-in user's report as finished in the local database, using the first value
	 * from consultaLogin as the id. It then empties the image list, replaces the current report
	 * with a fresh one that has been reset, and returns to HomeActivity.
	 */
	public void aceptar() {
		DBManager dbmanager = new DBManager(this);
		dbmanager.abrirBD();
		String id = dbmanager.consultaLogin()[0];
		dbmanager.AvisoTerminado(id);
		dbmanager.cerrarBD();
		// Removes items from the last index down to the first. For example, with 3 images total
		// starts at 2 and indices 2, 1 and 0 are removed. With an empty list total is -1 and the
		// loop does not run.
		int total = (Modelo.getDenunciaActual().getListaImagenes().size()) - 1;
		while (Modelo.getDenunciaActual().getListaImagenes().size() > 0) {
			Modelo.getDenunciaActual().getListaImagenes().remove(total);
			total--;
		}
		Modelo.setDenunciaActual(new DenunciaActual());
		Modelo.getDenunciaActual().reset();
		Intent itent = new Intent(getApplicationContext(), HomeActivity.class);
		startActivity(itent);
		super.finish();
		super.onPause();
	}

	@SuppressWarnings("javadoc")
	@Override
	public void onBackPressed() {
		finish();
		Intent itent = new Intent(getApplicationContext(),
				FormNuevaDenunciaActivity.class);
		startActivity(itent);
	}

	@Override
	protected void onPause() {
		// Finishing here means that whenever this screen leaves the foreground it is closed, so
		// returning to the app never brings it back.
		super.finish();
		super.onPause();
	}

}
