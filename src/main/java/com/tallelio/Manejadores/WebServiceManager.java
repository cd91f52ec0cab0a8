/*
 * Wraps the SOAP calls of a citizen incident-reporting service and turns their replies into model
 * objects, plain strings, numbers or rows in the local database. Each public method collects
 * name/value pairs in a list of ParametroLlamadaServicio and hands them to obtenerResultado
 * together with a method name and a SOAP action. Most methods take the user id from
 * Modelo.getUsuarioActual() and replace "0" with ENTIDADMUNDIAL. obtenerResultado posts to the
 * address urlServicioBBDD returns; on most failures it retries once on the address UrlAlternativa
 * picks and stores. A constructor must run first, because it sets the shared static URL from the
 * genericoEntidad resource, and several catalogue methods copy their replies into DBManager
 * tables.
 */
package com.tallelio.Manejadores;

import Utilidades.ConstantUtils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tallelio.Manejadores.Elementos.Calle;
import com.tallelio.Manejadores.Elementos.Edificio;
import com.tallelio.Manejadores.Elementos.Estado;
import com.tallelio.Manejadores.Elementos.ParametroLlamadaServicio;
import com.tallelio.Modelo.Entidades.Ciudad;
import com.tallelio.Modelo.Entidades.DenunciaCompleta;
import com.tallelio.Modelo.Entidades.DenunciaActual;
import com.tallelio.Modelo.Entidades.DenunciaRecuperada;
import com.tallelio.Modelo.Entidades.DenunciaResumen;
import com.tallelio.Modelo.Entidades.ElementosIncidencias;
import com.tallelio.Modelo.Entidades.Encuesta;
import com.tallelio.Modelo.Entidades.Usuario;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceManager {
	/**
	 * 110 is the ksoap2 envelope version value for SOAP 1.1, and every SoapSerializationEnvelope
	 * built here uses it.
	 */
	private static final int VERSION_SOAP = 110;
	private static final String URL1 = "https://service1.example/serviciociudadano/ServicioCiudadano.svc";
	private static final String URL2 = "https://service2.example/serviciociudadano/ServicioCiudadano.svc";
	/**
	 * Static, so every instance and getUrl share the value chosen by the most recent constructor.
	 * It stays null until a constructor runs, and it is the fallback whenever the stored service
	 * URL is empty.
	 */
	private static String URL;
	/**
	 * Only urlServidor reads this address.
	 */
	private static final String URL_SERVICIOS_ALTERNATIVOS = "http://services.example/wsservicios/servicios.html";
    private static final String NAMESPACE = "http://ws.example/";
    /**
     * Each HttpTransportSE gets this timeout in milliseconds. A call that falls back to the
     * alternative URL can therefore wait for two such timeouts.
     */
    private static final int TIMEOUT = 60000; //could be any number of miliseconds
    private static final String TAG = "WebServiceManager";
    /**
     * Methods that check for "0" send this value as usuarioid instead. Some methods, such as
     * getEstados and actualizarCiudadano, send the current id unchanged.
     */
    private static final String ENTIDADMUNDIAL = "7272";
    /**
     * Used for resource lookups and to open DBManager, and kept for the life of the instance.
     */
    private Context contexto;
    
    /**
     * Picks URL2 when the genericoEntidad string resource is exactly "52" and URL1 for any other
     * value, and writes the choice into the static URL. contx must be non-null, because
     * getResources is called on it straight away.
     */
    public WebServiceManager(Context contx){
    	contexto = contx;
    	if (contexto.getResources().getString(R.string.genericoEntidad).equals("52")){
    		URL = URL2; 
    	}else{
    		URL = URL1;
    	}
    }
    
    /**
     * Returns the shared static URL as the last constructor set it, or null if no instance has
     * been built yet.
     */
    public static String getUrl(){
    	return URL;
    }
    
    /**
     * Sends one SOAP request and returns the reply object. It returns null when the reply is a
     * SOAP fault, when the call ends in EOFException, or when both attempts fail. tipo chooses how
     * the reply is read. 1 takes envelope.getResponse(), the first child of the body, so callers
     * iterate rows directly. 2 takes the whole bodyIn object, so callers read through property 0.
     * Any other tipo returns null even after a successful call. parametros must be non-null, and
     * its pairs are added in list order.
     */
    @SuppressWarnings("unused")
	protected SoapObject obtenerResultado(int tipo,String metodo,String accion, ArrayList<ParametroLlamadaServicio> parametros) {
        Log.d(TAG, "obtenerResultado(String metodo, String accion, ArrayList<Par> parametros)");
        SoapObject request = null;
        SoapObject resultado = null;
        String urlAlternativa ;
        try{
            // The request element is named metodo in NAMESPACE, and the envelope's output object
            // is set before the transport call uses it.
            request = new SoapObject(NAMESPACE, metodo);
            SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(VERSION_SOAP);
            // Turns on ksoap2's .NET-style encoding of the request parameters.
            sobre.dotNet = true;
            sobre.setOutputSoapObject(request);
            // urlServicioBBDD supplies the address on every call. It opens and closes the database
            // each time and falls back to URL when the stored value is empty.
            HttpTransportSE transporte = new HttpTransportSE(urlServicioBBDD(),TIMEOUT);
            // The list's order becomes the order of elements in the request, and a repeated key
            // produces a repeated element.
            for (int i=0;i<parametros.size();i++){
                PropertyInfo temporal = new PropertyInfo();
                temporal.setName(parametros.get(i).getClave());
                temporal.setValue(parametros.get(i).getValor());
                request.addProperty(temporal);
            }
            try{
                Log.v(TAG, "Iniciando llamada al servicio web. Accion: " + accion );
                transporte.call(accion, sobre);
                // tipo 1 casts getResponse to SoapObject. A primitive reply makes that cast throw,
                // which sends the call into the retry branch below.
                if (tipo==1){
                    resultado = (SoapObject)sobre.getResponse();
                }else if(tipo==2){
                	// With tipo 2, a SOAP fault arrives in bodyIn instead of as an exception, so
                	// it is only logged and resultado stays null.
                	if (sobre.bodyIn instanceof SoapFault) {
                        String str_error = ((SoapFault) sobre.bodyIn).faultstring;
                        Log.e("webServiceError", str_error);
                    } else{
                    	resultado = (SoapObject)sobre.bodyIn;
                    }
                }
            }catch(EOFException ex){
            	ex.printStackTrace();
            }catch(Exception ex){  
            	urlAlternativa = UrlAlternativa();
            	resultado = obtenerResultadoUrlAlternativa(tipo,metodo,accion, parametros,urlAlternativa);
            	Log.e(TAG, "Error clase WebServiceHelper", ex);
            	ex.printStackTrace();
            }
        }catch(Exception ex){
        	Log.e(TAG, "Error clase WebServiceHelper", ex);
        	ex.printStackTrace();
        }

       return resultado;

    }
    
    /**
     * Builds the request and reads the reply exactly as obtenerResultado does, but posts to
     * urlAlternativa and never retries. Every exception, EOFException included, is logged and ends
     * in null.
     */
    protected SoapObject obtenerResultadoUrlAlternativa(int tipo,String metodo,String accion, ArrayList<ParametroLlamadaServicio> parametros, String urlAlternativa) {
        Log.d(TAG, "obtenerResultado(String metodo, String accion, ArrayList<Par> parametros)");
        SoapObject request = null;
        SoapObject resultado = null;
        try{
            request = new SoapObject(NAMESPACE, metodo);
            SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(VERSION_SOAP);
            sobre.dotNet = true;
            sobre.setOutputSoapObject(request);
            HttpTransportSE transporte = new HttpTransportSE(urlAlternativa,TIMEOUT);
            for (int i=0;i<parametros.size();i++){
                PropertyInfo temporal = new PropertyInfo();
                temporal.setName(parametros.get(i).getClave());
                temporal.setValue(parametros.get(i).getValor());
                request.addProperty(temporal);
            }
            try{
                Log.v(TAG, "Iniciando llamada al servicio web" );
                transporte.call(accion, sobre);
                if (tipo==1){
                    resultado = (SoapObject)sobre.getResponse();
                }else if(tipo==2){
                	if (sobre.bodyIn instanceof SoapFault) {
                        String str_error = ((SoapFault) sobre.bodyIn).faultstring;
                        Log.e("webServiceError", str_error);
                    } else{
                    	resultado = (SoapObject)sobre.bodyIn;
                    }
                }
            }catch(Exception ex){
            	Log.e(TAG, "Error clase WebServiceHelper", ex);
            	ex.printStackTrace();
            }
        }catch(Exception ex){
        	Log.e(TAG, "Error clase WebServiceHelper", ex);
        	ex.printStackTrace();
        }

       return resultado;

    }
	
	/**
	 * Returns URL2 when genericoEntidad is "52", otherwise the current static URL. urlAlternativa
	 * starts as "", so the else branch always takes URL. It then replaces the row with UrlId 1 in
	 * table Url with the chosen address and a fixed description. It opens and closes its own
	 * DBManager for this.
	 */
	private String UrlAlternativa(){
    	String urlAlternativa="";
    	if(contexto.getResources().getString(R.string.genericoEntidad).equals("52")){
    		urlAlternativa = URL2; 
    	}else{
    		if(urlAlternativa.equals(""))
    			urlAlternativa = URL;
    	}
	    
	    DBManager dbmanager= new DBManager(contexto);
		dbmanager.abrirBD();
		// Removing any existing UrlId=1 row first means only the new address remains under that id
		// after the insert.
		dbmanager.borrar("Url", "UrlId=1");
    	ContentValues values1 = new ContentValues();
		values1.put("UrlId","1");
		values1.put("Url",urlAlternativa);
		values1.put("Descripcion","Url donde esta el servicio");
		dbmanager.insertar("Url",values1);
		dbmanager.cerrarBD();
    	
    	
    	return urlAlternativa;
    }
    
    /**
     * Fetches the summary list of incidents for citizen Id under the current user's entity and
     * builds one DenunciaResumen per row, in reply order. It calls with tipo 1, so the rows are
     * the children of the response, and a null reply gives an empty list. Each row is read by
     * fixed positions 0 to 13. Non-numeric text in a numeric position throws NumberFormatException
     * out of the method. Modelo.getUsuarioActual() must be non-null.
     */
    public ArrayList<DenunciaResumen> getResumenMisIncidencias(int Id){
        Log.d(TAG, "getResumenMisIncidencias(int id)");
        String CIUDADANOID = String.valueOf(Id);
        String USUARIOID = String.valueOf(Modelo.getUsuarioActual().getUsuarioId());
        if(USUARIOID.equals("0"))
        	USUARIOID = ENTIDADMUNDIAL;
        ArrayList<DenunciaResumen> denuncias = new ArrayList<DenunciaResumen>();

        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", USUARIOID));
        parametros.add(new ParametroLlamadaServicio("ciudadanoid", CIUDADANOID));

        SoapObject resultado = obtenerResultado(1,"getResumenMisIncidencias","http://ws.example/IServicioCiudadano/getResumenMisIncidencias",parametros);
        // The resultado!=null test in the loop condition is what turns a failed call into an empty
        // list.
        for (int i=0; resultado!=null && i<resultado.getPropertyCount();i++){
            SoapObject contObj = (SoapObject)resultado.getProperty(i);
            SimpleDateFormat dateFormat;
            // The resource is looked up for every row. "52", "1" or "7227" means day-first dates,
            // and any other value means month-first. The same text 05/06 reads as day 5 of month 6
            // in the first case and day 6 of month 5 in the second. SimpleDateFormat is lenient by
            // default, so a day-first text read month-first with a day above 12 rolls into a later
            // year instead of failing.
            String ayunId = contexto.getResources().getString(R.string.genericoEntidad);
            if(ayunId.equals("52")||ayunId.equals("1")||ayunId.equals("7227"))
            	dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            else
            	dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            Date fecha = null;
            try {
            	// Property 7 holds the date text. If parsing fails, fecha stays null and the row
            	// is still added, and the raw text is also passed as the last argument.
            	fecha = dateFormat.parse(contObj.getProperty(7).toString());
				
            } catch (ParseException e) {
            	Log.e("Error formato de fecha",e.getMessage());
				e.printStackTrace();
			}
            // Argument layout: property 0 is passed both first and as the next-to-last value.
            // Property 3 goes through obtenerProcedenciaDenuncia, and property 4 goes through
            // obtenerEstadoDenuncia twice. Properties 1 and 2 are parsed as Double, and 9, 10 and
            // 12 as Integer.
            denuncias.add(new DenunciaResumen(Integer.valueOf(contObj.getProperty(0).toString()),
                    Double.valueOf(contObj.getProperty(1).toString()), Double.valueOf(contObj.getProperty(2).toString()),
                    ConstantUtils.obtenerProcedenciaDenuncia(contObj.getProperty(3).toString()), ConstantUtils.obtenerEstadoDenuncia(Integer.valueOf(contObj.getProperty(4).toString())),
                    ConstantUtils.obtenerEstadoDenuncia(Integer.valueOf(contObj.getProperty(4).toString())), contObj.getProperty(5).toString(),
                    contObj.getProperty(6).toString(),  fecha, contObj.getProperty(8).toString(),
                    Integer.valueOf(contObj.getProperty(9).toString()),
                    Integer.valueOf(contObj.getProperty(10).toString()),contObj.getProperty(11).toString(),Integer.valueOf(contObj.getProperty(12).toString()),contObj.getProperty(13).toString(),
            			Integer.valueOf(contObj.getProperty(0).toString()),contObj.getProperty(7).toString()));
        }
        return denuncias;

    }
    
    /**
     * Works like getResumenMisIncidencias but also sends aplicacion, and chooses the service
     * method by genericoEntidad. "52", "1" and "7227" call getResumenMisIncidenciasA, and any
     * other value calls getMisIncidencias. The current user's aplicacion, checked for each row,
     * decides which columns are read.
     */
    public ArrayList<DenunciaResumen> getResumenMisIncidenciasA(int Id){
        Log.d(TAG, "getResumenMisIncidenciasA(int "+Id+")");
        String CIUDADANOID = String.valueOf(Id);
        String USUARIOID = String.valueOf(Modelo.getUsuarioActual().getUsuarioId());
        String APLICACION = Modelo.getUsuarioActual().getAplicacion();
        // Sends the numeric code of the first character rather than the character itself, so an
        // aplicacion of "C" goes out as "67" and "G" as "71". An empty aplicacion throws
        // StringIndexOutOfBoundsException before any request is made.
        int character = APLICACION.charAt(0);
        APLICACION = String.valueOf(character);
        if(USUARIOID.equals("0"))
        	USUARIOID = ENTIDADMUNDIAL;
        ArrayList<DenunciaResumen> denuncias = new ArrayList<DenunciaResumen>();

        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", USUARIOID));
        parametros.add(new ParametroLlamadaServicio("ciudadanoid", CIUDADANOID));
        parametros.add(new ParametroLlamadaServicio("aplicacion", APLICACION));

        SoapObject resultado = null;
        String ayunId = contexto.getResources().getString(R.string.genericoEntidad);
        if(!ayunId.equals("52")&&!ayunId.equals("1")&&!ayunId.equals("7227"))
        	resultado = obtenerResultado(1,"getMisIncidencias","http://ws.example/IServicioCiudadano/getMisIncidencias",parametros);
        else
        	resultado = obtenerResultado(1,"getResumenMisIncidenciasA","http://ws.example/IServicioCiudadano/getResumenMisIncidenciasA",parametros);
        
        for (int i=0; i<resultado.getPropertyCount();i++){
            SoapObject contObj = (SoapObject)resultado.getProperty(i);
            SimpleDateFormat dateFormat;
        	if(ayunId.equals("52")||ayunId.equals("1")||ayunId.equals("7227"))
            	dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            else
            	dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            Date fecha = null;
            try {
            	fecha = dateFormat.parse(contObj.getProperty(7).toString());	
            } catch (ParseException e) {
            	Log.e("Error formato de fecha",e.getMessage());
				e.printStackTrace();
			}
            // Only an aplicacion exactly equal to "C" or "G" produces rows. "C" rows read
            // properties 0 to 10 and fill the three extra fields with "", 0 and "". "G" rows also
            // read properties 11, 12 and 13. Any other value returns an empty list even when the
            // service answered.
            if(Modelo.getUsuarioActual().getAplicacion().equals("C"))
            	denuncias.add(new DenunciaResumen(Integer.valueOf(contObj.getProperty(0).toString()),
                        Double.valueOf(contObj.getProperty(1).toString()), Double.valueOf(contObj.getProperty(2).toString()),
                        ConstantUtils.obtenerProcedenciaDenuncia(contObj.getProperty(3).toString()), ConstantUtils.obtenerEstadoDenuncia(Integer.valueOf(contObj.getProperty(4).toString())),
                        ConstantUtils.obtenerEstadoDenuncia(Integer.valueOf(contObj.getProperty(4).toString())), contObj.getProperty(5).toString(),
                        contObj.getProperty(6).toString(),  fecha, contObj.getProperty(8).toString(),
                        Integer.valueOf(contObj.getProperty(9).toString()),
                        Integer.valueOf(contObj.getProperty(10).toString()),"",0,"",
                			Integer.valueOf(contObj.getProperty(0).toString()),contObj.getProperty(7).toString()));
            else
            	if(Modelo.getUsuarioActual().getAplicacion().equals("G"))
                denuncias.add(new DenunciaResumen(Integer.valueOf(contObj.getProperty(0).toString()),
                        Double.valueOf(contObj.getProperty(1).toString()), Double.valueOf(contObj.getProperty(2).toString()),
                        ConstantUtils.obtenerProcedenciaDenuncia(contObj.getProperty(3).toString()), ConstantUtils.obtenerEstadoDenuncia(Integer.valueOf(contObj.getProperty(4).toString())),
                        ConstantUtils.obtenerEstadoDenuncia(Integer.valueOf(contObj.getProperty(4).toString())), contObj.getProperty(5).toString(),
                        contObj.getProperty(6).toString(),  fecha, contObj.getProperty(8).toString(),
                        Integer.valueOf(contObj.getProperty(9).toString()),
                        Integer.valueOf(contObj.getProperty(10).toString()),contObj.getProperty(11).toString(),Integer.valueOf(contObj.getProperty(12).toString()),contObj.getProperty(13).toString(),
                			Integer.valueOf(contObj.getProperty(0).toString()),contObj.getProperty(7).toString()));
        }
        return denuncias;
    }
    
    /**
     * Always calls the getResumenMisIncidenciasA service method, with the same parameters and
     * first-character encoding as getResumenMisIncidenciasA, and builds DenunciaCompleta objects
     * from properties 0 to 10. Unlike the summary methods, it keeps property 3 as raw text and
     * property 4 as a plain Integer instead of mapping them through ConstantUtils. Dates follow
     * the same rule: day-first for "52", "1" and "7227", month-first otherwise.
     */
    public ArrayList<DenunciaCompleta> getMisIncidencias(int Id){
        Log.d(TAG, "getMisIncidencias(int "+Id+")");
        String CIUDADANOID = String.valueOf(Id);
        String USUARIOID = String.valueOf(Modelo.getUsuarioActual().getUsuarioId());
        String APLICACION = Modelo.getUsuarioActual().getAplicacion();
        int character = APLICACION.charAt(0);
        APLICACION = String.valueOf(character);
        if(USUARIOID.equals("0"))
        	USUARIOID = ENTIDADMUNDIAL;
        ArrayList<DenunciaCompleta> denuncias = new ArrayList<DenunciaCompleta>();

        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", USUARIOID));
        parametros.add(new ParametroLlamadaServicio("ciudadanoid", CIUDADANOID));
        parametros.add(new ParametroLlamadaServicio("aplicacion", APLICACION));

        SoapObject resultado = obtenerResultado(1,"getResumenMisIncidenciasA","http://ws.example/IServicioCiudadano/getResumenMisIncidenciasA",parametros);
        String ayunId = contexto.getResources().getString(R.string.genericoEntidad);
        for (int i=0; i<resultado.getPropertyCount();i++){
            SoapObject contObj = (SoapObject)resultado.getProperty(i);
            SimpleDateFormat dateFormat;
        	if(ayunId.equals("52")||ayunId.equals("1")||ayunId.equals("7227"))
            	dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            else
            	dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            Date fecha = null;
            try {
            	fecha = dateFormat.parse(contObj.getProperty(7).toString());	
            } catch (ParseException e) {
            	Log.e("Error formato de fecha",e.getMessage());
            	e.printStackTrace();
			}
            	
            denuncias.add(new DenunciaCompleta(Integer.valueOf(contObj.getProperty(0).toString()),
                        Double.valueOf(contObj.getProperty(1).toString()),
                        Double.valueOf(contObj.getProperty(2).toString()),
                        contObj.getProperty(3).toString(),
                        Integer.valueOf(contObj.getProperty(4).toString()),
                        contObj.getProperty(5).toString(),
                        contObj.getProperty(6).toString(),
                        fecha, 
                        contObj.getProperty(8).toString(),
                        Integer.valueOf(contObj.getProperty(9).toString()),
                        Integer.valueOf(contObj.getProperty(10).toString())));
        }
        return denuncias;
    }

    /**
     * Uploads one photo for the citizen incident id, with its content in data64 and rutaFoto sent
     * as its name. It calls with tipo 2 and returns the text of the reply's first property, or ""
     * when obtenerResultado returns null.
     */
    public String nuevaFoto(int id,String data64,String rutaFoto){
        Log.d(TAG,"nuevaFoto(int id, String data64)");
        String AVISOCIUDADANOID = String.valueOf(id);
        String USUARIOID = String.valueOf(Modelo.getUsuarioActual().getUsuarioId());
        String respuesta ="";
        if(USUARIOID.equals("0"))
        	USUARIOID = ENTIDADMUNDIAL;
        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", USUARIOID));
        parametros.add(new ParametroLlamadaServicio("avisociudadanoid", AVISOCIUDADANOID));
        parametros.add(new ParametroLlamadaServicio("nomFoto",rutaFoto));
        parametros.add(new ParametroLlamadaServicio("sFoto",data64));

        SoapObject resultado = obtenerResultado(2,"nuevaFoto","http://ws.example/IServicioCiudadano/nuevaFoto",parametros);
        	if (resultado!=null){
        		respuesta = resultado.getProperty(0).toString();
        	}
        return respuesta;
    }

    /**
     * Works like nuevaFoto, but calls nuevaFotoGecor and names the id parameter avisoid instead of
     * avisociudadanoid. It returns "" when there is no reply.
     */
    public String nuevaFotoGecor(int id,String data64,String rutaFoto){
        Log.d(TAG,"nuevaFotoGecor(int id, String data64)");
        String AVISOCIUDADANOID = String.valueOf(id);
        String USUARIOID = String.valueOf(Modelo.getUsuarioActual().getUsuarioId());
        String respuesta = "";
        if(USUARIOID.equals("0"))
        	USUARIOID = ENTIDADMUNDIAL;
        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", USUARIOID));
        parametros.add(new ParametroLlamadaServicio("avisoid", AVISOCIUDADANOID));
        parametros.add(new ParametroLlamadaServicio("nomFoto",rutaFoto) );
        parametros.add(new ParametroLlamadaServicio("sFoto",data64));

        SoapObject resultado = obtenerResultado(2,"nuevaFotoGecor","http://ws.example/IServicioCiudadano/nuevaFotoGecor",parametros);
        if (resultado!=null){
        	respuesta = resultado.getProperty(0).toString();
        }

        return respuesta;
    }

    /**
     * Creates an incident and returns the id from the reply's first property, or 0 when the call
     * yields no result. A first property that is not an integer throws NumberFormatException to
     * the caller. sv_lat and sv_lng repeat lat and lng, and sv_heading, sv_pitch and sv_zoom are
     * fixed at "265", "0" and "1".
     */
    public int nuevaIncidencia(DenunciaActual denuncia){
        Log.d(TAG,"nuevaIncidencia(DenunciaActual denuncia)");
        String TIPOELEMENTOID = String.valueOf(denuncia.getTipoelementoid());
        String TIPOINCIDENCIAID = String.valueOf(denuncia.getTipoincidenciaid());
        String USUARIOID = String.valueOf(Modelo.getUsuarioActual().getUsuarioId());
        if(USUARIOID.equals("0"))
        	USUARIOID = ENTIDADMUNDIAL;

        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", USUARIOID));
        parametros.add(new ParametroLlamadaServicio("tipoelementoid", TIPOELEMENTOID));
        parametros.add(new ParametroLlamadaServicio("tipoincidenciaid", TIPOINCIDENCIAID));
        parametros.add(new ParametroLlamadaServicio("desaveria", denuncia.getDesaveria()));
        parametros.add(new ParametroLlamadaServicio("lat", denuncia.getLat()));
        parametros.add(new ParametroLlamadaServicio("lng", denuncia.getLng()));
        parametros.add(new ParametroLlamadaServicio("sv_lat", denuncia.getLat()));
        parametros.add(new ParametroLlamadaServicio("sv_lng", denuncia.getLng()));
        parametros.add(new ParametroLlamadaServicio("sv_heading","265"));
        parametros.add(new ParametroLlamadaServicio("sv_pitch","0"));
        parametros.add(new ParametroLlamadaServicio("sv_zoom","1"));

        // Contact data come from the recovered user when Modelo holds one, otherwise from the
        // current user. Each value is prefixed with "", so a getter that returns null is sent as
        // the text "null".
        if(Modelo.getUsuarioRecuperado()!=null){
        	parametros.add(new ParametroLlamadaServicio("nombrepeticionario",""+ Modelo.getUsuarioRecuperado().getNombre()));
        	parametros.add(new ParametroLlamadaServicio("emailpeticionario",""+ Modelo.getUsuarioRecuperado().getEmail()));
            parametros.add(new ParametroLlamadaServicio("telefonopeticionario",""+ Modelo.getUsuarioRecuperado().getTelefono()));
            parametros.add(new ParametroLlamadaServicio("ciudadanoid",""+ Modelo.getUsuarioRecuperado().getCiudadanoId()));
        }else{
        	parametros.add(new ParametroLlamadaServicio("nombrepeticionario",""+ Modelo.getUsuarioActual().getNombre()));
        	parametros.add(new ParametroLlamadaServicio("emailpeticionario",""+ Modelo.getUsuarioActual().getEmail()));
            parametros.add(new ParametroLlamadaServicio("telefonopeticionario",""+ Modelo.getUsuarioActual().getTelefono()));
            parametros.add(new ParametroLlamadaServicio("ciudadanoid",""+ Modelo.getUsuarioActual().getCiudadanoId()));
        }
    	// TipoProcedenciaID is always "2" here and in the other incident-creation methods. Calle1
    	// carries the between-streets text.
    	parametros.add(new ParametroLlamadaServicio("TipoProcedenciaID","2"));   
    	parametros.add(new ParametroLlamadaServicio("Calle1",denuncia.getEntreCalles()));
    	
    	
        SoapObject resultado = obtenerResultado(2,"nuevaIncidencia","http://ws.example/IServicioCiudadano/nuevaIncidencia",parametros);
        int avisoid=0;
        if (resultado!=null){
        	avisoid = Integer.valueOf(resultado.getProperty(0).toString());
        	Log.v(TAG, resultado.getProperty(0).toString());
        }
        return avisoid;
    }
    
    /**
     * Sends the same base fields as nuevaIncidencia plus street data under two sets of names:
     * CalleID/NomCalle/NumCalle and IdCalle/NombreCalle/NumeroCalle. It also sends TipoVia and
     * DesUbicacionCalle, but no Calle1. It returns the id from the first reply property, or 0 when
     * there is no result.
     */
    public int nuevaIncidenciaCompleto(DenunciaActual denuncia){
        Log.d(TAG,"nuevaIncidencia(DenunciaActual denuncia)");
        String TIPOELEMENTOID = String.valueOf(denuncia.getTipoelementoid());
        String TIPOINCIDENCIAID = String.valueOf(denuncia.getTipoincidenciaid());
        String USUARIOID = String.valueOf(Modelo.getUsuarioActual().getUsuarioId());
        if(USUARIOID.equals("0"))
        	USUARIOID = ENTIDADMUNDIAL;

        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", USUARIOID));
        parametros.add(new ParametroLlamadaServicio("tipoelementoid", TIPOELEMENTOID));
        parametros.add(new ParametroLlamadaServicio("tipoincidenciaid", TIPOINCIDENCIAID));
        parametros.add(new ParametroLlamadaServicio("desaveria", denuncia.getDesaveria()));
        parametros.add(new ParametroLlamadaServicio("lat", denuncia.getLat()));
        parametros.add(new ParametroLlamadaServicio("lng", denuncia.getLng()));
        parametros.add(new ParametroLlamadaServicio("sv_lat", denuncia.getLat()));
        parametros.add(new ParametroLlamadaServicio("sv_lng", denuncia.getLng()));
        parametros.add(new ParametroLlamadaServicio("sv_heading","265"));
        parametros.add(new ParametroLlamadaServicio("sv_pitch","0"));
        parametros.add(new ParametroLlamadaServicio("sv_zoom","1"));

        if(Modelo.getUsuarioRecuperado()!=null){
        	parametros.add(new ParametroLlamadaServicio("nombrepeticionario",""+ Modelo.getUsuarioRecuperado().getNombre()));
        	parametros.add(new ParametroLlamadaServicio("emailpeticionario",""+ Modelo.getUsuarioRecuperado().getEmail()));
            parametros.add(new ParametroLlamadaServicio("telefonopeticionario",""+ Modelo.getUsuarioRecuperado().getTelefono()));
            parametros.add(new ParametroLlamadaServicio("ciudadanoid",""+ Modelo.getUsuarioRecuperado().getCiudadanoId()));
        }else{
        	parametros.add(new ParametroLlamadaServicio("nombrepeticionario",""+ Modelo.getUsuarioActual().getNombre()));
        	parametros.add(new ParametroLlamadaServicio("emailpeticionario",""+ Modelo.getUsuarioActual().getEmail()));
            parametros.add(new ParametroLlamadaServicio("telefonopeticionario",""+ Modelo.getUsuarioActual().getTelefono()));
            parametros.add(new ParametroLlamadaServicio("ciudadanoid",""+ Modelo.getUsuarioActual().getCiudadanoId()));
        }

        parametros.add(new ParametroLlamadaServicio("CalleID", denuncia.getIdCalle()));
        parametros.add(new ParametroLlamadaServicio("NomCalle", denuncia.getNombreCalle()));
        parametros.add(new ParametroLlamadaServicio("NumCalle", denuncia.getNumeroCalle()));
        
        parametros.add(new ParametroLlamadaServicio("IdCalle", denuncia.getIdCalle()));
        parametros.add(new ParametroLlamadaServicio("NombreCalle", denuncia.getNombreCalle()));
        parametros.add(new ParametroLlamadaServicio("NumeroCalle", denuncia.getNumeroCalle()));
        parametros.add(new ParametroLlamadaServicio("TipoVia", denuncia.getTipoVia()));
        parametros.add(new ParametroLlamadaServicio("DesUbicacionCalle", denuncia.getNombrePosGps()));
        
        
        
        parametros.add(new ParametroLlamadaServicio("TipoProcedenciaID","2"));   
    	

        
        SoapObject resultado;
        // The choice uses the user id after the "0" substitution. Only a current user id of 52
        // goes to nuevaIncidencia, which then receives the extra street fields too. Every other
        // id, ENTIDADMUNDIAL included, goes to nuevaIncidenciaCompleto.
        if(USUARIOID.equals("52"))
        	resultado = obtenerResultado(2,"nuevaIncidencia","http://ws.example/IServicioCiudadano/nuevaIncidencia",parametros);
        else
        	resultado = obtenerResultado(2,"nuevaIncidenciaCompleto","http://ws.example/IServicioCiudadano/nuevaIncidenciaCompleto",parametros);
        
        int avisoid=0;
        if (resultado!=null){
        	avisoid = Integer.valueOf(resultado.getProperty(0).toString());
        	Log.v(TAG, resultado.getProperty(0).toString());
        }
        return avisoid;
    }
    
    /**
     * Creates an incident through the nuevaIncidenciaG method and returns its id, or 0 without a
     * result. Name, email and phone come from the recovered user when one exists. ciudadanoid
     * always comes from the current user, even when the other contact data come from the recovered
     * one.
     */
    public int nuevaIncidenciaGecor(DenunciaActual denuncia){
        Log.d(TAG,"nuevaIncidenciaGecor(DenunciaActual denuncia)");
        String TIPOELEMENTOID = String.valueOf(denuncia.getTipoelementoid());
        String TIPOINCIDENCIAID = String.valueOf(denuncia.getTipoincidenciaid());
        String USUARIOID = String.valueOf(Modelo.getUsuarioActual().getUsuarioId());
        if(USUARIOID.equals("0"))
        	USUARIOID = ENTIDADMUNDIAL;

        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", USUARIOID));
        parametros.add(new ParametroLlamadaServicio("tipoelementoid", TIPOELEMENTOID));
        parametros.add(new ParametroLlamadaServicio("tipoincidenciaid", TIPOINCIDENCIAID));
        parametros.add(new ParametroLlamadaServicio("desaveria", denuncia.getDesaveria()));
        parametros.add(new ParametroLlamadaServicio("lat", denuncia.getLat()));
        parametros.add(new ParametroLlamadaServicio("lng", denuncia.getLng()));
        parametros.add(new ParametroLlamadaServicio("sv_lat", denuncia.getLat()));
        parametros.add(new ParametroLlamadaServicio("sv_lng", denuncia.getLng()));
        parametros.add(new ParametroLlamadaServicio("sv_heading","265"));
        parametros.add(new ParametroLlamadaServicio("sv_pitch","0"));
        parametros.add(new ParametroLlamadaServicio("sv_zoom","1"));
        
        Usuario peticionario = Modelo.getUsuarioRecuperado()!=null ? Modelo.getUsuarioRecuperado() : Modelo.getUsuarioActual();
        parametros.add(new ParametroLlamadaServicio("nombrepeticionario",""+ peticionario.getNombre()));
        parametros.add(new ParametroLlamadaServicio("emailpeticionario",""+ peticionario.getEmail()));
        parametros.add(new ParametroLlamadaServicio("telefonopeticionario",""+ peticionario.getTelefono()));
        parametros.add(new ParametroLlamadaServicio("ciudadanoid",""+ Modelo.getUsuarioActual().getCiudadanoId()));

    	parametros.add(new ParametroLlamadaServicio("TipoProcedenciaID","2"));  
    	
    	// Each measurement and EstadoAvisoID is added only when nonzero, so zero means the field
    	// is absent. For example, with espesor 0, longitud 3, ancho 0 and estado 0, only
    	// Comprimento is added.
    	if(denuncia.getEspesorAgujero() != 0)
    		parametros.add(new ParametroLlamadaServicio("Espessura",String.valueOf(denuncia.getEspesorAgujero())));
    	if(denuncia.getLongitudAgujero()!= 0)
    		parametros.add(new ParametroLlamadaServicio("Comprimento",String.valueOf(denuncia.getLongitudAgujero())));
    	if(denuncia.getAnchoAgujero()!= 0)
    		parametros.add(new ParametroLlamadaServicio("Largura",String.valueOf(denuncia.getAnchoAgujero())));
    	if(denuncia.getEstadoId() != 0)
    		parametros.add(new ParametroLlamadaServicio("EstadoAvisoID",String.valueOf(denuncia.getEstadoId())));
    	parametros.add(new ParametroLlamadaServicio("Calle1",denuncia.getEntreCalles()));

        
        SoapObject resultado = obtenerResultado(2,"nuevaIncidenciaG","http://ws.example/IServicioCiudadano/nuevaIncidenciaG",parametros);
        int avisoid=0;
        if (resultado!=null){
        	avisoid = Integer.valueOf(resultado.getProperty(0).toString());
        	Log.v(TAG, resultado.getProperty(0).toString());
        }
        return avisoid;
    }
    
    /**
     * Extends nuevaIncidenciaGecor's fields with street and building data. The petitioner name is
     * name and surname joined by one space, so a null surname sends the name followed by " null".
     * It returns the id from the reply, or 0 without a result.
     */
    public int nuevaIncidenciaGecorCompleto(DenunciaActual denuncia){
        Log.d(TAG,"nuevaIncidenciaGecor(DenunciaActual denuncia)");
        String TIPOELEMENTOID = String.valueOf(denuncia.getTipoelementoid());
        String TIPOINCIDENCIAID = String.valueOf(denuncia.getTipoincidenciaid());
        String USUARIOID = String.valueOf(Modelo.getUsuarioActual().getUsuarioId());
        if(USUARIOID.equals("0"))
        	USUARIOID = ENTIDADMUNDIAL;
        
        int avisoid=0;
        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", USUARIOID));
        parametros.add(new ParametroLlamadaServicio("tipoelementoid", TIPOELEMENTOID));
        parametros.add(new ParametroLlamadaServicio("tipoincidenciaid", TIPOINCIDENCIAID));
        parametros.add(new ParametroLlamadaServicio("desaveria", denuncia.getDesaveria()));
        parametros.add(new ParametroLlamadaServicio("lat", denuncia.getLat()));
        parametros.add(new ParametroLlamadaServicio("lng", denuncia.getLng()));
        parametros.add(new ParametroLlamadaServicio("sv_lat", denuncia.getLat()));
        parametros.add(new ParametroLlamadaServicio("sv_lng", denuncia.getLng()));
        parametros.add(new ParametroLlamadaServicio("sv_heading","265"));
        parametros.add(new ParametroLlamadaServicio("sv_pitch","0"));
        parametros.add(new ParametroLlamadaServicio("sv_zoom","1"));
        
        Usuario peticionario = Modelo.getUsuarioRecuperado()!=null ? Modelo.getUsuarioRecuperado() : Modelo.getUsuarioActual();
        parametros.add(new ParametroLlamadaServicio("nombrepeticionario",""+ peticionario.getNombre()+" "+peticionario.getApellidos()));
        parametros.add(new ParametroLlamadaServicio("emailpeticionario",""+ peticionario.getEmail()));
        parametros.add(new ParametroLlamadaServicio("telefonopeticionario",""+ peticionario.getTelefono()));
        parametros.add(new ParametroLlamadaServicio("ciudadanoid",""+ Modelo.getUsuarioActual().getCiudadanoId()));

        parametros.add(new ParametroLlamadaServicio("IdCalle",denuncia.getIdCalle()));
        parametros.add(new ParametroLlamadaServicio("NombreCalle",denuncia.getNombreCalle()));
        parametros.add(new ParametroLlamadaServicio("NumeroCalle",denuncia.getNumeroCalle()));
        parametros.add(new ParametroLlamadaServicio("TipoVia",denuncia.getTipoVia()));
        parametros.add(new ParametroLlamadaServicio("DesUbicacionCalle",denuncia.getNombrePosGps()));
        // EdificioID falls back to "0" when the building id is null or empty, while NombreEdificio
        // is sent as given.
        if(denuncia.getIdEdificio()!=null&&!denuncia.getIdEdificio().equals(""))
        	parametros.add(new ParametroLlamadaServicio("EdificioID",denuncia.getIdEdificio()));
        else
        	parametros.add(new ParametroLlamadaServicio("EdificioID","0"));
        parametros.add(new ParametroLlamadaServicio("NombreEdificio",denuncia.getNomEdificio()));
        
    	parametros.add(new ParametroLlamadaServicio("TipoProcedenciaID","2"));   
    	
    	if(denuncia.getEspesorAgujero() != 0)
    		parametros.add(new ParametroLlamadaServicio("Espessura",String.valueOf(denuncia.getEspesorAgujero())));
    	if(denuncia.getLongitudAgujero()!= 0)
    		parametros.add(new ParametroLlamadaServicio("Comprimento",String.valueOf(denuncia.getLongitudAgujero())));
    	if(denuncia.getAnchoAgujero()!= 0)
    		parametros.add(new ParametroLlamadaServicio("Largura",String.valueOf(denuncia.getAnchoAgujero())));
    	if(denuncia.getEstadoId() != 0)
    		parametros.add(new ParametroLlamadaServicio("EstadoAvisoID",String.valueOf(denuncia.getEstadoId())));
        
    	SoapObject resultado;
        // As in nuevaIncidenciaCompleto, a current user id of 52 sends everything to the shorter
        // nuevaIncidenciaG method, and all other ids use nuevaIncidenciaGCompleto.
        if(USUARIOID.equals("52"))
        	resultado = obtenerResultado(2,"nuevaIncidenciaG","http://ws.example/IServicioCiudadano/nuevaIncidenciaG",parametros);
        else
        	resultado = obtenerResultado(2,"nuevaIncidenciaGCompleto","http://ws.example/IServicioCiudadano/nuevaIncidenciaGCompleto",parametros);
        if (resultado!=null){
        	avisoid = Integer.valueOf(resultado.getProperty(0).toString());
        	Log.v(TAG, resultado.getProperty(0).toString());
        }
        return avisoid;
    }

    /**
     * Asks the service to send the new-notice email for incident id to email in language idioma.
     * The reply is ignored, so a failure shows up only in the log.
     */
    public void enviarEmailCiudadanoNuevoAviso(int id,String email,String idioma){
        Log.d(TAG,"enviarEmailCiudadanoNuevoAviso()");
        String AVISOCIUDADANOID = String.valueOf(id);
        String USUARIOID = String.valueOf(Modelo.getUsuarioActual().getUsuarioId());
        if(USUARIOID.equals("0"))
        	USUARIOID = ENTIDADMUNDIAL;

        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", USUARIOID));
        parametros.add(new ParametroLlamadaServicio("avisociudadanoid", AVISOCIUDADANOID));
        parametros.add(new ParametroLlamadaServicio("toUser", email));
        parametros.add(new ParametroLlamadaServicio("idioma",idioma));
        obtenerResultado(2,"enviarEmailCiudadanoNuevoAviso","http://ws.example/IServicioCiudadano/enviarEmailCiudadanoNuevoAviso",parametros);
    }

    /**
     * Sends only the incident id, with no usuarioid, to a method of the IComunes interface, and
     * ignores the reply.
     */
    public void enviarEmailGecorNuevoAviso(int id){
        Log.d(TAG,"enviarEmailGecorNuevoAviso()");
        String AVISOCIUDADANOID = String.valueOf(id);

        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("avisociudadanoid", AVISOCIUDADANOID));
        obtenerResultado(2,"enviarEmailGecorNuevoAviso","http://ws.example/IComunes/enviarEmailGecorNuevoAviso",parametros);
    }
    
    /**
     * Builds a Ciudad from properties 3, 4, 6, 7 and 8 of each reply row. With several rows only
     * the last is kept, and with none the result is null. id is sent unchanged, with no "0"
     * substitution.
     */
    public Ciudad getDatosEntidad(String id){
        Log.d(TAG, "getDatosEntidad(String id)");

        Ciudad ciudad = null;
        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", id));

        SoapObject resultado = obtenerResultado(2,"getDatosEntidad","http://ws.example/IComunes/getDatosEntidad",parametros);
        for (int i=0; i<resultado.getPropertyCount();i++){
            SoapObject contObj = (SoapObject)resultado.getProperty(i);
            ciudad = new Ciudad(contObj.getProperty(3).toString(),contObj.getProperty(4).toString(),
            		contObj.getProperty(6).toString(),
            		contObj.getProperty(7).toString(),contObj.getProperty(8).toString());
        }

        return ciudad;
    }
    
    /**
     * Calls the same service method as getDatosEntidad but returns every property of the first row
     * as text, in order. A null reply gives an empty list.
     */
    public ArrayList<String> getDatosEntidadString(String id){
        Log.d(TAG, "getDatosEntidad(String id)");

        ArrayList<String> devolver = new ArrayList<String>();
        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", id));

        SoapObject resultado = obtenerResultado(2,"getDatosEntidad","http://ws.example/IComunes/getDatosEntidad",parametros);
        if(resultado!=null){
        	SoapObject contObj = (SoapObject)resultado.getProperty(0);
	        for (int i=0; i<contObj.getPropertyCount();i++){
	        	devolver.add(contObj.getProperty(i).toString());
	        }
        }

        return devolver;
    }

    /**
     * Logs a citizen in and returns the Usuario built from the reply. It returns null when there
     * is no reply or when no row has all thirteen properties 0 to 12 non-null. If more than one
     * row qualifies, the last one wins.
     */
    public Usuario loginCompletoCiudadano(String id,String email,String contraseña){
        Log.d(TAG, "loginCompletoCiudadano(String id, String email,String identificacion, String contraseña)");

        Usuario usuarioRegistrado = null;
        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", id));
        parametros.add(new ParametroLlamadaServicio("email", email));
        parametros.add(new ParametroLlamadaServicio("password", contraseña));

        SoapObject resultado = obtenerResultado(2,"loginCompletoCiudadano","http://ws.example/IServicioCiudadano/loginCompletoCiudadano",parametros);
        if (resultado!=null){
	        for (int i=0; i<resultado.getPropertyCount();i++){
	            SoapObject contObj = (SoapObject)resultado.getProperty(i);
	            if(contObj!=null&&contObj.getProperty(0)!=null&&contObj.getProperty(1)!=null&&contObj.getProperty(2)!=null&&contObj.getProperty(3)!=null
	            		&&contObj.getProperty(4)!=null&&contObj.getProperty(5)!=null&&contObj.getProperty(6)!=null&&contObj.getProperty(7)!=null&&contObj.getProperty(8)!=null
	            		&&contObj.getProperty(9)!=null&&contObj.getProperty(10)!=null&&contObj.getProperty(11)!=null&&contObj.getProperty(12)!=null)
	            	usuarioRegistrado = new Usuario(Integer.valueOf(contObj.getProperty(0).toString()),contObj.getProperty(1).toString(),contObj
	            		.getProperty(2).toString(),contObj.getProperty(3).toString(),ConstantUtils.obtenerSexoUsuario(contObj.getProperty(4).toString()),
	            			contObj.getProperty(5).toString(),contObj.getProperty(6).toString(),contObj.getProperty(7).toString(),
	            			contObj.getProperty(9).toString(),contObj.getProperty(10).toString(),contObj.getProperty(8).toString(),
	            				Integer.valueOf(contObj.getProperty(11).toString()),contObj.getProperty(12).toString());
	        }
        }
        return usuarioRegistrado;
    }

    /**
     * Fetches one incident by avisoid and builds a DenunciaRecuperada from the last non-null row.
     * It reads through comprobarString and comprobarInt, so a missing or malformed property
     * becomes "" or 0 instead of an exception. The avisoid argument is stored in the result as
     * given, not read from the reply. If the constructor throws, the error is printed and the
     * previous value is kept, which is null for the first row.
     */
    public DenunciaRecuperada getIncidencia(String id,String avisoid,String aplicacion){
        Log.d(TAG, "getIncidencia(String id, String avisoid,String aplicacion)");
        
        String usuarioid = id;
    	if(usuarioid.equals("0"))
    		usuarioid = ENTIDADMUNDIAL;

        DenunciaRecuperada denunciaRecuperada = null;
        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", usuarioid));
        parametros.add(new ParametroLlamadaServicio("avisoid", avisoid));
        parametros.add(new ParametroLlamadaServicio("aplicacion", aplicacion));

        SoapObject resultado = obtenerResultado(2,"getIncidencia","http://ws.example/IServicioCiudadano/getIncidencia",parametros);
        		
        for (int i=0; i<resultado.getPropertyCount();i++){
            SoapObject contObj = (SoapObject)resultado.getProperty(i);
            if(contObj!=null){
            	try{
			    	denunciaRecuperada = new DenunciaRecuperada(comprobarString(contObj,0),
	                        comprobarInt(contObj,1),
	                        comprobarInt(contObj,2),
	                        comprobarString(contObj,3),
	                        comprobarString(contObj,4),
	                        comprobarString(contObj,5),
	                        comprobarString(contObj,6),
	                        comprobarString(contObj,7),
	                        comprobarInt(contObj,8),
	                        ConstantUtils.obtenerEstadoDenuncia(comprobarInt(contObj,9)),
	                        comprobarString(contObj,10),
	                        avisoid);
			    }catch (Exception e) {
			    	e.printStackTrace();
			    }
	        }
        }

        return denunciaRecuperada;
    }
    
    /**
     * Returns the text of property ind, or "" when reading it throws. That happens when ind is
     * past the last property, or when the value is null and toString is called on it.
     */
    private String comprobarString(SoapObject obj,int ind){
    	String dato = "";
    	try{
    		dato = obj.getProperty(ind).toString();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	return dato;
    }
    
    /**
     * Returns property ind parsed as an int, or 0 on any failure: "12" gives 12, while "abc" or a
     * missing property gives 0.
     */
    private int comprobarInt(SoapObject obj,int ind){
    	int dato = 0;
    	try{
    		dato = Integer.valueOf(obj.getProperty(ind).toString());
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	return dato;
    }

    /**
     * Returns numFotos photo strings taken from the reply's first property, as its sub-properties
     * 0 to numFotos-1 in order. numFotos is both the list's initial capacity and the loop bound. A
     * value of 0 returns an empty list without reading the reply, and a negative value throws
     * IllegalArgumentException from the ArrayList constructor.
     */
    public ArrayList<String> getFotosIncidencia(int numFotos,String id,String avisoid){
        Log.d(TAG,"getFotosIncidencia(int numFotos, String id, String avisoid");

        ArrayList<String> listaFotos =  new ArrayList<String>(numFotos);
        String usuarioid = id;
    	if(usuarioid.equals("0"))
    		usuarioid = ENTIDADMUNDIAL;

        SoapObject contObj;

        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", usuarioid));
        parametros.add(new ParametroLlamadaServicio("avisociudadanoid", avisoid));

        SoapObject resultado = obtenerResultado(2,"getFotosIncidencia","http://ws.example/IServicioCiudadano/getFotosIncidencia",parametros);
        for (int i=0; i<numFotos;i++){
            // Photo i is sub-property i of the reply's first property, so numFotos must not exceed
            // the number of photos the service returned.
            contObj = (SoapObject)resultado.getProperty(0);
            if(contObj!=null&&numFotos!=0)
            listaFotos.add(contObj.getProperty(i).toString());
        }

        return listaFotos;
    }

    /**
     * Works like getFotosIncidencia but calls getFotosIncidenciaG with avisoid and starts from a
     * default-capacity list, so a negative numFotos simply returns an empty list.
     */
    public ArrayList<String> getFotosIncidenciaG(int numFotos,String id,String avisoid){
        Log.d(TAG,"getFotosIncidenciaG(int numFotos, String id, String avisoid)");

        ArrayList<String> listaFotos =  new ArrayList<String>();
        String usuarioid = id;
    	if(usuarioid.equals("0"))
    		usuarioid = ENTIDADMUNDIAL;

        SoapObject contObj;

        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", usuarioid));
        parametros.add(new ParametroLlamadaServicio("avisoid", avisoid));

        SoapObject resultado = obtenerResultado(2, "getFotosIncidenciaG", "http://ws.example/IServicioCiudadano/getFotosIncidenciaG",parametros);
        for (int i=0; i<numFotos;i++){
            contObj = (SoapObject)resultado.getProperty(0);
            if(contObj!=null&&numFotos!=0)
            listaFotos.add(contObj.getProperty(i).toString());
        }

        return listaFotos;
    }

    /**
     * Sends every profile field of the current user to actualizarCiudadano and ignores the reply.
     * usuarioid is sent as is, without replacing "0".
     */
    public void actualizarCiudadano() throws ParseException{
        String USUARIOID = String.valueOf(Modelo.getUsuarioActual().getUsuarioId());

        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", USUARIOID));
        parametros.add(new ParametroLlamadaServicio("ciudadanoid", Modelo.getUsuarioActual().getCiudadanoId()));
        parametros.add(new ParametroLlamadaServicio("nombre", Modelo.getUsuarioActual().getNombre()));
        parametros.add(new ParametroLlamadaServicio("apellidos", Modelo.getUsuarioActual().getApellidos()));
        parametros.add(new ParametroLlamadaServicio("nif", Modelo.getUsuarioActual().getIdentificacion()));
        // The sex field goes out as the Integer 77 when the sex text starts with "M" and as 72
        // otherwise.
        parametros.add(new ParametroLlamadaServicio("sexo", Modelo.getUsuarioActual().getSexo().startsWith("M") ? 77 : 72));
        parametros.add(new ParametroLlamadaServicio("fechanacimiento", Modelo.getUsuarioActual().getFechaNacimiento()));
        parametros.add(new ParametroLlamadaServicio("direccion", Modelo.getUsuarioActual().getDireccion()));
        parametros.add(new ParametroLlamadaServicio("cp", Modelo.getUsuarioActual().getCodPostal()));
        parametros.add(new ParametroLlamadaServicio("telefono", Modelo.getUsuarioActual().getTelefono()));
        parametros.add(new ParametroLlamadaServicio("movil", Modelo.getUsuarioActual().getMovil()));
        parametros.add(new ParametroLlamadaServicio("password", Modelo.getUsuarioActual().getContraseña()));

        obtenerResultado(2,"actualizarCiudadano","http://ws.example/IServicioCiudadano/actualizarCiudadano",parametros);
    }

    /**
     * Returns the text of the reply's first property for the citizen incident avisoid, or "" when
     * there is no reply.
     */
    public String getCodigoIncidencia(int avisoid){
        Log.d(TAG,"getCodigoIncidencia(int id,int avisoid)");

        String AVISOINCI = String.valueOf(avisoid);
        String USUARIOID = String.valueOf(Modelo.getUsuarioActual().getUsuarioId());
        if(USUARIOID.equals("0"))
        	USUARIOID = ENTIDADMUNDIAL;

        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", USUARIOID));
        parametros.add(new ParametroLlamadaServicio("avisociudadanoid", AVISOINCI));

        SoapObject resultado = obtenerResultado(2,"getCodigoIncidencia","http://ws.example/IServicioCiudadano/getCodigoIncidencia",parametros);
        return resultado!=null ? resultado.getProperty(0).toString() : "";
    }

    /**
     * Works like getCodigoIncidencia, but calls getCodigoIncidenciaGecor and names the id
     * parameter avisoid.
     */
    public String getCodigoIncidenciaGecor(int avisoid){
        Log.d(TAG,"getCodigoIncidenciaGecor(int id,int avisoid)");
        String AVISOINCI = String.valueOf(avisoid);
        String USUARIOID = String.valueOf(Modelo.getUsuarioActual().getUsuarioId());
        if(USUARIOID.equals("0"))
        	USUARIOID = ENTIDADMUNDIAL;

        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", USUARIOID));
        parametros.add(new ParametroLlamadaServicio("avisoid", AVISOINCI));

        SoapObject resultado = obtenerResultado(2,"getCodigoIncidenciaGecor","http://ws.example/IServicioCiudadano/getCodigoIncidenciaGecor",parametros);
        return resultado!=null ? resultado.getProperty(0).toString() : "";
    }

    /**
     * Registers a citizen and returns the service's first reply property parsed as an int. It
     * returns -2 when obtenerResultado returns null, which sets a failed call apart from the codes
     * the service sends back. entidad is sent as usuarioid unchanged.
     */
    public int nuevoCiudadano(String entidad,String nombre,String apellidos,String email,String identificacion, String direccion, String tlfFijo, String tlfMovil, String sexo,String FechaNac,String pass,String idioma,String activarPorSMS,String ayuntamientoId){
        Log.d(TAG,"nuevoCiudadano(String nombre,String apellidos,String email,String identificacion,String pass,String idioma)");
        int res=0;

        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        // The parsed value is not kept. The call only makes a non-numeric activarPorSMS throw
        // NumberFormatException before any request is sent.
        Integer.parseInt(activarPorSMS);
        parametros.add(new ParametroLlamadaServicio("usuarioid", entidad));
        parametros.add(new ParametroLlamadaServicio("nombre", nombre));
        parametros.add(new ParametroLlamadaServicio("apellidos", apellidos));
        parametros.add(new ParametroLlamadaServicio("nif", identificacion));
        // Fallbacks: a null sexo becomes "72" and a null FechaNac a fixed timestamp. An empty
        // direccion, tlfFijo or tlfMovil becomes "-", and cp is always "-". direccion, tlfFijo and
        // tlfMovil must be non-null, since equals is called on them.
        if(sexo == null)
        	parametros.add(new ParametroLlamadaServicio("sexo", "72"));
        else
        	parametros.add(new ParametroLlamadaServicio("sexo", sexo));
        if(FechaNac == null)
        	parametros.add(new ParametroLlamadaServicio("fechanacimiento", "2010-08-08T10:37:00"));
        else
        	parametros.add(new ParametroLlamadaServicio("fechanacimiento", FechaNac));
        if(direccion.equals(""))
        	parametros.add(new ParametroLlamadaServicio("direccion", "-"));
        else
        	parametros.add(new ParametroLlamadaServicio("direccion", direccion));
        parametros.add(new ParametroLlamadaServicio("cp", "-"));
        parametros.add(new ParametroLlamadaServicio("email", email));
        if(tlfFijo.equals(""))
        	parametros.add(new ParametroLlamadaServicio("telefono", "-"));
        else
        	parametros.add(new ParametroLlamadaServicio("telefono", tlfFijo));
        if(tlfMovil.equals(""))
        	parametros.add(new ParametroLlamadaServicio("movil", "-"));
        else
        	parametros.add(new ParametroLlamadaServicio("movil", tlfMovil));
        parametros.add(new ParametroLlamadaServicio("password", pass));
        parametros.add(new ParametroLlamadaServicio("idioma", idioma));
        parametros.add(new ParametroLlamadaServicio("activacionSMS", activarPorSMS));
        parametros.add(new ParametroLlamadaServicio("AyuntamientoID", ayuntamientoId));
        parametros.add(new ParametroLlamadaServicio("Dispositivo","Android"));
        
        SoapObject resultado = obtenerResultado(2,"nuevoCiudadano","http://ws.example/IServicioCiudadano/nuevoCiudadano",parametros);
        	if(resultado!=null){
        		res= Integer.parseInt(resultado.getProperty(0).toString());
        		Log.v(TAG, resultado.getProperty(0).toString());
        	}else
        		res = -2;
        return res;
    }
    
    /**
     * Requests a password-reset email for email in idioma. usuarioId "0" becomes ENTIDADMUNDIAL,
     * and the reply is ignored.
     */
    public void enviarEmailCiudadanoRestaurarPassword(String usuarioId,String email,String idioma){
        Log.d(TAG,"enviarEmailCiudadanoRestaurarPassword(String usuarioId, String email,String idioma)");
        
        String USUARIOID = usuarioId;
        if(USUARIOID.equals("0"))
        	USUARIOID = ENTIDADMUNDIAL;

        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", USUARIOID));
        parametros.add(new ParametroLlamadaServicio("email", email));
        parametros.add(new ParametroLlamadaServicio("idioma", idioma));
        obtenerResultado(2,"enviarEmailCiudadanoRestaurarPassword","http://ws.example/IServicioCiudadano/enviarEmailCiudadanoRestaurarPassword",parametros);
    }
    
    /**
     * Returns true only when a reply exists and its first property reads exactly "true". Any other
     * text, such as "True" or "false", gives false, and so does a failed call.
     */
    public boolean ActivarPorSMS(String movil, String codigo){
    	boolean SmsCorrecto = false;
        Log.d(TAG,"enviarEmailCiudadanoRestaurarPassword(String usuarioId, String email,String idioma)");

        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("telefono", movil));
        parametros.add(new ParametroLlamadaServicio("codigoActivacion", codigo));
        SoapObject resultado = obtenerResultado(2,"activarCiudadanoSMS","http://ws.example/IServicioCiudadano/activarCiudadanoSMS",parametros);
        	if(resultado!=null&&resultado.getProperty(0).toString().equals("true"))
        		SmsCorrecto = true;
        return SmsCorrecto;
    }

    /**
     * Returns the description text of an incident type in idioma, taken directly from the reply's
     * first property.
     */
    public String getDescTIncidenciaIdioma(int tipoincidenciaid,String idioma){
        Log.d(TAG,"getDescTIncidencia(int tipoincidenciaid,String idioma)");
        String USUARIOID = String.valueOf(Modelo.getUsuarioActual().getUsuarioId());
        if(USUARIOID.equals("0"))
        	USUARIOID = ENTIDADMUNDIAL;
        
        String incidenciaid = String.valueOf(tipoincidenciaid);

        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", USUARIOID));
        parametros.add(new ParametroLlamadaServicio("tipoincidenciaid", incidenciaid));
        parametros.add(new ParametroLlamadaServicio("idioma", idioma));
        return obtenerResultado(2,"getDescTIncidenciaIdioma","http://ws.example/IComunes/getDescTIncidenciaIdioma",parametros).getProperty(0).toString();
    }

    /**
     * Works like getDescTIncidenciaIdioma, but for element types through getDescTElementoIdioma.
     */
    public String getDescTElementoIdioma(int tipoelementoid,String idioma){
        Log.d(TAG, "getDescTElementoIdioma(int usuarioid,int tipoelementoid,String idioma)");
        String USUARIOID = String.valueOf(Modelo.getUsuarioActual().getUsuarioId());
        if (USUARIOID.equals("0"))
        	USUARIOID = ENTIDADMUNDIAL;
        
        String elementoid = String.valueOf(tipoelementoid);
        
        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", USUARIOID));
        parametros.add(new ParametroLlamadaServicio("tipoelementoid", elementoid));
        parametros.add(new ParametroLlamadaServicio("idioma", idioma));
        return obtenerResultado(2,"getDescTElementoIdioma","http://ws.example/IComunes/getDescTElementoIdioma",parametros).getProperty(0).toString();
    }

    /**
     * Returns the active survey, or null when no reply row has properties 0 to 6 non-null. If
     * several rows qualify, the last one wins. usuarioid "0" is replaced by the current user's id,
     * and by ENTIDADMUNDIAL only if reading that id throws, for instance when there is no current
     * user. A current user id of 0 is therefore still sent as "0".
     */
    public Encuesta getEncuestaActivaIdioma(String idioma,String usuarioid){
        Log.d(TAG,"getEncuestaActivaIdioma(int usuarioid,String idioma)");
        Encuesta encuesta=null;
        
        if(usuarioid.equals("0")){
        	try{
        		usuarioid = String.valueOf(Modelo.getUsuarioActual().getUsuarioId());
        	}catch(Exception e){
        		usuarioid = ENTIDADMUNDIAL;
        		e.printStackTrace();
        	}
        }
        
        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", usuarioid));
        parametros.add(new ParametroLlamadaServicio("idioma", idioma));
		SoapObject resultado = obtenerResultado(2,"getEncuestaActivaIdioma","http://ws.example/IComunes/getEncuestaActivaIdioma", parametros);
			
        for (int i=0; i<resultado.getPropertyCount();i++){
            SoapObject contObj = (SoapObject)resultado.getProperty(i);
            if(contObj!=null&&contObj.getProperty(0)!=null&&contObj.getProperty(1)!=null&&contObj.getProperty(2)!=null
            		&&contObj.getProperty(3)!=null&&contObj.getProperty(4)!=null&&contObj.getProperty(5)!=null&&contObj.getProperty(6)!=null)
            encuesta = 
            		new Encuesta(Integer.valueOf(contObj.getProperty(0).toString()),
            				contObj.getProperty(1).toString(),contObj.getProperty(2).toString(),
            				contObj.getProperty(3).toString(),contObj.getProperty(4).toString(),
            				contObj.getProperty(5).toString(),contObj.getProperty(6).toString());
              
        }
        return encuesta;
    }

    /**
     * Sends five numeric answers, r1 to r5, for survey encuestaid about incident incidenciaid,
     * tagged with the current user's entity and citizen ids. The reply is ignored.
     */
    public void responderEncuesta(int encuestaid,int incidenciaid,int r1,int r2, int r3, int r4, int r5){
        Log.d(TAG,"responderEncuesta(int encuestaid,int incidenciaid,int r1,int r2,int r3,int r4,int r5");
        String USUARIOID = String.valueOf(Modelo.getUsuarioActual().getUsuarioId());
        String CIUDADANOID = String.valueOf(Modelo.getUsuarioActual().getCiudadanoId());
        if(USUARIOID.equals("0"))
        	USUARIOID = ENTIDADMUNDIAL;

        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", USUARIOID));
        parametros.add(new ParametroLlamadaServicio("ciudadanoid", CIUDADANOID));
        parametros.add(new ParametroLlamadaServicio("encuestaid",String.valueOf(encuestaid)));
        parametros.add(new ParametroLlamadaServicio("incidenciaid",String.valueOf(incidenciaid)));
        parametros.add(new ParametroLlamadaServicio("r1",String.valueOf(r1)));
        parametros.add(new ParametroLlamadaServicio("r2",String.valueOf(r2)));
        parametros.add(new ParametroLlamadaServicio("r3",String.valueOf(r3)));
        parametros.add(new ParametroLlamadaServicio("r4",String.valueOf(r4)));
        parametros.add(new ParametroLlamadaServicio("r5",String.valueOf(r5)));
		obtenerResultado(2,"responderEncuestaCiudadano","http://ws.example/IServicioCiudadano/responderEncuestaCiudadano",parametros);
    }

    /**
     * Returns element/incident entries in idioma, or null rather than an empty list in three
     * cases: no current user, no reply, or no row passes the check. The list is created only when
     * the first row is accepted. Rows need properties 0 to 2 non-null, and property 3 is read as
     * well.
     */
    public ArrayList<ElementosIncidencias> getElementosInidenciasIdioma(String idioma){
        Log.d(TAG,"getElementosInidenciasIdioma(String idioma");

        ArrayList<ElementosIncidencias> elementosincidencias = null;
        Usuario usuario = Modelo.getUsuarioActual();
        if(usuario!=null){
        	
	        String USUARIOID = String.valueOf(Modelo.getUsuarioActual().getUsuarioId());
	    	if(USUARIOID.equals("0"))
	    		USUARIOID = ENTIDADMUNDIAL;
	        
	        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
	        parametros.add(new ParametroLlamadaServicio("usuarioid", USUARIOID));
	        parametros.add(new ParametroLlamadaServicio("idioma",idioma));
			
	        SoapObject resultado = null;
	        try{
	        	resultado = obtenerResultado(1,"getElementosInidenciasIdioma","http://ws.example/IComunes/getElementosInidenciasIdioma",parametros);
	        }catch(Exception e){
	        	String cadena = e.getMessage();
	        	Log.d(TAG,"CGR: "+cadena);
	        }
	        if(resultado!=null){
				for (int i=0; i<resultado.getPropertyCount();i++){
					SoapObject contObj = (SoapObject)resultado.getProperty(i);
					if(contObj!=null&&contObj.getProperty(0)!=null&&contObj.getProperty(1)!=null&&contObj.getProperty(2)!=null){
						if (elementosincidencias==null)
								elementosincidencias = new ArrayList<ElementosIncidencias>();
						elementosincidencias.add(new ElementosIncidencias(contObj.getProperty(0).toString(),
							contObj.getProperty(1).toString(),contObj.getProperty(2).toString(),contObj.getProperty(3).toString()));
					}
				}
	        }
        }
        return elementosincidencias;
    }
    
    /**
     * Returns one Estado per reply row, built from properties 0 and 1 in order, or an empty list
     * when there is no reply. The current user's id is sent as is.
     */
    public ArrayList<Estado> getEstados(){
       
        ArrayList<Estado> estados = new ArrayList<Estado>();
        
        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", ""+Modelo.getUsuarioActual().getUsuarioId()));
        
        SoapObject resultado = obtenerResultado(1,"getEstados","http://ws.example/IServicioCiudadano/getEstados",parametros);
        
            if (resultado!=null){
            	for (int i=0; i<resultado.getPropertyCount();i++){
                    SoapObject contObj = (SoapObject)resultado.getProperty(i);
                    Estado estado= new Estado(contObj.getProperty(0).toString(),contObj.getProperty(1).toString());
                    estados.add(estado);
            	}
            }
        
        return estados;
    }

    /**
     * Sends a solution text and a new state for incident avisoID. It returns true only when the
     * reply's first property equals avisoID exactly. A missing reply leaves respuesta at "", which
     * gives false for any non-empty avisoID.
     */
    public Boolean revisarIncidenciaG(int usuarioId, String avisoID, String desSolucion, String estado, String estadoID){
        String respuesta ="";
				        				
				        	
        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", ""+usuarioId));
        parametros.add(new ParametroLlamadaServicio("avisoid", ""+avisoID));
        parametros.add(new ParametroLlamadaServicio("dessolucion", ""+desSolucion));
        // The service's estado field receives the id argument estadoID, and desestado receives the
        // text argument estado.
        parametros.add(new ParametroLlamadaServicio("estado", ""+estadoID));
        parametros.add(new ParametroLlamadaServicio("desestado", ""+estado));
        
        SoapObject resultado = obtenerResultado(2,"revisarIncidenciaG","http://ws.example/IServicioCiudadano/revisarIncidenciaG",parametros);
        
        if (resultado!=null)
        	respuesta = resultado.getProperty(0).toString();        
 
        return respuesta != null?respuesta.equals(avisoID):false;
    }
    
    /**
     * Uploads a photo to incident avisoid. An estadoID of exactly "12" routes it to
     * nuevaFotoGecorRevisado, and any other value routes it to nuevaFotoGecor. It returns the
     * reply's first property as text, and estadoID must be non-null.
     */
    public String agregarFotoAvisoGecor(int avisoid, String nomFoto, String data64, String estadoID)
    {
    	Log.d(TAG,"agregarFotoAvisoGecor(int avisoid, String nomFoto, String data64)");
        String usuarioid = String.valueOf(Modelo.getUsuarioActual().getUsuarioId());
        if(usuarioid.equals("0"))
        	usuarioid = ENTIDADMUNDIAL;

        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", usuarioid));
        parametros.add(new ParametroLlamadaServicio("avisoid", ""+avisoid));
        parametros.add(new ParametroLlamadaServicio("nomFoto", nomFoto) );
        parametros.add(new ParametroLlamadaServicio("sFoto",data64));

        SoapObject resultado;
        if(estadoID.equals("12")){
        	resultado = obtenerResultado(2,"nuevaFotoGecorRevisado","http://ws.example/IServicioCiudadano/nuevaFotoGecorRevisado",parametros);	
        }else{
        	resultado = obtenerResultado(2,"nuevaFotoGecor","http://ws.example/IServicioCiudadano/nuevaFotoGecor",parametros);
        }

       return resultado.getProperty(0).toString();
    }
    
    /**
     * Refreshes the local Familias table from the service. When a reply arrives, the table is
     * emptied and one row is inserted per reply row, each with its icon downloaded; with no reply,
     * the existing rows stay. The database is opened with the context argument, while
     * insertarFamiliaBBDD chooses the icon host through contexto.
     */
    public void getFamilias(String idioma, String usuarioid,Context context){
    	if (usuarioid.equals("0")){
    		usuarioid = ENTIDADMUNDIAL;
    	}
    	
    	ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", usuarioid));
        parametros.add(new ParametroLlamadaServicio("idioma",idioma));
		
        SoapObject resultado = null;
        try{
        	resultado = obtenerResultado(1,"getFamilias","http://ws.example/IComunes/getFamilias",parametros);
        }catch(Exception e){
        	String cadena = e.getMessage();
        	e.printStackTrace();
        	Log.d(TAG,"Error: "+cadena);
        }
        if(resultado!=null){
        	DBManager dbmanager= new DBManager(context);
			dbmanager.abrirBD();
			// The delete runs before any insert, so afterwards the table holds only rows from this
			// reply, inserted in reply order.
			dbmanager.borrar("Familias");
			for (int i=0; i<resultado.getPropertyCount();i++){
				SoapObject contObj = (SoapObject)resultado.getProperty(i);
				// Each row costs one blocking icon download, because insertarFamiliaBBDD fetches
				// the image before inserting.
				insertarFamiliaBBDD(contObj.getProperty(0).toString(),contObj.getProperty(1).toString(),contObj.getProperty(2).toString(),dbmanager);
			}
			dbmanager.cerrarBD();
        }
    }
    
	/**
	 * Inserts one family row, with its icon stored as PNG bytes in ImagenBlob. The Icono path is
	 * appended to a host chosen by whether genericoEntidad is "52". The image is fetched, decoded
	 * with BitmapFactory and re-encoded as PNG, where the quality value 100 has no effect because
	 * PNG is lossless. Any failure is printed and the row is still inserted with a null blob: a
	 * bad URL, a network error, or an undecodable image whose null bitmap makes compress throw.
	 */
	private void insertarFamiliaBBDD(String FamiliasTiposElementosID,String Icono, String Familia,DBManager dbmanager) {
		ContentValues values = new ContentValues();
		values.put("FamiliasTiposElementosID",FamiliasTiposElementosID);
		values.put("Icono",Icono);
		values.put("Familia",Familia);
		
		URL imageUrl;
		byte[] blob=null;
		try {
			if(contexto.getResources().getString(R.string.genericoEntidad).equals("52")){
				imageUrl = new URL("https://service2.example"+Icono);
			}else{
				imageUrl = new URL("http://files.example/public/"+Icono);
			}
			URLConnection conn= imageUrl.openConnection();
		    conn.connect();
		    InputStream inp = new BufferedInputStream(imageUrl.openStream());
		    Bitmap bitmap = BitmapFactory.decodeStream(inp);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			blob = baos.toByteArray();
			inp.close();

		} catch (Exception ex) {
		    ex.printStackTrace();
		}

		
		values.put("ImagenBlob",blob);	
	
		
		dbmanager.insertar("Familias",values);
	}
	
	/**
	 * Applies the same refresh pattern to table TiposElementosFamilias. Only a non-null reply
	 * clears the table and reinserts properties 0 to 2 of each row, with nothing to download.
	 */
	public void getTiposElementosPorFamilia(String idioma, String usuarioid,Context context){
    	if (usuarioid.equals("0")){
    		usuarioid = ENTIDADMUNDIAL;
    	}
    	
    	ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", usuarioid));
        parametros.add(new ParametroLlamadaServicio("idioma",idioma));
		
        SoapObject resultado = null;
        try{
        	resultado = obtenerResultado(1,"getTiposElementosPorFamilia","http://ws.example/IComunes/getTiposElementosPorFamilia",parametros);
        }catch(Exception e){
        	String cadena = e.getMessage();
        	Log.d(TAG,"Error: "+cadena);
        }
        if(resultado!=null){
        	DBManager dbmanager= new DBManager(context);
			dbmanager.abrirBD();
			dbmanager.borrar("TiposElementosFamilias");
			for (int i=0; i<resultado.getPropertyCount();i++){
				SoapObject contObj = (SoapObject)resultado.getProperty(i);
				insertarTiposElementosBBDD(contObj.getProperty(0).toString(),contObj.getProperty(1).toString(),contObj.getProperty(2).toString(),dbmanager);
			}
			dbmanager.cerrarBD();
        }
    }
	
	/**
	 * Inserts one row with three text columns into TiposElementosFamilias through the open
	 * dbmanager passed in.
	 */
	private void insertarTiposElementosBBDD(String familiatipoelementoid,String tipoElementoID,String tipoElemento,DBManager dbmanager) {
		ContentValues values = new ContentValues();
		values.put("FamiliaTipoElementoID",familiatipoelementoid);
		values.put("tipoElementoID",tipoElementoID);
		values.put("tipoElemento",tipoElemento);
		
		
		dbmanager.insertar("TiposElementosFamilias",values);
	}

	/**
	 * Inserts one street row. calleId must parse as an int, or NumberFormatException stops before
	 * the insert, although the stored CalleId is the original text.
	 */
	private void insertarCallesBBDD(String calleId,String descCalle, String tipoVia,DBManager dbmanager) {
		ContentValues values = new ContentValues();
		int id = Integer.parseInt(calleId);
		values.put("TipoVia",tipoVia);
		values.put("DescCalle",descCalle);
		values.put("CalleId",calleId);
		
		dbmanager.insertar("Calle",values);
	}
	
	/**
	 * Inserts one building row. edId and caId must both parse as ints, or NumberFormatException
	 * stops before the insert, and the columns keep the original text.
	 */
	private void insertarEdificiosBBDD(String edId,String edNom,String caId,String caNom,String caNum,DBManager dbmanager) {
		ContentValues values = new ContentValues();
		int eId = Integer.parseInt(edId);
		int cId = Integer.parseInt(caId);
		values.put("EdificioId",edId);
		values.put("NombreEdificio",edNom);
		values.put("CalleId",caId);
		values.put("DescCalle",caNom);
		values.put("NumCalle",caNum);
		dbmanager.insertar("Edificio",values);
	}
	

	
	/**
	 * Applies the same refresh pattern to TiposIncidenciasFamilias, storing four properties per
	 * reply row.
	 */
	public void getTiposIncidenciasPorFamilia(String idioma, String usuarioid,Context context){
    	if (usuarioid.equals("0")){
    		usuarioid = ENTIDADMUNDIAL;
    	}
    	
    	ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", usuarioid));
        parametros.add(new ParametroLlamadaServicio("idioma",idioma));
		
        SoapObject resultado = null;
        try{
        	resultado = obtenerResultado(1,"getTiposIncidenciasPorFamilia","http://ws.example/IComunes/getTiposIncidenciasPorFamilia",parametros);
        }catch(Exception e){
        	String error = e.getMessage();
        	Log.d(TAG,"Error: "+error);
        }
        if(resultado!=null){
	        DBManager dbmanager= new DBManager(context);
			dbmanager.abrirBD();
			dbmanager.borrar("TiposIncidenciasFamilias");
			for (int i=0; i<resultado.getPropertyCount();i++){
				SoapObject contObj = (SoapObject)resultado.getProperty(i);
				insertarTiposIncidenciasBBDD(contObj.getProperty(0).toString(),contObj.getProperty(1).toString(),
						contObj.getProperty(2).toString(),contObj.getProperty(3).toString(),dbmanager);
			}
			dbmanager.cerrarBD();
        }
    }
	
	/**
	 * Inserts one row with four text columns into TiposIncidenciasFamilias through the open
	 * dbmanager passed in.
	 */
	private void insertarTiposIncidenciasBBDD(String familiatipoelementoid, String tipoElementoID,String tipoincid,String TipoInc,DBManager dbmanager) {
		ContentValues values = new ContentValues();
		values.put("FamiliaTipoElementoID",familiatipoelementoid);
		values.put("tipoElementoID",tipoElementoID);
		values.put("TipoIncID",tipoincid);
		values.put("TipoInc",TipoInc);
		
		dbmanager.insertar("TiposIncidenciasFamilias",values);
	}
	
	/**
	 * Searches cities by text and returns one two-item list per row, in reply order: property 1,
	 * the name, first, then property 0 as the id.
	 */
	public ArrayList<ArrayList<String>> getCiudades(String busqueda,String idioma){
        Log.d(TAG, "getCiudades("+busqueda+", "+idioma+")");

        ArrayList<ArrayList<String>> ciudades = new ArrayList<ArrayList<String>>();
        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("busqueda", busqueda));
        parametros.add(new ParametroLlamadaServicio("idioma", idioma));

        SoapObject resultado = obtenerResultado(1,"getListaBusquedaCiudadesCiudadano","http://ws.example/IServicioCiudadano/getListaBusquedaCiudadesCiudadano",parametros);
        for (int i=0; i<resultado.getPropertyCount();i++){
            SoapObject contObj = (SoapObject)resultado.getProperty(i);
            ArrayList<String> aux = new ArrayList<String>();
            String ciudadanoid = contObj.getProperty(0).toString();
            String ciudad = contObj.getProperty(1).toString();
            
            aux.add(ciudad);
            aux.add(ciudadanoid);
            
            ciudades.add(aux);
        }

        return ciudades;
    }
	
	/**
	 * Returns true when the service's first reply property reads "true" for the two user ids, and
	 * false for any other text.
	 */
	public Boolean mismaEntidad(String usuarioid1, String usuarioid2){
		Log.d(TAG, "mismaEntidad("+usuarioid1+", "+usuarioid2+")");
		ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid1", usuarioid1));
        parametros.add(new ParametroLlamadaServicio("usuarioid2", usuarioid2));
		SoapObject resultado = obtenerResultado(2,"mismaEntidad","http://ws.example/IComunes/mismaEntidad",parametros);
        
		return (resultado.getProperty(0).toString().equals("true"));
	}
	
	/**
	 * Returns the same shape as getCiudades, for cities within radioKm of the given coordinates.
	 * The numbers are passed on as the strings given.
	 */
	public ArrayList<ArrayList<String>> getCiudadesCercanas(String latitud, String longitud, String radioKm, String idioma){
        Log.d(TAG, "getCiudadesCercanas("+latitud+", "+longitud+", "+radioKm +", "+idioma+")");
        
        ArrayList<ArrayList<String>> ciudades = new ArrayList<ArrayList<String>>();
        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("latitud", latitud));
        parametros.add(new ParametroLlamadaServicio("longitud", longitud));
        parametros.add(new ParametroLlamadaServicio("radioKm", radioKm));
        parametros.add(new ParametroLlamadaServicio("idioma", idioma));

        SoapObject resultado = obtenerResultado(1,"getListaBusquedaCiudadesCiudadanoCercanas","http://ws.example/IServicioCiudadano/getListaBusquedaCiudadesCiudadanoCercanas",parametros);
        for (int i=0; i<resultado.getPropertyCount();i++){
            SoapObject contObj = (SoapObject)resultado.getProperty(i);
            ArrayList<String> aux = new ArrayList<String>();
            String ciudadanoid = contObj.getProperty(0).toString();
            String ciudad = contObj.getProperty(1).toString();
            
            aux.add(ciudad);
            aux.add(ciudadanoid);
            
            ciudades.add(aux);
        }

        return ciudades;
    }
	
	/**
	 * Returns the first line of the text at URL_SERVICIOS_ALTERNATIVOS, or "" when the download
	 * fails or the page is empty. It reads the whole page and blocks on the network while doing
	 * so.
	 */
	private String urlServidor(){
		String resultado = "";
		try {
		    InputStream is = new URL(URL_SERVICIOS_ALTERNATIVOS).openStream();
			BufferedReader r = new BufferedReader(new InputStreamReader(is));
		    StringBuilder total = new StringBuilder();
		    String line;
		    int i = 0;
		    while ((line = r.readLine()) != null) {
		    	if(i==0)
		    		resultado = line;
		        total.append(line);
		        i=1;
		     }
			 r.close();
			 is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultado;
	}
	
	/**
	 * Returns the service URL that DBManager.consultaUrlServicios reports, or the static URL when
	 * that is "". obtenerResultado calls this for every request, so each request opens and closes
	 * the database one extra time.
	 */
	private String urlServicioBBDD(){
		DBManager dbmanager = new DBManager(contexto);
	    dbmanager.abrirBD();
	    String res = dbmanager.consultaUrlServicios();
	    dbmanager.cerrarBD();
	    
	    if(res.equals(""))
	    	res=URL;
	    
	    return res;
	}
	
	/**
	 * Returns the legal notice text in idioma. An empty usuarioid means the current user's id, "0"
	 * means ENTIDADMUNDIAL, and other values are sent as given.
	 */
	public String getAvisoLegal(String idioma, String usuarioid){
        Log.d(TAG,"getDescTElementoIdioma(int usuarioid,int tipoelementoid,String idioma)");
        if (usuarioid.equals("")){
            usuarioid = String.valueOf(Modelo.getUsuarioActual().getUsuarioId());
            
        }else if (usuarioid.equals("0")){
        	usuarioid = ENTIDADMUNDIAL;
        }

        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", usuarioid));
        parametros.add(new ParametroLlamadaServicio("idioma", idioma));

        String res;
        SoapObject resultado = obtenerResultado(2,"avisoLegal","http://ws.example/IComunes/avisoLegal",parametros);
        
        // "anyType{}" is how ksoap2 prints an empty complex element, so an empty notice comes back
        // as "".
        if(resultado.getProperty(0).toString().equals("anyType{}"))
        	res="";
        else
        	res = resultado.getProperty(0).toString();
        
        return res;
    }
	
	/**
	 * Returns an address text for the coordinates, taken from the first reply property as the part
	 * between its first "=" and its first ";". For example, "anyType{Dir=Main 5; }" gives "Main
	 * 5". The usuarioid rules are the same as in getAvisoLegal, and "anyType{}" yields "".
	 */
	public String getDatosDireccion(String usuarioid,String lat,String lng){
        Log.d(TAG,"getDatosDireccion("+ usuarioid +" "+lat +", "+lng);
        if (usuarioid.equals("")){
            usuarioid = String.valueOf(Modelo.getUsuarioActual().getUsuarioId());
            
        }else if (usuarioid.equals("0")){
        	usuarioid = ENTIDADMUNDIAL;
        }

        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", usuarioid));
        parametros.add(new ParametroLlamadaServicio("latitud", lat));
        parametros.add(new ParametroLlamadaServicio("longitud", lng));

        String res;
        SoapObject resultado = obtenerResultado(2,"getDatosDireccion","http://ws.example/IComunes/getDatosDireccion",parametros);
        
        if(resultado.getProperty(0).toString().equals("anyType{}"))
        	res="";
        else{
        	res = resultado.getProperty(0).toString();
        	// With no "=" the start index becomes 0. With no ";", indexOf gives -1 and substring
        	// throws StringIndexOutOfBoundsException.
        	res=res.substring(res.indexOf("=")+1, res.indexOf(";"));
        }
        
        return res ;
    }
	
	/**
	 * Returns streets near the coordinates, keyed by integer id in reply order. The reply nests
	 * two levels: each top-level property holds key/value pairs. In each pair, property 0 is the
	 * integer key and property 1 is a four-property object that becomes a Calle. A repeated key
	 * replaces the earlier Calle but keeps its first position, as LinkedHashMap does on
	 * re-insertion, and no reply gives an empty map.
	 */
	public LinkedHashMap<Integer,Calle> getDatosDireccionDiccionario(String usuarioid,String lat,String lng){
		LinkedHashMap<Integer,Calle> listado = new LinkedHashMap<Integer,Calle>();
        Log.d(TAG,"getDatosDireccionDiccionario("+ usuarioid +" "+lat +", "+lng);
        if (usuarioid.equals("")){
            usuarioid = String.valueOf(Modelo.getUsuarioActual().getUsuarioId());
            
        }else if (usuarioid.equals("0")){
        	usuarioid = ENTIDADMUNDIAL;
        }

        // After the empty and "0" handling, a user id of "52" is sent as "1".
        if(usuarioid.equals("52")){
        	usuarioid = "1";
        }
        
        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
        parametros.add(new ParametroLlamadaServicio("usuarioid", usuarioid));
        parametros.add(new ParametroLlamadaServicio("latitud", lat));
        parametros.add(new ParametroLlamadaServicio("longitud", lng));

        SoapObject resultado = obtenerResultado(2,"getDatosDireccionDiccionario","http://ws.example/IComunes/getDatosDireccionDiccionario",parametros);
        
        if(resultado!=null){
	        for (int i=0; i<resultado.getPropertyCount();i++){
				SoapObject contKeysSup = (SoapObject)resultado.getProperty(i);
				for (int y=0; y<contKeysSup.getPropertyCount();y++){
					SoapObject contKeys = (SoapObject)contKeysSup.getProperty(y);
					SoapObject contValue = (SoapObject)contKeys.getProperty(1);
					Calle calle = new Calle(contValue.getProperty(0).toString(),contValue.getProperty(1).toString(),
	            			contValue.getProperty(2).toString(),contValue.getProperty(3).toString());
					listado.put(Integer.valueOf(contKeys.getProperty(0).toString()), calle);
				}
	        }
        }
        
        return listado ;
    }
	
	/**
	 * Checks the local database first. If DBManager.consultaCalles gives a non-null map, that map
	 * is returned. Otherwise it fetches getListadoCalles, stores each street through
	 * insertarCallesBBDD and returns a fresh consultaCalles result. A first reply property reading
	 * "null" stores nothing and returns null. Exceptions in the fetch-and-store block are printed
	 * and also leave null as the result.
	 */
	public LinkedHashMap<Integer,String> getCallesServicio(String idioma,String usuarioId){
		DBManager dbmanager = new DBManager(contexto);
        dbmanager.abrirBD();
        
        LinkedHashMap<Integer,String> mapcalle = dbmanager.consultaCalles();
        
        if(mapcalle!=null){
           	dbmanager.cerrarBD();
        }else{

	        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
	        parametros.add(new ParametroLlamadaServicio("usuarioid", usuarioId));
	
	        SoapObject resultado = null;
	        try{
	        	resultado = obtenerResultado(1,"getListadoCalles","http://ws.example/IComunes/getListadoCalles",parametros);
	        }catch(Exception e){
	        	String error = e.getMessage();
	        	Log.d(TAG,"Error: "+error);
	        	e.printStackTrace();
	        }
	        
	        try{
		        // A reply whose first property prints as "null" only closes the database; anything
		        // else is stored row by row.
		        if (resultado.getProperty(0).toString().equals("null")){
		        	dbmanager.cerrarBD();
		        }else{
		        	for (int i=0; i<resultado.getPropertyCount();i++){
						SoapObject contKeys = (SoapObject)resultado.getProperty(i);
						SoapObject contValue = (SoapObject)contKeys.getProperty(1);
						// Each pair's key is read by the name "Key", and its value object supplies
						// the name (property 0) and street type (property 1) for the Calle.
						Calle calle = new Calle(contKeys.getProperty("Key").toString(),contValue.getProperty(0).toString(),contValue.getProperty(1).toString());
						insertarCallesBBDD(calle.getCalleId(),calle.getNombreCalle(),calle.getTipoVia(),dbmanager);
					}
		        	// Re-reading through consultaCalles returns what the database holds after the
		        	// inserts, not the raw reply.
		        	mapcalle = dbmanager.consultaCalles();
		        	dbmanager.cerrarBD();
		        }
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
        
        }
      	
        return mapcalle;
	}
	
	/**
	 * Applies the same database-first pattern to buildings, with consultaEdificios and
	 * getEdificios. Each pair gives the building id from "Key", and properties 0 to 3 give the
	 * name, street id, street name and number. A reply whose first property reads "null", or any
	 * exception, leaves null as the result.
	 */
	public LinkedHashMap<Integer,String> getEdificiosServicio(String idioma,String usuarioId){
		DBManager dbmanager = new DBManager(contexto);
        dbmanager.abrirBD();
        
        LinkedHashMap<Integer,String> mapEdificios = dbmanager.consultaEdificios();
        if(mapEdificios!=null){
           	dbmanager.cerrarBD();
        }else{

	        ArrayList<ParametroLlamadaServicio> parametros = new ArrayList<ParametroLlamadaServicio>();
	        parametros.add(new ParametroLlamadaServicio("usuarioid", usuarioId));
	        SoapObject resultado = null;
			try{
		        resultado = obtenerResultado(1,"getEdificios","http://ws.example/IComunes/getEdificios",parametros);
		        if (resultado.getProperty(0).toString().equals("null")){
		        	dbmanager.cerrarBD();
		        }else{
		        	for (int i=0; i<resultado.getPropertyCount();i++){
						SoapObject contKeys = (SoapObject)resultado.getProperty(i);
						SoapObject contValue = (SoapObject)contKeys.getProperty(1);
						Edificio edificio = new Edificio(contKeys.getProperty("Key").toString(),
								contValue.getProperty(0).toString(),contValue.getProperty(1).toString(),
								contValue.getProperty(2).toString(),contValue.getProperty(3).toString());
						insertarEdificiosBBDD(edificio.getEdificioId(),edificio.getEdificioNombre(),edificio.getEdCalleId(),
								edificio.getEdCalleNombre(),edificio.getEdCalleNumero(),dbmanager);
					}
		        	mapEdificios = dbmanager.consultaEdificios();
		        	dbmanager.cerrarBD();
		        }
			}catch(Exception e){
	        	String error = e.getMessage();
	        	Log.d(TAG,"Error: "+error);
	        	e.printStackTrace();
	        }
        }
        
        return mapEdificios ;
	}
	
	/**
	 * Returns true when an HTTP GET to urlServ gets any response, whatever its status code, and
	 * false when the request throws. A malformed urlServ is printed and the request still runs
	 * without a URI, which ends in an exception and false. The call blocks the calling thread.
	 */
	public Boolean verificarServicio(String urlServ){
		DefaultHttpClient httpClient = new DefaultHttpClient();  
	    
	    HttpGet request = new HttpGet();  
	    
	    try{
	    	request.setURI(new URI(urlServ));  
		    
	    }catch (URISyntaxException e) {
			e.printStackTrace();
		}
	  
	    HttpResponse response=null;  
	    try {
	    	
			response= httpClient.execute(request);  
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}  
		
	    return (response!=null)?true:false;
	}
}
