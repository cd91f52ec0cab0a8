package com.tallelio.Manejadores;

import Utilidades.Boton;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageButton;

import com.tallelio.Manejadores.Elementos.Estado;
import com.tallelio.Modelo.Entidades.DenunciaResumen;
import com.tallelio.Modelo.Entidades.ElementosIncidencias;
import com.tallelio.Torreon.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class DBManager extends SQLiteOpenHelper {

	/**
	 * Etiqueta de depuracion
	 */
	private static final String TAG = "DBManager";

	/**
	 * Nombre de la base de datos
	 */
	private static final String DB_NAME = "MalagaFunciona";

	/**
	 * Version de la base de datos
	 */
	private static final int DB_VERSION = 3;

	/***************************************************
	 * DEFINICION DE LAS TABLAS Y SUS COLUMNAS
	 ***************************************************/

	private static final String TABLA_LOGIN = "Login";
	private static final String LOGIN_ROWID = "codigo_k";
	private static final String LOGIN_EMAIL = "email";
	private static final String LOGIN_PASS = "contraseña";
	private static final String LOGIN_USUARIOID = "usuarioid";

	public static final String TABLA_FAMILIAS = "Familias";
	public static final String FAMILIAS_FamiliasTiposElementosID = "FamiliasTiposElementosID";
	public static final String FAMILIAS_Icono = "Icono";
	public static final String FAMILIAS_Familia = "Familia";
	public static final String FAMILIAS_ImagenBlob = "ImagenBlob";

	private static final String TABLA_ESTADOS = "Estados";
	private static final String ESTADOS_ID = "EstadoId";
	private static final String ESTADOS_NOMBRE = "Nombre";

	public static final String TABLA_TIPOSELEMENTOS = "TiposElementosFamilias";
	public static final String TIPOSELEMENTOS_FamiliaTipoElementoID = "FamiliaTipoElementoID";
	public static final String TIPOSELEMENTOS_tipoElementoID = "tipoElementoID";
	public static final String TIPOSELEMENTOS_tipoElemento = "tipoElemento";

	public static final String TABLA_TIPOSINCIDENCIAS = "TiposIncidenciasFamilias";
	public static final String TIPOSINCIDENCIAS_FamiliaTipoElementoID = "FamiliaTipoElementoID";
	public static final String TIPOSINCIDENCIAS_tipoElementoID = "tipoElementoID";
	public static final String TIPOSINCIDENCIAS_TipoIncID = "TipoIncID";
	public static final String TIPOSINCIDENCIAS_TipoInc = "TipoInc";

	private static final String TABLA_LOCALIZACION = "Localizacion";
	private static final String LOCALIZACION_CIUDADANOID = "ciudadanoid";
	private static final String LOCALIZACION_CIUDAD = "ciudad";

	public static final String TABLA_URL = "Url";
	public static final String URL_ID = "UrlId";
	public static final String URL_URL = "Url";
	public static final String URL_DESC = "Descripcion";

	public static final String TABLA_AVISO = "Aviso";
	public static final String AVISO_AUTONUM = "AvisoCodigo";
	public static final String AVISO_ID = "UsuarioId";
	public static final String AVISO_TIPOELEMENTO = "AvisoTElemento";
	public static final String AVISO_TIPOINCIDENCIA = "AvisoTIncidencia";
	public static final String AVISO_FAMILIA = "AvisoFamilia";
	public static final String AVISO_DESCRIPCION = "AvisoDescripcion";
	public static final String AVISO_LATITUD = "AvisoLatitud";
	public static final String AVISO_LONGITUD = "AvisoLongitud";
	public static final String AVISO_LOCALIZACION = "AvisoLocalizacion";
	public static final String AVISO_LISTAIMAGENES = "AvisoListaImagenes";
	public static final String AVISO_ESTADO = "AvisoEstado";
	public static final String AVISO_TIPOUSUARIO = "AvisoTUsuario";
	public static final String AVISO_FECHA = "AvisoFecha";
	public static final String AVISO_EMAIL = "AvisoEmail";
	public static final String AVISO_AVISOID = "AvisoId";
	public static final String AVISO_AVISOID_SERVIDOR = "AvisoIdServidor";
	public static final String AVISO_PROCEDENCIABD = "AvisoProcedenciaBD";
	public static final String AVISO_ESTADO_STRING = "AvisoEstadoString";
	public static final String AVISO_MARCATEMPORAL = "AvisoMarcaTemporal";
	public static final String AVISO_SECCION = "AvisoSeccion";
	public static final String AVISO_ELEMENTOINCIDENCIA = "AvisoElementoIncidencia";
	public static final String AVISO_ELEMENTOID = "AvisoElementoID";
	public static final String AVISO_INCIDENCIAID = "AvisoIncidenciaID";
	public static final String AVISO_CALLEID = "CalleId";
	public static final String AVISO_NOMCALLE = "NomCalle";
	public static final String AVISO_NUMCALLE = "NumCalle";
	public static final String AVISO_TIPOVIA = "TipoVia";
	public static final String AVISO_DESSOLUCION = "AvisoDesSolucion";
	public static final String AVISO_POS_ESTADO_A_ENVIAR = "PosEstadoAEnviar";
	public static final String AVISO_ESTADO_A_ENVIAR = "EstadoAEnviar";
	public static final String AVISO_ESPESOR_AGUJERO = "EspesorAgujero";
	public static final String AVISO_LONGITUD_AGUJERO = "LongitudAgujero";
	public static final String AVISO_ANCHO_AGUJERO = "AnchoAgujero";
	public static final String AVISO_ENTRE_CALLES = "EntreCalles";
	
	public static final String TABLA_CALLES = "Calle";
	public static final String CALLE_ID = "CalleId";
	public static final String CALLE_DESC = "DescCalle";
	public static final String CALLE_TIPO_VIA = "TipoVia";

	public static final String TABLA_EDIFICIOS = "Edificio";
	public static final String EDIFICIO_ID = "EdificioId";
	public static final String EDIFICIO_CALLE_ID = "CalleId";
	public static final String EDIFICIO_CALLE_DESC = "DescCalle";
	public static final String EDIFICIO_CALLE_NUMERO = "NumCalle";
	public static final String EDIFICIO_NOMBRE = "NombreEdificio";

	private static final String TABLA_USUARIOS = "Usuarios";
	private static final String USUARIOS_TELEFONO = "Telefono";
	private static final String USUARIOS_EMAIL = "Email";
	private static final String USUARIOS_ACTIVADO = "Activado";
	private static final String USUARIOS_VISIBLE = "Visible";

	private static final String TABLA_LOGIN_OFFLINE = "LoginOffline";
	public static final String LOGIN_CIUDADANOID = "LoginCiudadanoId";
	public static final String LOGIN_NOMBRE = "LoginNombre";
	public static final String LOGIN_APELLIDOS = "LoginApellidos";
	public static final String LOGIN_IDENTIFICACION = "LoginIdentificacion";
	public static final String LOGIN_SEXO = "LoginSexo";
	public static final String LOGIN_FECHANACIMIENTO = "LoginFechaNacimiento";
	public static final String LOGIN_DIRECCION = "LoginDireccion";
	public static final String LOGIN_CODPOSTAL = "LoginCodPostal";
	public static final String LOGIN_TELEFONO = "LoginTelefono";
	public static final String LOGIN_MOVIL = "LoginMovil";
	public static final String LOGIN_APLICACION = "LoginAplicacion";

	private static final String TABLA_CONFIGURACION = "Configuracion";
	private static final String CONFIG_MODO = "ConfigModo";

	private static final String CREATE_AVISO = "create table IF NOT EXISTS "
			+ TABLA_AVISO
			+ " ("
			+ AVISO_AUTONUM
			+ " integer primary key autoincrement, "
			+ AVISO_ID
			+ " int, "
			+ AVISO_TIPOELEMENTO
			+ " text, "
			+ AVISO_TIPOINCIDENCIA
			+ " text, "
			+ AVISO_FAMILIA
			+ " text, "
			+ AVISO_DESCRIPCION
			+ " text, "
			+ AVISO_DESSOLUCION
			+ " text, "
			+ AVISO_LATITUD
			+ " text, "
			+ AVISO_LONGITUD
			+ " text, "
			+ AVISO_LOCALIZACION
			+ " text, "
			+ AVISO_LISTAIMAGENES
			+ " text, "
			+ AVISO_ESTADO
			+ " int, "
			+ AVISO_TIPOUSUARIO
			+ " text, "
			+ AVISO_FECHA
			+ " TIMESTAMP NOT NULL DEFAULT current_timestamp, "
			+ AVISO_EMAIL
			+ " text, "
			+ AVISO_AVISOID_SERVIDOR
			+ " int, "
			+ AVISO_AVISOID
			+ " text, "
			+ AVISO_PROCEDENCIABD
			+ " text, "
			+ AVISO_ESTADO_STRING
			+ " text, "
			+ AVISO_MARCATEMPORAL
			+ " TIMESTAMP NOT NULL DEFAULT current_timestamp, "
			+ AVISO_SECCION
			+ " text, "
			+ AVISO_ELEMENTOINCIDENCIA
			+ " text, "
			+ AVISO_ELEMENTOID
			+ " int, "
			+ AVISO_INCIDENCIAID
			+ " int, "
			+ AVISO_CALLEID
			+ " text, "
			+ AVISO_NOMCALLE
			+ " text, "
			+ AVISO_NUMCALLE
			+ " text, "
			+ AVISO_TIPOVIA
			+ " text, "			
			+ AVISO_POS_ESTADO_A_ENVIAR
			+ " int, "
			+ AVISO_ESTADO_A_ENVIAR
			+ " int, "
			+ AVISO_ESPESOR_AGUJERO
			+ " double, "
			+ AVISO_LONGITUD_AGUJERO
			+ " double, "
			+ AVISO_ANCHO_AGUJERO
			+ " double, "
			+ AVISO_ENTRE_CALLES
			+ " text"
			+ ");";

	private static final String CREATE_LOGIN = "create table IF NOT EXISTS "
			+ TABLA_LOGIN + " (" + LOGIN_ROWID
			+ " integer primary key autoincrement, " + LOGIN_EMAIL
			+ " text not null, " + LOGIN_PASS + " text not null, "
			+ LOGIN_USUARIOID + " integer);";

	private static final String CREATE_LOGIN_OFFLINE = "create table IF NOT EXISTS "
			+ TABLA_LOGIN_OFFLINE
			+ " ("
			+ LOGIN_ROWID
			+ " integer primary key autoincrement, "
			+ LOGIN_EMAIL
			+ " text not null, "
			+ LOGIN_PASS
			+ " text not null, "
			+ LOGIN_USUARIOID
			+ " integer, "
			+ LOGIN_CIUDADANOID
			+ " text, "
			+ LOGIN_NOMBRE
			+ " text, "
			+ LOGIN_APELLIDOS
			+ " text, "
			+ LOGIN_IDENTIFICACION
			+ " text, "
			+ LOGIN_SEXO
			+ " text, "
			+ LOGIN_FECHANACIMIENTO
			+ " text, "
			+ LOGIN_DIRECCION
			+ " text, "
			+ LOGIN_CODPOSTAL
			+ " text, "
			+ LOGIN_TELEFONO
			+ " text, "
			+ LOGIN_MOVIL
			+ " text, "
			+ LOGIN_APLICACION + " text);";

	private static final String CREATE_FAMILIAS = "create table IF NOT EXISTS "
			+ TABLA_FAMILIAS + " (" + FAMILIAS_FamiliasTiposElementosID
			+ " integer not null, " + FAMILIAS_Icono + " text not null, "
			+ FAMILIAS_Familia + " text not null, " + FAMILIAS_ImagenBlob
			+ " blob);";

	private static final String CREATE_TIPOSELEMENTOS = "create table IF NOT EXISTS "
			+ TABLA_TIPOSELEMENTOS
			+ " ("
			+ TIPOSELEMENTOS_FamiliaTipoElementoID
			+ " integer not null, "
			+ TIPOSELEMENTOS_tipoElementoID
			+ " int not null, "
			+ TIPOSELEMENTOS_tipoElemento + " text not null);";

	private static final String CREATE_TIPOSINCIDENCIAS = "create table IF NOT EXISTS "
			+ TABLA_TIPOSINCIDENCIAS
			+ " ("
			+ TIPOSINCIDENCIAS_FamiliaTipoElementoID
			+ " integer not null, "
			+ TIPOSINCIDENCIAS_tipoElementoID
			+ " int not null, "
			+ TIPOSINCIDENCIAS_TipoIncID
			+ " int not null, "
			+ TIPOSINCIDENCIAS_TipoInc + " text not null);";

	private static final String CREATE_LOCALIZACION = "create table IF NOT EXISTS "
			+ TABLA_LOCALIZACION
			+ " ("
			+ LOCALIZACION_CIUDADANOID
			+ " int, "
			+ LOCALIZACION_CIUDAD + " text);";

	private static final String CREATE_URL = "create table IF NOT EXISTS "
			+ TABLA_URL + " (" + URL_ID + " int, " + URL_URL + " text, "
			+ URL_DESC + " text);";

	private static final String CREATE_CALLE = "create table IF NOT EXISTS "
			+ TABLA_CALLES + " (" + CALLE_ID + " int, "
			+ CALLE_DESC + " text, "
			+ CALLE_TIPO_VIA + " text);";

	private static final String CREATE_EDIFICIO = "create table IF NOT EXISTS "
			+ TABLA_EDIFICIOS + " (" + EDIFICIO_ID + " int, "
			+ EDIFICIO_NOMBRE + " text, "
			+ CALLE_ID + " int, "
			+ EDIFICIO_CALLE_DESC + " text, "
			+ EDIFICIO_CALLE_NUMERO + " text);";	
	
	private static final String CREATE_USUARIOS = "create table IF NOT EXISTS "
			+ TABLA_USUARIOS + " (" + USUARIOS_TELEFONO + " text, "
			+ USUARIOS_EMAIL + " text, " + USUARIOS_ACTIVADO + " text, "
			+ USUARIOS_VISIBLE + " text);";

	private static final String CREATE_ESTADOS = "create table IF NOT EXISTS "
			+ TABLA_ESTADOS + " (" + ESTADOS_ID + " integer not null, "
			+ ESTADOS_NOMBRE + " text);";

	private static final String CREATE_CONFIGURACION = "create table IF NOT EXISTS "
			+ TABLA_CONFIGURACION + " (" + CONFIG_MODO + " text);";

	/*
	 * ----------------------------------------------- SENTENCIAS DROP PARA
	 * BORRAR LA BASE DE DATOS ------------------------------------------------
	 */
	private static final String DROP_LOGIN = "DROP TABLE IF EXISTS "
			+ TABLA_LOGIN;
	private static final String DROP_FAMILIAS = "DROP TABLE IF EXISTS "
			+ TABLA_FAMILIAS;
	private static final String DROP_TIPOSELEMENTOS = "DROP TABLE IF EXISTS "
			+ TABLA_TIPOSELEMENTOS;
	private static final String DROP_TIPOSINCIDENCIAS = "DROP TABLE IF EXISTS "
			+ TABLA_TIPOSINCIDENCIAS;
	private static final String DROP_LOCALIZACION = "DROP TABLE IF EXISTS "
			+ TABLA_LOCALIZACION;
	private static final String DROP_URL = "DROP TABLE IF EXISTS " + TABLA_URL;
	private static final String DROP_AVISO = "DROP TABLE IF EXISTS "
			+ TABLA_AVISO;
	private static final String DROP_CALLE = "DROP TABLE IF EXISTS "
			+ TABLA_CALLES;
	private static final String DROP_EDIFICIO = "DROP TABLE IF EXISTS "
			+ TABLA_EDIFICIOS;
	private static final String DROP_USUARIOS = "DROP TABLE IF EXISTS "
			+ TABLA_USUARIOS;

	private static final String DROP_ESTADOS = "DROP TABLE IF EXISTS "
			+ TABLA_ESTADOS;

	private static final String DROP_CONFIGURACION = "DROP TABLE IF EXISTS "
			+ TABLA_CONFIGURACION;

	/**
	 * Constante que guarda el contexto
	 */
	private Context contexto;

	/**
	 * Base de datos sobre la que se trabaja
	 */
	private SQLiteDatabase db;

	/**
	 * Constructor con el contexto necesario para crear y gestionarla bd
	 * 
	 * @param ctx
	 *            Contexto de trabajo, imprescindible para la gestion de las
	 *            bd's
	 */
	public DBManager(Context ctx) {

		/*
		 * Llama al constructor de clase base, el cual inicia el nombre, el
		 * generador y la version de la base de datos
		 */
		super(ctx, DBManager.DB_NAME, null, DBManager.DB_VERSION);

		/*
		 * Guarda el contexto asociado a la base de datos para su uso
		 * posteriormente sin necesidad de pasarlo como parametro
		 */
		this.contexto = ctx;
	}

	/**
	 * Se produce cuando se crea una instancia de la clase y se trabaja con la bd
	 * tras ejecutar getWritableDatabase ó getReadableDatabase. Se crea solo la
	 * primera vez, después solo se usa
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Las tablas se crean desde crearBD()
	}

	/**
	 * Se produce cuando se detecta en el constructor un cambio de versión
	 * superior. Tambien se matiza con ello el cambio de columnas, tablas, etc,
	 * asi como las sentencias de actualizacion o borrado.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		this.db = db;
		Log.v(DBManager.TAG, "Actualizando la versión de la "
				+ oldVersion + " a " + newVersion
				+ ", lo cual destruirá todos los datos antiguos");

		db.execSQL(DROP_LOGIN);
		db.execSQL(DROP_FAMILIAS);
		db.execSQL(DROP_TIPOSELEMENTOS);
		db.execSQL(DROP_TIPOSINCIDENCIAS);
		db.execSQL(DROP_LOCALIZACION);
		db.execSQL(DROP_URL);
		db.execSQL(DROP_AVISO);
		db.execSQL(DROP_CALLE);
		db.execSQL(DROP_EDIFICIO);
		db.execSQL(DROP_USUARIOS);

		/* Recrear la tabla con la nueva estructura */
		onCreate(db);
	}

	/**
	 * Abre la base de datos en modo escritura
	 * 
	 * @throws SQLException
	 *             Si no se puede abrir la base de datos
	 */
	public void abrirBD() throws SQLException {

		this.db = this.getWritableDatabase();
		return;
	}

	/**
	 * Cierra la base de datos
	 */
	public void cerrarBD() {

		this.close();
		return;
	}

	/**
	 * Crea la base de datos con todas las tablas
	 */
	public void crearBD() {
		db.execSQL(CREATE_LOGIN);
		db.execSQL(CREATE_FAMILIAS);
		db.execSQL(CREATE_TIPOSELEMENTOS);
		db.execSQL(CREATE_TIPOSINCIDENCIAS);
		db.execSQL(CREATE_LOCALIZACION);
		db.execSQL(CREATE_URL);
		db.execSQL(CREATE_AVISO);
		db.execSQL(CREATE_CALLE);
		db.execSQL(CREATE_EDIFICIO);
		db.execSQL(CREATE_USUARIOS);
		db.execSQL(CREATE_LOGIN_OFFLINE);
		db.execSQL(CREATE_CONFIGURACION);
		db.execSQL(CREATE_ESTADOS);
	}

	public void eliminarBD() {
		db.execSQL(DROP_LOGIN);
	}

	public void borrarLogin() {
		db.execSQL("DELETE FROM " + TABLA_LOGIN);
	}

	public void borrarLoginOffline() {
		db.execSQL("DELETE FROM " + TABLA_LOGIN_OFFLINE);
	}

	/**
	 * Borra los datos de la tabla Localizacion
	 */
	public void borrarLocalizacion() {
		db.execSQL("DELETE FROM " + TABLA_LOCALIZACION);
	}

	/**
	 * Borra todos los datos de la tabla aviso
	 */
	public void borrarAviso() {
		db.execSQL("DELETE FROM " + TABLA_AVISO);
	}

	/**
	 * Borra los datos de la tabla Url
	 */
	public void borrarUrl() {
		db.execSQL("DELETE FROM " + TABLA_URL);
	}

	/**
	 * Borra los datos de las tablas de tipos de incidencias, tipos de
	 * elementos, familias y estados
	 */
	public void borrarTipologia() {
		db.execSQL("DELETE FROM " + TABLA_TIPOSINCIDENCIAS);
		db.execSQL("DELETE FROM " + TABLA_TIPOSELEMENTOS);
		db.execSQL("DELETE FROM " + TABLA_FAMILIAS);
		db.execSQL("DELETE FROM " + TABLA_ESTADOS);
	}

	public void borrarCalleEdificio() {
		db.execSQL("DELETE FROM " + TABLA_CALLES);
		db.execSQL("DELETE FROM " + TABLA_EDIFICIOS);
	}

	/*
	 * Inserta modo offline/online en tabla configuración
	 */
	public void insertarConfig(String modo) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(CONFIG_MODO, modo);
		db.insert(TABLA_CONFIGURACION, null, initialValues);
	}

	/*
	 * Inserta el Login en la tabla
	 */
	public void insertarLogin(String email, String pass) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(LOGIN_EMAIL, email);
		initialValues.put(LOGIN_PASS, pass);
		db.insert(TABLA_LOGIN, null, initialValues);
	}

	/*
	 * Inserta el Login offline en la tabla
	 */
	public void insertarLoginOffline(String ciudadanoid, String nombre,
			String apellidos, String identificacion, String sexo,
			String fechanac, String direccion, String codpostal,
			String telefono, String movil, String email, String pass,
			String usuarioid, String aplicacion) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(LOGIN_CIUDADANOID, ciudadanoid);
		initialValues.put(LOGIN_NOMBRE, nombre);
		initialValues.put(LOGIN_APELLIDOS, apellidos);
		initialValues.put(LOGIN_IDENTIFICACION, identificacion);
		initialValues.put(LOGIN_SEXO, sexo);
		initialValues.put(LOGIN_FECHANACIMIENTO, fechanac);
		initialValues.put(LOGIN_DIRECCION, direccion);
		initialValues.put(LOGIN_CODPOSTAL, codpostal);
		initialValues.put(LOGIN_TELEFONO, telefono);
		initialValues.put(LOGIN_MOVIL, movil);
		initialValues.put(LOGIN_EMAIL, email);
		initialValues.put(LOGIN_PASS, pass);
		initialValues.put(LOGIN_USUARIOID, usuarioid);
		initialValues.put(LOGIN_APLICACION, aplicacion);

		db.insert(TABLA_LOGIN_OFFLINE, null, initialValues);
	}

	/*
	 * Inserta la calle en la tabla
	 */
	public void insertarCalle(Integer Id, String Desc, String Tipo) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(CALLE_ID, Id);
		initialValues.put(CALLE_DESC, Desc);
		initialValues.put(AVISO_TIPOVIA, Tipo);
		db.insert(TABLA_CALLES, null, initialValues);
	}

	/*
	 * Inserta el edificio en la tabla
	 */
	public void insertarEdificio(Integer Id, String nombre, Integer idCalle, 
			String calleDesc, String numCalle) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(EDIFICIO_ID, Id);
		initialValues.put(EDIFICIO_NOMBRE, nombre);
		initialValues.put(CALLE_ID, idCalle);
		initialValues.put(EDIFICIO_CALLE_DESC, calleDesc);
		initialValues.put(EDIFICIO_CALLE_NUMERO, numCalle);
		db.insert(TABLA_EDIFICIOS, null, initialValues);
	}

	/*
	 * Inserta el ultimo usuario en activar en la tabla
	 */
	public void insertarUsuario(String telefono, String email) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(USUARIOS_TELEFONO, telefono);
		initialValues.put(USUARIOS_EMAIL, email);
		initialValues.put(USUARIOS_ACTIVADO, "false");
		initialValues.put(USUARIOS_VISIBLE, "true");
		db.insert(TABLA_USUARIOS, null, initialValues);
	}

	/*
	 * Inserta el estado en la tabla
	 */
	public void insertarEstado(Integer id, String nombre) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(ESTADOS_ID, id);
		initialValues.put(ESTADOS_NOMBRE, nombre);
		db.insert(TABLA_ESTADOS, null, initialValues);
	}

	/*
	 * Oculta un usuario que no ha sido activado
	 */
	public void ocultarUsuarioNoActivado(String telefono) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(USUARIOS_VISIBLE, false);
		db.update(TABLA_USUARIOS, initialValues, USUARIOS_TELEFONO + " = ?",
				new String[] { String.valueOf(telefono) });
	}



	public String consultaConfig() {

		String resultado = "";
		Cursor c = null;
		String[] campos = new String[] { CONFIG_MODO };

		try {

			c = this.db.query(TABLA_CONFIGURACION, campos, null, null, null,
					null, null);

		} catch (Exception e) {

			e.printStackTrace();
		}

		if (c.moveToFirst()) {
			resultado = c.getString(0);
		}
		c.close();

		return resultado;

	}

	public void actualizarConfig(String modo) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(CONFIG_MODO, modo);
		db.update(TABLA_CONFIGURACION, initialValues, null, null);
	}

	public String[] consultaLogin() {

		String[] resultado = { "", "" };
		String[] campos = new String[] { LOGIN_EMAIL, LOGIN_PASS };

		Cursor c = this.db.query(TABLA_LOGIN, campos, null, null, null, null,
				null);
		if (c.moveToFirst()) {
			resultado[0] = c.getString(0);
			resultado[1] = c.getString(1);
		}
		c.close();
		return resultado;
	}

	public ArrayList<String> consultaLoginOffline(String usuarioId,
			String email, String pass) {

		ArrayList<String> resultado = null;
		String[] campos = new String[] { LOGIN_CIUDADANOID, LOGIN_NOMBRE,
				LOGIN_APELLIDOS, LOGIN_IDENTIFICACION, LOGIN_SEXO,
				LOGIN_FECHANACIMIENTO, LOGIN_DIRECCION, LOGIN_CODPOSTAL,
				LOGIN_TELEFONO, LOGIN_MOVIL, LOGIN_EMAIL, LOGIN_USUARIOID,
				LOGIN_APLICACION };

		Cursor c = this.db.query(TABLA_LOGIN_OFFLINE, campos, LOGIN_EMAIL
				+ " = ? AND " + LOGIN_PASS + " = ?", new String[] { email, pass },
				null, null, null);
		if (c != null) {
			resultado = new ArrayList<String>(c.getColumnCount());
			if (c.moveToFirst()) {

				for (int x = 0; x <= c.getColumnCount() - 1; x++) {

					resultado.add(c.getString(x));
				}

			}
			c.close();
		}
		return resultado;
	}

	/**
	 * Devuelve el registro del login en tabla LoginOffline si no se lee nada
	 * devuelve null
	 * 
	 * @return resultado email
	 */
	public String consultaLoginOffline() {

		String resultado = null;
		String[] campos = new String[] { LOGIN_EMAIL };

		Cursor c = this.db.query(TABLA_LOGIN_OFFLINE, campos, null, null, null,
				null, null);
		if (c != null) {

			if (c.moveToFirst()) {
				resultado = c.getString(0);
			}
			c.close();
		}
		return resultado;
	}

	public LinkedHashMap<Integer, String> consultaCalles() {

		LinkedHashMap<Integer, String> resultado = null;
		Cursor c = null;
		String[] campos = new String[] { CALLE_ID, CALLE_DESC, CALLE_TIPO_VIA };

		try {

			c = this.db.query(TABLA_CALLES, campos, null, null, null, null,
					null);

		} catch (Exception e) {

			e.printStackTrace();
		}

		while (c.moveToNext()) {

			if (resultado == null){
				
				resultado = new LinkedHashMap<Integer, String>();
			}
			if(c.getString(2).equals("")){
				
				resultado.put(c.getInt(0), c.getString(1));
			}
			else{
				
				resultado.put(c.getInt(0), c.getString(1) + " (" + c.getString(2) + ")" );
			}
		}

		c.close();
		return resultado;
	}

	public LinkedHashMap<Integer, String> consultaEdificios() {

		LinkedHashMap<Integer, String> resultado = null;
		Cursor c = null;
		String[] campos = new String[] { EDIFICIO_ID, EDIFICIO_NOMBRE };

		try {

			c = this.db.query(TABLA_EDIFICIOS, campos, null, null, null, null,
					null);

		} catch (Exception e) {

			e.printStackTrace();
		}

		while (c.moveToNext()) {

			if (resultado == null){
				
				resultado = new LinkedHashMap<Integer, String>();
			}
			resultado.put(c.getInt(0), c.getString(1));
		}

		c.close();
		return resultado;
	}

	public String[] consultarDatosCalle(String caNom) {

		String[] lista = null;

		// Columnas de la tabla a recuperar
		String[] campos = new String[] { CALLE_ID, CALLE_DESC,
								 		 CALLE_TIPO_VIA };
		
		try {

			Cursor c = this.db.query(TABLA_CALLES, campos, CALLE_DESC + " = ?",
					new String[] { String.valueOf(caNom) }, null, null, null);

			if (c != null) {
				while (c.moveToNext()) {

					lista = new String[5];
					lista[0] = Integer.toString(c.getInt(0));
					lista[1] = c.getString(1);
					lista[2] = c.getString(2);
				}
			}
			c.close();
		} catch (Exception e) {

			e.printStackTrace();
		}

		// Retornamos el array con los datos de la calle
		return lista;
	}

	public String[] consultarDatosEdificio(String edNom) {

		String[] lista = null;

		// Columnas de la tabla a recuperar
		String[] campos = new String[] { EDIFICIO_ID, EDIFICIO_NOMBRE,
				CALLE_ID, EDIFICIO_CALLE_DESC, EDIFICIO_CALLE_NUMERO };

		try {
			
			Cursor c = this.db.query(TABLA_EDIFICIOS, campos,
					EDIFICIO_NOMBRE + " = ?", new String[] { String.valueOf(edNom) }, null, null,
					null);

			if (c != null) {
				
				while (c.moveToNext()) {

					lista = new String[5];
					lista[0] = Integer.toString(c.getInt(0));
					lista[1] = c.getString(1);
					lista[2] = Integer.toString(c.getInt(2));
					lista[3] = c.getString(3);
					lista[4] = c.getString(4);
				}
			}
			c.close();
		} catch (Exception e) {

			e.printStackTrace();
		}

		// Retornamos el array con los datos del edificio
		return lista;
	}

	public String[] consultarDatosEdificioPorCalle(String calleNom, String calleNum) {

		String[] lista = null;

		// Columnas de la tabla a recuperar
		String[] campos = new String[] { EDIFICIO_ID, EDIFICIO_NOMBRE,
				CALLE_ID, EDIFICIO_CALLE_DESC, EDIFICIO_CALLE_NUMERO };

		try {
			
			Cursor c = this.db.query(
					TABLA_EDIFICIOS,
					campos,
					EDIFICIO_CALLE_DESC + " = ? and " 
					+ EDIFICIO_CALLE_NUMERO + " = ?",
					new String[] { String.valueOf(calleNom), String.valueOf(calleNum) },
					null, null,
					null);

			if (c != null) {
				while (c.moveToNext()) {

					lista = new String[5];
					lista[0] = Integer.toString(c.getInt(0));
					lista[1] = c.getString(1);
					lista[2] = Integer.toString(c.getInt(2));
					lista[3] = c.getString(3);
					lista[4] = c.getString(4);
				}
			}
			c.close();
		} catch (Exception e) {

			e.printStackTrace();
		}

		// Retornamos el array con los datos del edificio
		return lista;
	}
	
	/*
	 * Devuelve el teléfono y la visibilidad del usuario no activado y visible
	 */
	public String[] consultaUsuarios() {

		String[] resultado = { "", "" };
		String[] campos = new String[] { USUARIOS_TELEFONO, USUARIOS_VISIBLE };

		try {

			Cursor c = this.db.query(TABLA_USUARIOS, campos, USUARIOS_ACTIVADO
					+ "='false' and " + USUARIOS_VISIBLE + "='true'", null,
					null, null, null);
			if (c.moveToFirst()) {
				resultado[0] = c.getString(0);
				resultado[1] = c.getString(1);

			}

			c.close();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return resultado;
	}

	public ArrayList<Estado> consultaEstados() {

		ArrayList<Estado> resultado = new ArrayList<Estado>();
		String[] campos = new String[] { ESTADOS_ID, ESTADOS_NOMBRE };

		try {

			Cursor c = this.db.query(TABLA_ESTADOS, campos, null, null, null,
					null, null);

			// aquí preguntamos cuantas filas tenemos en la lista
			int filas = c.getCount();

			// nos posicionamos en la primera fila
			c.moveToFirst();

			// recorremos la lista y sacamos los datos
			for (int i = 0; i < filas; i++) {

				Estado estado = new Estado(c.getString(0), c.getString(1));

				resultado.add(estado);

				c.moveToNext();

			}
			c.close();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return resultado;
	}

	public ArrayList<String> consultaEstadosString(ArrayList<Integer> estadosNoVisibles) {

		ArrayList<String> resultado = new ArrayList<String>();
		String[] campos = new String[] { ESTADOS_ID, ESTADOS_NOMBRE };

		try {

			Cursor c = this.db.query(TABLA_ESTADOS, campos, null, null, null,
					null, null);

			// aquí preguntamos cuantas filas tenemos en la lista
			int filas = c.getCount();

			// nos posicionamos en la primera fila
			c.moveToFirst();

			// recorremos la lista y sacamos los datos
			for (int i = 0; i < filas; i++) {

				boolean mostrarEstado = true;
				
				for(int x = 0; x < estadosNoVisibles.size(); x++){
					
					if(estadosNoVisibles.get(x) == c.getInt(0)){
						
						mostrarEstado = false;
					}
				}
				
				if(mostrarEstado){

					resultado.add(c.getString(1));
				}
				c.moveToNext();

			}
			c.close();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return resultado;
	}

	public Integer consultaEstadoId(String nombreEstado) {
		
		int resultado = 0;
		String[] campos = new String[] { ESTADOS_ID };

		try {

			Cursor c = this.db.query(TABLA_ESTADOS, campos, ESTADOS_NOMBRE + " = ?",
					new String[] { String.valueOf(nombreEstado) }, null,
					null, null);

			if(c.moveToFirst()){
				resultado = c.getInt(0);
			}
			c.close();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return resultado;
	}
	
	/*******************************************************************************************************************
	 *Función para leer las familias almacenadas en la base de datos
	 *Esta función deberá leer cada una de las imagenes de la base de datos
	 *para añadirlas a la lista de botones
	 ******************************************************************************************************************/
	public List<Boton> leerFamiliasBBDD(){
		
		//Ahora necesito leer las familias que hay dentro de la base de datos
		List<Boton> botones = new ArrayList<Boton>();
		String[] columns = {
				FAMILIAS_FamiliasTiposElementosID, FAMILIAS_Familia, FAMILIAS_ImagenBlob};
		Cursor cursor = null;
		int FamiliaElementoID;
		String desTipoEl;
		Boton bt;
		byte[] blob;
		Bitmap bmp;
		
		cursor = db.query(TABLA_FAMILIAS, columns, null, null, null, null, null);
		int filas = cursor.getCount();
		cursor.moveToFirst();
		for(int i=0; i<filas; i++){
			
			FamiliaElementoID = cursor.getInt(0);
			desTipoEl = cursor.getString(1);
			blob = cursor.getBlob(2);
			bt = new Boton(contexto, desTipoEl, FamiliaElementoID);
			bt.imageButton = new ImageButton(contexto);
			if(blob != null){
				
				bmp = BitmapFactory.decodeByteArray(blob, 0, blob.length);
				bt.imageButton.setImageBitmap(bmp);
			}else
			{
				
				bt.imageButton.setImageBitmap(null);
				
			}
			botones.add(bt);
			cursor.moveToNext();
		}
		cursor.close();
		return botones;
	}
	
	/*******************************************************************************************************************
	 *Función genérica para la inserción de datos en las tablas 
	 ******************************************************************************************************************/
	public void insertar(String nomTabla, ContentValues values){
		
		db.insert(nomTabla, null, values);
	}

	/*******************************************************************************************************************
	 *Función genérica para el borrado de datos en las tablas. Esta es la que borra TODOS los datos de la tabla
	 *sobre la que actúa.
	 ******************************************************************************************************************/
	public void borrar(String nomTabla){
		
		db.execSQL("DELETE FROM " + nomTabla);
	}

	/*******************************************************************************************************************
	 *Función genérica para el borrado de datos en las tablas 
	 *Esta función borra cualquier tabla que se le pase, introduciendo el valor sobre el que actuará
	 *en el valor de where
	 ******************************************************************************************************************/
	public void borrar(String nomTabla, String where){
		
		db.execSQL("DELETE FROM " + nomTabla + " WHERE " + where);
	}

	/*******************************************************************************************************************
	 *Función para leer los elementos almacenados en la base de datos  de la familia PASADA POR PARÁMETRO.
	 *Esta función recibe el identificador de la familia y devuelve una lista con todos los tipos de elementos
	 *existentes en la base de datos pertenecientes a dicha familia.
	 *Ejemplo: Familia->Alumbrado (id 0)-Fontanería (id 1). Tipo elementos>Alumbrado-id traspaso: 0 id elemento 0; LImpieza
	 *-id traspaso: 1, id elemento 2
	 ******************************************************************************************************************/
	public LinkedHashMap<Integer, String> leerTiposElementos(int familiaID){
		
		/*Declaración de las variables a utilizar*/
		LinkedHashMap<Integer, String> tiposElementos = new LinkedHashMap<>();
		/*La clave delo Key debe ser el tipoElementoID para que luego coincida
		con el tipoInc de la siguiente función, con esto, evitamos añadir parámetros*/
		String[] columns = {
				TIPOSELEMENTOS_tipoElementoID, TIPOSELEMENTOS_tipoElemento};
		Cursor cursor=null;

		/*Lanzamos la consulta*/
		try {
			
			cursor = db.query(TABLA_TIPOSELEMENTOS, columns, TIPOSELEMENTOS_FamiliaTipoElementoID+ "="+familiaID, null, null, null, null);
			while(cursor.moveToNext()){
				
				tiposElementos.put(cursor.getInt(0), cursor.getString(1));
			}
			cursor.close();
		} catch (Exception ex) {
            String mensaje = ex.getMessage();
            ex.printStackTrace();
        }
		return tiposElementos;
	}

	public ArrayList<ElementosIncidencias> leerTiposElementosIncidencias() {

		ArrayList<ElementosIncidencias> datos = new ArrayList<ElementosIncidencias>();

		try {
			Cursor cursor = db.rawQuery("SELECT TE.tipoElementoID, TE.tipoElemento, TI.TipoIncID, TI.TipoInc from TiposElementosFamilias TE join TiposIncidenciasFamilias TI on TE.tipoElementoID = TI.tipoElementoID", null);

			while (cursor.moveToNext()) {

				datos.add(new ElementosIncidencias(
						Integer.toString(cursor.getInt(0)),
						cursor.getString(1),
						Integer.toString(cursor.getInt(2)),
						cursor.getString(3)));
			}
			cursor.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return datos;
	}

	/*******************************************************************************************************************
	 *Función para leer los tipos de incidencia almacenados en la base de datos de la familia 
	 *PASADA POR PARÁMETRO.
	 *Esta función recibe el identificador de la familia y devuelve una lista con todos los tipos de incidencias
	 *existentes en la base de datos pertenecientes a dicha familia.
	 *Ejemplo: Familia->Alumbrado (id 0)-Fontanería (id 1). Tipo elementos>Alumbrado-id traspaso: 0 id elemento 0; LImpieza
	 *-id traspaso: 1, id elemento 2. Tipo incidencia>Bombilla fundida-id: 0, id Elemento: 0; Farola rota-id:2, id elemento: 0
	 *Bombilla fundida-id: 0, id Elemento: 1; Farola rota-id:2, id elemento:2
	 ******************************************************************************************************************/
	public LinkedHashMap<Integer, String> leerTiposIncidencias(int familiaID, int tipoElementoID){
		
		/*Declaración de las variables a utilizar*/
		LinkedHashMap<Integer, String> tiposIncidencias = new LinkedHashMap<>();
		String[] columns = {
				TIPOSINCIDENCIAS_TipoIncID, TIPOSINCIDENCIAS_TipoInc};
		Cursor cursor=null;

		/*Lanzamos la consulta*/
		try {

			cursor = db.query(TABLA_TIPOSINCIDENCIAS, columns, TIPOSINCIDENCIAS_FamiliaTipoElementoID+"="+familiaID
								+" and "+TIPOSINCIDENCIAS_tipoElementoID+ "="+tipoElementoID, null, null, null, null);
			while(cursor.moveToNext()){

				tiposIncidencias.put(cursor.getInt(0), cursor.getString(1));
			}
			cursor.close();
		} catch (Exception ex) {
			/*Mostramos el mensaje de error devuelto por la BBDD*/
			System.out.println(ex.getMessage());
            ex.printStackTrace();
        }
		return tiposIncidencias;
	}
	
	/*******************************************************************************************************************
	 * Función que se encarga de crear el botón "+"
	 ******************************************************************************************************************/	
	public Boton familiaMas(){
		
		Boton boton = null;
		
		String[] columns = {
				TIPOSELEMENTOS_tipoElementoID};
		Cursor cursor=null;
		
		/*Lanzamos la consulta*/
		try {
			
			cursor = db.query(TABLA_TIPOSELEMENTOS, columns, TIPOSELEMENTOS_FamiliaTipoElementoID+ "=0", null, null, null, null);
			if(cursor.getCount() > 0){
				
				/*
				 * Se crea el botón de +
				 */	
				boton = new Boton(contexto, contexto.getResources().getString(R.string.familiaMas), 0);
				//Se añade la imagen
				boton.imageButton.setImageDrawable(contexto.getResources().getDrawable(R.drawable.mas));
			}
			cursor.close();
		} catch (Exception e) {
			boton = null;
			e.printStackTrace();
        }
		return boton;
	}
	
	public void almacenarCiudad(String ciudadanoid, String ciudad){
		
		try{
			
			borrar(TABLA_LOCALIZACION);
			ContentValues values = new ContentValues();
			values.put(LOCALIZACION_CIUDADANOID, ciudadanoid);
			values.put(LOCALIZACION_CIUDAD, ciudad);
			db.insert(TABLA_LOCALIZACION, null, values);
			
		}catch(Exception e){
			
			e.printStackTrace();
		}
	}
	
	public boolean tieneFamilias(){
		
		String[] columns = {FAMILIAS_FamiliasTiposElementosID};
		Cursor cursor;
		int filas = 0;
		
		try {
			
			cursor = db.query(TABLA_FAMILIAS, columns, null, null, null, null, null);
			filas = cursor.getCount();
			cursor.close();
		} catch (Exception ex) {

			System.out.println(ex.getMessage());
			ex.printStackTrace();
		}
		
		
		if(filas != 0){
			
			return true;
		}
		else{
			
			return false;
		}
	}
	
	public boolean hayTElemento(){
		
		String[] columns = {TIPOSELEMENTOS_tipoElementoID};
		Cursor c;
		int filas = 0;
		
		try {
			
			c = db.query(TABLA_TIPOSELEMENTOS, columns, null, null, null, null, null);
			filas = c.getCount();
			c.close();
		} catch (Exception e) {

			System.out.println(e.getMessage());
			e.printStackTrace();
		}

		if(filas != 0){

			return true;
		}
		else{

			return false;
		}
	}
	
	public String[] recuperarCiudad(){
		
		String[] columns = {LOCALIZACION_CIUDADANOID, LOCALIZACION_CIUDAD};
		String [] resultado = {"", "-"};
		Cursor cursor;
		int filas;
		
		try{
			
			cursor = db.query(TABLA_LOCALIZACION, columns, null, null, null, null, null);
			filas = cursor.getCount();
			if(filas > 0){
				
				cursor.moveToFirst();
				resultado[0] = String.valueOf(cursor.getInt(0));
				resultado[1] = cursor.getString(1);
			}
			cursor.close();
		}catch(Exception ex){
			System.out.println(ex.getMessage());
			ex.printStackTrace();
			
		}
		
		return resultado;
	}

	public String consultaUrlServicios() {

		String resultado = "";
		String[] campos = new String[] { URL_URL };
		Cursor c = this.db.query(TABLA_URL, campos, null, null, null, null, null);

		if (c.moveToNext()) {
			resultado = c.getString(0);
		}

		c.close();
		return resultado;
	}
	
	public int TotalAvisosTerminados(String emailUsuario) {

		String[] columns = { AVISO_ID };
		Cursor c;
		int filas = 0;

		try {
			/*Está consulta es para saber la cantidad de avisos terminados*/
			c = db.query(TABLA_AVISO, columns,
					AVISO_ESTADO + "= 1 AND " + AVISO_EMAIL + " = ?",
					new String[] { String.valueOf(emailUsuario) }, null, null, null);
			filas = c.getCount();
			c.close();
		} catch (Exception e) {

			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		return filas;
	}

	/**
	 * Comprueba el contenido de la tabla Aviso para agregar un nuevo aviso La
	 * condición para poder añadir una nuevo AVISO es:
	 * 
	 * AvisoEstado = 0. El aviso no está enviado.
	 * 
	 * @return La función devolverá True si encuentra un AVISO pendiente de enviar
	 *         y false si no lo encuentra
	 */
	public boolean hayAviso(String emailUsuario) {

		String[] columns = { AVISO_ID };
		Cursor c;
		int filas = 0;

		try {
			/*Está consulta es para saber si hay avisos sin enviar*/
			c = db.query(TABLA_AVISO, columns,
					AVISO_ESTADO + "= 0 AND " + AVISO_EMAIL + " = ?",
					new String[] { String.valueOf(emailUsuario) }, null, null, null);
			filas = c.getCount();
			c.close();
		} catch (Exception e) {

			System.out.println(e.getMessage());
			e.printStackTrace();
		}

		if (filas != 0) {

			return true;
		} else {

			return false;
		}
	}

	/**
	 * Obtenemos el aviso de la tabla Aviso. Tendremos en cuenta que el aviso
	 * esté como estado pasado por parámetro
	 * 
	 * @param Estado
	 *            - Estado del aviso
	 * @return Devolverá un array con todos los atributos del AVISO encontrado
	 *         en la tabla
	 */
	public String[] consultarAviso(String Estado, String emailUsuario) {

		/*Declaración de las variables a utilizar*/
		String[] resultado = { "", "", "", "", "", "", "", "", "", "", "", "",
							   "", "", "", "", "", "", "", "", "", "", "", "",
							   ""};

		// Columnas de la tabla a recuperar
		String[] campos = new String[] { AVISO_AUTONUM, AVISO_ID,
				AVISO_TIPOELEMENTO, AVISO_TIPOINCIDENCIA, AVISO_FAMILIA,
				AVISO_DESCRIPCION, AVISO_LATITUD, AVISO_LONGITUD,
				AVISO_LOCALIZACION, AVISO_LISTAIMAGENES, AVISO_ESTADO,
				AVISO_TIPOUSUARIO, AVISO_FECHA, AVISO_CALLEID, AVISO_NOMCALLE, AVISO_NUMCALLE, AVISO_TIPOVIA, 
				AVISO_POS_ESTADO_A_ENVIAR, AVISO_ESTADO_A_ENVIAR, AVISO_ESPESOR_AGUJERO, AVISO_LONGITUD_AGUJERO,
				AVISO_ANCHO_AGUJERO, AVISO_AVISOID_SERVIDOR, AVISO_DESSOLUCION, AVISO_ENTRE_CALLES};

		// Lanzamos la consulta sobre la tabla Aviso, preguntando por el estado
		// del mismo
		Cursor c = this.db.query(TABLA_AVISO, campos, AVISO_ESTADO + " = ?"
				+ " AND " + AVISO_EMAIL + " = ?",
				new String[] { String.valueOf(Estado), String.valueOf(emailUsuario) }, null,
				null, null);

		// Nos posicionamos en el primer elemento devuelto (si lo hubiere)
		if (c.moveToFirst()) {

			resultado[0] = c.getString(0);
			resultado[1] = c.getString(1);
			resultado[2] = c.getString(2);
			resultado[3] = c.getString(3);
			resultado[4] = c.getString(4);
			resultado[5] = c.getString(5);
			resultado[6] = c.getString(6);
			resultado[7] = c.getString(7);
			resultado[8] = c.getString(8);
			resultado[9] = c.getString(9);
			resultado[10] = c.getString(10);
			resultado[11] = c.getString(11);
			resultado[12] = c.getString(12);
			resultado[13] = c.getString(13);
			resultado[14] = c.getString(14);
			resultado[15] = c.getString(15);
			resultado[16] = c.getString(16);
			resultado[17] = c.getString(17);
			resultado[18] = c.getString(18);
			resultado[19] = c.getString(19);
			resultado[20] = c.getString(20);
			resultado[21] = c.getString(21);
			resultado[22] = c.getString(22);
			resultado[23] = c.getString(23);
			resultado[24] = c.getString(24);

		}

		c.close();

		// Retornamos el array con el contenido del aviso
		return resultado;
	}

	/**
	 * Devuelve las denuncias offline con el estado pasado por parámetro
	 * 
	 * @param Estado Estado que debe tener la denuncia
	 * @return Devuelve una lista de denuncias con los datos necesarios para guardarlas
	 *         en el servidor la primera vez
	 */
	public ArrayList<DenunciaResumen> consultarAvisosOffline (String Estado, String emailUsuario) {

		ArrayList<DenunciaResumen> denuncias = new ArrayList<DenunciaResumen>();
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

		// Columnas de la tabla a recuperar
		String[] campos = new String[] { AVISO_AUTONUM, AVISO_LATITUD, AVISO_LONGITUD,
				AVISO_PROCEDENCIABD, AVISO_ESTADO_STRING, AVISO_SECCION, AVISO_LOCALIZACION,
				AVISO_AVISOID, AVISO_MARCATEMPORAL, AVISO_ELEMENTOINCIDENCIA, AVISO_ELEMENTOID,
				AVISO_INCIDENCIAID, AVISO_DESCRIPCION, AVISO_LISTAIMAGENES, AVISO_DESSOLUCION,
				AVISO_AVISOID_SERVIDOR};

		// Lanzamos la consulta sobre la tabla Aviso, preguntando por el estado del mismo
		Cursor c = this.db.query(TABLA_AVISO, campos, AVISO_ESTADO + " = ?"
				+ " AND " + AVISO_EMAIL + " = ?",
				new String[] { String.valueOf(Estado), String.valueOf(emailUsuario) }, null, null, null);

		int filas = c.getCount();

		while(c.moveToNext()){
			
			Date fecha = null;
			int avisoIdServidor = -1;

			/*Parseamos la fecha para que la lista la ordene correctamente en os lugares donde lo haga*/
			try{
				
				fecha = dateFormat.parse(c.getString(8));
			} catch (ParseException e) {
				try {
					
					fecha = dateFormat.parse("01/01/2014 00:00:00");
				} catch (ParseException e1) {

					e1.printStackTrace();
				}
				Log.e("Error formato de fecha", e.getMessage());
				e.printStackTrace();
			}
			if(c.getInt(15) != 0){

				avisoIdServidor = c.getInt(15);
			}
			denuncias.add(new DenunciaResumen(c.getInt(0), c.getDouble(1), c.getDouble(2),
					c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7),
					fecha, c.getString(9), c.getInt(10), c.getInt(11), c.getString(12), c.getInt(13), 
					c.getString(14), avisoIdServidor, c.getString(8)));
		}
		c.close();
		return denuncias;
	}
	
	/**
	 * Devuelve una denuncia offline con el estado pasado por parámetro
	 * 
	 * @param Estado Estado que debe tener la denuncia
	 * @return Devuelve una denuncia con los datos necesarios para guardarla
	 *         en el servidor la primera vez
	 */
	public String[] consultarUnAvisoOffline (String avisoId, String Estado, String emailUsuario) {

		String[] aviso = {"", "", "", "", "", "",
						  "", "", "", "", "", "",
						  "", "", "", "", "", "", "", "", "", "", ""};

		// Columnas de la tabla a recuperar
		String[] campos = new String[] { AVISO_ELEMENTOID, AVISO_INCIDENCIAID, AVISO_FAMILIA, AVISO_DESCRIPCION,
				 AVISO_LATITUD, AVISO_LONGITUD, AVISO_LOCALIZACION, AVISO_LISTAIMAGENES, AVISO_TIPOELEMENTO, 
				 AVISO_TIPOINCIDENCIA, AVISO_AUTONUM, AVISO_CALLEID, AVISO_NOMCALLE, AVISO_NUMCALLE,
				 AVISO_TIPOVIA, AVISO_POS_ESTADO_A_ENVIAR, AVISO_ESTADO_A_ENVIAR, AVISO_ESPESOR_AGUJERO,
				 AVISO_LONGITUD_AGUJERO, AVISO_ANCHO_AGUJERO, AVISO_AVISOID_SERVIDOR, AVISO_DESSOLUCION,
				 AVISO_ENTRE_CALLES};

		// Lanzamos la consulta sobre la tabla Aviso, preguntando por el estado del mismo
		Cursor c = this.db.query(TABLA_AVISO, campos, AVISO_AUTONUM + " = ?"
				+ " AND " + AVISO_ESTADO + " = ?" + " AND " 
				+ AVISO_EMAIL + " = ?", new String[] { String.valueOf(avisoId), String.valueOf(Estado),
				String.valueOf(emailUsuario) }, null, null, null);

		int filas = c.getCount();

		 if (c.moveToFirst()) {

			try{
				
				aviso[0] = c.getString(0);
				aviso[1] = c.getString(1);
				aviso[2] = c.getString(2);
				aviso[3] = c.getString(3);
				aviso[4] = c.getString(4);
				aviso[5] = c.getString(5);
				aviso[6] = c.getString(6);
				aviso[7] = c.getString(7);
				aviso[8] = c.getString(8);
				aviso[9] = c.getString(9);
				aviso[10] = c.getString(10);
				aviso[11] = c.getString(11);
				aviso[12] = c.getString(12);
				aviso[13] = c.getString(13);
				aviso[14] = c.getString(14);
				aviso[15] = c.getString(15);
				aviso[16] = c.getString(16);
				aviso[17] = c.getString(17);
				aviso[18] = c.getString(18);
				aviso[19] = c.getString(19);
				aviso[20] = c.getString(20);
				aviso[21] = c.getString(21);
				aviso[22] = c.getString(22);
			}catch (Exception e) {

				Log.e("Error formato de fecha", e.getMessage());
				e.printStackTrace();
			}
		}
		c.close();
		return aviso;
	}

	/**
	 * Devuelve una denuncia obtenida del servidor con el estado pasado por parámetro
	 * 
	 * @param Estado Estado que debe tener la denuncia
	 * @return Devuelve un array con los datos de la denuncia
	 */
	public String[] consultarUnAvisoOfflineServidor (String avisoId, String Estado, String emailUsuario) {

		String[] aviso = {"", "", "", "", "", "", "", "", "", "", "", "", "", ""};

		// Columnas de la tabla a recuperar
		String[] campos = new String[] { AVISO_AVISOID, AVISO_ELEMENTOID, AVISO_INCIDENCIAID, AVISO_DESCRIPCION,
				AVISO_LOCALIZACION, AVISO_LATITUD, AVISO_LONGITUD, AVISO_MARCATEMPORAL,
				AVISO_LISTAIMAGENES, AVISO_ESTADO_STRING, AVISO_DESSOLUCION, AVISO_AVISOID_SERVIDOR, 
				AVISO_POS_ESTADO_A_ENVIAR, AVISO_ESTADO_A_ENVIAR};

		// Lanzamos la consulta sobre la tabla Aviso, preguntando por el estado del mismo
		Cursor c = this.db.query(TABLA_AVISO, campos, AVISO_AVISOID_SERVIDOR + " = ?"
				+ " AND " + AVISO_ESTADO + " = ?" + " AND " 
				+ AVISO_EMAIL + " = ?", new String[] { String.valueOf(avisoId), String.valueOf(Estado),
				String.valueOf(emailUsuario) }, null, null, null);

		int filas = c.getCount();

		 if (c.moveToFirst()) {

			try{
				
				aviso[0] = c.getString(0);
				aviso[1] = c.getString(1);
				aviso[2] = c.getString(2);
				aviso[3] = c.getString(3);
				aviso[4] = c.getString(4);
				aviso[5] = c.getString(5);
				aviso[6] = c.getString(6);
				aviso[7] = c.getString(7);
				aviso[8] = c.getString(8);
				aviso[9] = c.getString(9);
				aviso[10] = c.getString(10);
				aviso[11] = c.getString(11);
				if(c.getString(12) == null){
					
					aviso[12] = "";
				}else{
					
					aviso[12] = c.getString(12);
				}
				
				if(c.getString(13) == null){
					
					aviso[13] = "";
				}else{
					
					aviso[13] = c.getString(13);
				}
			}catch (Exception e) {

				Log.e("Error formato de fecha", e.getMessage());
				e.printStackTrace();
			}
		}
		c.close();
		return aviso;
	}
	
	/*
	 * Esta función devuelve un resultado positivo si encuentra el aviso del servidor con la condición de que su estado sea
	 * igual al estado que ha llegado por parámetro y que el email sea igual al email también pasado por parámetro
	 */
	public boolean esAvisoServidorDuplicado (int avisoId, int Estado, String emailUsuario){
		
		boolean avisoEncontrado = true;
		int filas = 0;
		// Columnas de la tabla a recuperar
		String[] campos = new String[] { AVISO_AVISOID_SERVIDOR};
		
		//Lanzamos la consulta con las condiciones arriba especificadas
		Cursor c = this.db.query(TABLA_AVISO, campos, AVISO_AVISOID_SERVIDOR + "="
				+ avisoId + " AND " + AVISO_ESTADO + "=" + Estado + " AND " 
				+ AVISO_EMAIL + " = ?", new String[] { String.valueOf(emailUsuario) }, null, null, null);
		
		filas = c.getCount();
		
		if (c.getCount() > 0){
			

			avisoEncontrado = true;
		}else{
			
			avisoEncontrado = false;
		}
		
		return avisoEncontrado;
	}
	
	/**
	 * Agregamos el aviso a la tabla aviso (denuncia online).
	 * 
	 * @param id
	 *            - Identificador del usuario
	 * @param tElemento
	 *            - Tipo de elemento
	 * @param tIncidencia
	 *            - Tipo de incidencia
	 * @param fam
	 *            - Familia
	 * @param desc
	 *            - Descripcion
	 * @param lat
	 *            - Latitud
	 * @param lon
	 *            - Longitud
	 * @param loc
	 *            - Localizacion
	 * @param listaImg
	 *            - Lista de imagenes
	 * @param tUsuario
	 *            - Tipo de usuario
	 */
	public void insertarAviso(String id, String tElemento, String tIncidencia,
			String fam, String desc, String lat, String lon, String loc,
			String listaImg, String tUsuario, String email, String calleid, String nomcalle,
			String numcalle, String tipovia, String posEstadoAEnviar,
			String estadoAEnviar, double espesor_agujero, double longitud_agujero,
			double ancho_agujero, String entreCalles) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(AVISO_ID, id);
		initialValues.put(AVISO_TIPOELEMENTO, tElemento);
		initialValues.put(AVISO_TIPOINCIDENCIA, tIncidencia);
		initialValues.put(AVISO_FAMILIA, fam);
		initialValues.put(AVISO_DESCRIPCION, desc);
		initialValues.put(AVISO_LATITUD, lat);
		initialValues.put(AVISO_LONGITUD, lon);
		initialValues.put(AVISO_LOCALIZACION, loc);
		initialValues.put(AVISO_LISTAIMAGENES, listaImg);
		initialValues.put(AVISO_ESTADO, 0);
		initialValues.put(AVISO_TIPOUSUARIO, tUsuario);
		initialValues.put(AVISO_EMAIL, email);
		initialValues.put(AVISO_CALLEID, calleid);
		initialValues.put(AVISO_NOMCALLE, nomcalle);
		initialValues.put(AVISO_NUMCALLE, numcalle);
		initialValues.put(AVISO_TIPOVIA, tipovia);
		initialValues.put(AVISO_POS_ESTADO_A_ENVIAR, posEstadoAEnviar);
		initialValues.put(AVISO_ESTADO_A_ENVIAR, estadoAEnviar);
		initialValues.put(AVISO_ESPESOR_AGUJERO, espesor_agujero);
		initialValues.put(AVISO_LONGITUD_AGUJERO, longitud_agujero);
		initialValues.put(AVISO_ANCHO_AGUJERO, ancho_agujero);
		initialValues.put(AVISO_ENTRE_CALLES, entreCalles);

		db.insert(TABLA_AVISO, null, initialValues);
	}

	/**
	 * Agregamos el aviso a la tabla aviso (denuncia offline).
	 * 
	 * @param id
	 *            - Identificador del usuario
	 * @param tElemento
	 *            - Tipo de elemento
	 * @param tIncidencia
	 *            - Tipo de incidencia
	 * @param fam
	 *            - Familia
	 * @param desc
	 *            - Descripcion
	 * @param lat
	 *            - Latitud
	 * @param lon
	 *            - Longitud
	 * @param loc
	 *            - Localizacion
	 * @param listaImg
	 *            - Lista de imagenes
	 * @param tUsuario
	 *            - Tipo de usuario
	 */
	public void insertarAvisoOffline(String id, String tElemento, String tIncidencia,
			String fam, String desc, String lat, String lon, String loc,
			String listaImg, String tUsuario, String email, String calleid, String nomcalle,
			String numcalle, String tipovia, String elementoId, String incidenciaId,
			String posEstadoAEnviar, String estadoAEnviar, double espesor_agujero, double longitud_agujero, 
			double ancho_agujero, String entreCalles) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(AVISO_ID, id);
		initialValues.put(AVISO_TIPOELEMENTO, tElemento);
		initialValues.put(AVISO_TIPOINCIDENCIA, tIncidencia);
		initialValues.put(AVISO_FAMILIA, fam);
		initialValues.put(AVISO_DESCRIPCION, desc);
		initialValues.put(AVISO_LATITUD, lat);
		initialValues.put(AVISO_LONGITUD, lon);
		initialValues.put(AVISO_LOCALIZACION, loc);
		initialValues.put(AVISO_LISTAIMAGENES, listaImg);
		initialValues.put(AVISO_ESTADO, 3);
		initialValues.put(AVISO_ESTADO_STRING, "En curso");
		initialValues.put(AVISO_TIPOUSUARIO, tUsuario);
		initialValues.put(AVISO_EMAIL, email);
		initialValues.put(AVISO_CALLEID, calleid);
		initialValues.put(AVISO_NOMCALLE, nomcalle);
		initialValues.put(AVISO_NUMCALLE, numcalle);
		initialValues.put(AVISO_TIPOVIA, tipovia);
		initialValues.put(AVISO_AVISOID, "0");
		initialValues.put(AVISO_PROCEDENCIABD, "Local");
		
		//Recogemos la fecha actual para insertarla en la marca temporal del aviso
		Calendar c = Calendar.getInstance();
		String dia = String.valueOf(c.get(Calendar.DATE));
		String mes = String.valueOf(c.get(Calendar.MONTH)+1);
		String ano = String.valueOf(c.get(Calendar.YEAR));
		String horas = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String minutos = String.valueOf(c.get(Calendar.MINUTE));
		String segundos = String.valueOf(c.get(Calendar.SECOND));
		String fecha = mes+"/"+dia+"/"+ano+" "+horas+":"+minutos+":"+segundos;
		
		initialValues.put(AVISO_MARCATEMPORAL, fecha);
		initialValues.put(AVISO_SECCION, "En Curso");
		initialValues.put(AVISO_ELEMENTOINCIDENCIA, tElemento+"/"+tIncidencia);
		initialValues.put(AVISO_ELEMENTOID, elementoId);
		initialValues.put(AVISO_INCIDENCIAID, incidenciaId);
		initialValues.put(AVISO_POS_ESTADO_A_ENVIAR, posEstadoAEnviar);
		initialValues.put(AVISO_ESTADO_A_ENVIAR, estadoAEnviar);
		initialValues.put(AVISO_ESPESOR_AGUJERO, espesor_agujero);
		initialValues.put(AVISO_LONGITUD_AGUJERO, longitud_agujero);
		initialValues.put(AVISO_ANCHO_AGUJERO, ancho_agujero);
		initialValues.put(AVISO_ENTRE_CALLES, entreCalles);

		db.insert(TABLA_AVISO, null, initialValues);
	}
	
	/**
	 * Agregamos el aviso a la tabla aviso (denuncia sacada del servidor).
	 * 
	 */
	public void insertarAvisoServidor(int codAviso, String lat, String lon, 
			String procedencia, String estado, String desUbicacion, String codAvisoCiud,
			String fecha, String eleminc, int elementoId, int incidenciaId, String descAveria,
			String numfotos, String desSolucion, String email, int estadoAEnviar) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(AVISO_AVISOID_SERVIDOR, codAviso);
		initialValues.put(AVISO_LATITUD, lat);
		initialValues.put(AVISO_LONGITUD, lon);
		initialValues.put(AVISO_PROCEDENCIABD, procedencia);
		initialValues.put(AVISO_ESTADO, "3");
		initialValues.put(AVISO_ESTADO_STRING, estado);
		initialValues.put(AVISO_LOCALIZACION, desUbicacion);
		initialValues.put(AVISO_AVISOID, codAvisoCiud);
		initialValues.put(AVISO_MARCATEMPORAL, fecha);
		initialValues.put(AVISO_ELEMENTOINCIDENCIA, eleminc);
		initialValues.put(AVISO_ELEMENTOID, elementoId);
		initialValues.put(AVISO_INCIDENCIAID, incidenciaId);
		initialValues.put(AVISO_DESCRIPCION, descAveria);
		initialValues.put(AVISO_LISTAIMAGENES, numfotos);
		initialValues.put(AVISO_DESSOLUCION, desSolucion);
		initialValues.put(AVISO_EMAIL, email);
		initialValues.put(AVISO_ESTADO_A_ENVIAR, estadoAEnviar);

		db.insert(TABLA_AVISO, null, initialValues);
	}
	
	/**
	 * Actualizamos el aviso en la tabla Aviso.
	 * 
	 * @param id
	 *            - Identificador del usuario
	 * @param tElemento
	 *            - Tipo de elemento
	 * @param tIncidencia
	 *            - tipo de incidencia
	 * @param fam
	 *            - Familia seleccionada
	 * @param desc
	 *            - Descripcion
	 * @param lat
	 *            - Latitud
	 * @param lon
	 *            - Longitud
	 * @param loc
	 *            - Localizacion
	 * @param listaImg
	 *            - Lista de imagenes
	 * @param Estado
	 *            - Estado del AVISO
	 * @param tUsuario
	 *            - Tipo de usuario
	 */
	public void actualizarAviso(String id, String tElemento,
			String tIncidencia, String fam, String desc, String lat,
			String lon, String loc, String listaImg, Integer Estado,
			String tUsuario, String email, String calleid, String nomcalle,
			 String numcalle, String tipovia, String posEstadoAEnviar,
			 String estadoAEnviar, double espesor_agujero, double longitud_agujero,
			 double ancho_agujero, String entreCalles) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(AVISO_ID, id);
		initialValues.put(AVISO_TIPOELEMENTO, tElemento);
		initialValues.put(AVISO_TIPOINCIDENCIA, tIncidencia);
		initialValues.put(AVISO_FAMILIA, fam);
		initialValues.put(AVISO_DESCRIPCION, desc);
		initialValues.put(AVISO_LATITUD, lat);
		initialValues.put(AVISO_LONGITUD, lon);
		initialValues.put(AVISO_LOCALIZACION, loc);
		initialValues.put(AVISO_LISTAIMAGENES, listaImg);
		initialValues.put(AVISO_ESTADO, Estado);
		initialValues.put(AVISO_TIPOUSUARIO, tUsuario);
		initialValues.put(AVISO_CALLEID, calleid);
		initialValues.put(AVISO_NOMCALLE, nomcalle);
		initialValues.put(AVISO_NUMCALLE, numcalle);
		initialValues.put(AVISO_TIPOVIA, tipovia);
		initialValues.put(AVISO_POS_ESTADO_A_ENVIAR, posEstadoAEnviar);
		initialValues.put(AVISO_ESTADO_A_ENVIAR, estadoAEnviar);
		initialValues.put(AVISO_ESPESOR_AGUJERO, espesor_agujero);
		initialValues.put(AVISO_LONGITUD_AGUJERO, longitud_agujero);
		initialValues.put(AVISO_ANCHO_AGUJERO, ancho_agujero);
		initialValues.put(AVISO_ENTRE_CALLES, entreCalles);

		db.update(TABLA_AVISO, initialValues, AVISO_ID + " = ?" + " AND "
				+ AVISO_ESTADO + "= 0 AND " + AVISO_EMAIL + " = ?",
				new String[] { String.valueOf(id), String.valueOf(email) });

	}

	/**
	 * Actualizamos el aviso offline en la tabla Aviso.
	 * 
	 * @param autoNum
	 *            - Código del aviso en la tabla
	 * @param id
	 *            - Identificador del usuario
	 * @param tElemento
	 *            - Tipo de elemento
	 * @param tIncidencia
	 *            - tipo de incidencia
	 * @param fam
	 *            - Familia seleccionada
	 * @param desc
	 *            - Descripcion
	 * @param lat
	 *            - Latitud
	 * @param lon
	 *            - Longitud
	 * @param loc
	 *            - Localizacion
	 * @param listaImg
	 *            - Lista de imagenes
	 * @param tUsuario
	 *            - Tipo de usuario
	 */
	public void actualizarAvisoOffline(int autoNum, String id, String tElemento,
			String tIncidencia, String fam, String desc, String lat,
			String lon, String loc, String listaImg,
			String tUsuario, String email, String calleid, String nomcalle,
			 String numcalle, String tipovia, String elementoId, String incidenciaId,
			 String posEstadoAEnviar, String estadoAEnviar, double espesor_agujero, double longitud_agujero,
			 double ancho_agujero, String entreCalles) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(AVISO_ID, id);
		initialValues.put(AVISO_TIPOELEMENTO, tElemento);
		initialValues.put(AVISO_TIPOINCIDENCIA, tIncidencia);
		initialValues.put(AVISO_FAMILIA, fam);
		initialValues.put(AVISO_DESCRIPCION, desc);
		initialValues.put(AVISO_LATITUD, lat);
		initialValues.put(AVISO_LONGITUD, lon);
		initialValues.put(AVISO_LOCALIZACION, loc);
		initialValues.put(AVISO_LISTAIMAGENES, listaImg);
		initialValues.put(AVISO_ESTADO, 3);
		initialValues.put(AVISO_ESTADO_STRING, "En curso");
		initialValues.put(AVISO_TIPOUSUARIO, tUsuario);
		initialValues.put(AVISO_EMAIL, email);
		initialValues.put(AVISO_CALLEID, calleid);
		initialValues.put(AVISO_NOMCALLE, nomcalle);
		initialValues.put(AVISO_NUMCALLE, numcalle);
		initialValues.put(AVISO_TIPOVIA, tipovia);
		initialValues.put(AVISO_AVISOID, "0");
		initialValues.put(AVISO_PROCEDENCIABD, "Local");
		
		//Recogemos la fecha actual para insertarla en la marca temporal del aviso
		Calendar c = Calendar.getInstance();
		String dia = String.valueOf(c.get(Calendar.DATE));
		String mes = String.valueOf(c.get(Calendar.MONTH)+1);
		String ano = String.valueOf(c.get(Calendar.YEAR));
		String horas = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String minutos = String.valueOf(c.get(Calendar.MINUTE));
		String segundos = String.valueOf(c.get(Calendar.SECOND));
		String fecha = mes+"/"+dia+"/"+ano+" "+horas+":"+minutos+":"+segundos;
		
		initialValues.put(AVISO_MARCATEMPORAL, fecha);
		initialValues.put(AVISO_SECCION, "En Curso");
		initialValues.put(AVISO_ELEMENTOINCIDENCIA, tElemento+"/"+tIncidencia);
		initialValues.put(AVISO_ELEMENTOID, elementoId);
		initialValues.put(AVISO_INCIDENCIAID, incidenciaId);
		initialValues.put(AVISO_POS_ESTADO_A_ENVIAR, posEstadoAEnviar);
		initialValues.put(AVISO_ESTADO_A_ENVIAR, estadoAEnviar);
		initialValues.put(AVISO_ESPESOR_AGUJERO, espesor_agujero);
		initialValues.put(AVISO_LONGITUD_AGUJERO, longitud_agujero);
		initialValues.put(AVISO_ANCHO_AGUJERO, ancho_agujero);
		initialValues.put(AVISO_ENTRE_CALLES, entreCalles);


		db.update(TABLA_AVISO, initialValues, AVISO_AUTONUM + "=" + autoNum + " AND "
				+ AVISO_ESTADO + "= 3 AND " + AVISO_EMAIL + " = ?",
				new String[] { String.valueOf(email) });

	}
	
	/**
	 * Actualizamos un aviso cogiendo la información del servidor
	 * 
	 * @param codAviso
	 *            - Identificador de la denuncia de servidor
	 * @param estado
	 *            - Estado al que tiene que pasar la denuncia
	 * @param numfotos
	 *            - número de fotos asociadas a la denuncia del servidor 
	 */
	public void actualizarAvisoServidor(int codAviso, String desSolucion,
			String estadoString, int estado, int estadoPos, String numfotos) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(AVISO_AVISOID_SERVIDOR, codAviso);
		initialValues.put(AVISO_DESSOLUCION, desSolucion);
		initialValues.put(AVISO_ESTADO_STRING, estadoString);
		initialValues.put(AVISO_ESTADO_A_ENVIAR, estado);
		initialValues.put(AVISO_POS_ESTADO_A_ENVIAR, estadoPos);
		initialValues.put(AVISO_LISTAIMAGENES, numfotos);

		db.update(TABLA_AVISO, initialValues,
				AVISO_AVISOID_SERVIDOR + " = " + codAviso, null);
	}
	
	/**
	 * Actualiza el avisoId de la denuncia en servidor en la tabla aviso
	 * 
	 */
	public void actualizarIdAvisoServidor(int codAvisoServ, int codAviso) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(AVISO_AVISOID_SERVIDOR, codAvisoServ);

		db.update(TABLA_AVISO, initialValues, AVISO_AUTONUM + " = " + codAviso, null);
	}

	/**
	 * Actualizamos el campo estado del aviso que ha sido enviado
	 */
	public void AvisoTerminado(String emailUsuario) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(AVISO_ESTADO, 1);

		db.update(TABLA_AVISO, initialValues, AVISO_ESTADO + " = " + 0 + " AND "
									+ AVISO_EMAIL + " = ?", new String[] { String.valueOf(emailUsuario) });
	}
}
