package com.tallelio.Actividades;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelio.Modelo.Modelo;
import com.tallelio.Social.Social;
import com.tallelio.Torreon.R;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * Confirmation screen shown after a service is marked done. It shows the recovered report and can
 * share it together with the last revision photo.
 */
public class ConfirmarRevisionIncidencia extends Activity {

	Button btn_compartir, btn_terminar;
	ImageView imagen;
	TextView txt_codigo, txt_tElemento, txt_tIncidencia;
	TextView titulo;
	/**
	 * Static, so it is shared by every instance. It stays true from the share click until
	 * limpiarFormRevisarAviso resets it.
	 */
	public static Boolean estaCompartiendo = false;
	private LinkedHashMap<Integer, String> mapelemento;
	private LinkedHashMap<Integer, LinkedHashMap<Integer, String>> maptotal;
	private LinkedHashMap<Integer, String> mapaincidencias;

	String tElemento;
	String tIncidencia;
	String codAviso;
	Uri imagenUri;
	String imagenSrc;

	private static final String CODIGO_AVISO = "CodigoAviso";
	private static final String TIPO_ELEMENTO = "\tTipoElemento";
	private static final String TIPO_INCIDENCIA = "TipoIncidencia";
	private static final String IMAGEN = "imagen";

	/**
	 * Pantalla de confirmación, tras dar el Servicio por Realizado. Permite
	 * compartir el incidente revisado.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fuente para las cabeceras
		Typeface fuente = Typeface.createFromAsset(getAssets(),
				"fonts/framdcn.tff");

		// Cargamos el layout
		setContentView(R.layout.confirmar_revision);

		imagen = (ImageView) findViewById(R.id.conf_rev_imagen);
		txt_codigo = (TextView) findViewById(R.id.conf_rev_codigo);
		txt_tElemento = (TextView) findViewById(R.id.conf_rev_telemento);
		txt_tIncidencia = (TextView) findViewById(R.id.conf_rev_tincidencia);
		btn_terminar = (Button) findViewById(R.id.conf_rev_btn_terminar);
		btn_compartir = (Button) findViewById(R.id.conf_rev_btn_compartir);

		// Título con fuente especial para la cabecera
		titulo = (TextView) findViewById(R.id.titulo);
		titulo.setTypeface(fuente);

		if (!getResources().getString(R.string.genericoEntidadAyuntamiento)
				.equals("43")) {
			titulo.setText(R.string.app_name);
			titulo.setVisibility(View.VISIBLE);
		}

		maptotal = Modelo.getMaptotal();
		mapelemento = Modelo.getMapelemento();
		// Requires maptotal to hold an entry for the recovered report's element type, because the
		// incidence lookup below is outside any try.
		mapaincidencias = maptotal.get(Modelo.getDenunciaRecuperada()
				.getDesTipoElemento());

		codAviso = Modelo.getDenunciaRecuperada().getCodAviso();
		tElemento = mapelemento.get(Modelo.getDenunciaRecuperada()
				.getDesTipoElemento());
		tIncidencia = mapaincidencias.get(Modelo.getDenunciaRecuperada()
				.getTipoInc());

		// Uses the last revision photo. With an empty list the index is -1, the exception is
		// caught, and imagenSrc stays null.
		try {
			imagenSrc = Modelo
					.getDenunciaActual()
					.getListaImagenesRevision()
					.get(Modelo.getDenunciaActual().getListaImagenesRevision()
							.size() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Texts are set before the File is built, so they still show when imagenSrc is null
			// and the File constructor throws.
			txt_codigo.setText(codAviso);
			txt_tElemento.setText(tElemento);
			txt_tIncidencia.setText(tIncidencia);

			// Sharing uses a file Uri, while the preview parses the raw path string.
			imagenUri = Uri.fromFile(new File(imagenSrc));
			imagen.setImageURI(Uri.parse(imagenSrc));

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Si TwitterTecnico vale cero, el botón compartir no debe de
		// estar visible...
		if (getResources().getString(R.string.TwitterTecnico).equals("0")) {
			btn_compartir.setVisibility(View.GONE);
		}

		// Compartir
		btn_compartir.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void onClick(View v) {

				// Set before leaving for the share chooser so that onPause does not finish this
				// screen.
				estaCompartiendo = true;

				Social soc = new Social();
				soc.share(
						ConfirmarRevisionIncidencia.this,
						"Compartir con...",
						codAviso + " - (" + tElemento + "/" + tIncidencia
								+ ")", imagenUri);
			}
		});

		// Terminar y volver a la lista de incidencias
		btn_terminar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Clearing also resets estaCompartiendo, so the pause caused by the next activity
				// finishes this screen.
				limpiarFormRevisarAviso();

				if (Modelo.getModoOfflineBBDD(ConfirmarRevisionIncidencia.this))
					startActivity(new Intent(getApplicationContext(),
							FormMisIncidenciasOfflineActivity.class));
				else
					startActivity(new Intent(getApplicationContext(),
							FormMisIncidenciasActivity.class));
			}
		});
	}

	/**
	 * Se eliminan todas las imágenes introducidas así como el cadena con la
	 * descripción introducida. Además se vuelve a inicializar el flag de {@link
	 * #estaCompartiendo}, tras su uso en el Social.
	 */
	public void limpiarFormRevisarAviso() {

		estaCompartiendo = false;

		// Removing index 0 once per photo empties the list. With 3 photos it runs for i = 0, 1, 2.
		int numFotos = Modelo.getDenunciaActual().getListaImagenesRevision()
				.size() - 1;
		for (int i = 0; i <= numFotos; i++) {
			Modelo.getDenunciaActual().getListaImagenesRevision().remove(0);
		}
		Modelo.setDescSolucion("");
		// Resets the selected state position to the first entry.
		Modelo.setPosicionEstadoRevisado(0);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPause() {

		// Esta condición es para que cuando te vas de la app para
		// compartir (i.e., abandonas provisionalmente la app) esta no se
		// cierre del todo y al volver te vuelva a salir esta misma página.
		if (!estaCompartiendo) {
			super.finish();
		}

		super.onPause();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@SuppressWarnings("javadoc")
	public void onBackPressed() {

		limpiarFormRevisarAviso();

		finish();
		Intent itent;
		if (Modelo.getModoOfflineBBDD(this)) {
			itent = new Intent(getApplicationContext(),
					FormMisIncidenciasOfflineActivity.class);
		} else {
			itent = new Intent(getApplicationContext(),
					FormMisIncidenciasActivity.class);
		}
		startActivity(itent);
	}

}
