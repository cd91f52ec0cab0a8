/*
 * Drives the form for creating a new incident report. The user picks an element type and an
 * incident type from spinners filled from the local database. Users with application code "G" also
 * pick a state. The user then sets a location (GPS, map, street search, or a GPS-or-street dialog
 * when offline), a description, and up to five photos. All input is kept in the shared report
 * returned by Modelo.getDenunciaActual() and in the static fields TELEMENTO, TINCIDENCIA and
 * ESTADO_*. onPause writes that draft to the database through guardarAviso. The next button runs
 * comprobar, then either stores the report in the offline table and returns home, or opens the
 * confirmation screen. Camera and gallery results are decoded at reduced size in onActivityResult.
 * montarGallery then saves each photo to external storage and adds its URI to the report's image
 * list.
 */
package com.tallelio.Actividades;

import Utilidades.NetworkUtils;
import Utilidades.UIUtils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.gms.maps.model.LatLng;
import com.tallelio.Adaptadores.ImageAdapter;
import com.tallelio.Adaptadores.SpinnerAdapter;
import com.tallelio.Controlador.Controlador;
import com.tallelio.Interfaces.ListenToGps;
import com.tallelio.Manejadores.DBManager;
import com.tallelio.Manejadores.GPSManager;
import com.tallelio.Modelo.Entidades.DenunciaActual;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Social.Social;
import com.tallelio.Torreon.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

//nueva incidencia
public class FormNuevaDenunciaActivity extends DashboardActivity implements ListenToGps{
	
	private RelativeLayout enlaceDesc;
	private RelativeLayout enlaceLoc;
	private TextView descripcion;
	private Button next;
	private TextView loca;
	/**
	 * Location mode, "1", "2" or "3", chosen in onCreate from resource flags and the offline
	 * database mode; the location link uses it to decide between the map screen, the street search
	 * and the street-or-GPS dialog.
	 */
	private String modo;
	private ImageButton hacerfoto;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on these five values, so
	 * each must stay distinct.
	 */
	private static final int CAMERA=10;
	private static final int GALERY=9;
	private static final int DESCRIPTION=11;
	private static final int LOCALIZACION=12;
	private static final int CONFIRMACION=13;
	/**
	 * Image views shown in the first gallery; onCreate builds them from the report's stored image
	 * URIs, and montarGallery reads them back from the current gallery adapter.
	 */
	private List<ImageView> lista;
	/**
	 * Copy of lista plus any newly added photo, backing gallery2; its positions match the report's
	 * image list one to one, which the long-press delete relies on when it removes the same index
	 * from both.
	 */
	private List<ImageView> lista2;
	private Spinner tipoElemento;
	private Spinner tipoIncidencia;
	private RelativeLayout layoutListaEstados;
	private Spinner listaEstados;
	
	/**
	 * Spinner position of the element type, not its database id; static so it survives the
	 * activity being finished and recreated, and reset to 0 when the family changes.
	 */
	public static int TELEMENTO=0;
	/**
	 * Spinner position of the incident type, clamped to the loaded list in
	 * CalculadorIncidenciasTask before it is used as an index.
	 */
	public static int TINCIDENCIA=0;
	/**
	 * The state chosen in the state spinner: its position, its name and the id that guardarAviso
	 * looks up from the name when saving.
	 */
	public static int ESTADO_POSICION=0;
	public static int ESTADO_ID=0;
	public static String ESTADO_NOMBRE="";
	/**
	 * Static views and adapter shared across instances; montarGallery replaces gallery with the
	 * gallery2 it builds, so later calls read the accumulated adapter.
	 */
	private static Gallery gallery;
	private static Gallery gallery2;
	private static Dialog dialog;
	private static ImageAdapter imgadapter;
	private ImageView recuperada;
	
	/**
	 * File URI handed to the camera app as its output target; the CAMERA branch of
	 * onActivityResult opens this URI instead of reading the returned intent.
	 */
	private Uri imageUri;
	private String idioma;
	/**
	 * Incident type id to name, in database order; the incident spinner listener turns a position
	 * into a key by its index in this map.
	 */
	private LinkedHashMap<Integer, String> mapaincidencias;
	/**
	 * Element type id to name for the current family, read once in onCreate; key order matches the
	 * spinner values after the placeholder.
	 */
	private LinkedHashMap<Integer,String> mapelemento;
	/**
	 * Entity id saved with each report: the current user's id, or the generic entity resource when
	 * that is 0 or cannot be read.
	 */
	private static int entidad;
	private Toast toast;
	
	/**
	 * Created only when GPS is in use and the database is not offline, or when the offline
	 * dialog's GPS button is pressed; it can be null, which is why stop calls are wrapped in try
	 * blocks.
	 */
	private GPSManager gpsManager;
	/**
	 * True unless both the street-directory flag and the second location mode are enabled; one
	 * configured entity value forces it off.
	 */
	private boolean usaGPS;
	private ProgressDialog dialogoProgreso = null;
	/**
	 * Position captured on the first GPS fix; LocalizarTask resolves it to an address and
	 * actualizarDenuncia checks it against the allowed box.
	 */
	private LatLng posicion = null;
    public ProgressDialog getDialogoProgreso() {
		return dialogoProgreso;
	}

	public void setDialogoProgreso(ProgressDialog dialogoProgreso) {
		this.dialogoProgreso = dialogoProgreso;
	}

	private TextView titulo;
	private ImageView icono;
	
	/**
	 * Static so the static save methods can reach it; it is reassigned in onCreate, in
	 * CalculadorIncidenciasTask and in the save menu, and every use opens and closes the database
	 * around its calls.
	 */
	private static DBManager dbmanager;
	/**
	 * State names shown in the state spinner, with a prompt at index 0.
	 */
	private ArrayList<String> arrayEstados ;
	private String rutaFichero;
	/**
	 * Family whose element types are shown, taken from the intent extra or, if there is none, from
	 * the stored report.
	 */
	private int FamiliaID;
	private ViewSwitcher vs2;	
	/**
	 * Last family seen across instances; a different incoming FamiliaID means the stored spinner
	 * positions belong to another family's lists.
	 */
	public static int FamiliaIdSec;
	/**
	 * While true, onPause finishes this activity; the camera and gallery launches set it to false
	 * so the form survives while the other app is in front, and onActivityResult sets it back.
	 */
	public static boolean MATAR_APP = true;	
	/**
	 * Set by borrarAvisoEnCurso and guardarAvisoOffline; guardarAviso clears it after checking, so
	 * a discard suppresses only the next save.
	 */
	public static boolean YABORRADO = false;	//esto se pone a true para que no se guarde la informacion del aviso.
	/**
	 * When set, going back discards the draft and returns to the offline reports list.
	 */
	public static boolean VENGODEOFFLINE = false;
	
	/**
	 * Index of the photo currently open in the preview dialog; the share button uses it to pick
	 * the matching URI from the report's image list.
	 */
	public static int posFotoGaleria;
	
	/**
	 * Returns true only if asking the GPS manager for a location throws nothing; any exception,
	 * including one from a null gpsManager, gives false.
	 */
	private boolean checkGPS (){
		boolean check=false;
		try {
			gpsManager.getLocation();
			check=true;
		} catch (Exception e) {			
			e.printStackTrace();
		}
		return check;
	}
	
   	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order below matters: views are looked up first, then the stored report restores
        // spinner positions before their adapters are built and selected.
        setContentView(R.layout.form_nueva_denuncia);
        this.titulo = (TextView) findViewById(R.id.titulo);
        tipoElemento = (Spinner) findViewById(R.id.tipoelemento);
        tipoIncidencia = (Spinner) findViewById(R.id.tipoincidencia);
        
        layoutListaEstados = (RelativeLayout) findViewById(R.id.layout_lista_estados);
        listaEstados = (Spinner) findViewById(R.id.lista_tecnicos);
        
        vs2 = (ViewSwitcher) findViewById(R.id.switcher2);
        loca = (TextView) findViewById(R.id.localizacion);
        hacerfoto=(ImageButton) findViewById(R.id.enlacefot);
        descripcion=(TextView) findViewById(R.id.descripcion);
        gallery = (Gallery) findViewById(R.id.gallery);
        icono = (ImageView) findViewById(R.id.pins);
        // A single dialog reused by gallery2's click handler to preview a photo and offer sharing.
        dialog = new Dialog(this,R.style.Dialog);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        //==================================================GPS===================================================================
        this.usaGPS = (!getResources().getString(R.string.usaCallejero).equals("1") || !getResources().getString(R.string.modoLocalizar2).equals("1"));
        if (getResources().getString(R.string.genericoEntidad).equals("52")){
        	usaGPS=false;
        }
        //=================================================FIN GPS================================================================
                
        final DenunciaActual denuncia=Modelo.getDenunciaActual();
        
