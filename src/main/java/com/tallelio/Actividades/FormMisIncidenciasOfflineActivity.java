/*
 * Lists the user's incidence reports saved on the phone, and lets the user re-sort the list, open
 * one report, delete one after confirming, or send all of them to the server. On creation the list
 * comes either from a QueryThread started with a progress dialog, or from the list already cached
 * in Modelo. Opening and sending run in AsyncTasks that fill Modelo's shared current report
 * (DenunciaActual) or recovered report (DenunciaRecuperada) from database rows before calling
 * Modelo's server methods. The send task walks denuncias using the activity fields contadorAvisos
 * and totalAvisos, so the list, the counter and the total must agree before it starts. Deleting a
 * row or reaching the end of a send updates or ends the screen and returns to HomeActivity.
 */
package com.tallelio.Actividades;

import Utilidades.ConstantUtils;
import Utilidades.NetworkUtils;
import Utilidades.UIUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.tallelio.Adaptadores.DenunciaResumenArrayAdapter;
import com.tallelio.Adaptadores.DenunciaResumenSectionListAdapter;
import com.tallelio.Controlador.Controlador;
import com.tallelio.Hilos.QueryThread;
import com.tallelio.Manejadores.DBManager;
import com.tallelio.Modelo.Entidades.DenunciaActual;
import com.tallelio.Modelo.Entidades.DenunciaRecuperada;
import com.tallelio.Modelo.Entidades.DenunciaResumen;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;
import com.tallelio.Vistas.SectionListView;

import java.util.ArrayList;
import java.util.Iterator;

public class FormMisIncidenciasOfflineActivity extends Activity {
	
	public Button btn1;
	public Button btn2;
	public Button btn3;
	public Button btnMapa;
	public Button btnEnviar;
	private Button avanza;	
	private TextView titulo;
	private SectionListView listaDenuncias;
	private RelativeLayout relantiveEnviar;		
	
	/**
	 * Loader started in onCreate only when Controlador reports a new incidence; onPause drops the
	 * reference.
	 */
	private QueryThread queryThread;	
	/**
	 * Dialog shown while the QueryThread loads the list; this class never dismisses it, so it is
	 * exposed through getDialogoProgreso.
	 */
	private ProgressDialog dialogoProgreso = null;
	/**
	 * Single dialog shared by the send task and the open task; each of them replaces it in
	 * onPreExecute and dismisses it in onPostExecute.
	 */
	private ProgressDialog dialogoProgreso2 = null;
	private DenunciaResumenArrayAdapter adaptador;
	/**
	 * Reports on screen, also the work list walked by the send task and by
	 * actualizarDenunciaActual.
	 */
	private ArrayList<DenunciaResumen> denuncias = null;
	private DBManager dbmanager;
	/**
	 * Number of reports the send loop processes and the "de N" in its progress text; it is set
	 * from denuncias.size() in the cached-list branch and after a delete, and otherwise only
	 * through setTotalAvisos.
	 */
	private int totalAvisos = 0;
	/**
	 * Index into denuncias of the next report to send; it starts at 0, rises by one per loop pass
	 * and is never reset in this class.
	 */
	private int contadorAvisos = 0;
	
	protected LatLng anchor_Europe;
	private ProgressBar barraProgreso = null;

	
	/**
	 * Public accessors let any object holding this activity read or replace the list, adapter and
	 * dialogs; replacing denuncias does not change totalAvisos, which has its own setter.
	 */
	public ArrayList<DenunciaResumen> getDenuncias() {
		return denuncias;
	}		
	
	public ProgressDialog getDialogoProgreso() {
		return dialogoProgreso;
	}
	
	public void setDialogoProgreso(ProgressDialog dialogoProgreso) {
		this.dialogoProgreso = dialogoProgreso;
	}
	
	public ProgressDialog getDialogoProgreso2() {
		return dialogoProgreso2;
	}
	
	public void setDialogoProgreso2(ProgressDialog dialogoProgreso2) {
		this.dialogoProgreso2 = dialogoProgreso2;
	}	
	
	public DenunciaResumenArrayAdapter getAdaptador() {
		return adaptador;
	}

	public void setAdaptador(DenunciaResumenArrayAdapter adaptador) {
		this.adaptador = adaptador;
	}

	public void setDenuncias(ArrayList<DenunciaResumen> denuncias) {
		this.denuncias = denuncias;
	}
		
	public void setTotalAvisos(int total)
	{
		this.totalAvisos = total;
	}	
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         
        // Tipo de letra usado en los títulos 
		Typeface fuente = Typeface.createFromAsset(getAssets(), "fonts/framdcn.tff");
				
