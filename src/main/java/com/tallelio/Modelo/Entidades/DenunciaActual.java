package com.tallelio.Modelo.Entidades;

import java.util.ArrayList;
import java.util.List;

//Datos de la denuncia en curso, compartidos de forma estática
public class DenunciaActual {

    /**
     * Every static field here is one value shared by all DenunciaActual objects. Setting it
     * through any instance changes what every other instance reads.
     */
    private static String NomPosGps = ""; //Guarda el nombre de la posición gps
    private static String lat = "";  //guarda la latitud
    private static String lng = "";  //guarda la longitud

    /**
     * Per-instance ids, separate from the static tpelemento and tpincidencia. setTipoelementoid
     * writes this one; setTipoElemento writes the shared one. They are never synced.
     */
    private  int tipoelementoid = 0;
    private  int tipoincidenciaid = 0;

    /**
     * Starts as null, not "". It only becomes "" after reset() has run once.
     */
    private static String EdificioId; //Guarda el ID del edificio

    private static String NomEdificio; //Guarda el nombre del edificio

    private static String IdCalle = ""; //Guarda el IDCalle

    private static String NombreCalle = ""; //Guarda el nombre de la calle

    private static String NumeroCalle = ""; //Guarda la numeración de la calle

    private static String TipoVia = ""; //Guarda el tipo de vía

    private static String entreCalles = ""; //Guarda el "entre calles" que seleccione

    private static int tpelemento = 0;
    private static int tpincidencia = 0;
    private static int  estadoPos = 0;
    private static int estadoId = 0;
    private static int  familia = 0;
    private static int  avisoIdOffline = 0; //guarda el id de los avisos offline
    private static double espesor_agujero = 0;
    private static double longitud_agujero = 0;
    private static double ancho_agujero = 0;

    private static String  desaveria = "";   //descripción de la avería
    /**
     * Starts at -1, and reset() never touches it, so the last value set survives between reports.
     */
    private static int esCalle = -1;
    //imágenes de la denuncia
    private static List<String> listaImagenes = new ArrayList<>();

    /**
     * Shared list like listaImagenes. The getter hands out this same list, so changes made by a
     * caller are seen everywhere.
     */
    private static List<String> listaImagenesRevision = new ArrayList<>();


    /**
     * Per-instance fields from here down. Each object keeps its own copy, unlike the statics
     * above.
     */
    private int usuarioid;
    private int ciudadanoid;

    private  String sv_lat;
    private  String sv_lng;
    private  String sv_heading;
    private  String sv_pitch;
    private  String sv_zoom;
    private String nombrepeticionario;
    private String emailpeticionario;
    private String telefonopeticionario;

    /**
     * Although written as this.x, familia, desaveria, lat and lng are static. Building any
     * instance overwrites them for all instances, and null arguments are stored as null.
     */
    public DenunciaActual(int usuarioid, int tipoelementoid, int tipoincidenciaid, int fam, String desaver, String la, String ln, String sv_lat, String sv_lng, String sv_heading, String sv_pitch, String sv_zoom, String nombrepeticionario, String emailpeticionario, String telefonopeticionario, int ciudadanoid) {
        this.usuarioid    = usuarioid;
        this.ciudadanoid = ciudadanoid;
        this.tipoelementoid = tipoelementoid;
        this.tipoincidenciaid =tipoincidenciaid;
        this.familia = fam;
        this.desaveria = desaver;
        this.lat  = la;
        this.lng  = ln;
        this.sv_lat = sv_lat;
        this.sv_lng = sv_lng;
        this.sv_heading = sv_heading;
        this.sv_pitch = sv_pitch;
        this.sv_zoom = sv_zoom;
        this.nombrepeticionario = nombrepeticionario;
        this.emailpeticionario = emailpeticionario;
        this.telefonopeticionario = telefonopeticionario;
    }
    /**
     * Touches nothing. Statics keep whatever an earlier instance or reset() left, and instance
     * strings stay null.
     */
    public DenunciaActual(){
    }

