/*
 * Runs the review form for a recovered aviso: the user writes a solution, picks a state from a
 * spinner filled in the background, attaches camera photos and submits. Form state passes through
 * static Modelo. The description and spinner position are stored before the camera opens and read
 * back in onCreate. Revision photo paths live in the current denuncia's revision list.
 * fotosRevision holds their Base64 copies in the same order. Submitting runs revisarAvisoTask:
 * offline it writes to the local database, online it calls the server and uploads each photo, and
 * on success it opens ConfirmarRevisionIncidencia.
 */
package com.tallelio.Actividades;

import Utilidades.ConstantUtils;
import Utilidades.FileUtils;
import Utilidades.ImageUtils;
import Utilidades.UIUtils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.tallelio.Adaptadores.ImageAdapter;
import com.tallelio.Adaptadores.SpinnerAdapter;
import com.tallelio.Manejadores.DBManager;
import com.tallelio.Manejadores.Elementos.Estado;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FormRevisarAvisoActivity extends DashboardActivity {
	
	private EditText DesSolucion;
	private Button enviar;
	private Spinner EstadosAviso;
	private ImageButton hacerfoto;
	private TextView titulo;
	/**
	 * Filled by EstadosTask. Spinner index i maps to estados.get(i - 1) because index 0 holds the
	 * prompt text; for example, spinner position 3 reads estados.get(2).
	 */
	private ArrayList<Estado> estados;
	public ProgressDialog dialogoProgreso = null;
	/**
	 * Request code passed to startActivityForResult for CameraActivity and matched in
	 * onActivityResult.
	 */
	private static final int CAMERA = 10;
	private ViewSwitcher vs2;
	private Gallery gallery2;
	private ArrayList<ImageView> lista2;
	private Dialog dialog;
	private Gallery migallery;
	private List<ImageView> lista;
	private ImageAdapter imgadapter;
	private ImageView recuperada;
	private static final String CODIGO_AVISO = "CodigoAviso";
	private static final String TIPO_INCIDENCIA = "TipoIncidencia";
	/**
	 * Static, so it outlives this instance. It holds the latest spinner position, set by the
	 * spinner listener and before opening the camera, and is sent to the local database in offline
	 * mode.
	 */
	private static int ESTADO_POSICION;
	private static final String TIPO_ELEMENTO = "	TipoElemento";
	private static final String IMAGEN = "imagen";
	/**
	 * Base64 copies of the revision photos. The long-click delete removes the same position from
	 * this list, lista2 and the model's revision list, so all three must stay in the same order.
	 */
	private ArrayList<String> fotosRevision = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// One typeface loaded from assets and applied to both the title and the description field.
		Typeface fuente = Typeface.createFromAsset(getAssets(), "fonts/framdcn.tff");
		setContentView(R.layout.form_revisar_aviso);
		titulo = (TextView) findViewById(R.id.revisar_titulo);
		titulo.setTypeface(fuente);
		titulo.setText(R.string.revisar);

		DesSolucion = (EditText) findViewById(R.id.revisar_solucion);
		DesSolucion.setTypeface(fuente);
		
		//recuperar la descrpcion de la solucion y el estado del spinner desde modelo por la presia los dias revisados
		if(!Modelo.getDescSolucion().equals("")){
			DesSolucion.setText(Modelo.getDescSolucion());
		}
		// A non-empty comment on the recovered aviso replaces the saved description. The literal
		// "anyType{}", and "-" as FormUnaIncidenciaActivity reads it, are treated as no comment.
		if(!Modelo.getDenunciaRecuperada().getComentario().equals("") && !Modelo.getDenunciaRecuperada().getComentario().equals("anyType{}") && !Modelo.getDenunciaRecuperada().getComentario().equals("-")){
			DesSolucion.setText(Modelo.getDenunciaRecuperada().getComentario());
		}
		

		EstadosAviso = (Spinner) findViewById(R.id.revisar_spinner_estados);
		// The spinner is filled asynchronously; its saved position is only applied in
		// EstadosTask.onPostExecute, once the values exist.
		EstadosTask task = new EstadosTask();
		task.execute();

		hacerfoto = (ImageButton) findViewById(R.id.revisar_foto);
		hacerfoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				//Si la incidencia ya tiene 5 fotos no se permite añadir más. Enviar un mensaje de aviso
				if(Modelo.getDenunciaRecuperada().getNumFotos() >= 5) {
					UIUtils.showAlert(FormRevisarAvisoActivity.this, R.string.genericoTitulo_aviso, R.string.nuevaMaximoFotoM);
				} else { 					
					// The description and spinner position are stored in Modelo before leaving,
					// because onPause finishes this activity and onCreate rebuilds the form from
					// Modelo.
					Modelo.setVengoDeNuevaIncidencia(false);
					// Guardar la descripcion y el estado del Spinner
					Modelo.setDescSolucion(DesSolucion.getText().toString());
					Modelo.setPosicionEstadoRevisado(EstadosAviso.getSelectedItemPosition());
	
					//recuperar el el estado del spinner por si la presia los dias revisados
					ESTADO_POSICION = EstadosAviso.getSelectedItemPosition();
					// Also stored as the aviso's comment, which onCreate prefers over the saved
					// description when it is not one of the empty markers.
					Modelo.getDenunciaRecuperada().setComentario(DesSolucion.getText().toString());
					Intent initIntent = new Intent();
					initIntent.setClass(getApplicationContext(), CameraActivity.class);
					startActivityForResult(initIntent, CAMERA);
				}
			}
		});
		
		vs2 = (ViewSwitcher) findViewById(R.id.switcherRevisarAviso);

		// A single dialog shared by every gallery click listener to show the tapped image
		// enlarged; each tap copies the drawable into its R.id.image view.
		dialog = new Dialog(this,R.style.Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);

		migallery = (Gallery) findViewById(R.id.revisar_gallery);
		// The gallery starts with an empty adapter and is replaced below only when revision images
		// are already stored.
		ArrayList<ImageView> listaImagen=new ArrayList<ImageView>();
		/*
		 * con la clase ImageAdapter para pasar las imagenes gallery.se pasan las fotos ImageView
		 */
		migallery.setAdapter(new ImageAdapter(this,listaImagen));
		
		// Each stored path is read twice: once as raw bytes for the Base64 upload copy, and once
		// decoded into an ImageView for display.
		if(Modelo.getDenunciaActual().getListaImagenesRevision().size()!= 0){
			lista2=new ArrayList<ImageView >();
			for(int i=0;i<Modelo.getDenunciaActual().getListaImagenesRevision().size();i++){
				String name= Modelo.getDenunciaActual().getListaImagenesRevision().get(i);
				byte[] bytesFoto = FileUtils.readBinaryFile(name);
				String data64 = Base64.encodeToString(bytesFoto, Base64.DEFAULT);
				fotosRevision.add(data64);
				recuperada=recuperarCaptura(name);
				lista2.add(recuperada);
				
			}

			// The switcher's content is swapped for a fresh Gallery. migallery is pointed at it so
			// that onActivityResult takes the current views from this adapter.
			vs2.removeAllViews();
			gallery2 = new Gallery(this);
			gallery2.setAdapter(new ImageAdapter(this,lista2));
			gallery2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View v,
						final int posicion, long id) {
					AlertDialog.Builder alerta = new AlertDialog.Builder(FormRevisarAvisoActivity.this);
					alerta.setMessage("Realmente quieres eliminar esta foto?");
					alerta.setPositiveButton(R.string.genericoAceptar, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// The same position is removed from the views, the model's path list
							// and the Base64 list. A new adapter is then set so the gallery
							// redraws without the photo.
							lista2.remove(posicion);
							Modelo.getDenunciaActual().getListaImagenesRevision().remove(posicion);
							fotosRevision.remove(posicion);
							gallery2.setAdapter(new ImageAdapter(FormRevisarAvisoActivity.this,lista2));

						}
					});

					alerta.setNegativeButton(R.string.genericoCancelar, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					alerta.show();


					return true;
				}
			});
			gallery2.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {

					ImageView nueva = (ImageView) dialog.findViewById(R.id.image);

					//Realizamos la copia del drawable que hemos seleccionado
					nueva.setImageDrawable(((ImageView) v).getDrawable());
					dialog.setCancelable(true);
					dialog.show();
				}
			});
			vs2.addView(gallery2);
			migallery=gallery2;
			// Clearing recuperada leaves the last decoded view referenced only from lista2 before
			// the collection request.
			recuperada=null;
			System.gc();
		}
		
		
		// Attached to whatever migallery points to now. When gallery2 was installed above, this
		// replaces its click listener with one that does the same thing.
		migallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				ImageView nueva = (ImageView) dialog.findViewById(R.id.image);

				//Realizamos la copia del drawable que hemos seleccionado
				nueva.setImageDrawable(((ImageView) v).getDrawable());
				dialog.setCancelable(true);
				dialog.show();

			}
		});


		enviar = (Button) findViewById(R.id.revisar_enviar);
		
		// In offline mode the submit button is relabelled with the "next" text, since nothing is
		// sent to the server yet.
		if(Modelo.getModoOfflineBBDD(FormRevisarAvisoActivity.this)){
			enviar.setText(getResources().getString(R.string.nuevaTituloNext));
		}
		
		enviar.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Both a non-empty description and a real state are required. Position 0 is the
				// prompt entry, so it counts as no choice.
				if(!DesSolucion.getText().toString().equals("") && EstadosAviso.getSelectedItemPosition() != 0) {
					
					revisarAvisoTask avisoTask = new revisarAvisoTask();
					avisoTask.execute();
					
				} else {
					AlertDialog.Builder alerta_ComprobarCampos = 
							 new AlertDialog.Builder(FormRevisarAvisoActivity.this);
					alerta_ComprobarCampos.setMessage(R.string.revision_compruebaCampos);
					alerta_ComprobarCampos.setPositiveButton(R.string.genericoAceptar, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alerta_ComprobarCampos.show();
				}
			}
		});

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored. Only a CAMERA request with RESULT_OK adds a photo.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {				
			
			case CAMERA:
				if (resultCode == RESULT_OK) {
					// Any exception while reading or decoding the photo is logged and swallowed.
					// The form keeps whatever was shown before it.
					try{
						//recuperar la foto hecha por el usuario
						String name=data.getStringExtra("rutaFichero");
						byte[] bytesFoto = FileUtils.readBinaryFile(name);
						String data64 = Base64.encodeToString(bytesFoto, Base64.DEFAULT);
						fotosRevision.add(data64);
						recuperada=recuperarCaptura(name);
						vs2.removeAllViews();
						// The current adapter's views are copied into a new list and the new photo
						// is appended. A new Gallery with fresh listeners then replaces the old
						// one in the switcher.
						imgadapter=(ImageAdapter) migallery.getAdapter();
						lista=imgadapter.getVistas();
						lista2=new ArrayList<ImageView >();

						Iterator<ImageView> iterador = lista.iterator();
						while (iterador.hasNext()) {
							lista2.add(iterador.next());
						}
						lista2.add(recuperada);

						gallery2 = new Gallery(this);
						gallery2.setAdapter(new ImageAdapter(this,lista2));
						gallery2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

							@Override
							public boolean onItemLongClick(AdapterView<?> parent, View v,
									final int posicion, long id) {
								AlertDialog.Builder alerta = new AlertDialog.Builder(FormRevisarAvisoActivity.this);
								alerta.setMessage("Realmente quieres eliminar esta foto?");
								alerta.setPositiveButton(R.string.genericoAceptar, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

										lista2.remove(posicion);
										Modelo.getDenunciaActual().getListaImagenesRevision().remove(posicion);
										fotosRevision.remove(posicion);
										gallery2.setAdapter(new ImageAdapter(FormRevisarAvisoActivity.this,lista2));

									}
								});

								alerta.setNegativeButton(R.string.genericoCancelar, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								});

								alerta.show();


								return true;

							}
						});
						gallery2.setOnItemClickListener(new AdapterView.OnItemClickListener(){

							@Override
							public void onItemClick(AdapterView<?> parent, View v,
									int position, long id) {

								ImageView nueva = (ImageView) dialog.findViewById(R.id.image);

								//Realizamos la copia del drawable que hemos seleccionado
								nueva.setImageDrawable(((ImageView) v).getDrawable());
								dialog.setCancelable(true);
								dialog.show();
							}
						});
						vs2.addView(gallery2);
						migallery=gallery2;
						recuperada=null;
						System.gc();


					}catch(Exception ex){
						Log.e("Error:","FormRevisarAvisoActivity onActivityResult: " + ex.getMessage());
					}
				}
				break;

			}
		}
	}
	/**
	 * Reads the file's bytes and decodes them with ImageUtils into a bitmap on a new ImageView,
	 * ready to add to a gallery list.
	 */
	protected ImageView recuperarCaptura(String rutaFichero) {
		byte[] data = FileUtils.readBinaryFile(rutaFichero);
		ImageView imgView = new ImageView(this);
		imgView.setImageBitmap(ImageUtils.Bytes2Bitmap(data));
		return imgView;
	}
	/**
	 * The same decode as recuperarCaptura, but returns the bitmap without wrapping it in a view.
	 */
	protected Bitmap recuperarCapturaBitmap(String rutaFichero) {
		byte[] data = FileUtils.readBinaryFile(rutaFichero);
		return ImageUtils.Bytes2Bitmap(data);
	}
	/**
	 * Finishing on every pause ends this activity whenever it leaves the foreground. Only what was
	 * written to Modelo survives.
	 */
	@Override
	protected void onPause() {
		super.finish();
		super.onPause();
	}
	
	/**
	 * Removes index 0 once per element. For example, with 3 paths numFotos is 2 and the loop runs
	 * for i = 0, 1, 2, leaving the list empty; with an empty list numFotos is -1 and the loop does
	 * not run. The description and spinner position are also reset, so the next form starts blank.
	 */
	public void limpiarFormRevisarAviso() {
		//vaciar las imagenes de revision, la descripcion de la solucion y el estado del spinner guardados en modelo
		int numFotos = (Modelo.getDenunciaActual().getListaImagenesRevision().size()) - 1; 
			for (int i = 0; i <= numFotos; i++) {
				Modelo.getDenunciaActual().getListaImagenesRevision().remove(0);
			}
			Modelo.setDescSolucion("");
			Modelo.setPosicionEstadoRevisado(0);
	}
	
	/**
	 * Discards the saved form state, then returns to the offline or online list of incidencias
	 * depending on the database mode.
	 */
	@Override
	public void onBackPressed() {
		
		limpiarFormRevisarAviso();
		this.finish();
		Intent itent;
		if(Modelo.getModoOfflineBBDD(FormRevisarAvisoActivity.this)){
			itent = new Intent(getApplicationContext(), FormMisIncidenciasOfflineActivity.class);
		}else{
			itent = new Intent(getApplicationContext(), FormMisIncidenciasActivity.class);
		}
		
		startActivity(itent);
	}

	@SuppressWarnings("unchecked")
	private class EstadosTask extends AsyncTask<Void, ArrayList<String>, ArrayList<String>> {

		@Override
		protected ArrayList<String> doInBackground(Void... params) {

			// Assigned on the background thread; revisarAvisoTask later reads it by spinner
			// position minus one.
			estados = Modelo.getEstadosAviso();
			
			ArrayList<String> values = new ArrayList<String>();
			// Inserting the prompt at index 0 shifts every state label up by one, which is why
			// lookups subtract 1.
			values.add(0, getResources().getString(R.string.revisar_elijaEstado));
			for (int i = 0; i < estados.size(); i++) {
				values.add(estados.get(i).getEstado());
			}

			return values;
		}

		@Override
		protected void onPostExecute(ArrayList<String> values) {
			
			String titulo;
			// The adapter also receives a title: the prompt when no position is saved, otherwise
			// the saved entry's label. For example, a saved position of 2 gives values.get(2), the
			// name of estados.get(1).
			if(Modelo.getPosicionEstadoRevisado() == 0) {
				titulo = getResources().getString(R.string.revisar_elijaEstado);
			} else {
				titulo = values.get(Modelo.getPosicionEstadoRevisado());
			}
			SpinnerAdapter adapter = new SpinnerAdapter(
					FormRevisarAvisoActivity.this,
					R.layout.spinner_item,
					values, 
					titulo);
			
			EstadosAviso.setAdapter(adapter);
			EstadosAviso.setSelection(Modelo.getPosicionEstadoRevisado());
			EstadosAviso
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
					{

						@Override
						public void onItemSelected(
								AdapterView<?> parent,
								View v, int position,
								long id) {
							// Keeps the static position in step with the user's choice, for the
							// offline database update.
							ESTADO_POSICION = position;
						}

						@Override
						public void onNothingSelected(
								AdapterView<?> parent) {
						}
					});

			super.onPostExecute(values);
		}
	}
	
	private class revisarAvisoTask extends AsyncTask<Void, Boolean, Boolean> {

		@Override
		protected void onPreExecute() {
			// An indeterminate progress dialog, dismissed in onPostExecute whatever the result.
			dialogoProgreso = ProgressDialog.show(FormRevisarAvisoActivity.this, getString(R.string.titulo_recuperarDatos), getString(R.string.mensaje_enviandoIncidencia), true);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			Boolean res;
			
			// Offline, res stays false, so the photo upload below is skipped. The paths are joined
			// with a trailing comma: ["a.png","b.png"] becomes "a.png,b.png,", and an empty list
			// leaves listaImg null.
			if (Modelo.getModoOfflineBBDD(FormRevisarAvisoActivity.this)){
				res = false;
				DBManager dbmanager = new DBManager(FormRevisarAvisoActivity.this);
				dbmanager.abrirBD();
				
				List<String> lista =  Modelo.getDenunciaActual().getListaImagenesRevision(); 
				String listaImg=null;
				for (int x=0; x<lista.size() ;x++){
					if (listaImg==null){
						listaImg="";
					}
					listaImg= listaImg + lista.get(x)+ ",";
				}
				// The selected state's id is sent twice: once as converted by
				// ConstantUtils.obtenerEstadoDenuncia and once as a raw integer, together with the
				// stored spinner position.
				dbmanager.actualizarAvisoServidor(Integer.valueOf(Modelo.getDenunciaRecuperada().getAvisoID()), DesSolucion.getText().toString(), ConstantUtils.obtenerEstadoDenuncia(Integer.valueOf(estados.get(EstadosAviso.getSelectedItemPosition()-1).getEstadoID())), Integer.valueOf(estados.get(EstadosAviso.getSelectedItemPosition() -1).getEstadoID()), ESTADO_POSICION, listaImg);
			}else {
				// Online, the server call's boolean result decides whether photos are uploaded and
				// whether the confirmation screen opens.
				res = Modelo.revisarIncidenciaG(
						Modelo.getUsuarioActual().getUsuarioId(),
						Modelo.getDenunciaRecuperada().getAvisoID(),
						DesSolucion.getText().toString(),
						estados.get(EstadosAviso.getSelectedItemPosition()-1).getEstado(),
						estados.get(EstadosAviso.getSelectedItemPosition()-1).getEstadoID());
			}
			
			// Each Base64 photo is uploaded as "<avisoID>_<index>.png". For example, aviso 57 with
			// two photos gives "57_0.png" and "57_1.png", each sent with the selected state's id.
			if (res == true){
				for (int i = 0; i < fotosRevision.size(); i++){
					String data64 = fotosRevision.get(i);
					String nombreFoto= Modelo.getDenunciaRecuperada().getAvisoID() + "_" + i + ".png";
					nombreFoto = nombreFoto.substring(nombreFoto.lastIndexOf("/") + 1);
					String estadoId = estados.get(EstadosAviso.getSelectedItemPosition()-1).getEstadoID();
					Modelo.nuevaFotoGecor(Integer.valueOf(Modelo.getDenunciaRecuperada().getAvisoID()), nombreFoto, data64, estadoId);
				}
				return res;
			}
			
			// Sin envío de fotos (offline) se continúa igualmente a la confirmación; online, una
			// revisión rechazada por el servidor deja al usuario en el formulario.
			return Modelo.getModoOfflineBBDD(FormRevisarAvisoActivity.this);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// With a false result the progress dialog closes and the form stays open, with no
			// message shown.
			dialogoProgreso.dismiss();
			
			if (result){
				Intent intent = new Intent(getApplicationContext(),
						ConfirmarRevisionIncidencia.class);
				intent.putExtra(CODIGO_AVISO, Modelo
						.getDenunciaRecuperada().getAvisoID());
				intent.putExtra(TIPO_ELEMENTO, Modelo
						.getDenunciaRecuperada().getDesTipoElemento());
				// The offline flag is passed as the string "true" or "false", not as a boolean
				// extra.
				if (Modelo.getModoOfflineBBDD(FormRevisarAvisoActivity.this)){
					intent.putExtra("ModoOffline", "true");
				}else{
					intent.putExtra("ModoOffline", "false");
				}

				try {
					intent.putExtra(IMAGEN, Modelo.getDenunciaActual().getListaImagenesRevision().get(Modelo.getDenunciaActual().getListaImagenesRevision().size()-1));
				} catch (Exception e) {
					//Si no hay imágenes no ponemos nada en el PutExtra
					e.printStackTrace();
				}

				// Finishing after starting the confirmation keeps this form out of the back stack.
				startActivity(intent);
				finish();
				
				super.onPostExecute(result);
			}
		}
	}
}
