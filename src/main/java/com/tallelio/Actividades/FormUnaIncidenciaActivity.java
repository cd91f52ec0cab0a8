/*
 * Shows the details of one recovered incident held in Modelo: its code, address, element and
 * incident type, state, description, comment, a map marker and an optional photo gallery. onCreate
 * fills the views from Modelo.getDenunciaRecuperada(). When photos exist, CargaTask downloads them
 * on a background thread, stores them in Modelo, and then binds them to the gallery and to a
 * reusable dialog for viewing and sharing. The static estaCompartiendo flag links the share click,
 * onPause and navigation, and the GPS error flag in Modelo tells the lifecycle methods whether the
 * MapView was set up.
 */
package com.tallelio.Actividades;

import Utilidades.NetworkUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.tallelio.Adaptadores.ImageAdapter;
import com.tallelio.Modelo.Entidades.DenunciaRecuperada;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Social.Social;
import com.tallelio.Torreon.R;
import com.tallelio.Vistas.LocationViewers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FormUnaIncidenciaActivity extends Activity {

	private MapView mapView;
	private TextView titulo;
	private TextView direccion;
	private TextView elementoincidencia;
	private TextView estado;
	private TextView txtdescr;
	private TextView txtcomentario;
	private ImageView icono;
	private LinearLayout linGaleria;
	public ProgressBar galeria_Progreso;
	public Gallery migallery;
	private LinearLayout linComentarios;
	/**
	 * Inner map for the current element, taken from maptotal: incident type id to incident name.
	 */
	private LinkedHashMap<Integer, String> mapaincidencias;
	/**
	 * Element type id mapped to that element's map of incident type id to name; mapelemento maps
	 * element id to element name.
	 */
	private LinkedHashMap<Integer, LinkedHashMap<Integer, String>> maptotal;
	private LinkedHashMap<Integer, String> mapelemento;
	/**
	 * Position of the last tapped gallery item, used later to name the saved photo file.
	 */
	public static int posFotoGaleria;
	private Dialog dialog;
	/**
	 * The dialog's large image, set on each gallery tap; the share click reads its drawable, so it
	 * must be set before sharing.
	 */
	ImageView nueva;
	/**
	 * Static, so it keeps its value across instances; onPause reads it to decide whether to finish
	 * the screen.
	 */
	public static Boolean estaCompartiendo = false;
	private LocationViewers vistaMapa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_una_incidencia);
		try {
			// Maps must be initialized and MapView.onCreate must get the bundle before getMap() is
			// handed to the viewer.
			MapsInitializer.initialize(this);
			this.vistaMapa = (LocationViewers) findViewById(R.id.mapa_detalles);
			this.mapView = vistaMapa.getMapView();
			this.mapView.onCreate(savedInstanceState);
			this.vistaMapa.setMap(mapView.getMap());
			
			Typeface fuente = Typeface.createFromAsset(getAssets(), "fonts/framdcn.tff");
			final DenunciaRecuperada denuncia = Modelo.getDenunciaRecuperada();
			this.titulo = (TextView) findViewById(R.id.titulo);
			titulo.setTypeface(fuente);

			try {
				// The header switches to the app name unless this resource equals "43"; a failure
				// here is only logged, so the rest of the screen still loads.
				if (!getResources().getString(R.string.genericoEntidadAyuntamiento).equals("43")) {
					titulo.setText(R.string.app_name);
				}
			} catch (Exception e) {
				e.getMessage();
				Log.e("ERROR TITULO", e.getMessage());
			}

			// Built once here and reused for every gallery tap.
			dialog = new Dialog(this, R.style.Dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_dialog);

			Button btnRevisar = (Button) findViewById(R.id.buttonRevisar);
			// Hidden by default; only the in-progress branch further down can make it visible.
			btnRevisar.setVisibility(View.GONE);

			btnRevisar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FormUnaIncidenciaActivity.estaCompartiendo = false;

					// Vaciamos la lista de imagenes
					while (Modelo.getDenunciaRecuperada().getListaImagenes().size() > 0) {
						Modelo.getDenunciaRecuperada().getListaImagenes().remove(0);
					}
					Modelo.getDenunciaRecuperada().setNumFotos(0);

					startActivity(new Intent(getApplicationContext(), FormRevisarAvisoActivity.class));
					finish();
				}
			});

			// titulo now points to the code field; the header view found earlier keeps its font
			// and text.
			this.titulo = (TextView) findViewById(R.id.detalle_codInc);
			this.direccion = (TextView) findViewById(R.id.detalle_direccion);
			this.elementoincidencia = (TextView) findViewById(R.id.detalle_elemento_incidencia);
			this.icono = (ImageView) findViewById(R.id.detalle_icon);
			this.estado = (TextView) findViewById(R.id.detalle_estado);
			this.txtdescr = (TextView) findViewById(R.id.textodescripcion);
			this.txtcomentario = (TextView) findViewById(R.id.textocomentario);

			if (Modelo.getDenunciaRecuperada() != null) {
				this.titulo.setText(Modelo.getDenunciaRecuperada().getCodAviso());
				this.direccion.setText(Modelo.getDenunciaRecuperada().getDesUbicacion());
				maptotal = Modelo.getMaptotal();
				mapelemento = Modelo.getMapelemento();
				int element = denuncia.getDesTipoElemento();
				int inciden = denuncia.getTipoInc();

				// With missing maps or an unknown element, the fixed text "(null)/(null)" is
				// shown. Otherwise, if element 3 maps to "A" and incident 7 maps to "B" in
				// maptotal.get(3), the text is "A/B". An unknown incident id gives "A/null"
				// through string concatenation.
				if (maptotal == null || maptotal.get(element) == null) {
					elementoincidencia.setText("(null)/(null)");
				} else {
					mapaincidencias = maptotal.get(element);
					elementoincidencia.setText(mapelemento.get(element) + "/" + mapaincidencias.get(inciden));
				}

				// Control de estados
				String estad = "";
				// Matching ignores case: "acabado" maps to terminado, "no procede" maps to
				// noprocede, and any other value, including "En curso", maps to encurso.
				if (Modelo.getDenunciaRecuperada().getEstadoAviso().equalsIgnoreCase("acabado")) {
					estad = getResources().getString(R.string.terminado);
				} else if (Modelo.getDenunciaRecuperada().getEstadoAviso().equalsIgnoreCase("no procede")) {
					estad = getResources().getString(R.string.noprocede);
				} else {
					estad = getResources().getString(R.string.encurso);
				}

				this.estado.setText(estad);
				this.txtdescr.setText(denuncia.getDesAveria());

				// The comment row is shown only when the comment is not "-", but its text is set
				// either way.
				if (!denuncia.getComentario().equalsIgnoreCase("-")) {
					this.linComentarios = (LinearLayout) findViewById(R.id.linea_comentario);
					this.linComentarios.setVisibility(View.VISIBLE);
				}

				this.txtcomentario.setText(denuncia.getComentario());
				// The gallery section and download run only when at least one photo is declared.
				// The argument 0 is not read by the task.
				if (denuncia.getNumFotos() > 0) {
					this.linGaleria = (LinearLayout) findViewById(R.id.galeria_detalles);
					this.linGaleria.setVisibility(View.VISIBLE);
					this.galeria_Progreso = (ProgressBar) findViewById(R.id.progress_galeria);
					this.migallery = (Gallery) findViewById(R.id.gallery);
					galeria_Progreso.setVisibility(ProgressBar.VISIBLE);
					CargaTask carga = new CargaTask(this);
					carga.execute(0);
				}
				// pongo marcador en mapa
				LatLng point = new LatLng(Double.valueOf(denuncia.getLatitud()), Double.valueOf(denuncia.getLongitud()));
				// The marker is placed before the colour branch below, because changeMarkerColor
				// acts on vistaMapa.getMarker().
				vistaMapa.localiza(point, true, false, true);
				vistaMapa.setZoom(18.0F);
				vistaMapa.setMarkerOnly(point);
				
				// The marker hue follows the state: green for finished, yellow for in progress, red for
				// anything else. The review button shows only for in-progress incidents when the
				// application is "G".
				if (Modelo.getDenunciaRecuperada().getEstadoAviso().equalsIgnoreCase("Acabado")) {
					btnRevisar.setVisibility(View.GONE);
					this.icono.setImageResource(R.drawable.incidenciaverde);
					LocationViewers.changeMarkerColor(vistaMapa.getMarker(), BitmapDescriptorFactory.HUE_GREEN);// verde
				} else if (Modelo.getDenunciaRecuperada().getEstadoAviso().equalsIgnoreCase("En curso")) {
					if (Modelo.getUsuarioActual().getAplicacion().equals("G")) {
						btnRevisar.setVisibility(View.VISIBLE);
					} else {
						btnRevisar.setVisibility(View.GONE);
					}
					this.icono.setImageResource(R.drawable.incidenciaamarilla);
					LocationViewers.changeMarkerColor(vistaMapa.getMarker(), BitmapDescriptorFactory.HUE_YELLOW);// amarillo
				} else {
					btnRevisar.setVisibility(View.GONE);
					this.icono.setImageResource(R.drawable.incidenciaroja);
					LocationViewers.changeMarkerColor(vistaMapa.getMarker(), BitmapDescriptorFactory.HUE_RED);// rojo
				}
			}

		} catch (Exception e) {
			// Any failure in setup sets the GPS error flag and opens
			// FormUnaIncidenciaActivityAPI_1. onResume and onDestroy read this flag and then skip
			// the MapView calls.
			e.printStackTrace();
			Modelo.setErrorGps(true);
			Intent itent = new Intent(getApplicationContext(), FormUnaIncidenciaActivityAPI_1.class);
			startActivity(itent);
			finish();
			this.onDestroy();
		}
	}

	/**
	 * Descarga las fotos de la denuncia y las muestra en la galeria.
	 */
	public class CargaTask extends AsyncTask<Integer, Integer, Integer> {

		/**
		 * Used as the context for the new ImageViews and for the gallery adapter.
		 */
		private Activity actividades;

		public CargaTask(FormUnaIncidenciaActivity FormUnaIncidencia) {
			this.actividades = FormUnaIncidencia;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
				DenunciaRecuperada denuncia = Modelo.getDenunciaRecuperada();
				List<ImageView> listaImagen = new ArrayList<ImageView>(denuncia.getNumFotos());

				// Each index up to getNumFotos() downloads the matching URL from getFotos(). A
				// failed download is skipped, so the list can be shorter than the photo count and
				// later positions shift down.
				for (int i = 0; i < denuncia.getNumFotos(); i++) {
					try {
						Bitmap bmp = NetworkUtils.downloadImage(denuncia.getFotos().get(i));
						ImageView imageView = new ImageView(actividades);
						imageView.setImageBitmap(bmp);
						listaImagen.add(imageView);
					} catch (Exception e) {
						e.getMessage();
					}
				}
				// The result goes through Modelo rather than the return value, which stays null.
				Modelo.setListaImagenes(listaImagen);

			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			
			// Runs on the UI thread: swaps the spinner for the gallery and binds the list stored
			// by doInBackground.
			galeria_Progreso.setVisibility(ProgressBar.GONE);
			migallery.setVisibility(Gallery.VISIBLE);
			try {
				List<ImageView> listaImagen= Modelo.getListaImagenes();
				migallery.setAdapter(new ImageAdapter(actividades, listaImagen));
				
				migallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						posFotoGaleria = position;
						ImageView compartir = (ImageView) dialog.findViewById(R.id.imageCompartir);
				
						// The share icon is hidden for application "C", and for other users when
						// TwitterTecnico is "0". No line here sets it visible again, so on the
						// reused dialog it stays hidden once hidden.
						if (Modelo.getUsuarioActual().getAplicacion().equals("C")) {
							compartir.setVisibility(View.GONE);
						} else { // si es un usuario tecnico
							if (getResources().getString(R.string.TwitterTecnico).equals("0")) {
								compartir.setVisibility(View.GONE);
							}
						}

						// Set again on each tap, replacing the previous listener on the same
						// dialog view.
						compartir.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// Set before sharing, so the pause caused by the share chooser
								// does not finish this screen.
								FormUnaIncidenciaActivity.estaCompartiendo = true;
								String codAviso = Modelo.getDenunciaRecuperada().getCodAviso();
								String elementoIncidencia = elementoincidencia.getText().toString();
								// The file is named after avisoID and position, so aviso 120 at
								// position 2 is saved as 120_2.png.
								Uri imageUri = guardarEnSd(nueva.getDrawable(), Modelo.getDenunciaRecuperada().getAvisoID()
										+ "_" + posFotoGaleria);

								Social soc = new Social();
								soc.share(FormUnaIncidenciaActivity.this, "Compartir con...", codAviso + " - ("+ elementoIncidencia + ")", imageUri);
							}
						});

						nueva = (ImageView) dialog.findViewById(R.id.image);
						// Copies the tapped thumbnail's drawable into the dialog, which is also
						// what the share click saves.
						nueva.setImageDrawable(((ImageView) v).getDrawable());
						dialog.setCancelable(true);
						dialog.show();
					}
				});
			} catch (Exception e) {
				e.getMessage();
			}

		}
	}

	

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// The MapView needs this lifecycle call forwarded to it.
		mapView.onLowMemory();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The MapView may not be set up when onCreate failed, so it is only touched without the
		// GPS error.
		if (!Modelo.getErrorGps()) {
			this.mapView.onDestroy();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!Modelo.getErrorGps()) {
			this.mapView.onResume();
		}
	}

	/**
	 * Guarda el bitmap como archivo en el sd
	 * 
	 * @param full
	 * @param nombreFoto
	 * @return Uri del archivo guardado
	 */
	private Uri guardarEnSd(Drawable full, String nombreFoto) {
		// The drawable must be a BitmapDrawable; any other type throws ClassCastException here.
		BitmapDrawable drawable = (BitmapDrawable) full;
		Bitmap bitmap = drawable.getBitmap();

		File directorio = new File(Environment.getExternalStorageDirectory() + "/GecorAndroid");
		if (!directorio.exists()) {
			// mkdir creates only this last directory level under external storage.
			directorio.mkdir();
		}

		final File image = new File(directorio, nombreFoto + ".png");
		// An existing file with the same name is not rewritten, so an earlier save of the same
		// photo is reused.
		if (!image.exists()) {

			FileOutputStream outStream;
			try {
				outStream = new FileOutputStream(image);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				outStream.flush();
				outStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The Uri is returned even if writing failed, since every exception above is only printed.
		return Uri.fromFile(image);
	}

	@Override
	public void onBackPressed() {
		// Back clears the share flag and opens the incident list explicitly instead of returning
		// through the stack.
		estaCompartiendo = false;
		Intent itent = new Intent(getApplicationContext(), FormMisIncidenciasActivity.class);
		startActivity(itent);
		finish();
	}

	@Override
	public void onPause() {

		// Cierra la ventana (FormUnaIncidencia) salvo cuando se esta compartiendo
		if (!estaCompartiendo) {
			super.finish();
		}

		super.onPause();
	}

}