    //Reseteamos datos de denuncia
    public void reset() {
        // Clears the shared report data only. It leaves estadoPos, estadoId, esCalle, both image
        // lists and all per-instance fields as they were.
        tpelemento = 0;
        tpincidencia = 0;
        familia = 0;
        avisoIdOffline = 0;
        desaveria = "";
        NomPosGps = "";  //Guarda el nombre de la posición gps
        lat = "";  //guarda la latitud
        lng = "";  //guarda la longitud
        IdCalle = ""; //Guarda el IDCalle.
        NombreCalle = ""; //Guarda el nombre de la calle
        NumeroCalle = ""; //Guarda la numeración de la calle
        TipoVia = ""; //Guarda el tipo de vía
        EdificioId = ""; //Guarda el ID del edificio
        NomEdificio = ""; //Guarda el nombre del edificio
        entreCalles = ""; //Guarda el "entre calles"
        espesor_agujero = 0;
        longitud_agujero = 0;
        ancho_agujero = 0;
    }
    //Establecemos TipoElemento
    public void setTipoElemento(int tElem) {
        tpelemento = tElem;
    }
    //Establecemos TipoIncidencia
    public void setTipoIncidencia(int tInc) {
        tpincidencia = tInc;
    }
    //Establecemos EstadoPos
    public void setEstadoPos(int estPos) {
        estadoPos = estPos;
    }
    //Establecemos EstadoId
    public void setEstadoId(int estId) {
        estadoId = estId;
    }
    //Recuperamos TipoElemento
    public int getTipoElemento() {
        return tpelemento;
    }
    //Recuperamos TipoIncidencia
    public int getTipoIncidencia() {
        return tpincidencia;
    }
    //Recuperamos EstadoPos
    public int getEstadoPos() {
        return estadoPos;
    }
    //Recuperamos EstadoId
    public int getEstadoId() {
        return estadoId;
    }
    //Recuperamos Imagenes
    public List<String> getListaImagenes() {
        return listaImagenes;
    }
    //Establecemos listaImagenes
    public void setListaImagenes(List<String> listaImg) {
        // Replaces the shared reference itself, not its contents. Passing null makes later
        // getListaImagenes calls return null for every instance.
        listaImagenes = listaImg;
    }
    //Establecemos listaImagenesRevision
    public void setListaImagenesRevision(List<String> listaImgRev) {
        listaImagenesRevision = listaImgRev;
    }
    //Recuperamos ImagenesRevision
    public List<String> getListaImagenesRevision() {
        return listaImagenesRevision;
    }

    public int getUsuarioid() {
        return usuarioid;
    }

    public void setUsuarioid(int usuarioid) {
        this.usuarioid = usuarioid;
    }

    public int getCiudadanoid() {
        return ciudadanoid;
    }

    public void setCiudadanoid(int ciudadanoid) {
        this.ciudadanoid = ciudadanoid;
    }

    public int getTipoelementoid() {
        return tipoelementoid;
    }

    /**
     * Writes only this object's id, while getTipoElemento still returns the shared static.
     */
    public void setTipoelementoid(int tipoelementoid) {this.tipoelementoid = tipoelementoid;
    }

    public int getTipoincidenciaid() {return tipoincidenciaid;}

    public void setTipoincidenciaid(int tipoincidenciaid) {this.tipoincidenciaid = tipoincidenciaid;}


    //Recuperamos IdFamilia
    public int getFamilia() {
        return familia;
    }
    //Establecemos IdFamilia
    public void setFamilia(int fam) {
        familia = fam;
    }

    //Recuperamos el avisoIdOffline
    public int getAvisoIdOffline() {
        return avisoIdOffline;
    }
    //Establecemos el avisoIdOffline
    public void setAvisoIdOffline(int avisoId) {avisoIdOffline = avisoId;}

    //Recuperamos la descripción avería
    public String getDesaveria() {
        return desaveria;
    }
    //Establecemos descripción averia
    public void setDesaveria(String desaveri) {desaveria = desaveri;}

    //Recuperamos esCalle
    public int getEsCalle() { return esCalle; }
    //Establecemos esCalle
    public void setEsCalle(int escalle) { esCalle=escalle; }


