/*
 * Shows the detail of one retrieved incident held in Modelo: code, address, element and incident
 * type names, status, description, comment, a map marker coloured by status and, when the incident
 * has photos, a gallery filled in the background. onCreate reads everything from
 * Modelo.getDenunciaRecuperada() and starts CargaTask, whose doInBackground downloads each photo
 * into an ImageView and hands the list over through Modelo.setListaImagenes. Its onPostExecute
 * binds that list to the gallery and opens a dialog on each tap. From the dialog the shown image
 * can be written to external storage by guardarEnSd and passed to Social.share. The static flag
 * estaCompartiendo is true only while sharing, so that onPause does not finish the activity while
 * the share chooser covers it.
 */
package com.tallelio.Actividades;

import Utilidades.MapUtils;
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.tallelio.Adaptadores.ImageAdapter;
import com.tallelio.Mapas.Balloon.MyItemizedOverlay;
import com.tallelio.Modelo.Entidades.DenunciaRecuperada;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Social.Social;
import com.tallelio.Torreon.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FormUnaIncidenciaActivityAPI_1 extends MapActivity{
	private Drawable marcador;
	/**
	 * The dialog's ImageView, assigned on each gallery tap and read by the share click to get the
	 * drawable to save.
	 */
	ImageView nueva;
	public ProgressBar galeria_Progreso;
	private MapView mapa;
	private Dialog dialog;
	private Gallery					migallery;
	private LinearLayout linGaleria;
	private TextView txtcomentario;
	/**
	 * Static flag shared by the share click, the review button, back and onPause; while true,
	 * pausing keeps the activity alive.
	 */
	public static Boolean estaCompartiendo = false;

	private TextView txtdescr;
	private LinearLayout linComentarios;
    
	private MyItemizedOverlay      controladorPuntos;
	private TextView elementoincidencia;
	private TextView estado;
	private TextView direccion;
	private TextView titulo;
	private TextView titulog;
	private ImageView icono;
	protected static final int HABILITADO = 0;
	/**
	 * Position of the last tapped gallery item, used as the suffix of the saved image's file name.
	 */
	public static int posFotoGaleria;
	/**
	 * Maps an element type id to a map of incident type id to incident name, taken from Modelo.
	 */
	private LinkedHashMap<Integer,LinkedHashMap<Integer,String>> maptotal;
	private LinkedHashMap<Integer,String> mapaincidencias;
	private LinkedHashMap<Integer,String> mapelemento;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_una_incidencia_api_1);
		
    	Typeface fuente = Typeface.createFromAsset(getAssets(), "fonts/framdcn.tff");
    	DenunciaRecuperada denuncia = Modelo.getDenunciaRecuperada();
    	
    	titulog = (TextView) findViewById(R.id.titulo);
    	titulog.setTypeface(fuente);
    	titulog.setText("GECOR");
    	
    	// The dialog is built once and reused for every gallery tap; its views are looked up by id
    	// inside onItemClick.
    	dialog = new Dialog(this,R.style.Dialog);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		
		Button btnRevisar = (Button) findViewById(R.id.buttonRevisar);
		btnRevisar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				estaCompartiendo = false;
				// Removing the head until the size is zero empties the image list in place before
				// the photo count is reset and the review screen opens.
				while(Modelo.getDenunciaRecuperada().getListaImagenes().size() > 0)
				Modelo.getDenunciaRecuperada().getListaImagenes().remove(0);		//Se pone el tamaño de la lista de imagenes a cero
				Modelo.getDenunciaRecuperada().setNumFotos(0);
				startActivity(new Intent(getApplicationContext(),FormRevisarAvisoActivity.class));
				finish();
			}
		});
		
		titulo = (TextView) findViewById(R.id.detalle_codInc);
		direccion = (TextView) findViewById(R.id.detalle_direccion);
		elementoincidencia = (TextView) findViewById(R.id.detalle_elemento_incidencia);
		icono = (ImageView) findViewById(R.id.detalle_icon);
		estado = (TextView) findViewById(R.id.detalle_estado);
		txtdescr = (TextView) findViewById(R.id.textodescripcion);
		txtcomentario = (TextView) findViewById(R.id.textocomentario);
		if(Modelo.getDenunciaRecuperada() != null){
     		titulo.setText(Modelo.getDenunciaRecuperada().getCodAviso());
     		direccion.setText(Modelo.getDenunciaRecuperada().getDesUbicacion());

     		// Status picks the review button visibility, list icon and map marker: "acabado" (any
     		// case) is green with no button, "en curso" is yellow, and any other value is red with
     		// no button.
     		if(Modelo.getDenunciaRecuperada().getEstadoAviso().equalsIgnoreCase("acabado")){
     			btnRevisar.setVisibility(View.GONE);
     			icono.setImageResource(R.drawable.incidenciaverde);
        		marcador = getResources().getDrawable(R.drawable.bubble_green);
     		}
     		else if(Modelo.getDenunciaRecuperada().getEstadoAviso().equalsIgnoreCase("en curso")){
				// Solo la app de mantenimiento permite revisar un aviso en curso
     			if(Modelo.getUsuarioActual().getAplicacion().equals("G"))
     				btnRevisar.setVisibility(View.VISIBLE);	 
     			else
     				btnRevisar.setVisibility(View.GONE);
     			icono.setImageResource(R.drawable.incidenciaamarilla);
        		marcador = getResources().getDrawable(R.drawable.bubble_yellow);
     		}
     		else{
        		btnRevisar.setVisibility(View.GONE);
     			icono.setImageResource(R.drawable.incidenciaroja);
     			marcador = getResources().getDrawable(R.drawable.bubble_red);
     		}
     		
     		
     		maptotal = Modelo.getMaptotal();
     		mapelemento = Modelo.getMapelemento();
     	    int element = denuncia.getDesTipoElemento();
     	    int inciden = denuncia.getTipoInc();
     		
     		// With no entry for the element type the text is "(null)/(null)"; otherwise it joins
     		// the element name and the incident name, e.g. element 3 and incident 7 give
     		// "name3/name7", and a missing incident id prints "null" through string concatenation.
     		if(maptotal.get(element)==null){        		
          		elementoincidencia.setText("(null)/(null)");
     		}else{
	     	    mapaincidencias = maptotal.get(element);
	     		elementoincidencia.setText(mapelemento.get(element)+"/"+mapaincidencias.get(inciden));
     		}

     		String estad;
     		// Only "acabado" and "no procede" get their own label; every other status, including
     		// "en curso", shows the in-progress label.
     		if(Modelo.getDenunciaRecuperada().getEstadoAviso().equalsIgnoreCase("acabado"))
         		estad=getResources().getString(R.string.terminado);
         	else if(Modelo.getDenunciaRecuperada().getEstadoAviso().equalsIgnoreCase("no procede"))
         		estad=getResources().getString(R.string.noprocede);
         	else
         		estad=getResources().getString(R.string.encurso);
     		estado.setText(estad);
     		txtdescr.setText(denuncia.getDesAveria());
    		// The comment row is made visible only when the comment is not "-", but the text is
    		// set in every case.
    		if(!denuncia.getComentario().equalsIgnoreCase("-")){
				linComentarios = (LinearLayout) findViewById(R.id.linea_comentario);	
				linComentarios.setVisibility(View.VISIBLE);
     		}
     		
    		txtcomentario.setText(denuncia.getComentario());
     		
    		// The gallery block and its progress bar appear only when the incident reports at
    		// least one photo; CargaTask fills the gallery and hides the bar.
    		if(denuncia.getNumFotos()>0){
	    			linGaleria = (LinearLayout) findViewById(R.id.galeria_detalles);
					linGaleria.setVisibility(View.VISIBLE);
		    		galeria_Progreso = (ProgressBar) findViewById(R.id.progress_galeria);
		    		migallery = (Gallery)findViewById(R.id.gallery);
		    		galeria_Progreso.setVisibility(View.VISIBLE);
		    		
					// Creamos un hilo paralelo que rellenara nuestro adaptador
					CargaTask carga = new CargaTask(FormUnaIncidenciaActivityAPI_1.this);
					// The argument 0 is not read by doInBackground.
					carga.execute(0);
	    		
    		}

     		mapa = (MapView) findViewById(R.id.mapa_detallesAPI_1);
     		
     		
     		controladorPuntos = new MyItemizedOverlay(marcador,mapa);     		
     		// Latitude and longitude are strings parsed with Double.valueOf, so a non-numeric
     		// value throws; MapUtils converts them to the integer E6 form GeoPoint takes.
     		GeoPoint point = new GeoPoint(MapUtils.latitudeE6(Double.valueOf(denuncia.getLatitud())), MapUtils.longitudeE6(Double.valueOf(denuncia.getLongitud())));
			mapa.getController().setCenter(point);
			mapa.getController().setZoom(15);			
			MapUtils.placeMarker(mapa, controladorPuntos, marcador, point, true);   	
		}		
	}
	
	/**
	 * Inner, non-static task, so its callbacks reach the activity's gallery, progress bar and
	 * dialog.
	 */
	public class CargaTask extends AsyncTask<Integer, Integer, Integer>{
        private Activity actividades;

        /*Se guarda la actividad actual para poder crear los ImageView desde el hilo*/
        public CargaTask(FormUnaIncidenciaActivityAPI_1 FormUnaIncidencia) 
        {
            // The activity is kept as the Context for building ImageViews and the gallery adapter.
            actividades = FormUnaIncidencia;
        }
		
		protected void onPreExecute(){
			
		}
		
		protected void onProgressUpdate(Integer...values){
			super.onProgressUpdate(values);
			
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			DenunciaRecuperada denuncia = Modelo.getDenunciaRecuperada();
   			List<ImageView> listaImagen = new ArrayList<ImageView>(denuncia.getNumFotos());

	   		for(int i=0 ; i < denuncia.getNumFotos() ; i++){						//Descarga las imagenes asociadas a ese detalle de aviso
	   		   try 
	   		   {
	   			   Bitmap bmp = NetworkUtils.downloadImage(denuncia.getFotos().get(i));
	   			   ImageView imageView = new ImageView(actividades);
	   			   imageView.setImageBitmap(bmp);
	   			   listaImagen.add(imageView);
	   		   }
	   		   catch (Exception e) {
	   			   e.getMessage();
	           }
	   		}
			
			// The list travels through Modelo rather than the return value, which is null;
			// onPostExecute reads it back.
			Modelo.setListaImagenes(listaImagen);
	   		return null;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread after the downloads, swapping the progress bar for the gallery
			// before binding the adapter.
			galeria_Progreso.setVisibility(View.GONE);
			migallery.setVisibility(View.VISIBLE);
			try{
					List<ImageView> listaImagen = Modelo.getListaImagenes();
					
			   		migallery.setAdapter(new ImageAdapter(actividades, listaImagen));
			   		migallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			   			 @Override
			   			    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			   				 posFotoGaleria = position;
			   				 // The share icon is hidden for the "C" user application, or when the
			   				 // resource string equals "0"; otherwise its visibility is left as the
			   				 // layout sets it.
			   				 final ImageView compartir = (ImageView) dialog.findViewById(R.id.imageCompartir);
			   					//Se evita que al usuario ciudadano le salga el boton de compartir
			   					if(	Modelo.getUsuarioActual().getAplicacion().equals("C"))
			   				 		compartir.setVisibility(View.GONE);
			   					else{
			   						if(getResources().getString(R.string.TwitterTecnico).equals("0"))
			   							compartir.setVisibility(View.GONE);
			   					}
			   					// The listener is replaced on each tap and reads nueva and
			   					// posFotoGaleria only when clicked, so it shares the image
			   					// currently in the dialog.
			   					compartir.setOnClickListener(new View.OnClickListener() {	
									
									public void onClick(View v) {
				   						// Set before leaving so the onPause caused by the share
				   						// chooser does not finish this screen.
				   						estaCompartiendo = true;
										String codAviso = Modelo.getDenunciaRecuperada().getCodAviso();
										String elementoIncidencia = elementoincidencia.getText().toString();
										// The file name is the incident id, an underscore and the
										// gallery position, e.g. id 120 and position 2 give
										// "120_2.png".
										Uri imageUri = guardarEnSd(nueva.getDrawable(), Modelo.getDenunciaRecuperada().getAvisoID() + "_" + posFotoGaleria);
										
										Social soc = new Social();
          					   			soc.share(FormUnaIncidenciaActivityAPI_1.this, "Compartir con...", (codAviso+" - ("+elementoIncidencia+")"), imageUri);
				   					}
								});			   				   			    	
			   				 // The dialog shows the same drawable as the tapped gallery view.
			   				 nueva = (ImageView) dialog.findViewById(R.id.image);
			   				 nueva.setImageDrawable(((ImageView) v).getDrawable());
			   			     dialog.setCancelable(true);
			   			     dialog.show();
			   		    }
					});
			}catch (Exception e){
				e.getMessage();
			}
		}
	}
	
	/**
	 * Casts the drawable to BitmapDrawable, creates one folder level under external storage if
	 * absent, and writes a PNG at quality 100 only when no file of that name exists, so sharing
	 * the same photo again reuses the file. Write errors are printed and the Uri is returned
	 * anyway.
	 */
	private Uri guardarEnSd(Drawable full, String nombreFoto) {
		BitmapDrawable drawableStored = (BitmapDrawable) full;
		Bitmap bitmap = drawableStored.getBitmap();
		
		File directorio = new File(Environment.getExternalStorageDirectory() +
				"/GecorAndroid");  
		
		// have the object build the directory structure, if needed.
		if(directorio.exists() == false)
			directorio.mkdir();
		
		File image = new File(directorio, nombreFoto+ ".png");
		if(!image.exists()){
			try {
				FileOutputStream outStream = new FileOutputStream(image);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				outStream.flush();
				outStream.close();
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {		
				e.printStackTrace();
			}
		}
		
		return Uri.fromFile(image);
	}
	
	/**
	 * Back always opens the incident list explicitly and closes this screen, clearing the sharing
	 * flag first.
	 */
	@Override public void onBackPressed() {
		estaCompartiendo = false;
		Intent itent = new Intent(getApplicationContext(), FormMisIncidenciasActivity.class);
		startActivity(itent);
		finish();
	}
	
	@Override
	public void onPause() 
	{		
		// Unless a share is under way, any pause finishes the activity, so leaving it by other
		// means does not keep it on the stack.
		if(!estaCompartiendo){
			super.finish();
		}
		super.onPause();
	}	
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
