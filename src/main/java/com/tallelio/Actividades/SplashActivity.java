/*
 * Launch screen that prepares local state and sends the user to login, to home, or to a pending
 * report. onCreate reads resource flags, opens and creates the local database, makes the in-memory
 * offline flag match the stored one, and may start GPS. It then either shows a no-network alert or
 * runs CargaTask. CargaTask loads legal text and the active survey when online, checks for a
 * stored login, and either goes straight home from the background or lets onPostExecute open the
 * in-progress report or ask about finished ones. irHome and the worker thread in abrirAviso do the
 * same login and catalogue loading before each starts its next screen.
 */
package com.tallelio.Actividades;

import Utilidades.NetworkUtils;
import Utilidades.UIUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.tallelio.Interfaces.ListenToGps;
import com.tallelio.Manejadores.DBManager;
import com.tallelio.Manejadores.GPSManager;
import com.tallelio.Modelo.Entidades.DenunciaActual;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

import java.util.ArrayList;
import java.util.Locale;

public class SplashActivity  extends Activity implements ListenToGps
{
	/**
	 * Created by CargaTask.onPreExecute and dismissed when loading ends or in onPause; it is null
	 * until the first load starts.
	 */
	private ProgressDialog dialogoProgreso = null;
	private AlertDialog.Builder dialogoAviso =null;
	private GPSManager gpsManager;
	/**
	 * When true, gpsManager is created in onCreate; every lifecycle method that touches gpsManager
	 * checks this flag first, because otherwise the field stays null.
	 */
	private Boolean gpsAlInicio;
	private String idioma;
	/**
	 * Entity identifier from resources, sent together with idioma to every catalogue, legal-text
	 * and survey request.
	 */
	private String EntidadId;

    public ProgressDialog getDialogoProgreso() {
        return dialogoProgreso;
    }
    public void setDialogoProgreso(ProgressDialog dialogoProgreso) {
        this.dialogoProgreso = dialogoProgreso;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView (R.layout.splash);
        // Device language code, for example "es", sent with the catalogue requests.
        this.idioma = Locale.getDefault().getLanguage();
        EntidadId=  getResources().getString(R.string.genericoEntidad);
        // Only the exact string "1" enables GPS at start; any other value, including "true",
        // leaves it off.
        gpsAlInicio=getResources().getString(R.string.GPSAlInicio).equals("1");
        Modelo.tomarServicio(getApplicationContext());
        final DBManager gestordb = new DBManager(SplashActivity.this);
        gestordb.abrirBD();
        // The tables are created before consultaLogin reads the login row.
        gestordb.crearBD();
        final String[] usuarioClave = gestordb.consultaLogin();
        // The password field is empty when the saved login has no password and also when no user
        // exists. In both cases the row is cleared, so CargaTask treats the device as having no
        // user.
        if (usuarioClave [1].equals("")){gestordb.borrarLogin();}

        // The persisted offline flag is copied into the in-memory one and written back unchanged,
        // so both agree before any request runs.
        if (Modelo.getModoOfflineBBDD(this) == true) {
            Modelo.setModoOffline(true);
            Modelo.setModoOfflineBBDD(true, this);
        }
        else {
            Modelo.setModoOffline(false);
            Modelo.setModoOfflineBBDD(false, this);
        }

        if (gpsAlInicio)
        {
	        this.gpsManager=new GPSManager(this);
	        this.gpsManager.arrancarGPS();
	        this.gpsManager.setAvisoInicial(this);
        }
        
        if (NetworkUtils.isNetworkAvailable(this) == false)
        {
        	//si entra aqui se suponen dos casos:
        	// a)No hay cobertura por falta de senal
        	// b)No hay cobertura por estado en modo avion
        	// Ambos casos serian signo de un fallo en la red, por eso se avisa de un fallo de cobertura.
        	// Cuando se recupere la cobertura y se acceda de nuevo a la APP iniciara normalmente.
        	
        	if (Modelo.getModoOfflineBBDD(this))
            {
                // In offline mode loading continues from local data. This handler is closed first
                // because CargaTask opens its own.
                gestordb.cerrarBD();
                try
                {
                    new CargaTask(this).execute();
                }
                
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // With offline support enabled in the build ("1") the alert tells the user about
                // offline use; otherwise it reports the network failure. No load task is started
                // in this branch.
                if (getResources().getString(R.string.modoOffline).equals("1"))
                {
                    UIUtils.showAlertNoInternet(this,R.string.genericoTitulo_aviso,R.string.mensaje_fallo_offline);
                }
                else
                {
                    UIUtils.showAlertNoInternet(this,R.string.genericoTitulo_aviso,R.string.mensaje_fallo_network );
                }
            	gestordb.cerrarBD();
            }
        }
        else
        {
	        // Closed before the task starts, since CargaTask works through its own DBManager.
	        gestordb.cerrarBD();
	        try 
	        {
	        	new CargaTask(this).execute();
	        }
	        catch (Exception e) 
	         {
	            e.printStackTrace();
	         }
        }
    }
    
