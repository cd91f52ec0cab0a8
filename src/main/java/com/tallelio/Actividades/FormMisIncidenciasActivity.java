/*
 * Shows the current user's incidents as a sectioned list and lets them regroup it, open one
 * incident, or save one to the phone. onCreate either starts a QueryThread with a progress dialog,
 * or takes the cached list from Modelo. In both cases it wires denuncias into adaptador and a
 * DenunciaResumenSectionListAdapter. The date, state and distance buttons run
 * RedibujadorModoListaTask, which relabels every DenunciaResumen and rebuilds the section adapter.
 * saltarOtraActividad loads details in the background before opening FormUnaIncidenciaActivity.
 * comprobarAviso and pasarAOffline use DBManager, opening and closing the database around each
 * use.
 */
package com.tallelio.Actividades;

import Utilidades.ConstantUtils;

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
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.tallelio.Adaptadores.DenunciaResumenArrayAdapter;
import com.tallelio.Adaptadores.DenunciaResumenSectionListAdapter;
import com.tallelio.Controlador.Controlador;
import com.tallelio.Hilos.QueryThread;
import com.tallelio.Manejadores.DBManager;
import com.tallelio.Modelo.Entidades.DenunciaResumen;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;
import com.tallelio.Vistas.SectionListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

	/**
	 * Esta clase muestra en forma de lista la informacion de todas las incidencias 
	 * que ha creado un usuario
	 * 
	 *
	 */
public class FormMisIncidenciasActivity extends Activity {

	private TextView titulo;
	/**
	 * Public because CambiarColor and the click listeners use them; btn1 is date, btn3 is state,
	 * btn2 is distance.
	 */
	public Button btn1, btn2,btn3,btnMapa;
	private DBManager dbmanager;
	private Button avanza;

	/**
	 * Holds the dialog shown while the QueryThread runs; it is exposed through getDialogoProgreso
	 * and setDialogoProgreso.
	 */
	private ProgressDialog dialogoProgreso = null;
	private ProgressDialog dialogoProgreso2 = null;
	/**
	 * The list backing adaptador; cambiarSeccion mutates its items in place, so every adapter
	 * built over it sees the new sections.
	 */
	private ArrayList<DenunciaResumen> denuncias = null;
	private DenunciaResumenArrayAdapter adaptador;
	private QueryThread queryThread;
    private ProgressBar barraProgreso;
	protected LatLng anchor_Europe;
	
	private SectionListView listaDenuncias;


    /**
     * Returns the field itself, so callers share the list that adaptador displays.
     */
    public ArrayList<DenunciaResumen> getDenuncias() {
		return denuncias;
	}


	/**
	 * @return the dialogoProgreso
	 */
	public ProgressDialog getDialogoProgreso() {
		return dialogoProgreso;
	}


	/**
	 * @param dialogoProgreso the dialogoProgreso to set
	 */
	public void setDialogoProgreso(ProgressDialog dialogoProgreso) {
		this.dialogoProgreso = dialogoProgreso;
	}


	/**
	 * @return the dialogoProgreso2
	 */
	public ProgressDialog getDialogoProgreso2() {
		return dialogoProgreso2;
	}


	/**
	 * @param dialogoProgreso2 the dialogoProgreso2 to set
	 */
	public void setDialogoProgreso2(ProgressDialog dialogoProgreso2) {
		this.dialogoProgreso2 = dialogoProgreso2;
	}

	/**
	 * @return the adaptador
	 */
	public DenunciaResumenArrayAdapter getAdaptador() {
		return adaptador;
	}

	/**
	 * @param adaptador the adaptador to set
	 */
	public void setAdaptador(DenunciaResumenArrayAdapter adaptador) {
		this.adaptador = adaptador;
	}

