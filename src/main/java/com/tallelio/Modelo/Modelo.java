/*
 * Holds the app's shared state in static fields and passes the screens' requests on to the web
 * service manager, the local database manager and the GPS manager. Most web calls first run
 * tomarServicio, which builds the WebServiceManager and a fresh DenunciaActual only once, using
 * the static contexto that loginCiudadanoCompleto assigns. The incident being reported is filled
 * in field by field through actualizarDenuncia and sent by nuevaDenuncia, which stores the
 * returned id. Photos are then uploaded one by one from the path lists in DenunciaActual. Address
 * lookups parse JSON and XML answers from geocoding services by hand, and the element/incident
 * catalogue is reshaped into nested ordered maps keyed by element id. The GPS methods require
 * tomarGPS first, and the offline flag exists both as a field and as a configuration row in the
 * database.
 */
package com.tallelio.Modelo;

import Utilidades.FileUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;
import com.tallelio.Escuchadores.GPSListener;
import com.tallelio.Interfaces.ListenToGps;
import com.tallelio.Manejadores.DBManager;
import com.tallelio.Manejadores.Elementos.Calle;
import com.tallelio.Manejadores.Elementos.Estado;
import com.tallelio.Manejadores.GPSManager;
import com.tallelio.Manejadores.WebServiceManager;
import com.tallelio.Modelo.Entidades.Ciudad;
import com.tallelio.Modelo.Entidades.Configuracion;
import com.tallelio.Modelo.Entidades.DenunciaActual;
import com.tallelio.Modelo.Entidades.DenunciaCompleta;
import com.tallelio.Modelo.Entidades.DenunciaRecuperada;
import com.tallelio.Modelo.Entidades.DenunciaResumen;
import com.tallelio.Modelo.Entidades.ElementosIncidencias;
import com.tallelio.Modelo.Entidades.Encuesta;
import com.tallelio.Modelo.Entidades.Usuario;
import com.tallelio.Torreon.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so all callers share one copy of this state for the life of the process;
 * nothing resets it except the setters and the loaders below.
 */
public class Modelo {

	// ////////////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////////
	// GESTORES MODELO
	// ///////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////

	// Variables
	private static final String TAG = "Modelo";
	/**
	 * Created together with escuchadorGPS by tomarGPS, and only while it is still null;
	 * arrancarGPS, detenerGPS, setAvisoInicial and desgeolocalizar dereference it without a check,
	 * so tomarGPS must run before any of them.
	 */
	private static GPSManager gestorGPS;
	/**
	 * Built by tomarServicio on first use; mapCalles and mapEdificios use it without calling
	 * tomarServicio, so another web call must have created it first.
	 */
	private static WebServiceManager servicioWeb;
	private static GPSListener escuchadorGPS;
	/**
	 * Shared instance assigned by getResumenMisIncidenciasBBDD and getEstadosAviso;
	 * getDatosIncidenciaBBDD and getDatosIncidenciaBBDDServidor open it without creating it, so
	 * one of those two must have run earlier.
	 */
	private static DBManager dbmanager;
	/**
	 * Only loginCiudadanoCompleto assigns this field, and every tomarServicio(contexto) call
	 * passes whatever it holds at that moment.
	 */
	private static Context contexto;
	public static String CodIncidencia;

	private static String direccion;
	private static String estaregistrado;
	private static Ciudad ciudad;
	/**
	 * usuarioRecuperado keeps the user as it came back from login or the local cache, while
	 * usuarioActual is rebuilt from it with the entity id and application code resolved in
	 * loginCiudadanoCompleto; usuarioActualaRecuperado copies in the opposite direction.
	 */
	private static Usuario usuarioActual;
	private static Usuario usuarioRecuperado;
	private static String idiomaEmail;
	private static LatLng lastPosition;

	/**
	 * actualizarAplicacion writes five fields of the current configuration into shared
	 * preferences.
	 */
	private static Configuracion configuracionActual;
	private static Configuracion configuracionRecuperada;

	/**
	 * Loaded either from the web service or from the local database; obtenerAvisoId and
	 * obtenerProcedencia index it by list position, so a position is only meaningful against the
	 * list that was loaded last.
	 */
	private static ArrayList<DenunciaResumen> misIncidencias;
	private static DenunciaRecuperada denunciaRecuperada;
	private static DenunciaActual denunciaActual;
	/**
	 * Id of the incident created last; nuevaDenuncia writes it through setMiavisoid.
	 */
	private static int miavisoid;
	/**
	 * Built by mapElementosIncidencias and mapElementosIncidencias2: mapelemento maps each element
	 * id to its description in arrival order, and maptotal maps each element id to its own ordered
	 * map of incident id to description; mapincidencia is the group currently being filled.
	 */
	private static LinkedHashMap<Integer, String> mapelemento;
	private static LinkedHashMap<Integer, String> mapincidencia;
	private static LinkedHashMap<Integer, LinkedHashMap<Integer, String>> maptotal;
	private static LinkedHashMap<Integer, Calle> callesCemi;
	private static LinkedHashMap<Integer, String> mapcalle;
	private static LinkedHashMap<Integer, String> mapEdificio;
	/**
	 * Working values for the grouping loops; after a run they hold the ids of the last catalogue
	 * row processed.
	 */
	private static int tpelemento;
	private static int tpincidencia;

	private static int incidenciaIdEncuesta;
	/**
	 * Starts as the text "0.0" and is overwritten only through setPrecisionGPS.
	 */
	private static String precisionGps = "0.0";
	public static boolean hayElementos;
	public static String aviso = "";
	public static String descSolucionRevisado = "";
	public static int PosicionEstadoAvisoRev = 0;
	// Listas de imagenes
	private static List<ImageView> listaImagen = new ArrayList<ImageView>();
	private static List<ImageView> listaImagenRevision = new ArrayList<ImageView>();
	/**
	 * Boolean wrappers with non-null defaults, so the getters can be unboxed safely before any
	 * setter has run.
	 */
	private static Boolean vengoDeNuevaIncidencia = true;
	private static Boolean modoOffline = false;
	private static Boolean errorGps = false;

	private static Boolean pintarcirculo = true;
	private static Boolean actualizarMarker = true;
	private static Boolean actualizarListaCEMI = true;

	private static ArrayList<ElementosIncidencias> elementosincidencias;
	private static Encuesta encuesta;
	/**
	 * Receives the id from whichever creation call nuevaDenuncia picks; when the application code
	 * matches neither branch it keeps its previous value, and that value is still stored as
	 * miavisoid.
	 */
	private static int avisoid = 0;
	private static String provider = "";
	private static String estado;

	// ////////////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////////
	// GETTER Y SETTERS
	// ///////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////

	public static String getDireccion() {
		return direccion;
	}

	public static void setDireccion(String di) {
		direccion = di;
	}

	public static Encuesta getEncuesta() {
		return encuesta;
	}

	public static void setLastPosition(LatLng pos) {
		lastPosition = pos;
	}

	public static LatLng getLastPosition() {
		return lastPosition;
	}

	public static String getPrecisionGPS() {
		return precisionGps;
	}

	public static void setPrecisionGPS(String pre) {
		precisionGps = pre;
	}