		setContentView(R.layout.form_mis_incidencias);
		
		//Configurar el título de la cabecera
		titulo = (TextView) findViewById(R.id.titulo);
		titulo.setTypeface(fuente);
		if(!getResources().getString(R.string.genericoEntidadAyuntamiento).equals("43")){
			titulo.setText(R.string.app_name);
		}
		
		//Cabecera  Flecha
		avanza = (Button) findViewById(R.id.avanza);
		// The forward arrow opens the map of the user's incidences and closes this screen, so Back
		// from the map does not return here.
		avanza.setOnClickListener(new View.OnClickListener(){   				
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), MapaMisIncidencias.class);				
				startActivity(intent);
				finish(); 
			}
		});
		
		//Configuración Cabecera
		 
		//Controlamos el click sobre el  boton 1 
		btn1 =(Button)findViewById(R.id.btn1); //Fecha
	
		btn1.setOnClickListener(new View.OnClickListener() {						
			 @Override
		     public void onClick(View v) {
				 // Each sort button runs a new RedibujadorModoListaTask; the 0 passed to execute
				 // is ignored by doInBackground.
				 RedibujadorModoListaTask redibujador = new RedibujadorModoListaTask(ConstantUtils.ModoLista.FECHA);
				 redibujador.execute(0);
			}
		});
		
		//Controlamos el click sobre el  boton 3 (ESTADO)
		btn3 =(Button)findViewById(R.id.btn3);	
		btn3.setOnClickListener(new View.OnClickListener() {						
			 @Override
		     public void onClick(View v) {
			 RedibujadorModoListaTask redibujador = new RedibujadorModoListaTask(ConstantUtils.ModoLista.ESTADO);
			 redibujador.execute(0);
			}
		});
		
		//Controlamos el click sobre el  boton 2 (Distancia)
		btn2 =(Button)findViewById(R.id.btn2);
		btn2.setOnClickListener(new View.OnClickListener() {						
			 @Override
		     public void onClick(View v) {
			 RedibujadorModoListaTask redibujador = new RedibujadorModoListaTask(ConstantUtils.ModoLista.LOCALIZACION);
			 redibujador.execute(0);
			}
		});
		
		//Controlamos el click sobre el  boton MAPA
		btnMapa =(Button)findViewById(R.id.btnMapa);	
		// The map button is hidden, yet its listener stays wired and would paint it pressed before
		// opening the map.
		btnMapa.setVisibility(View.GONE);
		
		btnMapa.setOnClickListener(new View.OnClickListener() {						
			 @Override
		     public void onClick(View v) {
				 FormMisIncidenciasOfflineActivity.this.CambiarColor("MAPA");
				 
				Intent intent = new Intent(getApplicationContext(), MapaMisIncidencias.class);				
				startActivity(intent);
				finish();
				
			}
		});
        
        // Starts with an empty list and a multiple-choice adapter so the list view has an adapter
        // even while the QueryThread is still loading.
        denuncias =  new ArrayList<DenunciaResumen>();		
		adaptador = new DenunciaResumenArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, denuncias);
		
		DenunciaResumenSectionListAdapter sectionAdapter = new DenunciaResumenSectionListAdapter(this, this.getLayoutInflater(), adaptador);
		
		listaDenuncias = (SectionListView) findViewById(R.id.content);
		listaDenuncias.setAdapter(sectionAdapter);         
        
 		// A new incidence means the cached list may be stale, so it is loaded again in the
 		// background; otherwise the list kept in Modelo is reused at once.
 		if (Controlador.isNuevaIncidencia()){
			try
			{
				queryThread = new QueryThread(this, getBaseContext(), "misIncidenciasOffline");
				queryThread.start();
				
				dialogoProgreso = ProgressDialog.show(this,  getResources().getString(R.string.titulo_recuperarDatos), getResources().getString(R.string.mensaje_recuperarDatos), true);			
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}	
		}
		else {	
			     
			// The cached branch builds a second adapter over Modelo's list with the list_node
			// layout and sets totalAvisos from it, replacing the empty adapter set just above.
			denuncias = Modelo.getMisIncidencias();	
			totalAvisos = denuncias.size();
			
			adaptador = new DenunciaResumenArrayAdapter(this, R.layout.list_node, denuncias);
			
			DenunciaResumenSectionListAdapter sectionAdapter1 = new DenunciaResumenSectionListAdapter(this, this.getLayoutInflater(), adaptador);
			
			listaDenuncias = (SectionListView) findViewById(R.id.content);
			listaDenuncias.setAdapter(sectionAdapter1);	
		}
 		
 		relantiveEnviar = (RelativeLayout) findViewById(R.id.MisIncidenciasRelativeLayoutNext);
 		// The send-all bar is shown for every report on this screen.
 		relantiveEnviar.setVisibility(View.VISIBLE);
 			
 		//enviar todo
		btnEnviar = (Button) findViewById(R.id.MisIncidenciasNext);
		btnEnviar.setText(getResources().getString(R.string.offlineEnviarTodasIncidencias));
 		btnEnviar.setOnClickListener(new View.OnClickListener(){   			
 			public void onClick(View v) {
 				
				// With no network the send task is never started and only an alert is shown, so
				// contadorAvisos stays as it was.
				if (!NetworkUtils.isNetworkAvailable(FormMisIncidenciasOfflineActivity.this))
				{ 					
					UIUtils.showAlert(FormMisIncidenciasOfflineActivity.this, R.string.genericoTitulo_aviso, R.string.mensaje_fallo_network);
				}
				else
				{
					// Each click creates a new task, because an AsyncTask instance can be executed
					// only once.
					EnvioMultipleAvisosTask enviar = new EnvioMultipleAvisosTask(FormMisIncidenciasOfflineActivity.this);
		    		enviar.execute();
				}
			}
		});	       
    }
     
    @Override
    public void onResume(){
    	super.onResume();
    	
    	// barraProgreso is checked because it may never have been assigned.
    	if (barraProgreso!=null){
    		barraProgreso.setVisibility(View.GONE);
    	}
    }
    
  //ABRIR AVISO SELECCIONADO
  	public void saltarOtraActividad(DenunciaResumen den)
  	{  
  		// A server id of -1 marks a report not yet on the server, so its local id is used; for
  		// example, local 12 and server -1 give 12, while local 12 and server 850 give 850.
  		int avisoid;
  		
  		if (den.getAvisoIdServidor() == -1)
  			avisoid = den.getAvisoId();
  		else
  			avisoid = den.getAvisoIdServidor();
  		
  		SaltaOtraActividadTask saltador = new SaltaOtraActividadTask(this, den.getProcedenciaBD(), den, avisoid);    		
		saltador.execute(0);    		   
  	}
  	
  //Borrar aviso seleccionado, abre AlertDialog con opción de borrar o cancelar.
	public void borrarItemSeleccionado(DenunciaResumen den)
	{  
		mostrarAviso(den);		
	}	
	
    /**
     * Paints one button as pressed and the other three as normal; the sort task passes "DISTANCIA"
     * for the location mode, and a name that matches none of the four changes nothing.
     */
    protected void CambiarColor(String nombreBoton){
    	
    	if(nombreBoton.equals("ESTADO")){//opcion ESTADO PULSADO
    		btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_normal));
    		btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_normal));
    		btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_pressed));
    		btnMapa.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_normal));
    	}
    	else if(nombreBoton.equals("FECHA")){//opcion FECHA PULSADO
    		btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_pressed));
    		btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_normal));
    		btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_normal));
    		btnMapa.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_normal));
    	}
    	else if(nombreBoton.equals("DISTANCIA")){//opcion DISTANCIA PULSADO
    		btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_normal));
    		btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_pressed));
    		btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_normal));
    		btnMapa.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_normal));
    	}
    	else if(nombreBoton.equals("MAPA")){//opcion MAPA PULSADO
    		btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_normal));
    		btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_normal));
    		btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_normal));
    		btnMapa.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_pressed));	
    	}
    }
    	
	 /**
	  * Finishes this screen and starts HomeActivity explicitly instead of returning to whatever
	  * started this activity.
	  */
	 public void onBackPressed(){
		finish();			
			
		Intent itent = new Intent(getApplicationContext(), HomeActivity.class);
		startActivity(itent);
	}
	 
	/**
	 * Any pause, including the one caused by starting another activity, finishes this screen, so
	 * coming back always builds a new instance through onCreate.
	 */
	public void onPause(){
		finish();
		super.onPause();
		adaptador = null;
		queryThread = null;		
	}

	/**
	 * Recibe los datos de un aviso dado
	 * @param datos Array con los datos de un aviso
	 */
	
	public void abrirAviso(String[] datos)
	{	
		// Replaces Modelo's current report with a new one, filled from a local database row; the
		// row positions are fixed: 2 family, 3 fault text, 4 and 5 coordinates, 6 place name, 7
		// photos, 8 to 16 element, incidence, ids, street and state, 17 to 19 hole sizes, 22 cross
		// streets.
		Modelo.setDenunciaActual(new DenunciaActual());
		
		ArrayList<String> ListaFotos = new ArrayList<String>();		
				
		Modelo.getDenunciaActual().setFamilia(Integer.valueOf(datos[2]));
		Modelo.getDenunciaActual().setDesaveria(datos[3]);	
		
		if (datos[4]!=null)
			Modelo.getDenunciaActual().setLat(datos[4]);
		if (datos[5]!=null)
			Modelo.getDenunciaActual().setLng(datos[5]);
		
		Modelo.getDenunciaActual().setNombrePosGps(datos[6]);
		
		// The photo column is a comma-separated list: "a.jpg,b.jpg" becomes two entries, and an
		// empty string becomes one empty entry.
		if(datos[7] != null) {			
			String[] ArrayFotos;
			String lista = datos[7];

			if (lista != null) 
			{
				ArrayFotos = lista.split(",");

				for (int x = 0; x < ArrayFotos.length; x++) 
				{
					ListaFotos.add(ArrayFotos[x]);
				}
				
				Modelo.getDenunciaActual().setListaImagenes(ListaFotos);
			}						
		}
		
		// Integer.valueOf throws on a missing or non-numeric value; SaltaOtraActividadTask catches
		// that, so its result stays 0 and no screen is opened.
		Modelo.getDenunciaActual().setTipoElemento(Integer.valueOf(datos[8]));
		Modelo.getDenunciaActual().setTipoIncidencia(Integer.valueOf(datos[9]));				
		
		Modelo.getDenunciaActual().setAvisoIdOffline(Integer.valueOf(datos[10]));		
		Modelo.getDenunciaActual().setEntreCalles(datos[22]);
		Modelo.getDenunciaActual().setIdCalle(datos[11]);
		Modelo.getDenunciaActual().setNombreCalle(datos[12]);
		Modelo.getDenunciaActual().setNumeroCalle(datos[13]);
		Modelo.getDenunciaActual().setTipoVia(datos[14]);
		Modelo.getDenunciaActual().setEstadoPos(Integer.valueOf(datos[15]));
		Modelo.getDenunciaActual().setEstadoId(Integer.valueOf(datos[16]));
		
		// An empty string means the size was never entered, and the field keeps the default of the
		// new report.
		if (!datos[17].equals(""))
			Modelo.getDenunciaActual().setEspesorAgujero(Double.parseDouble(datos[17]));
		
		if (!datos[18].equals(""))
			Modelo.getDenunciaActual().setLongitudAgujero(Double.parseDouble(datos[18]));
		
		if (!datos[19].equals(""))
			Modelo.getDenunciaActual().setAnchoAgujero(Double.parseDouble(datos[19]));
	}
	
	/**
	 * Revisa un aviso sacado del servidor
	 * @param datos Array con los datos de un aviso
	 */	
	public void revisarAviso(String[] datos)
	{	
		// Replaces Modelo's recovered report with one filled from a server row; row positions 0 to
		// 11 map in order to code, element, incidence, fault, place, latitude, longitude, date,
		// photos, state, comment and id.
		Modelo.setDenunciaRecuperada(new DenunciaRecuperada());
		
		ArrayList<String> ListaFotos = new ArrayList<String>();		
				
		Modelo.getDenunciaRecuperada().setCodAviso(datos[0]);
		Modelo.getDenunciaRecuperada().setDesTipoElemento(Integer.valueOf(datos[1]));
		Modelo.getDenunciaRecuperada().setTipoInc(Integer.valueOf(datos[2]));				
		Modelo.getDenunciaRecuperada().setDesAveria(datos[3]);
		Modelo.getDenunciaRecuperada().setDesUbicacion(datos[4]);
		Modelo.getDenunciaRecuperada().setLatitud(datos[5]);
		Modelo.getDenunciaRecuperada().setLongitud(datos[6]);	
		Modelo.getDenunciaRecuperada().setFechaRegistro(datos[7]);
		
		String[] ArrayFotos;
		String lista = datos[8];
		
		try {						
			if (lista != null) 
			{
				// Lists of one character or less are skipped, so an empty column adds no photo.
				if(lista.length() > 1) { 					
					ArrayFotos = lista.split(",");
		
					for (int x = 0; x < ArrayFotos.length; x++) 
					{
						ListaFotos.add(ArrayFotos[x]);
					}			    
					
					// Review photos go onto Modelo's current report (DenunciaActual), not the
					// recovered one, and any error while splitting is only printed.
					Modelo.getDenunciaActual().setListaImagenesRevision(ListaFotos);
				}								
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}								
		
		Modelo.getDenunciaRecuperada().setEstadoAviso(datos[9]);
		Modelo.getDenunciaRecuperada().setComentario(datos[10]);				
		Modelo.getDenunciaRecuperada().setAvisoID(datos[11]);
				
		// Columns 12 and 13 are applied only when neither empty nor the text "null"; a valid
		// column 13 overrides the state already taken from column 9.
		if(!datos[12].equals("")&&!datos[12].equals("null"))
			Modelo.setPosicionEstadoRevisado(Integer.parseInt(datos[12]));
		if(!datos[13].equals("")&&!datos[13].equals("null"))
			Modelo.getDenunciaRecuperada().setEstadoAviso(datos[13]);
	}	
	
	
	/**
	 * Precondition: contadorAvisos must index a valid entry of denuncias; the method writes into
	 * the DenunciaActual Modelo already holds, so fields not set here keep their earlier values.
	 */
	public void actualizarDenunciaActual(){
		
		Modelo.getDenunciaActual().setTipoelementoid(this.denuncias.get(this.contadorAvisos).getElementoid());
		Modelo.getDenunciaActual().setTipoincidenciaid(this.denuncias.get(this.contadorAvisos).getIncidenciaid());				
		Modelo.getDenunciaActual().setLat(String.valueOf(this.denuncias.get(this.contadorAvisos).getLatitud()));	
		Modelo.getDenunciaActual().setLng(String.valueOf(this.denuncias.get(this.contadorAvisos).getLongitud()));
		
		// Element, incidence and coordinates come from the list entry, while the rest is read from
		// the "Local" row of that report, using the same column positions as abrirAviso.
		String[] datos = Modelo.getDatosIncidenciaBBDD("Local", Modelo.getUsuarioActual().getUsuarioId(), this.denuncias.get(this.contadorAvisos).getAvisoId());
		
		Modelo.getDenunciaActual().setDesaveria(datos[3]);				
		Modelo.getDenunciaActual().setEntreCalles(datos[22]);
		
		ArrayList<String> ListaFotos = new ArrayList<String>();		
		String[] ArrayFotos;
		String lista = datos[7];

		if (lista != null) 
		{
			ArrayFotos = lista.split(",");

			for (int x = 0; x < ArrayFotos.length; x++) 
			{
				ListaFotos.add(ArrayFotos[x]);
			}
			
			Modelo.getDenunciaActual().setListaImagenes(ListaFotos);
		}						
		
		Modelo.getDenunciaActual().setIdCalle(datos[11]);
		Modelo.getDenunciaActual().setNombreCalle(datos[12]);
		Modelo.getDenunciaActual().setNumeroCalle(datos[13]);
		Modelo.getDenunciaActual().setTipoVia(datos[14]);
		Modelo.getDenunciaActual().setEstadoPos(Integer.valueOf(datos[15]));
		Modelo.getDenunciaActual().setEstadoId(Integer.valueOf(datos[16]));
		
		if (!datos[17].equals(""))
			Modelo.getDenunciaActual().setEspesorAgujero(Double.parseDouble(datos[17]));
		
		if (!datos[18].equals(""))
			Modelo.getDenunciaActual().setLongitudAgujero(Double.parseDouble(datos[18]));
		
		if (!datos[19].equals(""))
			Modelo.getDenunciaActual().setAnchoAgujero(Double.parseDouble(datos[19]));
	}
	
	// Duplica las comillas simples para usar el valor dentro de un literal SQL
	private static String escaparSql(String valor) {
		// Doubles every single quote so the value stays inside a quoted SQL literal, e.g. a'b
		// becomes a''b; String.valueOf turns null into the text "null".
		return String.valueOf(valor).replace("'", "''");
	}
		
	/**
	 * Asks for confirmation before deleting one report; only the Accept button acts, and any error
	 * while building the dialog is swallowed.
	 */
	public void mostrarAviso(DenunciaResumen den)
	{
		try {    									
			AlertDialog.Builder dialogoAviso = new AlertDialog.Builder(this); 				
			dialogoAviso.setTitle(getResources().getString(R.string.alertaOfflineTitulo));
			dialogoAviso.setMessage(getResources().getString(R.string.alertaOfflineMensaje));
	        dialogoAviso.setCancelable(false); 
	        dialogoAviso.setPositiveButton(getResources().getString(R.string.alertaGenericoAceptar), new DialogInterface.OnClickListener() { 
	        	
        	@Override 
        	public void onClick(DialogInterface dialogo1, int id) {
        		 			        		        			
        		// The item is removed from the adapter first, then from the local database, and
        		// last from denuncias, where totalAvisos is recomputed so a later send does not
        		// walk past the end.
        		adaptador.remove(den);    			
    			
				// borrar el aviso de la BBDD local
				dbmanager = new DBManager(FormMisIncidenciasOfflineActivity.this); 
				dbmanager.abrirBD();    				
				
				// Reports never sent are matched by local code, and the others by server id; both
				// filters also require state 3 and the current user's email.
				if (den.getAvisoIdServidor() == -1)
				{
					dbmanager.borrar("Aviso", " AvisoEstado = 3 AND AvisoCodigo = " + den.getAvisoId() + " AND AvisoEmail = '" + escaparSql(Modelo.getUsuarioActual().getEmail()) + "'");
				}
				else
				{
					dbmanager.borrar("Aviso", " AvisoEstado = 3 AND AvisoIdServidor = " + den.getAvisoIdServidor() + " AND AvisoEmail = '" + escaparSql(Modelo.getUsuarioActual().getEmail()) + "'");
				}
				
				dbmanager.cerrarBD();
																			
				listaDenuncias.refreshDrawableState();					
				
				denuncias.remove(den);
				totalAvisos = denuncias.size();
				
        	} 
          });
			dialogoAviso.setNegativeButton(getResources().getString(R.string.alertaGenericoCancelar), new DialogInterface.OnClickListener(){															
				@Override											
				public void onClick(DialogInterface dialog, int id) { }									
			});																
			dialogoAviso.show();
			
		} catch (Exception ex) { ex.getMessage(); }
	}	
	
	
	/**
	 * Shows a message under the GPS-error title with a single Accept button that only closes the
	 * dialog.
	 */
	public void mostrarAvisoError(String mensaje)
	{
		try {    									
			AlertDialog.Builder dialogoAviso = new AlertDialog.Builder(this); 				
			dialogoAviso.setTitle(getResources().getString(R.string.alertaErrorGpsTitulo));
			dialogoAviso.setMessage(mensaje);
	        dialogoAviso.setCancelable(false); 
	        dialogoAviso.setPositiveButton(getResources().getString(R.string.alertaGenericoAceptar), new DialogInterface.OnClickListener() { 
	        	@Override 
	        	public void onClick(DialogInterface dialogo1, int id) { } 
	          });						
			dialogoAviso.show();
			
		} catch (Exception ex) { ex.getMessage(); }
	}
	
	
	/**
	 * Hilo que ejecuta el envío sin bloqueo del activity
	 */			
	
	public class EnvioMultipleAvisosTask extends AsyncTask<Void, Integer, Integer> {

		private DBManager dbmanager;
		private Activity actividad;
		
		/**
		 * Each task opens its own DBManager, and every database step below opens and closes it
		 * around a single call.
		 */
		public EnvioMultipleAvisosTask(Activity actividad)
		{
			this.actividad = actividad;
			this.dbmanager = new DBManager(actividad); 			
		}
		
		@Override
		protected void onPreExecute()
		{									
			// Shows the number of the report about to be sent: with contadorAvisos 0 and
			// totalAvisos 3 this gives "Aviso: 1 de 3", and with no reports it gives "Aviso: 0 de
			// 0".
			int contador = (contadorAvisos < totalAvisos) ? contadorAvisos+1 : contadorAvisos;   			    			
			dialogoProgreso2 = ProgressDialog.show(actividad,  "", "Aviso: " + contador + " de " + totalAvisos, true);							
			
			super.onPreExecute();
		}
		
		@Override
	    protected void onProgressUpdate(Integer... values) {						
			// values[0] is the counter after its increment: after the first send it is 1, and
			// since 1 is below 3 the text becomes "2 de 3"; after the last it is 3, which is not
			// below 3, so the text stays "3 de 3".
			int contador = (contadorAvisos < totalAvisos) ? values[0]+1 : values[0];
			dialogoProgreso2.setMessage("Aviso: " + contador + " de " + totalAvisos);
			
			super.onProgressUpdate(values);
		}
				
		@Override
		protected Integer doInBackground(Void... vo) { 
			try
	        {								
				// Runs totalAvisos passes, but reads each report at contadorAvisos, so a counter
				// left above 0 by an earlier run shifts which entries are read.
				for (int x = 0; x < totalAvisos; x++)
		        {
					// A server id of -1 means a new report that must be created on the server;
					// otherwise it is a review of an existing one.
					if(denuncias.get(contadorAvisos).getAvisoIdServidor()== -1)
					{												
						actualizarDenunciaActual();
								
						Modelo.nuevaDenuncia();   
	
						// Modelo.nuevaDenuncia leaves the new server id in miavisoid; 0 means no
						// id came back, so the local row and its photos are kept.
						if(Modelo.getMiavisoid() != 0)
						{			
							int avisoId = Modelo.getMiavisoid();	         	   			   	 					 		
							
							dbmanager.abrirBD();
							// The server id is stored on the local row before the photos are sent,
							// and the local row is deleted only after that.
							dbmanager.actualizarIdAvisoServidor(avisoId, denuncias.get(contadorAvisos).getAvisoId());
							dbmanager.cerrarBD();							
							
							// Envío de las fotos del aviso
		     		       	Modelo.enviarFoto(avisoId);	         		
		     		       	
		     		       	dbmanager.abrirBD();
		 					dbmanager.borrar("Aviso", " AvisoEstado = 3 AND AvisoCodigo = " + denuncias.get(contadorAvisos).getAvisoId() + " AND AvisoEmail = '" + escaparSql(Modelo.getUsuarioActual().getEmail()) + "'");
		 					dbmanager.cerrarBD();
						}							
					}
					else	
					{					
						// Review branch: loads the server copy, fills the recovered report, and
						// submits the state and comment with the list entry's state.
						String[] datos = Modelo.getDatosIncidenciaBBDDServidor("", Modelo.getUsuarioActual().getUsuarioId(), denuncias.get(contadorAvisos).getAvisoIdServidor());
						
						revisarAviso(datos);
					    	    
					    // The local row is deleted only when the review call returns true;
					    // otherwise it stays on the phone.
					    if (Modelo.revisarIncidenciaG(Modelo.getUsuarioActual().getUsuarioId(), Modelo.getDenunciaRecuperada().getAvisoID(), Modelo.getDenunciaRecuperada().getComentario(), denuncias.get(contadorAvisos).getEstado(), Modelo.getDenunciaRecuperada().getEstadoAviso()))
						{		
					    	Modelo.enviarFotosRevision(Integer.parseInt(Modelo.getDenunciaRecuperada().getAvisoID()));
					    	
					    	dbmanager.abrirBD();
							dbmanager.borrar("Aviso", " AvisoEstado = 3 AND AvisoIdServidor = " + denuncias.get(contadorAvisos).getAvisoIdServidor() + " AND AvisoEmail = '" + escaparSql(Modelo.getUsuarioActual().getEmail()) + "'");
							dbmanager.cerrarBD();
						}			    	
					}
					
					// The counter advances whether or not the report was sent, so a failed report
					// is skipped and not retried in this run.
					contadorAvisos ++;		    		
			    	publishProgress(contadorAvisos);			   				 			
			    	// miavisoid is reset so the next pass cannot mistake this report's server id
			    	// for its own.
			    	Modelo.setMiavisoid(0);
		        } 
	        }
	        catch (Exception ex)
	        {	                	
	        	ex.printStackTrace();	        	
	        	return -1;
	        } 					
			
			return 0;
		}
		
		@Override
		protected void onPostExecute(final Integer result) {
			
			super.onPostExecute(result);				
			
			// In both outcomes the screen closes and HomeActivity starts, so a new list is built
			// the next time this screen opens.
			dialogoProgreso2.dismiss();
			// A send broken off by an error says so; the reports not sent stay on the phone.
			if (result != 0)
				Toast.makeText(getApplicationContext(), R.string.registroErrorRed, Toast.LENGTH_LONG).show();
			finish();			
			
			Intent itent = new Intent(getApplicationContext(), HomeActivity.class);
			startActivity(itent);		
		}				
	}	
	
	
	/**
	 * Hilo que redibuja la lista según el tipo de ordenación elegido
	 */			
	
		private class RedibujadorModoListaTask extends AsyncTask<Integer, Integer, Integer> {			
			
		/**
		 * Sort mode applied to every report on this run.
		 */
		private ConstantUtils.ModoLista modo;
		
		public RedibujadorModoListaTask(ConstantUtils.ModoLista modo) {
			this.modo = modo;
		}
		
		@Override
		protected Integer doInBackground(Integer... task) {		
			return 0;
		}			    
		
		@Override
	    protected void onCancelled() {
	        super.onCancelled();
	    }
		
		@Override
		protected void onPreExecute() {
			
			// Runs on the UI thread before the empty background step, so items are relabelled
			// before the adapter is rebuilt.
			this.cambiarSeccion();
			Log.v("Ha entrado...","Al onPreExecute");
			
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			
			// A new section adapter is built over the current adaptador so the sections are
			// computed again from each item's mode.
			DenunciaResumenSectionListAdapter sectionAdapter = new DenunciaResumenSectionListAdapter(FormMisIncidenciasOfflineActivity.this, FormMisIncidenciasOfflineActivity.this.getLayoutInflater(), FormMisIncidenciasOfflineActivity.this.adaptador);
			
			listaDenuncias.setAdapter(sectionAdapter);							
			super.onPostExecute(result);
		}
				
		@Override
		protected void onProgressUpdate(Integer... values) {			
			super.onProgressUpdate(values);
		}

		protected void cambiarSeccion() {
			
			// Sets each report's list mode, and for the state mode also its section from its month
			// and year; the button colours change once per item, so an empty list leaves the
			// buttons as they were.
			Iterator<DenunciaResumen> iterador = denuncias.iterator();
			String nombre;
			DenunciaResumen d;
			boolean CambioColor = false;
			
			Log.v("Ha entrado..."," A cambiarSeccion");
			
			while (iterador.hasNext()) {
				d = iterador.next();
				
				if(modo==ConstantUtils.ModoLista.FECHA){								
					nombre="FECHA";	
					d.setMarcaTemporal(d.getMarcaTemporal());
					
					d.setModoLista(nombre);
					
	    			if(CambioColor==false) {   
	    				CambiarColor(nombre);		    				
	    			}
				}else
				if(modo==ConstantUtils.ModoLista.ESTADO){								
					nombre="ESTADO";					
					d.setSeccion(d.getMesAño());
					
					d.setModoLista(nombre);
					
	    			if(CambioColor==false) {   
	    				CambiarColor(nombre);		    				
	    			}
				}
				else
				if(modo==ConstantUtils.ModoLista.LOCALIZACION){								
					nombre="DISTANCIA";					
					
					d.setModoLista(nombre);
					
	    			if(CambioColor==false) {   
	    				CambiarColor(nombre);		    				
	    			}
				}
			}

		}
	}

		/**
		 * Hilo que carga los detalles del aviso y abre la actividad correspondiente
		 */			
		
		public class SaltaOtraActividadTask extends AsyncTask<Integer, Integer, Integer> {
	
			/**
			 * The id passed in is overwritten in doInBackground from the report itself, using the
			 * same rule as saltarOtraActividad.
			 */
			private int avisoid;
			private String procedenciaBD;
			private DenunciaResumen denuncia;
			private Activity actividad;			
			
			public SaltaOtraActividadTask(Activity actividad, String procedenciaBD, DenunciaResumen denuncia, Integer avisoid)
			{
				this.actividad = actividad;
				this.denuncia = denuncia;
				this.avisoid = avisoid;
				this.procedenciaBD = procedenciaBD;
			}
			
			@Override
			protected Integer doInBackground(Integer... task) {
				int result = 0;
				
				try
				{
					// A report not yet sent is read from the database named by procedenciaBD and
					// loaded as the current report (-1); a sent one is loaded as a review (1); any
					// exception leaves the result at 0.
					if (denuncia.getAvisoIdServidor() == -1)
					{
						this.avisoid = denuncia.getAvisoId();
						
						String[] datos = Modelo.getDatosIncidenciaBBDD(procedenciaBD, Modelo.getUsuarioActual().getUsuarioId(), avisoid);
						abrirAviso(datos);
						
						result = -1;
					}
					else
					{
						this.avisoid = denuncia.getAvisoIdServidor();					
						 
						String[] datos = Modelo.getDatosIncidenciaBBDDServidor(procedenciaBD, Modelo.getUsuarioActual().getUsuarioId(), avisoid);
						revisarAviso(datos);
						
						result = 1;
					} 
				}
				catch (Exception ex) { ex.printStackTrace(); }
				
				return result;
			}	
			
			@Override
			protected void onPreExecute() {
				dialogoProgreso2 = ProgressDialog.show(FormMisIncidenciasOfflineActivity.this,  "", getResources().getString(R.string.cargando_detalles), true);
				super.onPreExecute();
			}
			
			@Override
			protected void onPostExecute(final Integer result) {
				
				dialogoProgreso2.dismiss();
				
				// -1 opens the new-report form flagged as coming from this offline list, 1 opens
				// the review screen, and 0 only closes the dialog and keeps this screen.
				if (result == -1)
				{
					FormNuevaDenunciaActivity.VENGODEOFFLINE = true;
					Intent intencion = new Intent(actividad.getBaseContext(), FormNuevaDenunciaActivity.class);		
					startActivity(intencion);				
					FormMisIncidenciasOfflineActivity.this.finish();
				}
				else if (result == 1) 
				{
					Intent intencion = new Intent(actividad.getBaseContext(), FormRevisarAvisoActivity.class);		
					startActivity(intencion);				
					FormMisIncidenciasOfflineActivity.this.finish();
				}				
				super.onPostExecute(result);
			}				
		}
}
