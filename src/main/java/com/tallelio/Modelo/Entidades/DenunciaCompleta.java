package com.tallelio.Modelo.Entidades;

import java.util.Date;

/**
 * Per-instance record with no shared state. Each object keeps its own values.
 */
public class DenunciaCompleta {

    private int  avisoId; //Guarda el AvisoId interno
    private double latitud; //Guarda la latitud de la denuncia
    private double longitud; //Guarda la longitud de la denuncia
    private String procedenciaBD; //Guarda de qué base de datos se obtiene la denuncia
    private int estadoId; //Guarda el estadoId de la denuncia
    private String descUbicacion; //Guarda la dirección de la denuncia
    private String codAvisoCiud; //Guarda el código del aviso
    /**
     * The Date is stored and returned as the same reference given. Changing it from outside
     * changes this report's timestamp.
     */
    private Date marcaTemporal; //Guarda la marca temporal de la denuncia
    private String elementoIncidencia; // es la combinacion elemento e incidencia
    private int elementoid; // id del elemento
    private int incidenciaid; // id de la incidencia

    /**
     * Argument order matters: fecha comes before eleminc, and telementoid and tincidenciaid are
     * last. No argument is checked or copied.
     */
    public DenunciaCompleta(int avisoid, double lat, double lng, String procedencia, int estadoid, String descubicacion, String codavisociud, Date fecha, String eleminc, int telementoid, int tincidenciaid) {
        this.avisoId = avisoid;
        this.latitud = lat;
        this.longitud = lng;
        this.procedenciaBD = procedencia;
        this.estadoId = estadoid;
        this.descUbicacion = descubicacion;
        this.codAvisoCiud = codavisociud;
        this.marcaTemporal = fecha;
        this.elementoIncidencia = eleminc;
        this.elementoid = telementoid;
        this.incidenciaid = tincidenciaid;
    }

    //Recuperamos el AvisoId interno
    public int getAvisoId() {
        return avisoId;
    }
    //Establecemos el AvisoId interno
    public void setAvisoId(int avisoid) { this.avisoId = avisoid; }
    //Recuperamos la latitud
    public double getLatitud() {
        return latitud;
    }
    //Guardamos la latitud
    public void setLatitud(double lat) { this.latitud = lat; }
    //Recuperamos la longitud
    public double getLongitud() {
        return longitud;
    }
    //Guardamos la longitud
    public void setLongitud(double longit) { this.longitud = longit; }
    //Recuperamos la Procedencia de la BD
    public String getProcedenciaBD() {
        return procedenciaBD;
    }
    //Guardamos la Procedencia de la BD
    public void setProcedenciaBD(String procedencia) { this.procedenciaBD = procedencia; }
    //Recuperamos el EstadoId
    public int getEstadoId() {
        return estadoId;
    }
    //Guardamos el EstadoId
    public void setEstadoId(int estadoid) { this.estadoId = estadoid; }
    //Recuperamos la Direccion completa
    public String getDireccion() {
        return descUbicacion;
    }
    //Guardamos la Direccion completa
    public void setDireccion(String direccion) { this.descUbicacion = direccion; }
    //Recuperamos el código del aviso
    public String getcodAvisoCiud() {
        return codAvisoCiud;
    }
    //Guardamos el código del aviso
    public void setCodAvisoCiud(String codavisociud) { this.codAvisoCiud = codavisociud; }
    //Recuperamos la Marca Temporal
    public Date getMarcaTemporal(){
        return marcaTemporal;
    }
    //Guardamos la Marca Temporal
    public void setMarcaTemporal(Date marcatemp){ this.marcaTemporal = marcatemp; }

    public String getElementoIncidencia() {
        return elementoIncidencia;
    }

    public void setElementoIncidencia(String elementoIncidencia) {
        this.elementoIncidencia = elementoIncidencia;
    }

    public int getElementoid() {
        return elementoid;
    }

    public void setElementoid(int elementoid) {
        this.elementoid = elementoid;
    }

    public int getIncidenciaid() {
        return incidenciaid;
    }

    public void setIncidenciaid(int incidenciaid) {
        this.incidenciaid = incidenciaid;
    }
}