	/**
	 * Returns the city centre from two string resources, or the midpoint of the city's bounding
	 * corners when either resource is "0"; any parse or resource failure is caught and the result
	 * is null.
	 */
	public static LatLng obtenerCentroCiudad(Context context) {
		LatLng latLng = null;
		Double lat = 0.0;
		Double lng = 0.0;
		try {
			String latApp = context.getResources().getString(
					R.string.centroCiudadLatitud);
			String lngApp = context.getResources().getString(
					R.string.centroCiudadLongitud);

			// "0" in either centre resource is the signal to derive the centre from the four
			// corner resources instead.
			if (latApp.equals("0") || lngApp.equals("0")) {
				// se realiza el cálculo entre los puntos extremos de la ciudad
				String latLUString = context.getString(R.string.Lat_Left_Up);
				String latRDString = context
						.getString(R.string.Lat_Right_Down);
				String lngLUString = context.getString(R.string.Lon_Left_Up);
				String lngRDString = context
						.getString(R.string.Lon_Right_Down);
				Double latLU = Double.parseDouble(latLUString);
				Double latRD = Double.parseDouble(latRDString);
				Double lngLU = Double.parseDouble(lngLUString);
				Double lngRD = Double.parseDouble(lngRDString);
				// Half the span added to the lower-right corner gives the midpoint, e.g. latLU
				// 36.8 and latRD 36.6 give a difference of 0.2, halved to 0.1, so lat = 36.6 + 0.1
				// = 36.7; longitude is handled the same way.
				Double diferenciaLat = latLU - latRD;
				Double diferenciaLng = lngLU - lngRD;
				diferenciaLat = diferenciaLat / 2;
				diferenciaLng = diferenciaLng / 2;
				lat = latRD + diferenciaLat;
				lng = lngRD + diferenciaLng;
			} else {
				lat = Double.parseDouble(latApp);
				lng = Double.parseDouble(lngApp);
			}
			latLng = new LatLng(lat, lng);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return latLng;
	}

	public static void setEncuesta(Encuesta encuesta) {
		Modelo.encuesta = encuesta;
	}

	public static Usuario getUsuarioActual() {
		return usuarioActual;
	}

	public static void setUsuarioActual(Usuario usuarioActual) {
		Modelo.usuarioActual = usuarioActual;
	}

	public static Usuario getUsuarioRecuperado() {
		return usuarioRecuperado;
	}

	public static void setUsuarioRecuperado(Usuario usuarioRecuperado) {
		Modelo.usuarioRecuperado = usuarioRecuperado;
	}

	public static Ciudad getCiudad() {
		return ciudad;
	}

	public static void setCiudad(Ciudad ciudad) {
		Modelo.ciudad = ciudad;
	}

	public static DenunciaRecuperada getDenunciaRecuperada() {
		return denunciaRecuperada;
	}

	public static void setDenunciaRecuperada(DenunciaRecuperada denunciaRecuperada) {
		Modelo.denunciaRecuperada = denunciaRecuperada;
	}

	public static DenunciaActual getDenunciaActual() {
		return denunciaActual;
	}

	public static void setDenunciaActual(DenunciaActual denunciaActual) {
		Modelo.denunciaActual = denunciaActual;
	}

	public static Configuracion getConfiguracionRecuperada() {
		return configuracionRecuperada;
	}

	public static void setConfiguracionRecuperada(Configuracion configuracionRecuperada) {
		Modelo.configuracionRecuperada = configuracionRecuperada;
	}

	public static Configuracion getConfiguracionActual() {
		return configuracionActual;
	}

	public static void setConfiguracionActual(Configuracion configuracionActual) {
		Modelo.configuracionActual = configuracionActual;
	}

	public static ArrayList<DenunciaResumen> getMisIncidencias() {
		return misIncidencias;
	}

	public static void setMisIncidencias(ArrayList<DenunciaResumen> misIncidencias) {
		Modelo.misIncidencias = misIncidencias;
	}

	public static LinkedHashMap<Integer, String> getMapelemento() {
		return mapelemento;
	}

	public static void setMapelemento(LinkedHashMap<Integer, String> mapelemento) {
		Modelo.mapelemento = mapelemento;
	}

	public static LinkedHashMap<Integer, LinkedHashMap<Integer, String>> getMaptotal() {
		return maptotal;
	}

	public static void setMaptotal(LinkedHashMap<Integer, LinkedHashMap<Integer, String>> maptotal) {
		Modelo.maptotal = maptotal;
	}

	public static LinkedHashMap<Integer, Calle> getMapCallesCemi() {
		return callesCemi;
	}

	public static void setMapCallesCemi(LinkedHashMap<Integer, Calle> calles) {
		Modelo.callesCemi = calles;
	}

	public static String getEstaregistrado() {
		return estaregistrado;
	}

	public static void setEstaregistrado(String estaregistrado) {
		Modelo.estaregistrado = estaregistrado;
	}

	public static int getIncidenciaIdEncuesta() {
		return incidenciaIdEncuesta;
	}

	public static void setIncidenciaIdEncuesta(int incidenciaIdEncuesta) {
		Modelo.incidenciaIdEncuesta = incidenciaIdEncuesta;
	}

	public static String getAvisoLegal() {
		return aviso;
	}

	public static void setAvisoLegal(String avis) {
		Modelo.aviso = avis;
	}

	public static String getCodigoIncidenciaTexto() {
		return CodIncidencia;
	}

	public static void setCodigoIncidenciaTexto(String cod) {
		Modelo.CodIncidencia = cod;
	}

	public static String getDescSolucion() {
		return descSolucionRevisado;
	}

	public static void setDescSolucion(String sol) {
		Modelo.descSolucionRevisado = sol;
	}

	public static int getPosicionEstadoRevisado() {
		return PosicionEstadoAvisoRev;
	}

	public static void setPosicionEstadoRevisado(int estado) {
		Modelo.PosicionEstadoAvisoRev = estado;
	}

	public static List<ImageView> getListaImagenes() {
		return listaImagen;
	}

	public static void setListaImagenes(List<ImageView> lista) {
		Modelo.listaImagen = lista;
	}

	public static List<ImageView> getListaImagenesRevision() {
		return listaImagenRevision;
	}

	public static void setListaImagenesRevision(List<ImageView> listaRev) {
		Modelo.listaImagenRevision = listaRev;
	}

	public static Boolean getVengoDeNuevaIncidencia() {
		return vengoDeNuevaIncidencia;
	}

	public static void setVengoDeNuevaIncidencia(Boolean vengo) {
		Modelo.vengoDeNuevaIncidencia = vengo;
	}

	public static Boolean getModoOffline() {
		return modoOffline;
	}

	public static void setModoOffline(Boolean modo) {
		Modelo.modoOffline = modo;
	}

	public static Boolean getErrorGps() {
		return errorGps;
	}

	public static void setErrorGps(Boolean err) {
		Modelo.errorGps = err;
	}

	public static Boolean getPintarCirculo() {		
		return pintarcirculo;
	}

	public static void setPintarCirculo(Boolean pin) {
		Modelo.pintarcirculo = pin;
	}

	public static Boolean getActualizarMarker() {
		return actualizarMarker;
	}
	
	public static Boolean getActualizarListaCEMI() {		
		return actualizarListaCEMI;
	}

	public static void setActualizarMarker(Boolean act) {
		Modelo.actualizarMarker = act;
	}

	public static void setActualizarListaCEMI(Boolean act) {
		Modelo.actualizarListaCEMI = act;
	}
	
	public static String getProvider() {		
		return provider;
	}

	public static void setProvider(String provider) {
		Modelo.provider = provider;
	}

	public static String getEstado() {
		return estado;
	}

	public static void setEstado(String est) {
		Modelo.estado = est;
	}

	/**
	 * Opens its own DBManager for this one read and closes it again; a stored value other than
	 * "online" or "offline" leaves the result false.
	 */
	public static Boolean getModoOfflineBBDD(Context context) {
		// comprueba el modo offline desde la bbdd
		DBManager dbManager = new DBManager(context);
		Boolean res = false;
		dbManager.abrirBD();
		String resultado = dbManager.consultaConfig();
		if (resultado.equals("online")) {
			res = false;
		}
		if (resultado.equals("offline")) {
			res = true;
		}
		dbManager.cerrarBD();
		return res;
	}

	public static void setModoOfflineBBDD(Boolean modo, Context context) {
		DBManager dbManager = new DBManager(context);
		dbManager.abrirBD();
		String modoString;
		if (modo)
			modoString = "offline";
		else
			modoString = "online";

		// An empty configuration value is taken to mean no row exists yet, so the first call
		// inserts the row and later calls update it.
		if (dbManager.consultaConfig().equals(""))
			dbManager.insertarConfig(modoString);
		else
			dbManager.actualizarConfig(modoString);

		dbManager.cerrarBD();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////////
	// METODOS PROPIOS
	// ///////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////

	// ///////////////////////////////////////////////////////////////////////////////////////
	// CONFIGURAR APLICACION
	// ///////////////////////////////////////////////////////////////////////////////////////

	public static int nuevoCiudadano(String entidad, String nombre, String apellidos, String email,
			String identificacion, String direccion, String tlfFijo, String tlfMovil, String sexo, String fechaNac,
			String pass, String idioma, String activarPorSMS, String ayuntamientoId) {
		tomarServicio(contexto);
		int ciudadanoid = servicioWeb.nuevoCiudadano(entidad, nombre, apellidos, email, identificacion, direccion,
				tlfFijo, tlfMovil, sexo, fechaNac, pass, idioma, activarPorSMS, ayuntamientoId);
		return ciudadanoid;
	}

	/**
	 * Each known field name is routed to its setter on the shared DenunciaActual, and unknown
	 * names are ignored silently; denunciaActual exists only after tomarServicio has created it.
	 */
	public static void actualizarDenuncia(String campo, String valor) {
		if (campo.equals("desaveria"))
			getDenunciaActual().setDesaveria(valor);
		else if (campo.equals("lat"))
			getDenunciaActual().setLat(valor);
		else if (campo.equals("lng"))
			getDenunciaActual().setLng(valor);
		else if (campo.equals("NomPosGps"))
			getDenunciaActual().setNombrePosGps(valor);
		else if (campo.equals("CalleId"))
			getDenunciaActual().setIdCalle(valor);
		else if (campo.equals("NomCalle"))
			getDenunciaActual().setNombreCalle(valor);
		else if (campo.equals("NumCalle"))
			getDenunciaActual().setNumeroCalle(valor);
		else if (campo.equals("TipoVia"))
			getDenunciaActual().setTipoVia(valor);
	}

	/**
	 * Integer overload covering only the two type ids; any other name does nothing.
	 */
	public static void actualizarDenuncia(String campo, int valor) {
		if (campo.equals("tipoelementoid"))
			getDenunciaActual().setTipoelementoid(valor);
		else if (campo.equals("tipoincidenciaid"))
			getDenunciaActual().setTipoincidenciaid(valor);
	}

	/**
	 * pos is an index into misIncidencias, which must have been loaded by one of the
	 * getResumenMisIncidencias methods.
	 */
	public static int obtenerAvisoId(int pos) {
		return getMisIncidencias().get(pos).getAvisoId();
	}

	public static int obtenerCiudadanoId() {
		return getUsuarioActual().getCiudadanoId();
	}

	public static String obtenerProcedencia(int pos) {
		return getMisIncidencias().get(pos).getProcedenciaBD();
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// GPS
	// ///////////////////////////////////////////////////////////////////////////////////////

	public static void tomarGPS(Context contexto) {
		// location service
		if (gestorGPS == null) {
			// Both objects are created only on the first call; later calls with a different
			// Context keep the original instances.
			gestorGPS = new GPSManager(contexto);

			// GPSListner esta en API1
			escuchadorGPS = new GPSListener(contexto);
		}
	}

	/**
	 * Delegates to gestorGPS, which exists only after tomarGPS.
	 */
	public static void arrancarGPS() {
		gestorGPS.arrancarGPS();
	}

	public static void detenerGPS() {
		gestorGPS.pararGPS();
	}

	public static void setAvisoInicial(ListenToGps context) {
		gestorGPS.setAvisoInicial(context);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// API
	// ///////////////////////////////////////////////////////////////////////////////////////

	public static LinkedHashMap<Integer, Calle> getListadoCalles(String direccion, int totalCalles) {
		// Queries the city address service for a street text and returns each GeoJSON feature as a
		// Calle keyed by its id_numero; totalCalles is not used in the body. Any failure ends with
		// whatever entries were parsed so far, or an empty map.
		LinkedHashMap<Integer, Calle> listado = new LinkedHashMap<Integer, Calle>();
		Log.d(TAG, "getListadoCalles(String" + direccion);

		// Only spaces are escaped; any other character goes into the query string exactly as
		// given.
		String direccionUrl = direccion.replace(" ", "%20");

		InputStream is = null;
		String result = "";

		String url_select = "http://sig.malaga.eu/territorio/direcciones/geojson/?direccion=" + direccionUrl + "&epsg=4258";
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url_select);
			// The query travels in the URL, so the POST carries an empty form body.
			httpPost.setEntity(new UrlEncodedFormEntity(param));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();
		} catch (UnsupportedEncodingException e) {
			Log.e("UnsupportedEncodingException", e.toString());
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			Log.e("ClientProtocolException", e.toString());
			e.printStackTrace();
		} catch (IllegalStateException e) {
			Log.e("IllegalStateException", e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("IOException", e.toString());
			e.printStackTrace();
		}

		try {
			// If the request failed, is is still null, the Scanner call throws and is caught here,
			// result stays "", and the JSONObject constructor below then throws JSONException, so
			// the method returns an empty map.
			result = convertStreamToString(is);
		} catch (Exception e) {
			Log.e("StringBuilding & BufferedReader", "Error converting result " + e.toString());
		}

		try {
			JSONObject reader = new JSONObject(result);
			JSONArray jArray = new JSONArray();

			jArray = reader.getJSONArray("features");

			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jObject = jArray.getJSONObject(i);
				JSONObject propiedades = jObject.getJSONObject("properties");

				// Obtener a partir de Properties
				int codigo = propiedades.getInt("id_numero");

				String idCalle = propiedades.getString("codvial");
				String numeroCalle = propiedades.getString("numero");
				String bis = propiedades.getString("bis");
				String tipoVia = propiedades.getString("abrtipvial");
				String nomCalle = propiedades.getString("nomvial");

				JSONObject coordenadas = jObject.getJSONObject("geometry");
				JSONArray arrayCoordenadas = coordenadas.getJSONArray("coordinates");

				// GeoJSON stores a point as [longitude, latitude], which is why index 0 is read as
				// the longitude.
				Double longitud = arrayCoordenadas.getDouble(0);
				Double latitud = arrayCoordenadas.getDouble(1);

				// Añadir al LinkedHashMap
				Calle calle = new Calle(idCalle, nomCalle, numeroCalle, tipoVia, bis, latitud, longitud);
				// A repeated id_numero overwrites the earlier Calle but keeps the position of the
				// first insertion, since LinkedHashMap orders by first insertion.
				listado.put(codigo, calle);
			}

			return listado;

		} catch (JSONException e) {
			Log.e("JSONException", "Error: " + e.toString());
			e.printStackTrace();
		}

		return listado;
	}

	public static String convertStreamToString(InputStream is) {

		// The "\A" delimiter matches only at the start of input, so the first token is the whole
		// stream; an empty stream yields "".
		Scanner s = new Scanner(is).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// API COORDENADAS Y DIRECCIONES
	// ///////////////////////////////////////////////////////////////////////////////////////

	public static String[] obtenerDireccionDirecta(String add) throws ParseException {

		// Index 0 is the latitude and index 1 the longitude, both as text; empty strings are
		// returned whenever the lookup or parsing fails.
		String[] res = { "", "" };

		// la sustitución de espacios vacíos por su código URL
		String direccionUrl = add.replace(" ", "%20");
		DefaultHttpClient httpClient = new DefaultHttpClient();

		String url = "http://maps.googleapis.com/maps/api/geocode/json?address=" + direccionUrl
				+ "&sensor=false";
		HttpGet request = new HttpGet();

		try {
			request.setURI(new URI(url));

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		HttpResponse response = null;

		try {
			// On a failed request response stays null, the getEntity call below throws, and the
			// catch leaves the result empty.
			response = httpClient.execute(request);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			// obtiene Latitud y Longitud de la respuesta del API
			String responseString = EntityUtils.toString(response.getEntity());
			String palabra = "geometry";

			if (responseString.contains(palabra)) {

				// Cuts the text between the first "geometry" and "location_type", so the following
				// searches find the location block rather than the viewport or bounds coordinates.
				String fraseGeo = responseString.substring(responseString.indexOf("geometry"),
						responseString.indexOf("location_type"));

				// Adding 8, the length of "location", starts the slice just after that word.
				String fraseLocat = fraseGeo.substring(fraseGeo.indexOf("location") + 8, fraseGeo.length());

				// The offset of 7 skips lat, the closing quote, a space, the colon and a space,
				// which fits the layout "lat" : 36.72 with exactly one space on each side of the
				// colon; a different spacing produces wrong slices or an exception.
				res[0] = fraseLocat.substring(fraseLocat.indexOf("lat") + 7, fraseLocat.indexOf(",") - 1);
				res[0] = res[0].trim();
				// The longitude is taken as a fixed 10 characters after the same kind of
				// 7-character offset and then trimmed; an exception here is caught after res[0] is
				// already filled, so the latitude can come back without a longitude.
				res[1] = fraseLocat.substring(fraseLocat.indexOf("lng") + 7, fraseLocat.indexOf("lng") + 17);
				res[1] = res[1].trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The connection manager is shut down on every path, because every exception above is
		// caught before this point.
		httpClient.getConnectionManager().shutdown();
		return res;
	}

	// Obtiene las coordenadas de una dirección a través del servicio del
	// ayuntamiento de Málaga.
	public static String[] obtenerDireccionDirectaCEMI(String add) throws ParseException {

		// Same contract as obtenerDireccionDirecta, but it reads the city address service's XML
		// and takes the text of the first latitud and longitud elements.
		String[] res = { "", "" };

		// la sustitución de espacios vacíos por su código URL
		String direccionUrl = add.replace(" ", "%20");
		DefaultHttpClient httpClient = new DefaultHttpClient();

		String url = "http://sig.malaga.eu/territorio/direcciones/xml/?direccion=" + direccionUrl + "&epsg=4258";
		HttpGet request = new HttpGet();

		try {
			request.setURI(new URI(url));

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		HttpResponse response = null;

		try {
			response = httpClient.execute(request);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			// obtiene Latitud y Longitud de la respuesta del API
			String responseString = EntityUtils.toString(response.getEntity());
			String palabra = "direccion";
			String palLatitud = "<latitud>";
			String palLongitud = "<longitud>";
			// The answer is parsed only if it contains "direccion" anywhere, which is the check
			// for a usable result.
			if (responseString.contains(palabra)) {

				// The start offset is the end of the opening tag, e.g. for
				// <latitud>36.72</latitud> the slice begins 9 characters past the tag's index and
				// stops at the closing tag, giving "36.72".
				Integer posIniLat = responseString.indexOf(palLatitud) + palLatitud.length();
				Integer posFinLat = responseString.indexOf("</latitud>");
				String lat = responseString.substring(posIniLat, posFinLat);

				Integer posIniLong = responseString.indexOf(palLongitud) + palLongitud.length();
				Integer posFinLong = responseString.indexOf("</longitud>");
				String lng = responseString.substring(posIniLong, posFinLong);

				res[0] = lat.trim();
				res[1] = lng.trim();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		httpClient.getConnectionManager().shutdown();
		return res;
	}

	/**
	 * Reverse geocoding: the latitude and longitude are joined into the query with a comma and the
	 * first formatted_address in the JSON answer is returned, or "" on any failure.
	 */
	public static String obtenerDireccionInversa(Double lat, Double lng) throws ParseException {

		String res = "";
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// se envían 2 datos: los strings Latitud y Longitud
		String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng="
				+ lat + ","
				+ lng
				+ "&sensor=false";
		HttpGet request = new HttpGet();

		try {
			request.setURI(new URI(url));

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		HttpResponse response = null;

		try {
			response = httpClient.execute(request);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			// obtiene la dirección formateada de la respuesta del API
			String responseString = EntityUtils.toString(response.getEntity());
			String palabra = "formatted_address";

			if (responseString.contains(palabra)) {

				// Takes from "formatted_address" up to and including the first quote-comma after
				// it, e.g. formatted_address" : "Calle X, 5, Ciudad", so commas inside the address
				// do not end the slice early.
				String frase = responseString.substring(responseString
						.indexOf("formatted_address"), responseString
						.indexOf("\",", responseString.indexOf("formatted_address"))
						+ 2);

				// The start is the word length 17 plus 5 for the quote, space, colon, space and
				// opening quote, i.e. offset 22; the end is the final comma minus one, which drops
				// the closing quote, so the example yields Calle X, 5, Ciudad.
				res = frase.substring(palabra.length() + 5, frase.lastIndexOf(",") - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		httpClient.getConnectionManager().shutdown();
		return res;
	}

	/*
	 * Obtiene la posicion actual desde API1; si falla se usa la posicion de
	 * la denuncia actual o, si no la hay, (0, 0).
	 */
	public static GeoPoint obtenerPosicionActualAPI_1() {
		// GeoPoint takes integer microdegrees, so the fallback multiplies the stored text
		// coordinates by 1E6, e.g. a latitude of 36.72 becomes 36720000.
		GeoPoint posicion;
		try {
			posicion = escuchadorGPS.getPosicion();
		} catch (Exception e) {

			e.printStackTrace();
			// The fallback reads denunciaActual, so tomarServicio must have created it before this
			// path runs.
			if (getDenunciaActual().getLat().equals("") || getDenunciaActual().getLng().equals("")) {
				posicion = new GeoPoint(0, 0);
			} else {
				double latitude = Double.parseDouble(getDenunciaActual().getLat());
				double longitude = Double.parseDouble(getDenunciaActual().getLng());
				posicion = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
			}
		}

		return posicion;
	}

	public static String desgeolocalizar(double latitud, double longitud) {
		return gestorGPS.desgeolocalizar(latitud, longitud);
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// METODOS PARA EL API 1
	// ///////////////////////////////////////////////////////////////////////////////

	public static LatLng ObtenerPosicionDeAviso() {

		// Returns null when there is no current incident or either coordinate is null or blank, so
		// callers must handle a missing position.
		DenunciaActual denuncia = getDenunciaActual();

		LatLng position = null;

		if (denuncia != null) {
			String lat = denuncia.getLat();
			String lng = denuncia.getLng();

			if (lat != null && lng != null && !lat.equals("") && !lng.equals("")) {
				position = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
			}
		}

		return position;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// API WEB SERVICE
	// ///////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Toma el servicio web, en caso de no haberlo inicializado todavía
	 * */
	public static void tomarServicio(Context contexto) {
		// The service and a new DenunciaActual are created together only on the first call; later
		// calls keep both, so the incident being built survives repeated calls.
		if (servicioWeb == null) {
			servicioWeb = new WebServiceManager(contexto);
			denunciaActual = new DenunciaActual();
		}
	}

	public static ArrayList<DenunciaResumen> getResumenMisIncidencias() {
		tomarServicio(Modelo.contexto);
		try {

			// Requires a logged-in user; if the call throws, the previously loaded list, possibly
			// null, is returned unchanged.
			misIncidencias = servicioWeb.getResumenMisIncidenciasA(getUsuarioActual().getCiudadanoId());

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return misIncidencias;
	}

	public static ArrayList<DenunciaCompleta> getMisIncidenciasCompleto() {
		tomarServicio(contexto);
		ArrayList<DenunciaCompleta> denuncias = new ArrayList<DenunciaCompleta>();

		try {

			// On an exception the empty list created above is returned rather than null.
			denuncias = servicioWeb.getMisIncidencias(getUsuarioActual().getCiudadanoId());

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return denuncias;
	}

	public static ArrayList<DenunciaResumen> getResumenMisIncidenciasBBDD() {
		tomarServicio(contexto);
		// Stores a new manager in the shared field, which the BBDD detail methods below reuse; the
		// email comes from the cached offline login.
		dbmanager = new DBManager(contexto);
		dbmanager.abrirBD();
		try {
			String email = dbmanager.consultaLoginOffline();
			misIncidencias = dbmanager.consultarAvisosOffline("3", email);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return misIncidencias;
	}

	// inserta denuncia en el webservice
	public static void nuevaDenuncia() {
		tomarServicio(contexto);

		// The user's application code selects between the two service families: "C" and "G" are
		// compared ignoring case, and any other code sends nothing.
		String aplicacion = Modelo.getUsuarioActual().getAplicacion();
		// An empty street id selects the basic creation call, and a filled one selects the variant
		// that also sends the street fields.
		if (getDenunciaActual().getIdCalle().equals("")) {
			if (aplicacion.equalsIgnoreCase("C"))
				avisoid = servicioWeb.nuevaIncidencia(getDenunciaActual());
			else if (aplicacion.equalsIgnoreCase("G"))
				avisoid = servicioWeb.nuevaIncidenciaGecor(getDenunciaActual());
		} else {
			if (aplicacion.equalsIgnoreCase("C"))
				avisoid = servicioWeb.nuevaIncidenciaCompleto(getDenunciaActual());
			else if (aplicacion.equalsIgnoreCase("G"))
				avisoid = servicioWeb.nuevaIncidenciaGecorCompleto(getDenunciaActual());
		}
		setMiavisoid(avisoid);
	}

	@SuppressLint("NewApi")
	public static String enviarFoto(int avisoid) {
		// Uploads each photo path of the current incident as Base64 and returns the last service
		// reply; an empty reply counts as a failure.
		String respuesta = "";

		tomarServicio(contexto);

		String aplicacion = Modelo.getUsuarioActual().getAplicacion();
		if (aplicacion.equalsIgnoreCase("C")) {

			// Elimina de memoria las fotos ya enviadas si hay algún error
			int contador = 0;
			for (String rutaActual : Modelo.getDenunciaActual().getListaImagenes()) {

				Uri uriRuta = Uri.parse(rutaActual);

				// The stored entry is a URI string, so its path is read from disk and encoded as
				// Base64 for the request body.
				byte[] data = FileUtils.readBinaryFile(uriRuta.getPath());
				String data64 = Base64.encodeToString(data, Base64.DEFAULT);

				respuesta = servicioWeb.nuevaFoto(avisoid, data64, rutaActual);
				// On the first empty reply, the photos already sent are removed from the front of
				// the list so a retry resends only the rest, e.g. with three photos where the
				// third fails contador is 2, two entries are removed and only the third remains;
				// the loop breaks right after, before the iterator advances again.
				if (respuesta.length() <= 0) {
					for (int x = 0; x < contador; x++)
						Modelo.getDenunciaActual().getListaImagenes().remove(0);
					break;
				} else
					contador++;
			}
		} else if (aplicacion.equalsIgnoreCase("G")) {

			// Elimina de memoria las fotos ya enviadas si hay algún error
			int contador = 0;
			for (String rutaActual : Modelo.getDenunciaActual().getListaImagenes()) {

				Uri uriRuta = Uri.parse(rutaActual);
				byte[] data = FileUtils.readBinaryFile(uriRuta.getPath());
				String data64 = Base64.encodeToString(data, Base64.DEFAULT);

				respuesta = servicioWeb.nuevaFotoGecor(avisoid, data64, rutaActual);
				if (respuesta.length() <= 0) {
					for (int x = 0; x < contador; x++)
						Modelo.getDenunciaActual().getListaImagenes().remove(0);
					break;
				} else
					contador++;
			}
		}
		// The list is cleared only when the last reply was non-empty; with no photos, or an
		// application code that matches no branch, the reply stays "" and the list is kept.
		if (respuesta.length() > 0)
			denunciaActual.setListaImagenes(new ArrayList<String>());

		return respuesta;
	}

	public static void enviarFotosRevision(int avisoid) {
		tomarServicio(contexto);

		// Revision photos are always sent through the "G" upload call, replies are ignored, and
		// the list is cleared afterwards whatever the results.
		for (String rutaActual : Modelo.getDenunciaActual().getListaImagenesRevision()) {

			Uri uriRuta = Uri.parse(rutaActual);
			byte[] data = FileUtils.readBinaryFile(uriRuta.getPath());
			String data64 = Base64.encodeToString(data, Base64.DEFAULT);

			servicioWeb.nuevaFotoGecor(avisoid, data64, rutaActual);

		}
		denunciaActual.setListaImagenesRevision(new ArrayList<String>());
	}

	public static void enviarEmailConfirmacion(int id, String idioma) {
		tomarServicio(contexto);
		// The confirmation goes to the email of the current user, so a user must be logged in.
		servicioWeb.enviarEmailCiudadanoNuevoAviso(id, Modelo.getUsuarioActual().getEmail().toString(), idioma);
	}

	public static void enviarEmailGecorNuevoAviso(int id) {
		tomarServicio(contexto);
		servicioWeb.enviarEmailGecorNuevoAviso(id);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// CIUDADANO
	// ///////////////////////////////////////////////////////////////////////////////////////

	public static void obtenerDatosInicialesCiudad(String id) {
		tomarServicio(contexto);
		// Replaces the shared Ciudad with whatever the service returns for this entity id.
		setCiudad(servicioWeb.getDatosEntidad(id));
	}

	public static ArrayList<String> obtenerDatosInicialesCiudadString(String id) {
		tomarServicio(contexto);
		return servicioWeb.getDatosEntidadString(id);
	}

	public static void loginCiudadanoCompleto(String usuarioid, String email, String contraseña, Context c, DBManager dbManager) {
		// This is the only place contexto is set, so logging in also fixes the Context used by
		// later tomarServicio calls.
		contexto = c;
		tomarServicio(contexto);
		try {
			// In offline mode the local login cache is tried first, and the web login is used only
			// when the cache has no matching row.
			if (getModoOffline()) {
				ArrayList<String> lista = dbManager.consultaLoginOffline(usuarioid, email, contraseña);
				if (lista == null || lista.size() <= 0) {
					setUsuarioRecuperado(servicioWeb.loginCompletoCiudadano(usuarioid, email, contraseña));
					if (getUsuarioRecuperado() != null) {

						int usuarioidAAsignar = 0;
						String aplicacionAAsignar = "C";
						// Entity resolution: with a non-empty entity resource, the service decides
						// whether the user belongs to it; a match keeps the user's own id and
						// application code, otherwise the resource id is parsed and used with "C";
						// an empty resource leaves id 0 and "C".
						String usuarioIDCiudad = contexto.getString(R.string.genericoEntidad);
						if (usuarioIDCiudad != null && !usuarioIDCiudad.equals("")) {
							Boolean mismaEntidad = servicioWeb.mismaEntidad(usuarioIDCiudad, "" + getUsuarioRecuperado().getUsuarioId());
							if (mismaEntidad) {
								usuarioidAAsignar = getUsuarioRecuperado().getUsuarioId();
								aplicacionAAsignar = getUsuarioRecuperado().getAplicacion();
							} else
								usuarioidAAsignar = Integer.parseInt(usuarioIDCiudad);
						}

						// Caches the recovered user together with the typed password and the
						// resolved id and code, so a later offline login can be answered from the
						// database.
						dbManager.insertarLoginOffline(
								String.valueOf(getUsuarioRecuperado().getCiudadanoId()),
								getUsuarioRecuperado().getNombre(),
								getUsuarioRecuperado().getApellidos(),
								getUsuarioRecuperado().getIdentificacion(),
								getUsuarioRecuperado().getSexo(),
								getUsuarioRecuperado().getFechaNacimiento(),
								getUsuarioRecuperado().getDireccion(),
								getUsuarioRecuperado().getCodPostal(),
								getUsuarioRecuperado().getTelefono(),
								getUsuarioRecuperado().getMovil(),
								getUsuarioRecuperado().getEmail(), contraseña,
								String.valueOf(usuarioidAAsignar), aplicacionAAsignar);
						// The current user copies the recovered fields but carries the resolved id
						// and application code instead of the ones returned by the login.
						setUsuarioActual(new Usuario(getUsuarioRecuperado().getCiudadanoId(),
								getUsuarioRecuperado().getNombre(),
								getUsuarioRecuperado().getApellidos(), getUsuarioRecuperado().getIdentificacion(),
								getUsuarioRecuperado().getSexo(),
								getUsuarioRecuperado().getFechaNacimiento(), getUsuarioRecuperado().getDireccion(),
								getUsuarioRecuperado().getCodPostal(),
								getUsuarioRecuperado().getTelefono(), getUsuarioRecuperado().getMovil(),
								getUsuarioRecuperado().getEmail(), usuarioidAAsignar, aplicacionAAsignar));
					}
				} else {
					// The cached row is read by position: 0 is the citizen id, 1 to 10 are the
					// personal fields in constructor order, 11 is the user id and 12 the
					// application code; both user objects get identical copies.
					setUsuarioActual(new Usuario(Integer.valueOf(lista.get(0)),
							lista.get(1), lista.get(2),
							lista.get(3), lista.get(4), lista.get(5), lista.get(6), lista.get(7), lista.get(8),
							lista.get(9), lista.get(10), Integer.valueOf(lista.get(11)), lista.get(12)));
					setUsuarioRecuperado(new Usuario(Integer.valueOf(lista.get(0)),
							lista.get(1), lista.get(2),
							lista.get(3), lista.get(4), lista.get(5), lista.get(6), lista.get(7), lista.get(8),
							lista.get(9), lista.get(10), Integer.valueOf(lista.get(11)), lista.get(12)));
				}

			} else {
				// Online mode always goes to the web login and refreshes the cache, following the
				// same entity resolution as the offline fallback.
				setUsuarioRecuperado(servicioWeb.loginCompletoCiudadano(usuarioid, email, contraseña));
				if (getUsuarioRecuperado() != null) {

					int usuarioidAAsignar = 0;
					String aplicacionAAsignar = "C";
					String usuarioIDCiudad = contexto.getString(R.string.genericoEntidad);
					if (usuarioIDCiudad != null && !usuarioIDCiudad.equals("")) {
						boolean mismaEntidad = servicioWeb.mismaEntidad(usuarioIDCiudad, "" + getUsuarioRecuperado().getUsuarioId());
						if (mismaEntidad) {
							usuarioidAAsignar = getUsuarioRecuperado().getUsuarioId();
							aplicacionAAsignar = getUsuarioRecuperado().getAplicacion();
						} else
							usuarioidAAsignar = Integer.parseInt(usuarioIDCiudad);
					}

					dbManager.insertarLoginOffline(
							String.valueOf(getUsuarioRecuperado().getCiudadanoId()),
							getUsuarioRecuperado().getNombre(),
							getUsuarioRecuperado().getApellidos(),
							getUsuarioRecuperado().getIdentificacion(),
							getUsuarioRecuperado().getSexo(),
							getUsuarioRecuperado().getFechaNacimiento(),
							getUsuarioRecuperado().getDireccion(),
							getUsuarioRecuperado().getCodPostal(),
							getUsuarioRecuperado().getTelefono(),
							getUsuarioRecuperado().getMovil(),
							getUsuarioRecuperado().getEmail(), contraseña,
							String.valueOf(usuarioidAAsignar), aplicacionAAsignar);
					setUsuarioActual(new Usuario(getUsuarioRecuperado().getCiudadanoId(),
							getUsuarioRecuperado().getNombre(),
							getUsuarioRecuperado().getApellidos(), getUsuarioRecuperado().getIdentificacion(),
							getUsuarioRecuperado().getSexo(),
							getUsuarioRecuperado().getFechaNacimiento(), getUsuarioRecuperado().getDireccion(),
							getUsuarioRecuperado().getCodPostal(),
							getUsuarioRecuperado().getTelefono(), getUsuarioRecuperado().getMovil(),
							getUsuarioRecuperado().getEmail(), usuarioidAAsignar, aplicacionAAsignar));
				}
			}
		} catch (Exception ex) {
			// Every failure, including a malformed cached id, is only logged, so the user fields
			// keep whatever was set before the failure.
			Log.e(TAG, "Error clase Modelo: ", ex);
		}
	}

	public static void actualizarCiudadano() {
		tomarServicio(contexto);

		try {
			servicioWeb.actualizarCiudadano();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public static void usuarioActualaRecuperado() {
		// Rebuilds a separate Usuario from every field of the current one, so later changes to the
		// recovered user do not alter the current one.
		setUsuarioRecuperado(new Usuario(getUsuarioActual().getCiudadanoId(),
				getUsuarioActual().getNombre(), getUsuarioActual().getApellidos(),
				getUsuarioActual().getIdentificacion(), getUsuarioActual().getSexo(),
				getUsuarioActual().getFechaNacimiento(), getUsuarioActual().getDireccion(),
				getUsuarioActual().getCodPostal(), getUsuarioActual().getTelefono(),
				getUsuarioActual().getMovil(), getUsuarioActual().getEmail(), getUsuarioActual()
						.getUsuarioId(), getUsuarioActual().getAplicacion()));
	}

	public static void actualizarAplicacion(SharedPreferences preferencias) {
		SharedPreferences.Editor editor = preferencias.edit();

		editor.putString("gecor", getConfiguracionActual().getGecor());
		editor.putString("ciudadPorDefecto", getConfiguracionActual().getCiudad());
		editor.putString("modoMisIncidencias", getConfiguracionActual().getModo());
		editor.putString("modoListaMisIncidencias", getConfiguracionActual().getModoLista());
		editor.putString("distanciaMisIncidencias", getConfiguracionActual().getDistancia());

		// commit writes the five preference keys synchronously.
		editor.commit();
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// DETALLE DENUNCIA
	// ///////////////////////////////////////////////////////////////////////////////////////

	public static void getDatosIncidencia(String procedencia, int usuarioid, int avisociudadanoid) {
		tomarServicio(contexto);

		String id = String.valueOf(usuarioid);
		String avisoid = String.valueOf(avisociudadanoid);
		String aplicacion;
		// Only "Gecor" selects the "G" service; any other origin is queried as "C".
		if (procedencia.equals("Gecor"))
			aplicacion = "G";
		else
			aplicacion = "C";


		// The incident is fetched first because its photo count decides how many photos the
		// following calls request.
		denunciaRecuperada = servicioWeb.getIncidencia(id, avisoid, aplicacion);
		// Photos are fetched only for the exact origins "Gecor" and "Ciudadano"; any other origin
		// keeps the incident without photos.
		if (procedencia.equals("Gecor"))
			denunciaRecuperada.setFotos(servicioWeb.getFotosIncidenciaG(denunciaRecuperada.getNumFotos(), id,
					String.valueOf(avisociudadanoid)));
		else if (procedencia.equals("Ciudadano"))
			denunciaRecuperada.setFotos(servicioWeb.getFotosIncidencia(denunciaRecuperada.getNumFotos(), id,
					String.valueOf(avisociudadanoid)));

	}

	public static String[] getDatosIncidenciaBBDD(String procedencia, int usuarioid, int avisociudadanoid) {
		tomarServicio(contexto);
		String avisoid = String.valueOf(avisociudadanoid);
		// Reuses the shared dbmanager, so it must have been created earlier by
		// getResumenMisIncidenciasBBDD or getEstadosAviso; the procedencia and usuarioid
		// parameters are not read.
		dbmanager.abrirBD();
		String email = dbmanager.consultaLoginOffline();
		String[] datos = dbmanager.consultarUnAvisoOffline(avisoid, "3", email);
		dbmanager.cerrarBD();
		return datos;
	}

	public static String[] getDatosIncidenciaBBDDServidor(String procedencia, int usuarioid, int avisociudadanoid) {
		tomarServicio(contexto);
		String avisoid = String.valueOf(avisociudadanoid);
		// Same lookup as getDatosIncidenciaBBDD, but it reads the server copy of the cached
		// incident.
		dbmanager.abrirBD();
		String email = dbmanager.consultaLoginOffline();
		String[] datos = dbmanager.consultarUnAvisoOfflineServidor(avisoid, "3", email);
		dbmanager.cerrarBD();
		return datos;
	}

	public static int getMiavisoid() {
		return miavisoid;
	}

	public static void setMiavisoid(int miavisoid) {
		Modelo.miavisoid = miavisoid;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// EMAIL
	// ///////////////////////////////////////////////////////////////////////////////////////

	public static String getCodigoIncidencia(int avisociudadanoid) {
		tomarServicio(contexto);
		return servicioWeb.getCodigoIncidencia(avisociudadanoid);
	}

	public static String getCodigoIncidenciaGecor(int avisociudadanoid) {
		tomarServicio(contexto);
		return servicioWeb.getCodigoIncidenciaGecor(avisociudadanoid);
	}

	public static String getIdiomaEmail() {
		return idiomaEmail;
	}

	public static void setIdiomaEmail(String idiomaEmail) {
		Modelo.idiomaEmail = idiomaEmail;
	}

	public static void enviarEmailCiudadanoRestaurarPassword(String usuarioId, String email, String idioma) {
		tomarServicio(contexto);
		servicioWeb.enviarEmailCiudadanoRestaurarPassword(usuarioId, email, idioma);
	}

	// //////////////////////////////////////////////////////////////////////////////////////
	// SMS
	// /////////////////////////////////////////////////////////////////////////////////////

	public static boolean activarPorSMS(String movil, String codigo) {
		tomarServicio(contexto);
		// Returns the service's verdict on the mobile number and activation code.
		boolean SmsCorrecto = servicioWeb.ActivarPorSMS(movil, codigo);
		return SmsCorrecto;
	}

	// //////////////////////////////////////////////////////////////////////////////////////
	// OBTENER DESCRIPCIÓN TELEMENTO E INCDENCIA SEGÚN IDIOMA Y CODIGO
	// /////////////////////////////////////////////////////////////////////////////////////

	public static String getDescTElementoIdioma(int tipoelementoid, String idioma) {
		tomarServicio(contexto);
		return servicioWeb.getDescTElementoIdioma(tipoelementoid, idioma);
	}

	public static String getDescTIncidenciaIdioma(int tipoincidenciaid, String idioma) {
		tomarServicio(contexto);
		return servicioWeb.getDescTIncidenciaIdioma(tipoincidenciaid, idioma);
	}

	// /////////////////////////////////////////////////////////////////////////////////////
	// ENCUESTA
	// /////////////////////////////////////////////////////////////////////////////////////

	public static Encuesta getEncuestaActivaIdioma(String idioma, String usuarioid) {
		tomarServicio(contexto);

		try {
			// On an exception the previous survey stays in the shared field and is returned.
			setEncuesta(servicioWeb.getEncuestaActivaIdioma(idioma, usuarioid));

		} catch (Exception ex) {
			Log.e(TAG, "Error Encuesta: ", ex);
			ex.printStackTrace();
		}

		return encuesta;
	}

	public static LinkedHashMap<Integer, String> getMapCalles() {
		return mapcalle;
	}

	public static LinkedHashMap<Integer, String> getMapEdificios() {
		return mapEdificio;
	}

	public static void responderEncuesta(int encuestaid, int incidenciaid, int r1, int r2, int r3, int r4, int r5) {
		tomarServicio(contexto);

		// Las respuestas con valor 0 se envían como 1
		int respuesta1 = r1;
		// Each unanswered question, sent as 0, is replaced by 1 before the call, e.g. answers
		// 3,0,5,0,2 are sent as 3,1,5,1,2.
		if (r1 == 0)
			respuesta1 = 1;

		int respuesta2 = r2;
		if (r2 == 0)
			respuesta2 = 1;

		int respuesta3 = r3;
		if (r3 == 0)
			respuesta3 = 1;

		int respuesta4 = r4;
		if (r4 == 0)
			respuesta4 = 1;

		int respuesta5 = r5;
		if (r5 == 0)
			respuesta5 = 1;

		servicioWeb.responderEncuesta(encuestaid, incidenciaid, respuesta1, respuesta2, respuesta3, respuesta4,
				respuesta5);
	}

	public static ArrayList<ElementosIncidencias> getElementosIncidencias(String idioma) {
		tomarServicio(contexto);
		try {
			// On an exception the previous catalogue list, possibly null, is returned.
			elementosincidencias = servicioWeb.getElementosInidenciasIdioma(idioma);
		} catch (Exception e) {
			Log.e(TAG, "Error ElementosIncidencias: ", e);

		}
		return elementosincidencias;
	}

	public static ArrayList<ElementosIncidencias> getElementosIncidencias2(String idioma, Context contexto) {
		tomarServicio(contexto);

		try {
			// Reads the catalogue from the local database with a manager of its own; the service
			// is still initialised first.
			DBManager db = new DBManager(contexto);

			db.abrirBD();
			elementosincidencias = db.leerTiposElementosIncidencias();
			db.cerrarBD();

		} catch (Exception e) {
			Log.e(TAG, "Error ElementosIncidencias: ", e);
		}
		return elementosincidencias;
	}

	/*
	 * Este metodo transforma el array List de datos de elementos incidencias a
	 * un diccionario con datos en clave-valor -> Elemento(String) -
	 * Incidencia(String) y la id de la descripción del elemento(Integer) como
	 * identificador unico
	 */
	public static void mapElementosIncidencias2() {
		// The device language code is used for the query, with "ca" replaced by "cat".
		String idioma = Locale.getDefault().getLanguage();
		if (idioma.equalsIgnoreCase("ca"))
			idioma = "cat";

		// This variant loads the catalogue from the web service; mapElementosIncidencias does the
		// same work on the local database copy.
		ArrayList<ElementosIncidencias> ei = Modelo.getElementosIncidencias(idioma);

		if (ei != null) {
			mapelemento = new LinkedHashMap<Integer, String>();
			mapincidencia = new LinkedHashMap<Integer, String>();
			maptotal = new LinkedHashMap<Integer, LinkedHashMap<Integer, String>>();

			// Rows are grouped by consecutive element id, which assumes the list arrives ordered
			// by element; e.g. rows (1,10),(1,11),(2,20) give mapelemento {1,2} and maptotal
			// {1:{10,11}, 2:{20}}.
			int elementoAnterior = 0, elementoNuevo = 0;
			Iterator<ElementosIncidencias> it = ei.iterator();

			// The last group is stored inside the loop when the iterator has no next row, so an
			// empty list leaves all three maps empty.
			while (it.hasNext()) {
				ElementosIncidencias ob = it.next();
				tpelemento = Integer.valueOf(ob.getElementoid());
				tpincidencia = Integer.valueOf(ob.getIncidenciaid());
				// An empty mapelemento marks the first row, which opens the first group without
				// closing a previous one.
				if (mapelemento.isEmpty()) {
					mapelemento.put(tpelemento, ob.getDescelemento());
					mapincidencia.put(tpincidencia, ob.getDescincidencia());
					elementoAnterior = tpelemento;
				} else {
					elementoNuevo = tpelemento;
					if (elementoAnterior == elementoNuevo) {
						mapincidencia.put(tpincidencia, ob.getDescincidencia());
					} else {
						// A change of element closes the finished group under the previous id and
						// starts a new map; if an element id reappears later out of order, its new
						// group replaces the earlier one in maptotal.
						maptotal.put(elementoAnterior, mapincidencia);
						mapincidencia = new LinkedHashMap<Integer, String>();

						mapelemento.put(tpelemento, ob.getDescelemento());
						mapincidencia.put(tpincidencia, ob.getDescincidencia());
						elementoAnterior = tpelemento;
					}
				}
				// el último grupo pertenece al elemento actual
				if (!it.hasNext())
					maptotal.put(elementoAnterior, mapincidencia);
			}
		}
	}

	/**
	 * Same grouping as mapElementosIncidencias2, but the rows come from the local database and the
	 * last group is stored once after the loop.
	 */
	public static void mapElementosIncidencias(Context cont) {
		String idioma = Locale.getDefault().getLanguage();
		if (idioma.equalsIgnoreCase("ca"))
			idioma = "cat";

		ArrayList<ElementosIncidencias> ei = Modelo.getElementosIncidencias2(idioma, cont);

		if (ei != null) {
			mapelemento = new LinkedHashMap<Integer, String>();
			mapincidencia = new LinkedHashMap<Integer, String>();
			maptotal = new LinkedHashMap<Integer, LinkedHashMap<Integer, String>>();

			int elementoAnterior = 0, elementoNuevo = 0;
			Iterator<ElementosIncidencias> it = ei.iterator();

			while (it.hasNext()) {
				ElementosIncidencias ob = it.next();
				tpelemento = Integer.valueOf(ob.getElementoid());
				tpincidencia = Integer.valueOf(ob.getIncidenciaid());
				if (mapelemento.isEmpty()) {
					mapelemento.put(tpelemento, ob.getDescelemento());
					mapincidencia.put(tpincidencia, ob.getDescincidencia());
					elementoAnterior = tpelemento;
				} else {
					elementoNuevo = tpelemento;
					if (elementoAnterior == elementoNuevo)
						mapincidencia.put(tpincidencia, ob.getDescincidencia());
					else {
						// Closing a group stores the map instance itself, so a new map has to be
						// created before the next group is filled.
						maptotal.put(elementoAnterior, mapincidencia);
						mapincidencia = new LinkedHashMap<Integer, String>();

						mapelemento.put(tpelemento, ob.getDescelemento());
						mapincidencia.put(tpincidencia, ob.getDescincidencia());
						elementoAnterior = tpelemento;
					}
				}
			}
			// el último grupo pertenece al elemento actual
			maptotal.put(elementoAnterior, mapincidencia);
		}
	}

	public static void actualizarTipologia(Context context) {
		// Refreshes the local typology catalogue through three service calls in a fixed order:
		// families, then element types, then incident types.
		String idioma = Locale.getDefault().getLanguage();

		String idiomaCompr = context.getResources().getString(R.string.genericoIdioma);
		// When the device language equals the first two letters of the configured language
		// resource, the full resource value is used instead; a resource shorter than two
		// characters makes substring throw here, outside the try.
		if (idioma.equalsIgnoreCase(idiomaCompr.substring(0, 2)))
			idioma = idiomaCompr;
		if (idioma.equalsIgnoreCase("ca"))
			idioma = "cat";

		tomarServicio(Modelo.contexto);
		try {
			// All three calls need usuarioActual to be set; an exception in one skips the calls
			// after it and is only logged.
			servicioWeb.getFamilias(idioma, String.valueOf(usuarioActual.getUsuarioId())
					, context);
			servicioWeb.getTiposElementosPorFamilia(idioma, String.valueOf(usuarioActual
					.getUsuarioId())
				, context);
			servicioWeb.getTiposIncidenciasPorFamilia(idioma, String.valueOf(usuarioActual.getUsuarioId()),
					context);
		} catch (Exception e) {
			Log.e(TAG, "Error getFamilias: ", e);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////
	// REVISION
	// ////////////////////////////////////////////////////////////////////////////////////

	public static ArrayList<Estado> getEstadosAviso() {
		// Local states are preferred, and the web service is asked only when the local table
		// returns none; this manager is stored in the shared field.
		tomarServicio(Modelo.contexto);
		dbmanager = new DBManager(contexto);
		dbmanager.abrirBD();
		ArrayList<Estado> estados = new ArrayList<Estado>(dbmanager.consultaEstados());
		if (estados.size() == 0) {
			// si no hay estados en la bd del móvil se piden al servicio web
			estados = servicioWeb.getEstados();
		}
		return estados;
	}

	public static Boolean revisarIncidenciaG(int usuarioId, String avisoID, String desSolucion, String estado,
			String estadoID) {
		// Returns false when the service call throws.
		Boolean res = false;
		tomarServicio(Modelo.contexto);

		try {
			res = servicioWeb.revisarIncidenciaG(usuarioId, avisoID, desSolucion, estado, estadoID);
		} catch (Exception e) {
			Log.e(TAG, "Error getEstadosAviso: ", e);
		}
		return res;
	}

	public static String nuevaFotoGecor(int avisoID, String nomFoto, String foto, String estadoID) {
		String res = "";
		tomarServicio(Modelo.contexto);

		try {
			// Returns "" when the service call throws.
			res = servicioWeb.agregarFotoAvisoGecor(avisoID, nomFoto, foto, estadoID);
		} catch (Exception e) {
			Log.e(TAG, "Error getEstadosAviso: ", e);
		}
		return res;
	}

	public static String AvisoLegal(String idioma, String usuarioid) {
		tomarServicio(Modelo.contexto);
		try {
			// Stores the legal notice in the shared aviso field, which getAvisoLegal also reads;
			// on failure the previous text is returned.
			aviso = servicioWeb.getAvisoLegal(idioma, usuarioid);
		} catch (Exception e) {
			Log.e(TAG, "Error getEstadosAviso: ", e);
			e.printStackTrace();
		}
		return aviso;
	}

	// /////////////////////////////////////////////////////////////////////////////////////
	// COMPROBAR DNI
	// /////////////////////////////////////////////////////////////////////////////////////

	public static boolean comprobarDNI(String Dni) {
		// A leading letter selects the foreign-id check; a leading digit selects the plain
		// number-and-letter check.
		String letra = Dni.substring(0, 1);
		letra = letra.toUpperCase();
		Boolean esDni = false;
		if (letra.matches("[a-zA-Z]"))
			esDni = esDniExtrangero(Dni);
		else
			esDni = esDNI(Dni);
		return esDni;
	}

	public static boolean esDNI(String Dni) {
		Boolean esDNI = false;
		try {
			// All characters but the last are parsed as the number, and a non-numeric body throws
			// and gives false; e.g. 12345678 % 23 = 14, which picks Z from the table, so
			// "12345678Z" passes, in either letter case.
			int numeros = Integer.valueOf(Dni.substring(0, Dni.length() - 1));
			String letra = Dni.substring(Dni.length() - 1, Dni.length());
			letra = letra.toUpperCase();
			String juegoCaracteres = "TRWAGMYFPDXBNJZSQVHLCKET";
			int modulo = numeros % 23;
			char letraComporbada = juegoCaracteres.charAt(modulo);
			if (letra.equals(String.valueOf(letraComporbada)))
				esDNI = true;
		} catch (Exception e) {
			esDNI = false;
			e.printStackTrace();
		}
		return esDNI;
	}

	public static boolean esDniExtrangero(String Dni) {
		Boolean esDNI = false;
		try {
			int numeros = 0;
			// The body between the two letters is read as text so that the prefix digit can be put
			// in front of it before parsing.
			String numString = Dni.substring(1, Dni.length() - 1);
			String letraInicio = Dni.substring(0, 1);
			letraInicio = letraInicio.toUpperCase();
			String letraFin = Dni.substring(Dni.length() - 1, Dni.length());
			letraFin = letraFin.toUpperCase();

			// X, Y and Z map to a leading digit 0, 1 and 2.
			if (letraInicio.equals("X"))
				numeros = Integer.valueOf("0" + numString);
			else if (letraInicio.equals("Y"))
				numeros = Integer.valueOf("1" + numString);
			else if (letraInicio.equals("Z"))
				numeros = Integer.valueOf("2" + numString);

			String juegoCaracteres = "TRWAGMYFPDXBNJZSQVHLCKET";
			// e.g. "X1234567L" parses "01234567" to 1234567, and 1234567 % 23 = 19, which picks L,
			// so it passes.
			int modulo = numeros % 23;
			char letraComporbada = juegoCaracteres.charAt(modulo);
			if (letraFin.equals(String.valueOf(letraComporbada)))
				esDNI = true;
		} catch (Exception e) {
			esDNI = false;
			e.printStackTrace();
		}
		return esDNI;
	}

	// /////////////////////////////////////////////////////////////////////////////////////
	// DIRECCION OFFLINE
	// /////////////////////////////////////////////////////////////////////////////////////

	public static String getDatosDireccion(String usuarioid, String lat, String lng) {
		String direccion = "";
		// The id 7861 is sent to the service as 52; every other id passes through unchanged.
		if (usuarioid.equals("7861"))
			usuarioid = "52";
		tomarServicio(Modelo.contexto);
		try {
			direccion = servicioWeb.getDatosDireccion(usuarioid, lat, lng);
		} catch (Exception e) {
			Log.e(TAG, "Error getEstadosAviso: ", e);
			e.printStackTrace();
		}
		return direccion;
	}

	public static LinkedHashMap<Integer, Calle> getDatosDireccionDiccionario(String usuarioid, String lat, String lng) {
		LinkedHashMap<Integer, Calle> lista = new LinkedHashMap<Integer, Calle>();
		if (usuarioid.equals("7861"))
			usuarioid = "52";
		tomarServicio(Modelo.contexto);
		try {
			// On an exception the empty map created above is returned.
			lista = servicioWeb.getDatosDireccionDiccionario(usuarioid, lat, lng);
		} catch (Exception e) {
			Log.e(TAG, "Error getEstadosAviso: ", e);
			e.printStackTrace();
		}
		return lista;
	}

	public static void mapCalles(String idioma, String usuarioId) {
		if (idioma.equalsIgnoreCase("ca"))
			idioma = "cat";
		// Calls servicioWeb without tomarServicio, so the service must already exist; the result
		// replaces the shared street map.
		mapcalle = servicioWeb.getCallesServicio(idioma, usuarioId);
	}

	public static void mapEdificios(String idioma, String usuarioId) {
		if (idioma.equalsIgnoreCase("ca"))
			idioma = "cat";
		// Same precondition as mapCalles; the result replaces the shared building map.
		mapEdificio = servicioWeb.getEdificiosServicio(idioma, usuarioId);
	}

}