	/**
	 * @param denuncias the denuncias to set
	 */
	public void setDenuncias(ArrayList<DenunciaResumen> denuncias) {
		this.denuncias = denuncias;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
			
		Typeface fuente = Typeface.createFromAsset(getAssets(),
				"fonts/framdcn.tff");
		   
		setContentView(R.layout.form_mis_incidencias);
		titulo=(TextView)findViewById(R.id.titulo);
		titulo.setTypeface(fuente);	
		// The title keeps its layout text only when the string resource
		// genericoEntidadAyuntamiento equals "43"; otherwise it shows app_name.
		if(!getResources().getString(R.string.genericoEntidadAyuntamiento).equals("43")){ 
		   titulo.setText(R.string.app_name);
	    }
		
		avanza = (Button) findViewById(R.id.avanza);
		// Both avanza and btnMapa open MapaMisIncidencias and finish this screen; btnMapa also
		// highlights itself first through CambiarColor("MAPA").
		avanza.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), MapaMisIncidencias.class);
				startActivity(intent);
				finish();
				
			}
		});
		
		btn1= (Button)findViewById(R.id.btn1);
		btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each click creates a new task, because an AsyncTask instance can only be
				// executed once.
				RedibujadorModoListaTask redibujador = new RedibujadorModoListaTask(ConstantUtils.ModoLista.FECHA);
				redibujador.execute(0);
			}
		});
		
		btn3=(Button)findViewById(R.id.btn3);
		btn3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RedibujadorModoListaTask redibujador = new RedibujadorModoListaTask(ConstantUtils.ModoLista.ESTADO);
				redibujador.execute(0);
			}
		});
		
		btn2 = (Button)findViewById(R.id.btn2);
		btn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RedibujadorModoListaTask redibujador = new RedibujadorModoListaTask(ConstantUtils.ModoLista.LOCALIZACION);
				redibujador.execute(0);
				
			}
		});
		
		btnMapa=(Button)findViewById(R.id.btnMapa);
		btnMapa.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CambiarColor("MAPA");
				Intent intent = new Intent(getApplicationContext(), MapaMisIncidencias.class);
				startActivity(intent);
				finish();
			}
		});
		
		//<inicio> B) Declaración de todo lo que tiene que ver con las listas y los adaptadores. 
		denuncias = new ArrayList<DenunciaResumen>();
		// Starts with an empty list, so the SectionListView already has an adapter before any data
		// arrives.
		adaptador = new DenunciaResumenArrayAdapter(this, R.layout.list_node, denuncias);
		DenunciaResumenSectionListAdapter sectionAdapter = new DenunciaResumenSectionListAdapter(this, getLayoutInflater(), adaptador);
		
		listaDenuncias = (SectionListView) findViewById(R.id.content);
		listaDenuncias.setAdapter(sectionAdapter);
		//<fin> B) Declaración de todo lo que tiene que ver con las listas y los adaptadores. 
		
		if(Controlador.isNuevaIncidencia()){
			try {
				// If the thread cannot be created or started, the exception is only printed and no
				// progress dialog appears, because show comes after start.
				queryThread = new QueryThread(this,getBaseContext(),"misIncidencias");
				queryThread.start();
				dialogoProgreso = ProgressDialog.show(this, getResources().getString(R.string.titulo_recuperarDatos),
		                  getResources().getString(R.string.mensaje_recuperarDatos), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// Replaces the field with the model's list, so later relabeling changes the same
			// DenunciaResumen objects held by Modelo; the adapters built above are discarded.
			denuncias = Modelo.getMisIncidencias();
			adaptador = new DenunciaResumenArrayAdapter(this, R.layout.list_node, denuncias);
			DenunciaResumenSectionListAdapter sectionAdapter1 = new DenunciaResumenSectionListAdapter(this, getLayoutInflater(), adaptador);
			
			listaDenuncias = (SectionListView) findViewById(R.id.content);
			listaDenuncias.setAdapter(sectionAdapter1);	

			}
		
		// Resets both model flags every time this screen is created, whichever branch loaded the
		// data.
		Modelo.setActualizarMarker(false);
		Modelo.setPintarCirculo(false);
	}
	
	
	
	/**
	 * Oculta la barra de progreso si existe
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(barraProgreso!=null)barraProgreso.setVisibility(View.GONE);
	}

	
	/**
	 * AsyncTask que cambia la seccion de las denuncias segun el modo de
	 * ordenacion y redibuja la lista.
	 */
	private class RedibujadorModoListaTask extends
			AsyncTask<Integer, Integer, Integer> {

		private ConstantUtils.ModoLista modo;
		
		public RedibujadorModoListaTask(ConstantUtils.ModoLista modo) {
			this.modo = modo;
		}

		/**
		 * Returns 0 at once; the relabeling happens in onPreExecute and the adapter rebuild in
		 * onPostExecute, both on the main thread.
		 */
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
			
			cambiarSeccion();
			
			Log.v("Ha entrado...", "Al onPreExecute");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			
			// A fresh section adapter over the same adaptador makes the list regroup by the
			// sections cambiarSeccion just set.
			DenunciaResumenSectionListAdapter sectionAdapter = new DenunciaResumenSectionListAdapter(FormMisIncidenciasActivity.this, getLayoutInflater(), adaptador);
			listaDenuncias.setAdapter(sectionAdapter);
			
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * Cambia la seccion con la cual se clasifican las denuncias
		 * segun el modo de la tarea: fecha, estado o localizacion
		 */
		protected void cambiarSeccion() {
			
			// When the list is empty the loop body never runs, so CambiarColor is not called and
			// the button highlight stays as it was.
			Iterator<DenunciaResumen> iterador = denuncias.iterator();
			Log.v("Ha entrado...", " A cambiarSeccion");
          
			while (iterador.hasNext()) {

				DenunciaResumen d = iterador.next();
				// The flag is never set to true, so CambiarColor runs once per item; with three
				// items the same backgrounds are applied three times.
				boolean CambioColor = false;

				if (modo == ConstantUtils.ModoLista.FECHA) {
					String nombre = "FECHA";
					d.setMarcaTemporal(d.getMarcaTemporal());
					d.setModoLista(nombre);
					
					if(!CambioColor){
						CambiarColor(nombre);
					}

				} else if (modo == ConstantUtils.ModoLista.ESTADO) {
					
					String nombre = "ESTADO";
					// State mode replaces each item's section with the value of getMesAño; the
					// other two modes leave the section unchanged.
					d.setSeccion(d.getMesAño());
					d.setModoLista(nombre);
					if(!CambioColor){
						CambiarColor(nombre);
					}

					

				} else if (modo == ConstantUtils.ModoLista.LOCALIZACION) {
					// Location mode uses the label "DISTANCIA", which is the key CambiarColor maps
					// to btn2.
					String nombre = "DISTANCIA";
					d.setModoLista(nombre);
					if(!CambioColor){
						CambiarColor(nombre);
					}

				}
			}
		}

	}
	/**
	 * saltarOtraActividad
	 * Este método se encarga de lanzar la activity FormUnaIncidenciaActivity
	 * con los datos de la incidencia seleccionada.
	 * 
	 * @param den incidencia seleccionada
	 */
	public void saltarOtraActividad(DenunciaResumen den) {
		
		// Passes the item's database origin and aviso id; the task needs the detail data before
		// the next screen can open.
		SaltaOtraActividadTask saltador = new SaltaOtraActividadTask(this, den.getProcedenciaBD(), den.getAvisoId());
		saltador.execute(0);

	}

	/**
	 * SaltaOtraActividadTask
	 * Esta clase se encarga de recuperar los datos de la incidencia y lanzar la
	 * activity correspondiente.
	 */
	public class SaltaOtraActividadTask extends AsyncTask<Integer, Integer, Integer> {

		private String procedenciaBD;
		private int avisoid;
		private Activity actividad;
		
		public SaltaOtraActividadTask(Activity activity, String procedencia,
				Integer avisosId) {
			actividad = activity;
			// The Integer is unboxed here, so a null id throws NullPointerException while the task
			// is being built.
			avisoid=avisosId;
			procedenciaBD=procedencia;
		}

		@Override
		protected Integer doInBackground(Integer... task) {
			
			try {								
					// Loads the incident for the current user into Modelo; on any exception the
					// recovered incident is set to null instead.
					Modelo.getDatosIncidencia(procedenciaBD, Modelo.getUsuarioActual()
							.getUsuarioId(), avisoid);								
			} catch (Exception e) {
				Modelo.setDenunciaRecuperada(null);

			}
											
			return 0;
		}

		@Override
		protected void onPreExecute() {

			// Shown on the main thread before the background load starts, and dismissed in
			// onPostExecute.
			dialogoProgreso2 = ProgressDialog.show(FormMisIncidenciasActivity.this, "", getResources().getString(
	                  R.string.cargando_detalles), true);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
		 dialogoProgreso2.dismiss();
		 // Opens the detail screen whether or not the load succeeded, then finishes this one.
		 Intent  intencion = new Intent(actividad.getBaseContext(), FormUnaIncidenciaActivity.class);
		 startActivity(intencion);
		 finish();
				
			super.onPostExecute(result);
		}
		
	}

	/**
	 * Marks exactly one of the four buttons as pressed and resets the other three; an unknown name
	 * changes nothing. For example, "ESTADO" presses btn3, "DISTANCIA" presses btn2 and "FECHA"
	 * presses btn1.
	 */
	protected void CambiarColor(String nombreBoton) {
		
		if(nombreBoton.equals("ESTADO")){
			btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_normal));
			btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_normal));
			btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_pressed));
			btnMapa.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_normal));
		}
		else if(nombreBoton.equals("FECHA")){
			btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_pressed));
			btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_normal));
			btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_normal));
			btnMapa.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_normal));
		}
		else if(nombreBoton.equals("DISTANCIA")){
	        btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_normal));
			btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_pressed));
			btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_normal));
			btnMapa.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_normal));
			
		}else if(nombreBoton.equals("MAPA")){
			btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_normal));
			btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_normal));
			btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_normal));
			btnMapa.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_pressed));
		}
		
	}

	/**
	 * mostrarAvisoError
	 * Este método se encarga de mostrar al usuario un aviso de error del GPS
	 */
	public void mostrarAvisoError() {

		try {

			// A non-cancelable dialog with a single accept button that does nothing; any exception
			// while building or showing it is ignored.
			AlertDialog.Builder dialogoAviso = new AlertDialog.Builder(this);

			dialogoAviso.setTitle(getResources().getString(
					R.string.alertaErrorGpsTitulo));
			dialogoAviso.setMessage(getResources().getString(
					R.string.alertaErrorGpsMensaje));
			dialogoAviso.setCancelable(false);

			dialogoAviso.setPositiveButton(
					getResources().getString(R.string.alertaGenericoAceptar),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogo1, int id) {

						}
					});

			dialogoAviso.show();

		} catch (Exception e) {
			
			e.getMessage();
			
		}				

	}
	
	/* *
	 * mostrarAvisoPasarOffline
	 * Este método se encarga de mostrar un aviso al usuario sobre guardar la
	 * incidencia en el telefono.
	 * @param des incidencia seleccionada del usuario
	 * @param pasarAOffline true si al aceptar se guarda en el telefono, false si no
	 * @param titulo cadena de texto con el titulo del mensaje que se  va a mostrar
	 * @param mensaje cadena de texto con el mensaje a mostrar en el cuadro de dialogo
	 */
	public void mostrarAvisoPasarOffline(final DenunciaResumen des, final boolean pasarAOffline, String titulo, String mensaje) {
		
		
		try {
			
			// When pasarAOffline is false the dialog is informational only: accept just closes it
			// and there is no cancel button.
			AlertDialog.Builder dialogoAviso = new AlertDialog.Builder(this);

			dialogoAviso.setTitle(titulo);
			dialogoAviso.setMessage(mensaje);
			dialogoAviso.setCancelable(false);

			dialogoAviso.setPositiveButton(
					getResources().getString(R.string.alertaGenericoAceptar),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogo1, int id) {
							
							// The flag is captured as final, so the choice made when the dialog
							// was built decides whether the save runs.
							if(pasarAOffline) pasarAOffline(des);
							

						}
					});
			
			if(pasarAOffline){
			
			
			// A cancel button is added only when saving is offered, so the user can decline.
			dialogoAviso.setNegativeButton(
					getResources().getString(R.string.alertaGenericoCancelar),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogo1, int id) {

						}
					});

			}

			dialogoAviso.show();

		} catch (Exception e) {
			
			e.getMessage();
			
		}	
	}

	/**** Comprueba no esta duplicada y lo informa al usuario ****/
	public void comprobarAviso(DenunciaResumen des) {
		// A new DBManager is opened for each check; it is closed in both branches before any
		// dialog is shown.
		dbmanager = new DBManager(this);
        dbmanager.abrirBD();
		String email = Modelo.getUsuarioActual().getEmail();
				
		// The check uses the server aviso id, the literal 3 and the user's email. A duplicate
		// shows the error message with no option to save.
		if(dbmanager.esAvisoServidorDuplicado(des.getAvisoIdServidor(),3,email)){
			dbmanager.cerrarBD();
			mostrarAvisoPasarOffline(des,false,getResources().getString(R.string.alertaPasarAMemoriaTitulo), getResources().getString(R.string.alertaPasarAMemoriaMensajeError));
		}
		else{
			dbmanager.cerrarBD();
			mostrarAvisoPasarOffline(des,true,getResources().getString(R.string.alertaPasarAMemoriaTitulo), getResources().getString(R.string.alertaPasarAMemoriaMensaje));	
			
		}
		
	}
	
	/***** Guarda el aviso seleccionado en el telefono ****/
	private void pasarAOffline(DenunciaResumen des) {
		// Call arguments are evaluated before the insert, so consultaEstadoId runs while the
		// database is still open.
		dbmanager = new DBManager(this);
		dbmanager.abrirBD(); 
		// The timestamp is formatted with the pattern MM/dd/yyyy HH:mm:ss, the coordinates are
		// converted with String.valueOf, and one field is stored as an empty string.
		dbmanager.insertarAvisoServidor(des.getAvisoIdServidor(), String.valueOf(des.getLatitud()), String.valueOf(des.getLongitud()), 
				des.getProcedenciaBD(), des.getEstado(), des.getDireccion(), des.getCodigo(), new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(des.getMarcaTemporal()), des.getElementoIncidencia(), des.getElementoid(), des.getIncidenciaid(), des.getDesAveria(), 
				"", des.getDesSolucion(), Modelo.getUsuarioActual().getEmail(),dbmanager.consultaEstadoId(des.getEstado()));
		dbmanager.cerrarBD();
		
	}
	
	 @Override
	  public void onBackPressed(){
		// Clears the GPS error flag, closes this screen and returns to HomeActivity instead of the
		// previous activity.
		Modelo.setErrorGps(false);
		
		this.finish();
		
		Intent itent = new Intent(getApplicationContext(), HomeActivity.class);
    	startActivity(itent);
		
	  }
	 
	 /**
	  * Cierra la actividad al pasar a segundo plano y libera el adaptador
	  * y el hilo de consulta
	  */
		@Override
		public void onPause()
		{
			// The activity finishes whenever it leaves the foreground, including when it opens the
			// detail screen or the map. Returning to it therefore always goes through onCreate
			// again.
			finish();
			super.onPause();
			
			// Drops the references after finishing; the list view still holds its section adapter.
			adaptador = null;
			queryThread = null;
		
		}
		 
}