    /**
     * The dialog cannot be cancelled, so the user must choose one button. Confirm loads one
     * finished report through abrirAviso. Cancel runs irHome on a new thread, away from the main
     * thread, because irHome does the login and catalogue loading.
     */
    public void mostrarAviso(int TotalAvisos)
    {
    		try
    		{
			    this.dialogoAviso=new AlertDialog.Builder(this);
				// For example, TotalAvisos of 3 gives the title "Tiene 3 aviso(s) sin enviar...".
				this.dialogoAviso.setTitle("Tiene "+TotalAvisos+ " aviso(s) sin enviar...");
				this.dialogoAviso.setMessage("¿Quiere editar el 1º?");
				this.dialogoAviso.setCancelable(false);
				
				this.dialogoAviso.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialogo1, int id) 
					{
						abrirAviso("Terminado");
					}
				});
				
				this.dialogoAviso.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialogo1, int id) 
					{
						//hilo
						Thread th1 = new Thread(new Runnable() 
						        {
						            public void run() {
						            irHome(); 
						            }
						        });
						th1.start(); 
					}
				});
				this.dialogoAviso.show();
    		}
    		catch(Exception e)
    		{
    			// Any exception while building or showing the dialog is swallowed, so nothing is
    			// shown.
    			e.getMessage();
    		}
    	}
    
    /**
     * Logs in with the stored credentials and loads the element and incident maps. It also loads
     * streets and buildings when the street directory is enabled. It then marks the user as
     * registered, opens HomeActivity and finishes this screen. In this class it runs on a worker
     * thread, from CargaTask or from the cancel button.
     */
    public void irHome()
    {
    	final DBManager gestordb = new DBManager(this);
		gestordb.abrirBD();
		final String[] usuarioClave = gestordb.consultaLogin();
		Modelo.loginCiudadanoCompleto("0", usuarioClave[0], usuarioClave[1], this, gestordb);
		// The type catalogue is fetched only when the local table is empty, so later starts reuse
		// the cached copy.
		if (gestordb.hayTElemento() == false) {Modelo.actualizarTipologia(getBaseContext());}
		Modelo.mapElementosIncidencias(this);
		if(getResources().getString(R.string.usaCallejero).equals("1"))
		{
			Modelo.mapCalles(idioma,EntidadId);
			Modelo.mapEdificios(idioma, EntidadId);	
		}
		Modelo.setEstaregistrado("si");
		gestordb.cerrarBD();
    	Intent inte = new Intent(this.getApplicationContext(), HomeActivity.class);
    	startActivity(inte);
		finish();
    }

    
    
    /**
     * Tipo must be "En Curso" or "Terminado"; with any other value datos stays null and the
     * catch below runs.
     */
    public void abrirAviso(String Tipo)
    {
    		// Reads the in-progress row (state "0") or a finished row (state "1") for the stored
    		// email and copies its columns into a fresh DenunciaActual. A worker thread then
    		// repeats the irHome loading and opens the report form. A missing row or an unparsable
    		// number sends control to the catch, which wipes the cached data.
    		try
    		{
    			String[] ArrayFotos;
    			final ArrayList<String> ListaFotos = new ArrayList<String>();
    			DBManager gestordb = new DBManager(this);
    			gestordb.abrirBD();
    			String[] usuarioClave = gestordb.consultaLogin();
    			String[] datos=null;
    			// A fresh report object is set first, so fields from an earlier report cannot
    			// carry over into this one.
    			Modelo.setDenunciaActual(new DenunciaActual());
    			if (Tipo.equals("En Curso"))
    			{
    				datos=gestordb.consultarAviso("0", usuarioClave[0]);
    				
    			}
    			else if (Tipo.equals("Terminado"))
    			{
    				datos=gestordb.consultarAviso("1", usuarioClave[0]);
    				// A finished report is deleted from the table as soon as it is read, so it is
    				// offered only once; the fields below come from the copy in datos. Doubling
    				// single quotes keeps an email such as o'neil valid inside the SQL literal as
    				// o''neil.
    				gestordb.borrar("Aviso", " AvisoEstado = 1 AND AvisoCodigo = "+datos[0]+" AND AvisoEmail = '"+usuarioClave[0].replace("'", "''")+"'");
    			}

                // Column 1 holds the offline identifier and is copied only in offline mode.
                if (Modelo.getModoOfflineBBDD(this)){
                    Modelo.getDenunciaActual().setAvisoIdOffline(Integer.valueOf(datos[1]));
                }

                Modelo.getDenunciaActual().setTipoElemento(Integer.valueOf(datos[2]));
				Modelo.getDenunciaActual().setTipoIncidencia(Integer.valueOf(datos[3]));
				Modelo.getDenunciaActual().setFamilia(Integer.valueOf(datos[4]));
				Modelo.getDenunciaActual().setDesaveria(datos[5]);
				// Latitude and longitude are optional and are set only when the column is not
				// null.
				if (datos[6]!=null)
				{
					Modelo.getDenunciaActual().setLat(datos[6]);
				}
				if (datos[7]!=null)
				{
					Modelo.getDenunciaActual().setLng(datos[7]);
				}
				if (!datos[8].equals(""))
				{
					Modelo.getDenunciaActual().setNombrePosGps(datos[8]);
				}
				String fotos= datos[9];
				if (fotos!=null)
				{
					// Photos are stored as one comma-separated string; for example "a.jpg,b.jpg"
					// becomes a two-item list. When the column is null, the report keeps its
					// default image list.
					ArrayFotos = fotos.split(",");
					for (int x=0;x<ArrayFotos.length;x++)
					{
						ListaFotos.add(ArrayFotos[x]);
					}
					Modelo.getDenunciaActual().setListaImagenes(ListaFotos);
				}

                Modelo.getDenunciaActual().setIdCalle(datos[13]);
                Modelo.getDenunciaActual().setNombreCalle(datos[14]);
                Modelo.getDenunciaActual().setNumeroCalle(datos[15]);
                Modelo.getDenunciaActual().setTipoVia(datos[16]);
                // Integer.valueOf throws NumberFormatException on a non-numeric column, which
                // sends control to the catch.
                Modelo.getDenunciaActual().setEstadoPos(Integer.valueOf(datos[17]));
                Modelo.getDenunciaActual().setEstadoId(Integer.valueOf(datos[18]));

				// The hole measurements are optional. An empty string leaves the default, while
				// "12.5" becomes 12.5.
				if (!datos[19].equals("")){
                    Modelo.getDenunciaActual().setEspesorAgujero(Double.parseDouble(datos[19]));
				}
				if (!datos[20].equals("")){
                    Modelo.getDenunciaActual().setLongitudAgujero(Double.parseDouble(datos[20]));
				}
				if (!datos[21].equals("")){
                    Modelo.getDenunciaActual().setAnchoAgujero(Double.parseDouble(datos[21]));
				}

                if (!datos[24].equals("")){
                    Modelo.getDenunciaActual().setEntreCalles(datos[24]);
                }


				
				//hilo
				Thread th1 = new Thread(new Runnable() 
				        {
				            public void run() {
				            	
				        	    
				        	    // The thread opens its own DBManager, because the outer handler is
				        	    // closed right after this thread starts.
				        	    final Activity actividades = SplashActivity.this;
				        	    final DBManager gestordb = new DBManager(SplashActivity.this);
				        		gestordb.abrirBD();
				        		final String[] usuarioClave = gestordb.consultaLogin();
				        		Modelo.loginCiudadanoCompleto("0", usuarioClave[0], usuarioClave[1], getApplicationContext(), gestordb);
				        		if (gestordb.hayTElemento() == false) {Modelo.actualizarTipologia(actividades.getBaseContext());}
				        		Modelo.mapElementosIncidencias(actividades);
				        		if(getResources().getString(R.string.usaCallejero).equals("1"))
				        		{
				        			Modelo.mapCalles(idioma,EntidadId);
				        			Modelo.mapEdificios(idioma, EntidadId);	
				        		}
				        		Modelo.setEstaregistrado("si");
				        		gestordb.cerrarBD();
				            	// Opens the report form instead of home, with DenunciaActual
				            	// already filled from the stored row.
				            	Intent inte = new Intent(getApplicationContext(), FormNuevaDenunciaActivity.class);
				            	startActivity(inte);
				        		finish();
				            }
				        });
				th1.start();
				gestordb.cerrarBD();
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    			// On any failure the cached login, streets and buildings, offline login, location,
    			// types and URLs are deleted, so the next launch finds no stored user.
    			DBManager gestordb = new DBManager(this);
    	        gestordb.abrirBD();
    	        gestordb.borrarLogin();
                gestordb.borrarCalleEdificio();
                gestordb.borrarLoginOffline();
                gestordb.borrarLocalizacion();
                gestordb.borrarTipologia();
                gestordb.borrarUrl();
	 	        gestordb.cerrarBD();
    		}
    }
    
    
    //METODO PARA EL BOTON HOME
    public void onClickHome(View view) {
    	goHome(this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// GPS is stopped only if onCreate started it.
    	if(gpsAlInicio){this.gpsManager.pararGPS();}
    	finish();	
    }

    //METODO PARA EL BOTON HOME
    public void goHome(Context context) { 
    	// The activity finishes and onDestroy is also called directly, so the GPS stop runs at
    	// this point.
    	finish();
    	this.onDestroy();
    }

    @Override
    protected void onPause() {
    	super.onPause();

		// A dialog still showing while the activity goes away would leak its window, so it is
		// dismissed on pause.
		if(this.dialogoProgreso != null)
		{
			if (this.dialogoProgreso.isShowing())
			{
				this.dialogoProgreso.dismiss();
			}
		}
		// GPS stops on pause and restarts in onResume, so it runs only while this screen is in
		// front.
		if(gpsAlInicio){this.gpsManager.pararGPS();}
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	if(gpsAlInicio){this.gpsManager.arrancarGPS();}
    }
    
    /**
     * onPreExecute shows the spinner on the UI thread and doInBackground does the network and
     * database work. onPostExecute routes the user: a true result means a stored user exists, and
     * false opens LoginActivity.
     */
    private class CargaTask extends AsyncTask<Void, Void, Boolean>{

		private Activity actividades;
		private DBManager gestordb;
        
		public CargaTask(SplashActivity splashActivity) {
	         this.actividades = splashActivity;
	         // One handler serves both phases: doInBackground opens and closes it, and
	         // onPostExecute reopens it.
	         this.gestordb = new DBManager(this.actividades);
	     }
		
		@Override
		protected void onPreExecute() {
		    super.onPreExecute();
		    dialogoProgreso = ProgressDialog.show
		    		(SplashActivity.this,"",getResources().getString(R.string.mensaje_cargandoAplicacion),true);
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
		    super.onProgressUpdate();
		    
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean valido = false;
			this.gestordb.abrirBD();
			
			// The legal text and active survey are fetched only when online; offline, Modelo keeps
			// whatever it already held.
			if(Modelo.getModoOffline() == false)
			{
				String aviso = Modelo.AvisoLegal(idioma,EntidadId);
				Modelo.getEncuestaActivaIdioma(idioma,EntidadId);
				Modelo.setAvisoLegal(aviso);
			}
			// Hemos abierto o creado la Base de Datos
			final String[] usuarioClave = gestordb.consultaLogin();
			// llamos al método de consultaLogin para ver si existe el usuario en la BD Local
			// Si no existe devuelve "" en todos los datos.
			// Sin usuario se devuelve false y onPostExecute abre LoginActivity.
			if (!usuarioClave[0].equals(""))
			{
				// With no open report and no finished reports, irHome runs on this worker thread
				// and starts HomeActivity. The result is still true, so onPostExecute then finds
				// nothing to open.
				final int TotalAvisos = gestordb.TotalAvisosTerminados(usuarioClave[0]); //comprobamos si hay Aviso en Estado=Terminado
				final boolean Aviso = gestordb.hayAviso(usuarioClave[0]); //Comprobamos si hay Avisos en Estado=En Curso
				gestordb.cerrarBD();
				valido=true;
				
				if( Aviso== false && TotalAvisos==0)
				{
					irHome();
				}
			}
			return valido;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
		    super.onPostExecute(result);
		    if(result)
		    {
		    	gestordb.abrirBD();
				final String[] email = gestordb.consultaLogin();
				// The counts are read again on the UI thread, because the Boolean result does not
				// carry them over from the background.
				final int TotalAvisos = gestordb.TotalAvisosTerminados(email[0]); //comprobamos si hay Aviso en Estado=Terminado
				final boolean Aviso = gestordb.hayAviso(email[0]); //Comprobamos si hay Avisos en Estado=En Curso
				dialogoProgreso.dismiss();
				
				// An in-progress report takes priority. With one open report and three finished,
				// the open one is loaded and the finished ones are not offered.
				if (Aviso==true)
				{
					abrirAviso("En Curso");
				}
				else if (TotalAvisos!=0)
				{
					mostrarAviso(TotalAvisos);
				}
				
				gestordb.cerrarBD();
		    }
		    else
		    {
		    	dialogoProgreso.dismiss();
				// No stored user was found, so the login screen replaces the splash.
				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
				finish();
		    }
		}
	}
    
    @Override
	public void onFirstGpsSignalReceived() 
	{
	    // The first GPS fix is stored in Modelo as the last known position.
	    Modelo.setLastPosition(gpsManager.getPosition());       
		
	}
}