   	 	// The spinners, location restore, photo button, description restore and gallery setup
   	 	// below run only when a current report exists; the title, mode, location link, description
   	 	// link and next button are wired either way.
   	 	if(denuncia!=null)
   	 	{
   	 		// Restore positions from the draft first so the adapters below can be built with the
   	 		// saved selection.
   	 		TELEMENTO=denuncia.getTipoElemento();
   	 		TINCIDENCIA=denuncia.getTipoIncidencia();  	 	   	 	
   	 		Bundle extras = getIntent().getExtras();
   	 		ESTADO_POSICION=denuncia.getEstadoPos();
   			// An extra means the screen was opened from the family picker. If that family differs
   			// from the last one seen, the saved positions point into another family's lists and
   			// are reset to 0. Without an extra, the family stored in the draft is reused.
   			if (extras != null) {
   				FamiliaID = extras.getInt("FamiliaID");   				
   				if(FamiliaID!=FamiliaIdSec){   				
   					TELEMENTO=0;
   					TINCIDENCIA=0;   		
   				}   			
   				FamiliaIdSec=FamiliaID;
   				denuncia.setFamilia(FamiliaID);
   			} else {
   				FamiliaID = denuncia.getFamilia();   				
   			}   			
   			// The database is opened only for the read and closed at once; later code reopens it
   			// as needed.
   			dbmanager  = new DBManager(FormNuevaDenunciaActivity.this);
        	dbmanager.abrirBD();   	        	
   	        mapelemento=dbmanager.leerTiposElementos(FamiliaID);
   			dbmanager.cerrarBD();
   			//carga de tipos de elemento
   			final ArrayList<String> values = new ArrayList<String>(mapelemento.values());
   			final String tipoelemento=this.getResources().getString(R.string.nuevaElemento);
   			SpinnerAdapter arrayAdapter1 = null;   			
   			// With more than one element type, a prompt is put at index 0, so spinner position p
   			// shows type p-1. With exactly one type there is no prompt and position 0 is that
   			// type. TELEMENTO must be a valid index into values in either case.
   			if(values.size()!=1){
   				values.add(0,tipoelemento);
   				arrayAdapter1 = new SpinnerAdapter(FormNuevaDenunciaActivity.this,R.layout.spinner_item, values,values.get(TELEMENTO).toString());
   			}else{
   				arrayAdapter1 = new SpinnerAdapter(FormNuevaDenunciaActivity.this,R.layout.spinner_item, values,values.get(TELEMENTO).toString());
   			}
   			
        	tipoElemento.setAdapter(arrayAdapter1);
        	tipoElemento.setSelection(TELEMENTO);
        	tipoElemento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    			
    			// Keys are copied once, when the listener is created, so they follow the order of
    			// mapelemento.
    			final ArrayList<Integer> claves= new ArrayList<Integer>(mapelemento.keySet());
    			@Override
    			public void onItemSelected(AdapterView<?> parent, View v,
    					int posicion, long id) {
    				
    				// When there are several keys and the first is not 0, a 0 key is put in front
    				// so keys line up with the prompt in values. For example, [4, 7] becomes [0,
    				// 4, 7] and position 2 maps to id 7. The first-key check stops a second insert
    				// on later selections.
    				if (claves.size()>1){
    					if (claves.get(0) != 0){
							claves.add(0,0);
    					}
    				}
    				
    				// The report stores the database id while TELEMENTO keeps the spinner
    				// position. The incident list is then reloaded for that id, and id 0 from the
    				// prompt gives only the incident prompt. A Spinner also reports its initial
    				// selection, so this runs once when the screen is first laid out.
    				Modelo.actualizarDenuncia("tipoelementoid",claves.get(posicion).intValue());
    				TELEMENTO=posicion;
    				CalculadorIncidenciasTask instancia= new CalculadorIncidenciasTask(FormNuevaDenunciaActivity.this,claves.get(posicion),idioma);
    				instancia.execute();
    			}
    			@Override
    			public void onNothingSelected(AdapterView<?> parent) { }
    		});
   	        
        //============================================ GPS ==============================================
   			if(denuncia.getNombrePosGps().equals("")){
   				if (usaGPS && !Modelo.getModoOfflineBBDD(this)){  			
 				   gpsManager = new GPSManager(this);
 				   gpsManager.arrancarGPS();
 				   gpsManager.setAvisoInicial(this);
   				}
   			}else{
   				// A saved location name is shown again and the pin icon switched, so GPS is not
   				// started.
   				loca.setText(denuncia.getNombrePosGps());
				cambiarIconoLocalizacion();
			}			
   		//============================================ FIN GPS ==========================================
   		   		if(Modelo.getUsuarioActual().getAplicacion().equals("G"))
   		   		{
   		   			layoutListaEstados.setVisibility(View.VISIBLE);
   		   		
   		   			dbmanager.abrirBD();
   		   			// Three state ids are passed to the query to be left out of the list.
   		   			ArrayList<Integer> estadosNoVisibles = new ArrayList<Integer>();
   		   			
   		   			estadosNoVisibles.add(15);
   		   			estadosNoVisibles.add(16);
   		   			estadosNoVisibles.add(17);
   		   			
   		   			arrayEstados=new ArrayList<String>(dbmanager.consultaEstadosString(estadosNoVisibles));  		   			
							
					// The prompt at index 0 means the first real state sits at position 1, and
					// ESTADO_POSICION indexes this list including the prompt.
					arrayEstados.add(0,getResources().getString(R.string.revisar_elijaEstado));		
   		   			dbmanager.cerrarBD();
   		   		
   		   			if(arrayEstados.size()>0)
   		   			{
   		   				SpinnerAdapter adapter = new SpinnerAdapter(this, R.layout.spinner_item, arrayEstados,arrayEstados.get(ESTADO_POSICION));
   		   				listaEstados.setAdapter(adapter);
   		   				listaEstados.setSelection(ESTADO_POSICION);
   		   				
   		   				listaEstados.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  					
   		   					
   		   					@Override
   		   					public void onItemSelected(AdapterView<?> parent,  View v,int posicion, long id) {   						
   		   						// Only the name is kept here; guardarAviso, guardarAvisoOffline
   		   						// and guardarEnSd resolve it to an id with consultaEstadoId.
   		   						ESTADO_NOMBRE=arrayEstados.get(posicion);
   		   						Modelo.setEstado(ESTADO_NOMBRE);
   		   						ESTADO_POSICION=posicion;    						
   		   					}
   		   					@Override
   		   					public void onNothingSelected(AdapterView<?> parent) { }
   		   				});	
   		   			}
   		   		}
   		   		else
   		   		{
   		   			layoutListaEstados.setVisibility(View.GONE);
   		   		}
   		   		
	   			// The photo button refuses a sixth photo. Otherwise a resource flag chooses
	   			// between the system camera or gallery, through a dialog, and the in-app
	   			// CameraActivity, which is told it was opened from a new incident.
	   			hacerfoto.setOnClickListener(new OnClickListener() {
	 				@Override
	 				public void onClick(View v) {
	 					
					 if (denuncia.getListaImagenes().size() >= 5) {
							UIUtils.showAlert(FormNuevaDenunciaActivity.this,
									R.string.genericoTitulo_aviso,R.string.nuevaMaximoFotoM);
					 } else {
						    if (getResources().getString(R.string.usaCamaraAndroid).equals("1")){
						    	mostrarAvisoCamaraoGaleria();
						    }else{
						    	Modelo.setVengoDeNuevaIncidencia(true);
							 	 Intent initIntent = new Intent();
							 	  initIntent.setClass(getApplicationContext(), CameraActivity.class);
							 	  startActivityForResult(initIntent,CAMERA);
						    }
					 
					 }
	 				}
	 			});
	   			
	   			
	   			// A stored description is shown in full here, while onResume truncates it when
	   			// longer than twenty characters.
	   			if(!denuncia.getDesaveria().equals(""))
	   			{
	   				descripcion.setText(denuncia.getDesaveria());
	   			}
	
	   			
	   			// Tapping a thumbnail in the first gallery opens a fresh dialog showing the tapped
	   			// drawable, separate from the shared preview dialog.
	   			gallery.setOnItemClickListener(new OnItemClickListener() 
		        {			        

	                @Override
	                public void onItemClick(AdapterView<?> parent, View v,int position, long id) {

	         	           Dialog dialog = new Dialog(getBaseContext(),R.style.Dialog);
	         	           dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	         	           dialog.setContentView(R.layout.custom_dialog);
	         	           ImageView nueva = (ImageView) dialog.findViewById(R.id.image);
	         	           nueva.setImageDrawable(((ImageView) v).getDrawable());
	         	           dialog.setCancelable(true);
	         	           dialog.show();
	                }
	            });

	   		
	   			
	               // Rebuilds thumbnails from the stored URI strings. An OutOfMemoryError or any
	               // other exception stops the loop, and the gallery then shows the views loaded
	               // before the failure. The fallos flag only records the memory case.
	               lista=new ArrayList<ImageView>(denuncia.getListaImagenes().size());
	               icono = (ImageView) findViewById(R.id.imageView1);
	               TextView Texto = (TextView) findViewById(R.id.textoImagenNuevaDenuncia);
	               boolean fallos=false;
	               // With no photos yet, the hint icon and text are shown instead.
	               if (denuncia.getListaImagenes().size()==0) {
	        		   icono.setVisibility(View.VISIBLE);
	        		   Texto.setVisibility(View.VISIBLE);
	        		   
	        	   }else{
		               try {			            
			             for (int x=0;x<denuncia.getListaImagenes().size();x++) {
			            	 
			                    String rutaImg = denuncia.getListaImagenes().get(x);
			                    ImageView img = new ImageView(FormNuevaDenunciaActivity.this);
			                    img.setImageURI(Uri.parse(rutaImg));
			                    
			                    lista.add(img);
			                  }			             
		             }catch (OutOfMemoryError e) {
						 e.printStackTrace();
						 fallos = true;
	           	 	} catch (Exception ee){
	           	 		ee.getMessage();
	           	 		ee.printStackTrace();
	           	 	} 
	               }
	               
	               if(!fallos){
	            	   gallery.setAdapter(new ImageAdapter(FormNuevaDenunciaActivity.this, lista)); 
	               }else{	
	            	   gallery.setAdapter(new ImageAdapter(FormNuevaDenunciaActivity.this, lista)); 
	               }
	             
			
		    // With photos present, montarGallery is called with no bitmap and an empty path, so it
		    // adds nothing. It only moves the current views into gallery2, which carries the
		    // long-press delete and the share preview.
		    if (Modelo.getDenunciaActual().getListaImagenes().size()>0){
		    	montarGallery(null,"","");

			}
   	 	  }
        
        setTitleFromActivityLabel(R.id.title_text);
        
        // The title uses a font loaded from the app assets.
        Typeface fuente = Typeface.createFromAsset(getAssets(),"fonts/framdcn.tff");
        this.titulo.setTypeface(fuente);
        // One configured entity value keeps the layout's own title; every other entity shows the
        // app name.
        if (!getResources().getString(R.string.genericoEntidadAyuntamiento).equals("43")){
        	this.titulo.setText(R.string.app_name);
        }
        // With readAgain false, the default preference values are applied only if they have not
        // been applied before, so existing user settings are kept.
        PreferenceManager.setDefaultValues(this,R.xml.valores_por_defecto_app, false);
        // While this flag is true, onResume leaves the description text alone; onPause sets it
        // back to true whenever it finds it false.
        Controlador.setDenunciaNueva(true);
        
        idioma = this.getString(R.string.genericoIdioma);

        // If the current user cannot be read, the generic entity is used, an error dialog is shown
        // and the activity finishes.
        try {
			entidad = Modelo.getUsuarioActual().getUsuarioId();
		} catch (Exception e1) {
			entidad = Integer.parseInt(getString(R.string.genericoEntidad));			
			mostrarAvisoError("Ha ocurrido un error, si algo no funciona reinstala la aplicación");
			finish();
		}
		
		// A user id of 0 also falls back to the generic entity from resources.
		if (entidad ==0){
			entidad= Integer.parseInt(getString(R.string.genericoEntidad));
		}
					
		String Modo1 =getResources().getString(R.string.modoLocalizar1);
		String Modo2 =getResources().getString(R.string.modoLocalizar2);
		String Modo3 =getResources().getString(R.string.modoLocalizar3);
		
        // The first enabled mode whose online or offline condition matches wins, and mode "1" is
        // the fallback. For example, Modo1 "0" and Modo2 "1" online gives "2", while offline with
        // Modo3 "0" gives "1".
        if(Modo1.equals("1") && !Modelo.getModoOfflineBBDD(FormNuevaDenunciaActivity.this)){
        	modo="1";
        }else if (Modo2.equals("1") && !Modelo.getModoOfflineBBDD(FormNuevaDenunciaActivity.this)){
        	modo ="2";
        }else if(Modo3.equals("1") && Modelo.getModoOfflineBBDD(FormNuevaDenunciaActivity.this)){
        	modo = "3";
        }else{
        	modo ="1";
        }
        
        enlaceLoc = (RelativeLayout) this.findViewById(R.id.enlaceloc);
        enlaceLoc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network, the location link is blocked unless offline reporting is
				// allowed.
				if (!NetworkUtils.isNetworkAvailable(FormNuevaDenunciaActivity.this) && !Modelo.getModoOffline()){
            	UIUtils.showAlert(FormNuevaDenunciaActivity.this, R.string.genericoTitulo_aviso,R.string.mensaje_fallo_network);
				}else{
					// Each branch also rechecks the offline database mode, so if that mode has
					// changed since onCreate, no branch matches and the tap does nothing.
					if(modo.equals("1") && !Modelo.getModoOfflineBBDD(FormNuevaDenunciaActivity.this)){
						enlaceLoc.setBackgroundResource(R.drawable.barra_cabecera_old);
						modo ="1";
						try{
							Intent initIntent = new Intent();					 
							initIntent.setClass(FormNuevaDenunciaActivity.this, LocalizacionActivity.class);
							// The map screen is opened for a result, which the LOCALIZACION case
							// applies; the street search in mode "2" is started without a result.
							startActivityForResult(initIntent,LOCALIZACION);
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);	
						} catch(Exception e){
							// A failure to open the map screen is reported by asking the user to
							// update the maps app from the store.
							Toast.makeText(FormNuevaDenunciaActivity.this, "Por favor, actualiza el mapa de google en 'PlayStore'",Toast.LENGTH_SHORT).show();
						}
				
						}else if(modo.equals("2") && !Modelo.getModoOfflineBBDD(FormNuevaDenunciaActivity.this)){
							modo ="2";
							
							FormNuevaDenunciaActivity.this.startActivity(new Intent(FormNuevaDenunciaActivity.this, BuscarCalleActivity.class));
					
						}else if(modo.equals("3") && Modelo.getModoOfflineBBDD(FormNuevaDenunciaActivity.this)){
							modo = "3";
							FormNuevaDenunciaActivity.this.mostrarAvisoCalleOgps();
						}
				}
			}
		});
        
        enlaceDesc = (RelativeLayout) this.findViewById(R.id.enlacedesc);
        enlaceDesc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				// The pressed look set here is undone by onResume when the user returns.
				enlaceDesc.setBackgroundResource(R.drawable.barra_cabecera_old);
				Intent initIntent = new Intent();
				initIntent.setClass(FormNuevaDenunciaActivity.this, DescripcionActivity.class);
				// The text entered there comes back in the DESCRIPTION case and is applied through
				// RedibujadorDescTask.
				startActivityForResult(initIntent,DESCRIPTION);				
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
              
        next = (Button) this.findViewById(R.id.next);
        // In offline mode the button label changes, because the report is saved locally instead of
        // sent.
        if (Modelo.getModoOffline()){
        	next.setText(this.getResources().getString(R.string.nuevaTituloNext));
		}
        
        next.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				
				if (comprobar()) {		
					//si el permiso para enviar avisos offline está activado guardo directamente en Base de datos
					if (Modelo.getModoOffline()) {
						guardarAvisoOffline();
						borrarAvisoEnCurso();
						toast=Toast.makeText(FormNuevaDenunciaActivity.this, getResources().getString(R.string.alertaAvisoGuardado), Toast.LENGTH_LONG);
				        toast.show();
				        Intent inte = new Intent(FormNuevaDenunciaActivity.this,HomeActivity.class);
		        		 startActivity(inte);
		        		 FormNuevaDenunciaActivity.this.finish();
		        		 FormNuevaDenunciaActivity.this.onDestroy();
		        	}
					else {
		        		// Online, the confirmation screen gets the header location text, and a
		        		// RESULT_OK from it finishes this form in the CONFIRMACION case.
		        		Intent itent = new Intent(getApplicationContext(), ConfirmarEnvioIncidencia.class);
		        		Bundle bundle = new Bundle();

		        		//Localizacion que se muestra en la cabecera
		        		bundle.putString("LOCALIZACION", loca.getText().toString());
		        		itent.putExtras(bundle);		        		
		        		startActivityForResult(itent, CONFIRMACION);
			        }
				}
			}
		});
    }

    /**
     * Returns true only when both types are chosen, a location is set, at least one photo exists
     * (except for one entity), and, when online, the position lies in the configured box or GPS is
     * not used. It shows an alert for the first failed rule. Its side effects fill the report's
     * street or building data from the database.
     */
    public boolean comprobar(){
    	
		boolean correcto = false;
		int te=0;
		int ti=0;
		
		// A type counts as chosen when the selected item is not the prompt string.
		if(!tipoElemento.getItemAtPosition(tipoElemento.getSelectedItemPosition()).equals(this.getResources().getString(R.string.nuevaElemento))){
			te=1;
		}
		
		if(!tipoIncidencia.getItemAtPosition(tipoIncidencia.getSelectedItemPosition()).equals(this.getResources().getString(R.string.nuevaIncidencia))){
			ti=1;
		}
		
		String lat = Modelo.getDenunciaActual().getLat();
		String longit = Modelo.getDenunciaActual().getLng();
		// In mode "3" empty coordinates become "0.0", so the later no-location check does not fire
		// for a street-only offline report.
		if ((lat.equals("")) && (longit.equals("")) && (modo.equals("3"))){
			lat = "0.0";
			longit = "0.0";
		}
		Double doublelat = 0.0;
		Double doublelongi = 0.0;
		//latitud y longitud del aviso, si esta vacio saltara y pemitiremos que lo cree igualmente.
		try{
			// The doubles are parsed from the report, not from the substituted strings, so empty
			// or invalid values leave them at 0.0.
			doublelat = Double.parseDouble(Modelo.getDenunciaActual().getLat());
			doublelongi = Double.parseDouble(Modelo.getDenunciaActual().getLng());
		} catch (Exception e) {
			e.getMessage();
		}
		
		//si el esEdificio es -1 significa que estamos introduciendo una nueva incidencia, no venimos de uno antiguo
				if(Modelo.getDenunciaActual().getEsCalle()==-1){
					if(this.loca.getText().toString().contains("(")){
						Modelo.getDenunciaActual().setEsCalle(1);
					}else{
						Modelo.getDenunciaActual().setEsCalle(0);
					}
				}
				
		//compruebo si hemos elegigo la localizacion en el callejero para mandar esos valores aunque las variables geoposicion estén a 0
		if (!usaGPS && entidad != 52 && !loca.getText().equals("")){
					
			// Everything from here to the database close applies only when the location came from
			// the street directory.
			String calleCompleta=this.loca.getText().toString();
			DBManager db = new DBManager(this);
			db.abrirBD();
			if(Modelo.getDenunciaActual().getEsCalle()==1){
				
				// The street name is the text up to one character before "(", and the number is
				// everything after the first comma and its following space. For example, "Mayor
				// (Calle), 12" gives "Mayor" and "12".
				String calle = calleCompleta.substring(0, calleCompleta.indexOf("(")-1);
				
				String[] lista = db.consultarDatosCalle(calle);
				
				String numero = calleCompleta.substring(calleCompleta.indexOf(",")+2);
				numero.trim();
				
				// Indices 0, 1 and 2 of the lookup result are taken as street id, street name and
				// road type; the building fields are cleared.
				Modelo.getDenunciaActual().setIdCalle(lista[0]);
				Modelo.getDenunciaActual().setNombreCalle(lista[1]);
				Modelo.getDenunciaActual().setTipoVia(lista[2]);
				Modelo.getDenunciaActual().setNumeroCalle(numero);	
				Modelo.actualizarDenuncia("NomPosGps",calleCompleta);
				Modelo.getDenunciaActual().setIdEdificio("0");
				Modelo.getDenunciaActual().setNomEdificio("");
				
			}else{
				// The building name is the text up to the last comma, and the number starts two
				// characters after the first comma. For "Edificio A, 3" that gives "Edificio A"
				// and "3".
				String calle = calleCompleta.substring(0, calleCompleta.lastIndexOf(","));

				String numero = calleCompleta.substring(calleCompleta.indexOf(",")+2);

				// Indices 0 to 4 of the lookup result are taken as building id, building name,
				// street id, street name and street number.
				String[] lista = db.consultarDatosEdificioPorCalle(calle, numero);
				numero.trim();
				Modelo.getDenunciaActual().setIdEdificio(lista[0]);
				Modelo.getDenunciaActual().setNomEdificio(lista[1]);
				Modelo.getDenunciaActual().setIdCalle(lista[2]);
				Modelo.getDenunciaActual().setNombreCalle(lista[3]);
				Modelo.getDenunciaActual().setTipoVia("");
				Modelo.getDenunciaActual().setNumeroCalle(lista[4]);
				Modelo.actualizarDenuncia("NomPosGps",calleCompleta);
			}
			db.cerrarBD();
		}
				
		//limites maximos permitidos para poder enviar la incidencia.
		Double latLU =Double.parseDouble(this.getString(R.string.Lat_Left_Up));
		// The allowed box comes from resources: latitude below the left-up value and at or above
		// the right-down value, and longitude above the left-up value and at or below the
		// right-down value.
		Double latRD =Double.parseDouble(this.getString(R.string.Lat_Right_Down));		
		Double LonLU =Double.parseDouble(this.getString(R.string.Lon_Left_Up));		
		Double lonRD =Double.parseDouble(this.getString(R.string.Lon_Right_Down));
				
		if (te != 0 && ti != 0 ){
			// Checks run in this order, and the first failing one shows its alert: coordinates
			// missing while GPS is used, empty location text, then no photos.
			if ((lat.equals("")) && (longit.equals("")) && (usaGPS)){
				UIUtils.showAlert(FormNuevaDenunciaActivity.this,
						R.string.genericoTitulo_aviso,R.string.nuevaMensaje_sinLocalizacion);
			} else if(((loca != null && loca.getText().equals(""))) ) {
				UIUtils.showAlert(FormNuevaDenunciaActivity.this,
						R.string.genericoTitulo_aviso,R.string.nuevaMensaje_sinLocalizacion);
			} else if (Modelo.getDenunciaActual().getListaImagenes().size() < 1 && (!getResources().getString(R.string.genericoEntidad).equals("7227"))) {
							UIUtils.showAlert(FormNuevaDenunciaActivity.this,
									R.string.genericoTitulo_aviso,R.string.nuevaMensaje_sinFotos);
			 } else if (!Modelo.getModoOffline())
			 {
						//solo se acepta si la posicion esta dentro de los limites o no se usa el gps
				if ((doublelat < latLU && doublelat >= latRD && doublelongi > LonLU && doublelongi <= lonRD) || !usaGPS) 
				{
					correcto=true;
				} else {
				 UIUtils.showAlert(FormNuevaDenunciaActivity.this,R.string.genericoTitulo_aviso,R.string.nuevaMensaje_sinLocalizacion);
				}
			}
			else
			{
				// Offline reports skip the box check and are accepted once the earlier checks
				// pass.
				correcto=true;
			}
		} else {
				 UIUtils.showAlert(FormNuevaDenunciaActivity.this,R.string.genericoTitulo_aviso,R.string.mensaje_fallo_tipos);
		}
	return correcto;
	}  	
    
    @Override
    public void onResume(){
    	super.onResume();
    	// Restores the normal backgrounds of both links after the pressed look set on click.
    	enlaceDesc.setBackgroundResource(R.drawable.bocadillo2);
    	enlaceLoc.setBackgroundResource(R.drawable.bocadillo3);
    	
    	// A non-zero aviso id means another report was opened; it is reset to 0 and the form
    	// restarts itself from a fresh instance.
    	if (Modelo.getMiavisoid()==0){
    		//si tenemos una denuncia en ejecucion
    		if (Controlador.isDenunciaNueva()==false){
    			// Long descriptions are cut for the row: a 25-character text shows its first 18
    			// characters followed by "...".
    			if(Modelo.getDenunciaActual().getDesaveria().length() > 20){
    				descripcion.setText(Modelo.getDenunciaActual().getDesaveria().substring(0, 18)+"...");
    			}else{
    				descripcion.setText(Modelo.getDenunciaActual().getDesaveria());
    			}
    		}
    		
			
    	}else{
    		//me cargo el manejador de avisos activo para que me lleve a la otra actividad para cargarme el que hay (si hay otro es el que esté en curso)
    		//creo uno nuevo
    			Modelo.setMiavisoid(0);
    			Intent itent = new Intent(getApplicationContext(), FormNuevaDenunciaActivity.class);
    			startActivity(itent);
    			this.finish();
    	}
	}
    
	 /**
	  * Resolves a content URI to a file path through the MediaStore DATA column. A null URI gives
	  * null, and when the query returns no cursor, the URI's own path is used.
	  */
	 public String getPath(Uri uri) {
		 String s; 
		 if (uri==null){
			 s=null;
		 }
		 else {
		    String[] projection = { MediaStore.Images.Media.DATA };
		    Cursor cursor = managedQuery(uri, projection, null, null, null);
		    if(cursor!=null){
		        int column_index = 
		        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		        // Only the first row is read, since a single image URI is expected to match one
		        // row.
		        cursor.moveToFirst();
		        s= cursor.getString(column_index);
		    }
		    else{
		        s= uri.getPath();
		    }
		 }
		     return s;
		}
	 
	  
    /**
     * Scales a bitmap to exact dimensions, taking height before width. For example, 1280x960 with
     * newHeight 480 and newWidth 640 gives factors 0.5 and 0.5.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
    	int width = bm.getWidth();
    	int height = bm.getHeight();
    	float scaleWidth = ((float) newWidth) / width;
    	float scaleHeight = ((float) newHeight) / height;
    	// CREAMOS LA MATRIZ PARA LA OPERACION GEOMETRICA
    	Matrix matrix = new Matrix();
    	// REDIMENSIONAMOS
    	matrix.postScale(scaleWidth, scaleHeight);
    	// RECREAMOS LA NUEVA BITMAP
    	Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,matrix, false);
    	return resizedBitmap;
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {// Si se gira
																	// el
																	// terminal
																	// se utiliza
																	// el mismo
																	// layout
		// para el nuevo portrait o landscape
		super.onConfigurationChanged(newConfig);
	}
    
    /**
     * Writes the current draft into the Aviso table under the logged-in email, updating the
     * existing row or inserting a new one. It relies on dbmanager having been created by onCreate,
     * and it saves spinner positions rather than type ids. It is called on every onPause and
     * skipped once after a discard.
     */
    public static void guardarAviso() {
    	dbmanager.abrirBD();
		String id =String.valueOf(entidad);
		String tElemento=String.valueOf(TELEMENTO);
		String tIncidencia=String.valueOf(TINCIDENCIA);
		String fam=String.valueOf(Modelo.getDenunciaActual().getFamilia());
		String desc =Modelo.getDenunciaActual().getDesaveria();
		String lat=Modelo.getDenunciaActual().getLat();
		String lon=Modelo.getDenunciaActual().getLng();		
		String loc=Modelo.getDenunciaActual().getNombrePosGps();
		List<String> lista=Modelo.getDenunciaActual().getListaImagenes();
		String tUsuario = Modelo.getUsuarioActual().getAplicacion();
		
		// For example, two images "a" and "b" become "a,b,", while an empty list leaves the value
		// null.
		String listaImg=null; // La imagen se almacena como una concatenación de direcciones separadas por coma
		for(int x=0;x<lista.size();x++){
			if(listaImg==null){
				listaImg="";
			}
			listaImg=listaImg+lista.get(x)+",";
		}
		String calleid = Modelo.getDenunciaActual().getIdCalle();
		String nomcalle = Modelo.getDenunciaActual().getNombreCalle();
		String numcalle = Modelo.getDenunciaActual().getNumeroCalle();
		String tipovia = Modelo.getDenunciaActual().getTipoVia();
		
		// The state position and id are both stored, so reopening the draft can reselect the state
		// spinner.
		String posEstadoAEnviar=String.valueOf(ESTADO_POSICION);
		
		ESTADO_ID  = dbmanager.consultaEstadoId(ESTADO_NOMBRE);
		
		String estadoAEnviar=String.valueOf(ESTADO_ID);
		
		double espesor_agujero = Modelo.getDenunciaActual().getEspesorAgujero();
		double longitud_agujero = Modelo.getDenunciaActual().getLongitudAgujero();
		double ancho_agujero = Modelo.getDenunciaActual().getAnchoAgujero();
		String entreCalles = Modelo.getDenunciaActual().getEntreCalles();
		
		// Offline, the row is keyed by the report's offline id instead of the entity id.
		if (Modelo.getModoOffline() ){
			id = String.valueOf(Modelo.getDenunciaActual().getAvisoIdOffline());
		}
		
		if (!YABORRADO){
			String email[]  = dbmanager.consultaLogin();
			
			if(dbmanager.hayAviso(email[0])){
				dbmanager.actualizarAviso(id, tElemento, tIncidencia, fam, desc, lat, lon, loc, listaImg,0,tUsuario, email[0],calleid,nomcalle,numcalle,tipovia,posEstadoAEnviar,estadoAEnviar,espesor_agujero,longitud_agujero,ancho_agujero,entreCalles);
			}else{
				dbmanager.insertarAviso(id, tElemento,tIncidencia, fam, desc, lat, lon,loc, listaImg, tUsuario, email[0],calleid,nomcalle,numcalle,tipovia,posEstadoAEnviar,estadoAEnviar,espesor_agujero,longitud_agujero,ancho_agujero,entreCalles);
			}
			
			
		}
		// Cleared whether or not the save ran, so only one save after a discard is skipped.
		YABORRADO = false;
    	dbmanager.cerrarBD();
	}
    
    /**
     * Moves the current report into the offline table. Unlike guardarAviso it also stores the
     * element and incident type ids. Every value is copied into locals before borrarAvisoEnCurso
     * replaces the report, and that order is needed or the fields would be read from the fresh
     * empty report.
     */
    public static void guardarAvisoOffline() {
    	dbmanager.abrirBD();
		String id =String.valueOf(entidad);
		String tElemento=String.valueOf(TELEMENTO);
		String tIncidencia=String.valueOf(TINCIDENCIA);
		String fam=String.valueOf(Modelo.getDenunciaActual().getFamilia());
		String desc =Modelo.getDenunciaActual().getDesaveria();
		String lat=Modelo.getDenunciaActual().getLat();
		String lon=Modelo.getDenunciaActual().getLng();		
		String loc=Modelo.getDenunciaActual().getNombrePosGps();
		List<String> lista=Modelo.getDenunciaActual().getListaImagenes();
		//nuevos campos guardados en la bbdd cuando el aviso no se subio a la web por offline
		String elementoId = String.valueOf(Modelo.getDenunciaActual().getTipoelementoid());
		String incidenciaId = String.valueOf(Modelo.getDenunciaActual().getTipoincidenciaid());
		String tUsuario = Modelo.getUsuarioActual().getAplicacion();
		
		String posEstadoAEnviar=String.valueOf(ESTADO_POSICION);
		
		ESTADO_ID  = dbmanager.consultaEstadoId(ESTADO_NOMBRE);
		
		String estadoAEnviar=String.valueOf(ESTADO_ID);
		
		double espesor_agujero = Modelo.getDenunciaActual().getEspesorAgujero();
		double longitud_agujero = Modelo.getDenunciaActual().getLongitudAgujero();
		double ancho_agujero = Modelo.getDenunciaActual().getAnchoAgujero();
		
		String entreCalles = Modelo.getDenunciaActual().getEntreCalles();
		
		String listaImg=null; // La imagen se almacena como una concatenación de direcciones separadas por coma
		for(int x=0;x<lista.size();x++){
			if(listaImg==null){
				listaImg="";
			}
			listaImg=listaImg+lista.get(x)+",";
		}
		
		String calleid = Modelo.getDenunciaActual().getIdCalle();
		String nomcalle = Modelo.getDenunciaActual().getNombreCalle();
		String numcalle = Modelo.getDenunciaActual().getNumeroCalle();
		String tipovia = Modelo.getDenunciaActual().getTipoVia();
		String email = dbmanager.consultaLoginOffline();
		
		// Set before the draft rows are deleted, so the guardarAviso run by the coming onPause
		// does not write the draft back.
		YABORRADO = true;
		dbmanager.borrar("Aviso", " AvisoEstado = 0 ");//si entro no me guarda el usuario que esta registrado por me esta borrando
		int avisoId;
		// Read before the report is cleared, because the fresh report no longer holds this id.
		avisoId = Modelo.getDenunciaActual().getAvisoIdOffline();
		
		String[] datos = dbmanager.consultarUnAvisoOffline(String.valueOf(avisoId), "3", email);
		int avisoId_RecuperadoBBDD=0;
		// Field 10 of the lookup holds the stored offline id; an empty value means no row with
		// that id exists, leaving 0.
		if (!"".equals(datos[10])) avisoId_RecuperadoBBDD = Integer.valueOf(datos[10]);
		
		borrarAvisoEnCurso();
		
		
		// A report reopened from the offline list (non-zero id found in the table) is updated in
		// place; anything else is inserted as a new offline row.
		if (avisoId == avisoId_RecuperadoBBDD && avisoId!= 0){
			
			dbmanager.actualizarAvisoOffline(avisoId,id, tElemento,tIncidencia, fam, desc, lat,lon, loc,  listaImg, tUsuario, email,calleid, nomcalle, numcalle, tipovia, elementoId, incidenciaId,posEstadoAEnviar,estadoAEnviar,espesor_agujero,longitud_agujero,ancho_agujero,entreCalles);
			Modelo.getDenunciaActual().setAvisoIdOffline(0);
		}else{
			dbmanager.insertarAvisoOffline(id, tElemento,tIncidencia, fam, desc, lat, lon,loc, listaImg, tUsuario,email,calleid,nomcalle, numcalle, tipovia,elementoId, incidenciaId,posEstadoAEnviar,estadoAEnviar,espesor_agujero,longitud_agujero,ancho_agujero,entreCalles);
		}	
		dbmanager.cerrarBD();
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_nueva_incidencia, menu);
        // The menu appears only when the registered flag reads "si".
        return Modelo.getEstaregistrado().equals("si");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean exito = true;
        switch (item.getItemId()) {
            case R.id.MenGuardarAviso:
	            	// The draft is saved before validation, so it is stored even when comprobar
	            	// rejects it.
	            	guardarAviso();
	            	if(comprobar()){
	            		dbmanager=new DBManager(FormNuevaDenunciaActivity.this);
	            		dbmanager.abrirBD();           		
		        		//bbdd
	            		String email[]  = dbmanager.consultaLogin();
	            		// After validation passes, the draft row for the logged email is marked
	            		// finished and YABORRADO stops onPause from saving it again.
	            		dbmanager.AvisoTerminado(email[0]);
		        		//fin bbdd
	        			dbmanager.cerrarBD();
	        			YABORRADO = true;
	        			
	        			// Removes from the last index down, for example indexes 2, 1, 0 for three
	        			// photos, so each index stays valid as the list shrinks.
	        			int total = Modelo.getDenunciaActual().getListaImagenes().size()-1;
	        			while(Modelo.getDenunciaActual().getListaImagenes().size()>0){
	        				Modelo.getDenunciaActual().getListaImagenes().remove(total);
	        				total--;
	        			}        			
	        			Modelo.setDenunciaActual(new DenunciaActual());
	        			//limpiamos el usuario recuperado
	        			Modelo.setUsuarioRecuperado(null);
	        			Modelo.getDenunciaActual().reset();
	        			dbmanager.cerrarBD();
	        			Intent inte = new Intent(FormNuevaDenunciaActivity.this,HomeActivity.class);
		        		 startActivity(inte);
		        		 FormNuevaDenunciaActivity.this.finish();
		        		 onDestroy();
	            	}
                break;
            default:
                exito = super.onOptionsItemSelected(item);
        }
        return exito;
    }

	 /**
	  * Asks whether to discard the report when back is pressed with no families; accepting runs
	  * ejecutar, while cancelling opens a new instance of this form.
	  */
	 public void mostrarAviso() {
		try{
		       AlertDialog.Builder dialogoAviso = new AlertDialog.Builder(this);
		       dialogoAviso.setTitle(this.getResources().getString(R.string.alertaNuevaTitulo));
		       dialogoAviso.setMessage(this.getResources().getString(R.string.alertaNuevaMensaje));
		       dialogoAviso.setCancelable(false);
		       dialogoAviso.setPositiveButton(this.getResources().getString(R.string.alertaGenericoAceptar),new DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialogo1, int id) {
		                    ejecutar();	                   
		              }
		         });
		       dialogoAviso.setNegativeButton(this.getResources().getString(R.string.alertaGenericoCancelar),new DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialogo1, int id) {
		            	   Intent itent = new Intent(getApplicationContext(), FormNuevaDenunciaActivity.class);
		            	   startActivity(itent);
		              }
		       });
		       dialogoAviso.show();
		}catch(Exception e){
			e.getMessage();
		}
	}
	 
	 /**
	  * Shows any message in a single-button dialog that uses the GPS error title; the button only
	  * closes it.
	  */
	 public void mostrarAvisoError(String mensaje) {
			try{
			       AlertDialog.Builder dialogoAviso = new AlertDialog.Builder(this);
			       dialogoAviso.setTitle(this.getResources().getString(R.string.alertaErrorGpsTitulo));
			       dialogoAviso.setMessage(mensaje);
			       dialogoAviso.setCancelable(false);
			       dialogoAviso.setPositiveButton(this.getResources().getString(R.string.alertaGenericoAceptar),new DialogInterface.OnClickListener() {
			              public void onClick(DialogInterface dialogo1, int id) {			            	  
			              }
			         });
			       dialogoAviso.show();
			}catch(Exception e){
				e.getMessage();
			}
		}
	 
	 /**
	  * Offline mode "3" offers either the street directory or a single GPS reading. The GPS is
	  * started, read and stopped at once, so a device without a ready fix gets the unavailable
	  * toast.
	  */
	 public void mostrarAvisoCalleOgps() {
			try{
			       AlertDialog.Builder dialogoAviso = new AlertDialog.Builder(this);
			       dialogoAviso.setTitle(this.getResources().getString(R.string.alertaElejirCallesTitulo));
			       dialogoAviso.setMessage(this.getResources().getString(R.string.alertaElejirCallesMensaje));
			       dialogoAviso.setCancelable(false);
			       dialogoAviso.setPositiveButton(this.getResources().getString(R.string.alertaGenericoCallejero),new DialogInterface.OnClickListener() {
			              public void onClick(DialogInterface dialogo1, int id) {			            	  
			            	  Intent itent = new Intent(getApplicationContext(), BuscarCalleActivity.class);
			            	  startActivity(itent);
			              }
			         });
			       dialogoAviso.setNegativeButton(this.getResources().getString(R.string.alertaGenericoGps),new DialogInterface.OnClickListener() {
				              public void onClick(DialogInterface dialogo1, int id) {
				            	  gpsManager = new GPSManager(FormNuevaDenunciaActivity.this);
					              gpsManager.arrancarGPS();
					              LatLng latLng = gpsManager.getPosition();
					              gpsManager.pararGPS();
					              if (latLng==null){
					            	  toast = Toast.makeText(FormNuevaDenunciaActivity.this, "El Gps no está disponible y no tiene internet", Toast.LENGTH_LONG);
					              }else{
					            	  toast = Toast.makeText(FormNuevaDenunciaActivity.this, "Actualizada posición: "+latLng.latitude+", "+latLng.longitude, Toast.LENGTH_LONG);
					            	  calcularGpsModoOffline(latLng);
					              }
					 	          toast.show();
				              }
				         });
			       dialogoAviso.show();
			}catch(Exception e){
				e.getMessage();
			}
		}
	 
	 /**
	  * The camera option passes a file named from the current timestamp in the external storage
	  * root as the capture target, and keeps its URI in imageUri for the result. The gallery
	  * option opens a chooser for any image type. Both clear MATAR_APP so onPause does not finish
	  * this form.
	  */
	 public void mostrarAvisoCamaraoGaleria() {
		try{
		       AlertDialog.Builder dialogoAviso = new AlertDialog.Builder(this);
		       dialogoAviso.setTitle(this.getResources().getString(R.string.alertaElejirGaleriaTitulo));
		       dialogoAviso.setMessage(this.getResources().getString(R.string.alertaElejirGaleriaMensaje));
		       dialogoAviso.setCancelable(false);
		       dialogoAviso.setPositiveButton(this.getResources().getString(R.string.alertaGenericoCamara),new DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialogo1, int id) {
		            	  
		            	  Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

	            		  Calendar cal = new GregorianCalendar();
	            		  java.util.Date date = cal.getTime(); 
	            		  SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmmss"); 
	            		  String formatteDate = df.format(date);
	            		  File photo = new File(Environment.getExternalStorageDirectory(), "NuevaImagen"+formatteDate+".jpg");
	            		  intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
	            		  intent.putExtra("outputX", 640);
	            		  intent.putExtra("outputY", 480);  
	            		  intent.putExtra("aspectX", 1);
	            		  intent.putExtra("aspectY", 1);  
	            		  intent.putExtra("scale", true);
	            		  intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
	            		  imageUri = Uri.fromFile(photo);
	            		  
	            		  MATAR_APP = false;	            		  
	            		  startActivityForResult(intent,CAMERA);
		              }
		         });
		       dialogoAviso.setNegativeButton(this.getResources().getString(R.string.alertaGenericoGaleria),new DialogInterface.OnClickListener() {
			              public void onClick(DialogInterface dialogo1, int id) {
			            	  Intent intent = new Intent();
			            	  intent.setType("image/*");
			            	  intent.setAction(Intent.ACTION_GET_CONTENT);
			            	  MATAR_APP = false;
			            	  startActivityForResult(Intent.createChooser(intent,"Seleccionar imagen"), GALERY);
			            	  
			              }
			         });
		       dialogoAviso.show();
		}catch(Exception e){
			e.getMessage();
		}
	}
	 
	 /**
	  * Returns the largest power of two that keeps both halved dimensions above the request. For
	  * 4000x3000 with a request of 640x480, the halves are 2000x1500, the loop doubles 1 to 2 to 4
	  * and stops because 500 is not above 640, so the image decodes at 1000x750. Images already
	  * within the request get 1.
	  */
	 public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		 	// Raw height and width of image
		    final int height = options.outHeight;
		    final int width = options.outWidth;
		 	int inSampleSize = 1;
		 	
		 	if (height > reqHeight || width > reqWidth) {
		 		
			    // Calculate ratios of height and width to requested height and 
			    // width 
		 		final int halfHeight = height / 2;
		 		final int halfWidth = width / 2;
		 		// Calculate the largest inSampleSize value that is a power of 2 and 
		 		// keeps both height and width larger than the requested height 
		 		// and width.
		 		while ((halfHeight / inSampleSize) > reqHeight
		 				&& (halfWidth / inSampleSize) > reqWidth) {
		 			inSampleSize *= 2;
		 		}
		 	}
		 	return inSampleSize;
	 }
	 
	 /**
	  * Decodes in two passes. The first fills outWidth and outHeight without allocating pixels.
	  * The second decodes from the same stream using the sample size computed from them.
	  */
	 public static Bitmap decodeSampledBitmapFromInputStream(InputStream in, int reqWidth, int reqHeight) {

		    // First decode with inJustDecodeBounds=true to check dimensions
		    final BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
		    BitmapFactory.decodeStream(in,null, options);

		    // Calculate inSampleSize
		    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		    // Decode bitmap with inSampleSize set
		    options.inJustDecodeBounds = false;
		    return BitmapFactory.decodeStream(in, null, options);
		}

	 @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data){
		 // Reset on every result, so the next onPause finishes the form again unless another
		 // picker is launched.
		 MATAR_APP = true;
		 // Cancelled results are ignored for every request code.
		 if (resultCode != RESULT_CANCELED) {
			 switch (requestCode) {

			 case GALERY:
				 if (resultCode == RESULT_OK) {	
					 MATAR_APP = true;
			    	 Uri selectedImageUri = data.getData();   			    	 
			    	 Bitmap bitmap=null;
			    	 
			 		 try {
			 			 // Two streams are opened on the same URI because the bounds-only pass
			 			 // consumes the first one.
			 			 InputStream in = getContentResolver().openInputStream(selectedImageUri);
			 			 InputStream inOut = getContentResolver().openInputStream(selectedImageUri);
			 			 BitmapFactory.Options o = new BitmapFactory.Options();
			 			 BitmapFactory.Options oOut = new BitmapFactory.Options();
			 			 
			 			 // A bounds-only decode returns null and only fills o, so bitmap stays
			 			 // null until the second decode.
			 			 o.inJustDecodeBounds = true;
			 			 bitmap = BitmapFactory.decodeStream(in, null, o);
			 			 
			 			 int height = o.outHeight;
			 			 int reqHeight=480;
			 			 int width = o.outWidth;
			 			 int reqWidth=640;
			 			 int inSampleSize = 1;
			        	
			 			 // The same power-of-two rule as calculateInSampleSize, with the target
			 			 // fixed at 640x480.
			 			 if (height > reqHeight || width > reqWidth) {

			 				 final int halfHeight = height / 2;
			 				 final int halfWidth = width / 2;
			    		 
			 				 while ((halfHeight / inSampleSize) > reqHeight
			 						&& (halfWidth / inSampleSize) > reqWidth) {
			 					inSampleSize *= 2;
			 				 }
			 			  }
			        	
			 			 oOut.inSampleSize = inSampleSize;
		
			 			 bitmap = BitmapFactory.decodeStream(inOut, null, oOut);			        	
				        	
			 			 int anchoOriginal = bitmap.getWidth();
			 			 int altoOriginal = bitmap.getHeight(); 

			 			 // Landscape images are scaled to width 640 and portrait images to height
			 			 // 480, keeping the ratio; square images keep their decoded size. For
			 			 // example, 1000x750 becomes 640x480 and 750x1000 becomes 360x480.
			 			 if (altoOriginal < anchoOriginal){
			 				 int altoDeseado = calcularAltoDeseado(640, bitmap.getHeight(), bitmap.getWidth());
			 				 bitmap = Bitmap.createScaledBitmap(bitmap, 640, altoDeseado, false);
			 			 }else if (anchoOriginal < altoOriginal){
			 				 int anchoDeseado = calcularAnchoDeseado(480, anchoOriginal, altoOriginal);
			 				 bitmap = Bitmap.createScaledBitmap(bitmap, anchoDeseado, 480, false);
			 			 }
			 		 }catch(OutOfMemoryError ome){
			 			 ome.printStackTrace();	
			 			 String mensaje = "Imagen demasiado grande!";
			 			 if (ome.getMessage()!=null){
			 				 mensaje+=" :" + ome.getMessage();
			 			 }else{
			 				 mensaje +=", Elija otra imagen más pequeña.";
			 			 }			 			 
			 			 mostrarAvisoError(mensaje);
			 		 }catch (Exception e) {
			 		 	e.printStackTrace();
			    	    mostrarAvisoError("Error cargando el archivo: "+e.getMessage());
			 		 }
			 		 
			 		 if (bitmap!=null){
			 			 montarGallery(bitmap,null,"Bitmap");
			 		 }
				}

				break;
			 case CAMERA:
				 if (resultCode == RESULT_OK) {	
					 MATAR_APP=true;
					 // The capture was written to the file chosen before launch, so the result
					 // intent's data is not used.
					 Uri selectedImageUri = imageUri;
			    	 
			    	 Bitmap bitmap=null;
			 		 try {
			 			 InputStream in = getContentResolver().openInputStream(selectedImageUri);
			 			 InputStream inOut = getContentResolver().openInputStream(selectedImageUri);
			 			 BitmapFactory.Options o = new BitmapFactory.Options();
			 			 BitmapFactory.Options oOut = new BitmapFactory.Options();
			 			 o.inJustDecodeBounds = true;
			 			 bitmap = BitmapFactory.decodeStream(in, null, o);
			        	
			 			 int height = o.outHeight;
			 			 int reqHeight=480;
			 			 int width = o.outWidth;
			 			 int reqWidth=640;
			 			 int inSampleSize = 1;
			        	
			 			 if (height > reqHeight || width > reqWidth) {

			 				 final int halfHeight = height / 2;
			 				 final int halfWidth = width / 2;
			        		
			 				 while ((halfHeight / inSampleSize) > reqHeight
			 						&& (halfWidth / inSampleSize) > reqWidth) {
			 					inSampleSize *= 2;
			 				 }
			        	 }
			        		
			 			 oOut.inSampleSize = inSampleSize;
			 			 bitmap = BitmapFactory.decodeStream(inOut, null, oOut);
			 			
			 			 				        	
			 			 int anchoOriginal = bitmap.getWidth();
			 			 int altoOriginal = bitmap.getHeight(); 
			 			 
			 			 if (altoOriginal < anchoOriginal){
			 				 int altoDeseado = calcularAltoDeseado(640, bitmap.getHeight(), bitmap.getWidth());
			 				 bitmap = Bitmap.createScaledBitmap(bitmap, 640, altoDeseado, false);
			 			 }else if (anchoOriginal < altoOriginal){
			 				 int anchoDeseado = calcularAnchoDeseado(480, anchoOriginal, altoOriginal);
			 				 bitmap = Bitmap.createScaledBitmap(bitmap, anchoDeseado, 480, false);
			 			 }  
			 		 } catch(OutOfMemoryError ome){
			 			 ome.printStackTrace();
			 			 String mensaje = "Imagen demasiado grande!";
			 			 if (ome.getMessage()!=null){
			 				 mensaje+=" :" + ome.getMessage();
			 			 }else{
				 			 // The camera case suggests lowering the camera resolution where the
				 			 // gallery case suggests a smaller image.
				 			 mensaje +=", Reduzca la resolución de su cámara.";
			 			 }			 			 
			 			 mostrarAvisoError(mensaje);
			 		 }catch (Exception e) {
				    	   mostrarAvisoError("Error cargando el archivo: "+e.getMessage());
				    	   e.printStackTrace();
			 		 }
			    	 
			 		 if (bitmap!=null){
			 			 montarGallery(bitmap,null,"Bitmap");
			 		 }		 
				}


			 	break;
			 case DESCRIPTION:
				 if (resultCode == RESULT_OK) {
				 String desc = data.getStringExtra("descripcion");
				 	  // The description is applied through RedibujadorDescTask, whose update runs
				 	  // on the UI thread once its empty background step ends.
				 	  RedibujadorDescTask redibujador = new RedibujadorDescTask(desc);
				 	  redibujador.execute(0);
				 }
				 break;

			 case LOCALIZACION:
				 if (resultCode == RESULT_OK) {
				 	 String localiza = data.getStringExtra("localizacion");
				 	 String iconos = data.getStringExtra("icono");
				 	 // The pin background is set only when the map screen returns "si"; the
				 	 // location text and pin icon are updated either way.
				 	 if(iconos.equals("si")){
				 		 icono.setBackgroundResource(R.drawable.pin);
	                 }
	                 loca.setText(localiza);
	                 cambiarIconoLocalizacion();
				 }
				 break;
			 case CONFIRMACION:
				 if (resultCode == RESULT_OK) {
				 finish();
				 }
				 break;
				}
			}
     }
	 
	/**
	 * Integer cross-multiplication, so 640 wide and 1000x750 gives 640*750/1000 = 480. A zero
	 * width throws ArithmeticException, which is caught, and the default 480 is returned.
	 */
	private int calcularAltoDeseado(int AnchoDeseado, int AltoOriginal,int AnchoOriginal){
		int AltoDeseado = 480;
			try {
				AltoDeseado = (AnchoDeseado* AltoOriginal)/AnchoOriginal;
			} catch (Exception e) {
				e.printStackTrace();
			}
		return AltoDeseado;
	}
	 
	/**
	 * Mirror of calcularAltoDeseado: height 480 for 750x1000 gives 480*750/1000 = 360, and a zero
	 * height falls back to 640.
	 */
	private int calcularAnchoDeseado(int AltoDeseado, int AnchoOriginal,int AltoOriginal){
		int AnchoDeseado = 640;
			try {
				AnchoDeseado = (AltoDeseado * AnchoOriginal)/AltoOriginal;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return AnchoDeseado;
	}
		 
	/**
	 * Rebuilds the photo strip as a new Gallery inside the switcher. It takes the current views,
	 * appends at most one new photo and installs delete and preview handlers. Because the static
	 * gallery then points at the new one, each call builds on the views of the previous call. The
	 * current gallery adapter must be an ImageAdapter.
	 */
	public void montarGallery(Bitmap bitmap, String ruta, String tipoFoto){
    	 
			    vs2.removeAllViews();
			    imgadapter = (ImageAdapter)gallery.getAdapter();         
			    lista = imgadapter.getVistas();
			    this.lista2 = new ArrayList<ImageView>() ;
			    
			   for (ImageView i : lista){
				   this.lista2.add(i);
			   }
			   
	   		// A new bitmap is added to the views and its saved file URI to the report's list in
	   		// the same step, which keeps both lists at matching positions.
	   		if (bitmap != null){
	               this.recuperada = recuperarCaptura(bitmap, ruta, tipoFoto);
	               lista2.add(recuperada);
	               Uri uri = guardarEnSd(recuperada.getDrawable(),"NuevaFoto");               
	               Modelo.getDenunciaActual().getListaImagenes().add(uri.toString());  
	   		}
	   		// A path is stored as given and loaded according to tipoFoto; the null or empty path
	   		// used by onCreate adds nothing.
	   		if (ruta !=null && !ruta.equals("")){	
	 			Modelo.getDenunciaActual().getListaImagenes().add(ruta);
	 			this.recuperada = recuperarCaptura(null, ruta, tipoFoto);
	 			lista2.add(recuperada);
	 		}
	   		gallery2 = new Gallery(FormNuevaDenunciaActivity.this);
	   		gallery2.setAdapter(new ImageAdapter(FormNuevaDenunciaActivity.this, lista2));

	   		gallery2.setOnItemLongClickListener(new OnItemLongClickListener() {
	   			
	   			@Override
	   		    public boolean onItemLongClick(AdapterView<?> parent, View v,final int position, long id) {
	   					 AlertDialog.Builder alerta = new AlertDialog.Builder(FormNuevaDenunciaActivity.this);
	   		             alerta.setMessage(R.string.mensaje_eliminarImagen);
	   		             // Deleting removes the same position from the view list and from the
	   		             // report's image list, then rebuilds the adapter so the strip reflects
	   		             // the change.
	   		             alerta.setPositiveButton(R.string.genericoAceptar,new DialogInterface.OnClickListener() {
	   		                    
	   		                    @Override
	   		                    public void onClick(DialogInterface dialog, int which) {
	   		                          lista2.remove(position);
	   		                          Modelo.getDenunciaActual().getListaImagenes().remove(position);
	   		                          gallery2.setAdapter(new ImageAdapter(FormNuevaDenunciaActivity.this, lista2));
	   		                    }
	   		             });
	   		             alerta.setNegativeButton(R.string.genericoCancelar,new DialogInterface.OnClickListener() {
	   		                    
	   		                    @Override
	   		                    public void onClick(DialogInterface dialog, int which) {
	   		                    }
	   		              });
	   		             alerta.show();

	   				return true;
	   			}
	   		});
	   		
	   		
	   		gallery2.setOnItemClickListener(new OnItemClickListener() 
	        {
	                @Override
	                public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
	         	           // The shared dialog is reused, so each tap replaces its image and its
	         	           // share listener.
	         	           ImageView nueva = (ImageView) dialog.findViewById(R.id.image);
	         	           nueva.setImageDrawable(((ImageView) v).getDrawable());
	         	           posFotoGaleria = position;
	         	             	           
	         	           ImageView compartir = (ImageView) dialog.findViewById(R.id.imageCompartir); 
	         	           	
	         	           // Sharing is hidden for users with application code "C", and for other
	         	           // users when the technician sharing flag is "0".
	         	           if (Modelo.getUsuarioActual().getAplicacion().equals("C")){
	         	        	   //si cargan la pagina publica no pueden compartir fotos en twitter
	         	        	   compartir.setVisibility(View.GONE);
	         	           }else{
	         	        	   //si es el tecnico verifico que en el fichero arrays este activado el twitter
	         	        	   //si no lo está se esconde la opcion de compartir foto
	         	        	   if (getResources().getString(R.string.TwitterTecnico).equals("0")){
	         	        		   compartir.setVisibility(View.GONE);   
	         	        	   }
	         	           }
	         	           compartir.setOnClickListener(new OnClickListener() {
	         	        	   @Override
	         	        	   public void onClick(View v) {
	         	        		   new Social().share(FormNuevaDenunciaActivity.this, "Compartir con...",
	         	        				   tipoElemento.getSelectedItem() + " - " + tipoIncidencia.getSelectedItem(),
	         	        				   Uri.parse(Modelo.getDenunciaActual().getListaImagenes().get(posFotoGaleria)));
	         	        	   }
	         	           });
	         	           dialog.setCancelable(true);
	         	           dialog.show();
	                }
	        }); 	
	   		vs2.addView(gallery2);
	   		// From here on the static gallery refers to the new strip, so the next montarGallery
	   		// reads its adapter.
	   		gallery = gallery2;
	   		this.recuperada = null;
    }
	 
	/**
	 * tipoFoto must not be null. "Bitmap" shows the given bitmap, "URI" loads ruta, and any other
	 * value gives an empty view; exceptions are printed and the view is returned as far as it was
	 * built.
	 */
	protected ImageView recuperarCaptura(Bitmap bitmap,String ruta, String tipoFoto) {                 
		ImageView imgView = null;
        try {                 
                 
       		 imgView = new ImageView(this);                 
                 
       		 if (tipoFoto.equals("Bitmap")){
       			 imgView.setImageBitmap(bitmap);  
       		 } else if (tipoFoto.equals("URI")){
       			 imgView.setImageURI(Uri.parse(ruta));
       		 }
                 
         } catch (Exception e) {                 
                 e.printStackTrace();                 
         }    

        return imgView;     
	}
	
	/**
	 * The drawable must be a BitmapDrawable. The file name is nombreFoto plus a 14-digit
	 * timestamp, an underscore and the current state id, inside a fixed folder under external
	 * storage that is created if missing. If a file with that name already exists, nothing is
	 * written and its URI is returned. Write errors are only printed, and the URI is returned
	 * anyway.
	 */
	private Uri guardarEnSd(Drawable full, String nombreFoto) {
		BitmapDrawable drawable = (BitmapDrawable) full;		
		Bitmap bitmap;
		bitmap = drawable.getBitmap();
		Calendar cal = new GregorianCalendar();
		java.util.Date date = cal.getTime(); 
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmmss"); 
		String formatteDate = df.format(date);  
		File directorio = new File (Environment.getExternalStorageDirectory()+"/GecorAndroid");
		if(!directorio.exists()){
			directorio.mkdir();
		}
		dbmanager.abrirBD();
		formatteDate = formatteDate + "_" +String.valueOf(dbmanager.consultaEstadoId(ESTADO_NOMBRE));
		dbmanager.cerrarBD();
		File image = new File(directorio ,nombreFoto+formatteDate+".png");
		if(!image.exists()){
			try {
				FileOutputStream outStream = new FileOutputStream(image);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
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
	 * Discards the report: deletes the in-progress Aviso rows, clears the current report and the
	 * GPS error flag, then goes home and finishes.
	 */
	public void ejecutar(){
		dbmanager.abrirBD();
		dbmanager.borrar("Aviso", " AvisoEstado = 0 ");
		dbmanager.cerrarBD();
		
		borrarAvisoEnCurso();
		Modelo.setErrorGps(false);
		Intent itent = new Intent(getApplicationContext(), HomeActivity.class);
		startActivity(itent);
        super.finish();
        super.onPause();
	}
	
	/**
	 * Empties the old report's image list from the last index down, replaces the report with a
	 * fresh reset one, and sets YABORRADO so the next guardarAviso does not write the discarded
	 * draft back.
	 */
	public static void borrarAvisoEnCurso(){
		int total = Modelo.getDenunciaActual().getListaImagenes().size()-1; 
		while(Modelo.getDenunciaActual().getListaImagenes().size()>0){
			Modelo.getDenunciaActual().getListaImagenes().remove(total);
			total--;
		}			
		Modelo.setDenunciaActual(new DenunciaActual());
		Modelo.getDenunciaActual().reset();
		YABORRADO = true;
		
	}

	// ====================================================
		// LocalizacionListener
		// ====================================================
		@Override
		public void onFirstGpsSignalReceived() {
			try {
				// Acts only while no location text is shown, so a location already picked by hand
				// is not overwritten.
				if ((loca != null) && (loca.getText().toString().equals(""))) {
					this.posicion = Modelo.getLastPosition();
					
					// With GPS in use, the fix is turned into an address in the background;
					// otherwise only the raw coordinates are stored, and no text is shown.
					if (usaGPS ) {
						new LocalizarTask().execute();
					}else{
						LatLng latLng = Modelo.getLastPosition();
						if (latLng != null){
							double lat=latLng.latitude;
			            	double lng=latLng.longitude;
			            	Modelo.getDenunciaActual().setLat(String.valueOf(lat));
			            	Modelo.getDenunciaActual().setLng(String.valueOf(lng));
		            	}
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}			
		}
		
		/**
		 * Runs the address lookup off the UI thread. onPreExecute shows a loading message, and
		 * onPostExecute applies the result on the UI thread.
		 */
		class LocalizarTask extends AsyncTask<Void, Void, String> {
			@Override
			protected String doInBackground(Void... params) {
				return gpsManager.localizar(posicion);
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				actualizarDenuncia(result);
			}
	        
	        @Override
	        protected void onPreExecute() {
	        	super.onPreExecute();
	        	if ((loca != null) && (loca.getText().equals(""))) {
	        		loca.setText(getResources().getString(R.string.mensaje_cargandoGps));
	        	}
	        }
	    }	
			
		/**
		 * Accepts only a non-null address that does not contain the not-found message. Inside the
		 * configured box, the name, coordinates and last position are stored and shown with the
		 * pin icon. Outside it, offline mode stores them anyway and online mode clears the text.
		 * For example, with a box from latitude 40.0 to 41.0, 40.0 passes and 41.0 does not.
		 */
		private void actualizarDenuncia(String add) {
			if (add != null && !add.contains(getResources().getString(R.string.loc_error_posicion_no_encontrada))) {
				Double lat =posicion.latitude;
				Double longi =posicion.longitude;
				//limite maximo de gps
				Double latLU =Double.parseDouble(this.getString(R.string.Lat_Left_Up));
				Double latRD =Double.parseDouble(this.getString(R.string.Lat_Right_Down));				
				Double LonLU =Double.parseDouble(this.getString(R.string.Lon_Left_Up));				
				Double lonRD =Double.parseDouble(this.getString(R.string.Lon_Right_Down));
				//si no estoy dentro de los limites no permito que se registre la posicion.
				if(lat<latLU && lat >=latRD && longi>LonLU && longi <=lonRD){
					Modelo.actualizarDenuncia("NomPosGps", add);
					Modelo.actualizarDenuncia("lat",lat.toString());
					Modelo.actualizarDenuncia("lng",longi.toString());
					Modelo.setLastPosition(posicion);
					loca.setText(add);		
					cambiarIconoLocalizacion();
				}else{
					if (Modelo.getModoOffline()){
					    	Modelo.actualizarDenuncia("NomPosGps", add);
							Modelo.actualizarDenuncia("lat",lat.toString());
							Modelo.actualizarDenuncia("lng",longi.toString());
							Modelo.setLastPosition(posicion);
							loca.setText(add);		
							cambiarIconoLocalizacion();
					}else{
						loca.setText("");
					}
				}
	} else {
		if (loca != null) {
			loca.setText("");
		}
	}						
		}
		
		/**
		 * Switches the pins view to the pin drawable to show that a location is set.
		 */
		public void cambiarIconoLocalizacion(){
	    	ImageView iv = (ImageView) this.findViewById(R.id.pins);        	
	    	iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.pin));
		}
		
		/**
		 * Uses the coordinates themselves as the location name, for example "40.1, -3.2". It sets
		 * street id "-1", number "0" and empty name and road type, so no directory street is
		 * attached.
		 */
		public void calcularGpsModoOffline(LatLng latLng){				
           	if (latLng != null){
            	Modelo.actualizarDenuncia("NomPosGps", latLng.latitude + ", " +latLng.longitude);
        		Modelo.actualizarDenuncia("lat",String.valueOf(latLng.latitude));
        		Modelo.getDenunciaActual().setLat(String.valueOf(latLng.latitude));
        		Modelo.actualizarDenuncia("lng", String.valueOf(latLng.longitude));
        		Modelo.getDenunciaActual().setLng(String.valueOf(latLng.longitude));
        		Modelo.setLastPosition(latLng);
				
				Modelo.getDenunciaActual().setIdCalle("-1");
				Modelo.getDenunciaActual().setNombreCalle("");
				Modelo.getDenunciaActual().setNumeroCalle("0");
				Modelo.getDenunciaActual().setTipoVia("");
               	loca.setText(latLng.latitude + ", " +latLng.longitude);        				
            }
		}	
		
		@Override
		public void onPause() {
			super.onPause();
					
			// Puts the new-report flag back to true whenever it was false.
			if (!Controlador.isDenunciaNueva()){
				Controlador.setDenunciaNueva(true);
			}
	        // Unless the draft was discarded, the current spinner positions and state are copied
	        // into the report first, because guardarAviso below saves them.
	        if (!YABORRADO){
	        	TELEMENTO=tipoElemento.getSelectedItemPosition();
	        	Modelo.getDenunciaActual().setTipoElemento(TELEMENTO);
	        	TINCIDENCIA=tipoIncidencia.getSelectedItemPosition();
	        	Modelo.getDenunciaActual().setTipoIncidencia(TINCIDENCIA);
	        	Modelo.getDenunciaActual().setEstadoPos(ESTADO_POSICION);
	        	Modelo.getDenunciaActual().setEstadoId(ESTADO_ID);
	        }        
	        
	        // Runs on every pause; guardarAviso itself skips the write once after a discard.
	        guardarAviso();
	        
	        // GPS is stopped only in the case where onCreate could have started it: no location
	        // name yet, GPS in use, and not offline.
	        if(Modelo.getDenunciaActual().getNombrePosGps().equals("")){
	        	if (usaGPS && (!Modelo.getModoOffline())){			        		        		

		        	try {
		        		gpsManager.pararGPS();			        
		        	} catch (Exception e){
		        		e.printStackTrace();			        	
		        	}
	        	}
	        }	        
	        // Finishes the form on every pause unless a camera or gallery launch cleared
	        // MATAR_APP.
	        if (MATAR_APP){
	        	finish();	
	        }
		}   

	    @Override
	    public void onBackPressed() {
        	// The default back handling is not called, so the screen is left only through the
        	// three paths below.
        	dbmanager.abrirBD();
        	boolean tienefamilias = dbmanager.tieneFamilias();
	    	// Coming from the offline list, the draft rows and the current report are discarded
	    	// before that list is reopened.
	    	if(VENGODEOFFLINE){
	    		YABORRADO = true;
	    		dbmanager.borrar("Aviso", " AvisoEstado = 0 ");
	        	borrarAvisoEnCurso();
	    		startActivity(new Intent(getApplicationContext(), FormMisIncidenciasOfflineActivity.class));
	    	}
	    	else if (tienefamilias){
		    startActivity(new Intent(getApplicationContext(), FamiliasLayout.class));	
	    	}
	    	else{
	    		mostrarAviso();
	    	}
	    	dbmanager.cerrarBD();
	        
	    }
	    
		/**
		 * Loads the incident types for one element id and installs them in the incident spinner
		 * with a selection listener. While it runs, the spinner is not clickable. If applying the
		 * result fails, the stored draft is deleted and back handling runs.
		 */
		private class CalculadorIncidenciasTask extends AsyncTask<Void, Void, Void> {
			
			private Context contexto;
			private int id;
			private List<String> resultado;
			
			public CalculadorIncidenciasTask(Context context, int id, String idioma) {
				this.contexto = context;
				this.id = id;
			}
			
			@Override
			protected void onPreExecute() {
				resultado = new ArrayList<String>();
				tipoIncidencia.setClickable(false);
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... task) {
				String tipoincidencias = getResources().getString(R.string.nuevaIncidencia);
				try {
					ArrayList<String> array;
					// Id 0 comes from the element prompt, so only the incident prompt is offered.
					if (id == 0) {
						array = new ArrayList<String>();
						array.add(0, tipoincidencias);
						mapaincidencias = new LinkedHashMap<Integer, String>();
						mapaincidencias.put(0, tipoincidencias);
					} else {
						dbmanager  = new DBManager(contexto);
						dbmanager.abrirBD();
           		        mapaincidencias=dbmanager.leerTiposIncidencias(FamiliaID, id);
						dbmanager.cerrarBD();
						array = new ArrayList<String>(mapaincidencias.values());
						// A prompt is added at index 0 unless there is exactly one type, so an
						// empty result also shows just the prompt.
						if (array.size()!=1){
     						array.add(0, tipoincidencias);
       					}
					}
					
					Iterator<String> iterador = array.iterator();
					while (iterador.hasNext()) {
						String nombre = iterador.next();
						resultado.add(nombre);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(Void result) {
				try{
					if(isCancelled()){
						UIUtils.showAlert(FormNuevaDenunciaActivity.this,
							R.string.genericoTitulo_aviso,
							R.string.mensaje_fallo_network);
					} else {
						tipoIncidencia.setClickable(true);
						// A saved position outside the new list falls back to 0. For example,
						// position 5 with a three-item list becomes 0.
						if (TINCIDENCIA <0 || TINCIDENCIA >=resultado.size()){
							TINCIDENCIA=0;
						}
						SpinnerAdapter arrayAdapter = null;
						if (resultado.size()==1){
							arrayAdapter = new SpinnerAdapter(contexto,R.layout.spinner_item, resultado,resultado.get(TINCIDENCIA).toString());
						}else{
							arrayAdapter = new SpinnerAdapter(contexto,R.layout.spinner_item, resultado,resultado.get(TINCIDENCIA).toString());
						}
						
						tipoIncidencia.setAdapter(arrayAdapter);
						tipoIncidencia.setSelection(TINCIDENCIA);
						try{
							// The incident spinner is made visible only once a real element type
							// is selected.
							if (!tipoElemento.getSelectedItem().toString().equals(getResources().getString(R.string.nuevaElemento))){
								tipoIncidencia.setVisibility(View.VISIBLE);
							}
						}catch (Exception e){
							e.getMessage();
							e.printStackTrace();
						}

						tipoIncidencia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View v, int position, long id) {
								ArrayList<Integer> claves= new ArrayList<Integer>(mapaincidencias.keySet());
								// Positions are shifted by one for the prompt and clamped at 0.
								// For example, with keys [3, 8] and items [prompt, A, B], position
								// 2 maps to key index 1, which is id 8.
								int  posicion = position-1;
								if (posicion == -1){
									posicion=0;
								}
        						// Only positions with a matching key update the report and
        						// TINCIDENCIA.
        						if (claves.size()>posicion){
        							Modelo.actualizarDenuncia("tipoincidenciaid",claves.get(posicion).intValue());
        							TINCIDENCIA=position;
        						}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) { }
						});
						super.onPostExecute(result);
					}
				}catch(Exception e){
					e.printStackTrace();
					dbmanager.abrirBD();
					dbmanager.borrarAviso();
					dbmanager.cerrarBD();
					FormNuevaDenunciaActivity.this.onBackPressed();
				}
			}
		}
		
	    /**
	     * Applies a returned description: the empty background step lets onPostExecute store the
	     * full text in the report and show it on the UI thread, adjusted by
	     * UIUtils.ajustarDescripcion.
	     */
	    private class RedibujadorDescTask extends AsyncTask<Integer, Integer, Integer> {

			private String desc;

			public RedibujadorDescTask(String desc) {
				this.desc=desc;
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Integer doInBackground(Integer... params) {
				return 0;
			}
			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(Integer result) {
				Modelo.actualizarDenuncia("desaveria", desc);
   	    		descripcion.setText(UIUtils.ajustarDescripcion(desc));
			}
	    }
}