    //Recuperamos el ID de la calle seleccionada
    public String getIdCalle() {
        return IdCalle;
    }
    //Establecemos IDCalle
    public void setIdCalle(String id) {
        IdCalle = id;
    }

    //Recuperamos el Nombre de la calle seleccionada
    public String getNombreCalle() { return NombreCalle; }
    //Establecemos nombre Calle
    public void setNombreCalle(String nombre) {
        NombreCalle = nombre;
    }

    //Recuperamos la numeración de la calle seleccionada
    public String getNumeroCalle() {
        return NumeroCalle;
    }
    //Establecemos numeración Calle
    public void setNumeroCalle(String numero) {
        NumeroCalle = numero;
    }

    //Recuperamos el tipo de vía
    public String getTipoVia() { return TipoVia;}
    //Establecemos el tipo de vía
    public void setTipoVia(String tipo) { TipoVia=tipo; }

    //Recuperamos el ID del edificio seleccionado
    public String getIdEdificio() {
        return EdificioId;
    }
    //Establecemos el ID del edificio
    public void setIdEdificio(String id) {
        EdificioId = id;
    }

    //Recuperamos el Nombre del edificio seleccionado
    public String getNomEdificio() {
        return NomEdificio;
    }
    //Establecemos nombre edificio
    public void setNomEdificio(String nombre) {
        NomEdificio = nombre;
    }

    //Recuperamos el entre calles indicado
    public String getEntreCalles() {
        return entreCalles;
    }
    //Establecemos el entre calles
    public void setEntreCalles(String entre) {
        entreCalles = entre;
    }

    //Recuperamos Nombre de la Posición GPS
    public String getNombrePosGps() {
        return NomPosGps;
    }
    //Establecemos el Nombre de la posición GPS
    public void setNombrePosGps(String NomPosGp) {
        NomPosGps = NomPosGp;
    }

    public String getTelefonopeticionario() {
        return telefonopeticionario;
    }

    public void setTelefonopeticionario(String telefonopeticionario) {
        this.telefonopeticionario = telefonopeticionario;
    }

    public String getEmailpeticionario() {
        return emailpeticionario;
    }

    public void setEmailpeticionario(String emailpeticionario) {
        this.emailpeticionario = emailpeticionario;
    }

    public String getNombrepeticionario() {
        return nombrepeticionario;
    }

    public void setNombrepeticionario(String nombrepeticionario) {
        this.nombrepeticionario = nombrepeticionario;
    }

    public String getSv_heading() {
        return sv_heading;
    }

    public void setSv_heading(String sv_heading) {
        this.sv_heading = sv_heading;
    }

    public String getSv_pitch() {
        return sv_pitch;
    }

    public void setSv_pitch(String sv_pitch) {
        this.sv_pitch = sv_pitch;
    }

    public String getSv_zoom() {
        return sv_zoom;
    }

    public void setSv_zoom(String sv_zoom) {
        this.sv_zoom = sv_zoom;
    }

    public String getLat() {
        return lat;
    }

    /**
     * Writes the static lat, shared with the constructor and reset(). sv_lat, by contrast, is per
     * instance.
     */
    public void setLat(String la) {
        lat = la;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String ln) {
        lng = ln;
    }

    public String getSv_lat() {
        return sv_lat;
    }

    public void setSv_lat(String sv_lat) {
        this.sv_lat = sv_lat;
    }

    public String getSv_lng() {
        return sv_lng;
    }

    public void setSv_lng(String sv_lng) {
        this.sv_lng = sv_lng;
    }


    public void setEspesorAgujero(double espesor){
        espesor_agujero = espesor;
    }

    public double getEspesorAgujero() {
        return espesor_agujero;
    }

    public void setLongitudAgujero(double longitud){
        longitud_agujero = longitud;
    }

    public double getLongitudAgujero() {
        return longitud_agujero;
    }

    public void setAnchoAgujero(double largura){
        ancho_agujero = largura;
    }

    public double getAnchoAgujero() {
        return ancho_agujero;
    }
}
