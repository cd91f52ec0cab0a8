/*
 * Carries the data of one retrieved report. The main constructor copies a report's code, element
 * and incident type ids, breakdown text, location text, coordinates, registration date, photo
 * count, status, comment and notice id. Street name, street number, neighbourhood, sv_ values and
 * the photo list are left for setters. Coordinates are kept as text, and an empty one becomes
 * "0.0" before it is stored. Every field has a plain getter and setter, and none of them validates
 * or converts its value.
 */
package com.tallelio.Modelo.Entidades;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-instance data.
 */
public class DenunciaRecuperada {

    private    String codAviso; //Guarda el código de la  denuncia
    private    int  desTipoElemento; //Guarda el tipo de elemento
    /**
     * This list starts as null and stays null until setFotos runs, unlike listaImagenes, which
     * starts empty.
     */
    private    ArrayList<String>    fotos; //Guarda las posibles fotos de la denuncia
    private    int     tipoInc; //Guarda el tipo de incidencia
    private    String  nomCalle; //Guarda el nombre de la calle
    private    String  numCalle;  //Guarda el número de la calle
    private    String  desUbicacion; //Guarda la descripción de la ubicación
    private    String  nomBarrio; //Guarda el nombre del barrio
    private    String  desAveria; //Guarda la descripción de la avería
    private    String  sv_heading;
    private    String  sv_pitch;
    private    String  sv_zoom;
    /**
     * Latitude and longitude are stored as text. After the main constructor they are never empty,
     * because "" is turned into "0.0".
     */
    private    String  latitud;
    private    String  longitud;
    private    String  sv_lat;
    private    String  sv_lng;
    private    String  fechaRegistro; //Guarda la fecha de registro
    private    String  estadoAviso;
    private    String  comentario;
    private    String  avisoid;
    /**
     * The getter returns the list itself.
     */
    private ArrayList<String>    listaImagenes = new ArrayList<>();

    /**
     * Leaves every String and fotos null and every int 0. listaImagenes is still the empty list
     * created by its initializer.
     */
    public DenunciaRecuperada(){};

    /**
     * Fields not listed here (nomCalle, numCalle, nomBarrio, the sv_ values, fotos) stay null
     * after this constructor.
     */
    public DenunciaRecuperada(String codAviso, int desTipoElemento, int tipoInc, String desAveria, String desUbicacion, String latitud, String longitud, String fechaRegistro, int numFotos,String estadoAviso, String comentario, String avisoid) {
        this.codAviso = codAviso;
        this.desTipoElemento = desTipoElemento;
        this.tipoInc = tipoInc;
        this.desAveria = desAveria;
        this.desUbicacion = desUbicacion;
        // latitud must not be null, because calling equals on null throws NullPointerException.
        // For example, "" is stored as "0.0", while "39.47" is stored unchanged.
        if(latitud.equals("")){latitud="0.0"; }
        this.latitud = latitud;
        if(longitud.equals("")){longitud="0.0"; }
        this.longitud = longitud;
        this.fechaRegistro = fechaRegistro;
        // numFotos is a count taken as given. It is not derived from fotos or listaImagenes, and
        // nothing keeps it in step with either list.
        this.numFotos = numFotos;
        this.estadoAviso = estadoAviso;
        this.comentario = comentario;
        this.avisoid =avisoid;
    }

    public String getAvisoID() {
        return avisoid;
    }

    public void setAvisoID(String avisoid) {
        this.avisoid = avisoid;
    }

    public List<String> getListaImagenes() {
        return listaImagenes;
    }

    /**
     * Stores the caller's list itself, so later changes made through either reference are seen by
     * both.
     */
    public void setListaImagenes(ArrayList<String> listaImagenes) {
        this.listaImagenes = listaImagenes;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }

    public String getCodAviso() {
        return codAviso;
    }

    public void setCodAviso(String codAviso) {
        this.codAviso = codAviso;
    }

    public int getDesTipoElemento() {
        return desTipoElemento;
    }

    public void setDesTipoElemento(int desTipoElemento) {
        this.desTipoElemento = desTipoElemento;
    }

    public ArrayList<String> getFotos() {
        return fotos;
    }

    /**
     * Replaces the reference; passing null returns getFotos to its initial null state.
     */
    public void setFotos(ArrayList<String> fotos) {
        this.fotos = fotos;
    }

    public int getTipoInc() {
        return tipoInc;
    }

    public void setTipoInc(int tipoInc) {
        this.tipoInc = tipoInc;
    }

    public String getNomCalle() {
        return nomCalle;
    }

    public void setNomCalle(String nomCalle) {
        this.nomCalle = nomCalle;
    }

    public String getNumCalle() {
        return numCalle;
    }

    public void setNumCalle(String numCalle) {
        this.numCalle = numCalle;
    }

    public String getDesUbicacion() {
        return desUbicacion;
    }

    public void setDesUbicacion(String desUbicacion) {
        this.desUbicacion = desUbicacion;
    }

    public String getNomBarrio() {
        return nomBarrio;
    }

    public void setNomBarrio(String nomBarrio) {
        this.nomBarrio = nomBarrio;
    }

    public String getDesAveria() {
        return desAveria;
    }

    public void setDesAveria(String desAveria) {
        this.desAveria = desAveria;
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

    public String getLatitud() {
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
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

    public String getFechaRegistro() {
        return fechaRegistro;
    }

    public void setFechaRegistro(String fechaRegistro) {
        this.fechaRegistro = fechaRegistro;
    }

    public String getEstadoAviso() {
        return estadoAviso;
    }

    public void setEstadoAviso(String estadoAviso) {
        this.estadoAviso = estadoAviso;
    }

    public int getNumFotos() {
        return numFotos;
    }

    public void setNumFotos(int numFotos) {
        this.numFotos = numFotos;
    }

    /**
     * Declared after the methods, but field order does not affect access. The value is 0 unless
     * the main constructor or setNumFotos sets it.
     */
    private  int numFotos;
}
