package com.tallelio.Modelo.Entidades;

import Utilidades.DateUtils;
import Utilidades.MapUtils;

import com.google.android.gms.maps.model.LatLng;
import com.tallelio.Mapas.Entidades.MapLocationAPI_1;

import java.util.Date;
import java.util.Locale;

//Clase con las caracteristicas específicas para el listado.
public class DenunciaResumen implements Comparable<DenunciaResumen> {

    /**
     * equals and hashCode use avisoId only, while compareTo uses estado and marcaTemporal. Sorting
     * and hash lookups can therefore group different objects.
     */
    private    int  avisoId; //Guarda el id de la  denuncia
    private    double latitud; //Guarda la latitud de la denuncia
    private    double longitud; //Guarda la longitud de la denuncia

    private    String  procedenciaBD; //Guarda el origen de la denuncia
    private    String     estado; //Guarda el estado de la denuncia
    private    String     seccion; //Guarda la sección
    private    String     direccion; //Guarda la dirección de la denuncia
    private    String     codigo; //Guarda el código de la de la denuncia
    private    Date  marcaTemporal; //Guarda la marca temporal de la denuncia
    private    String  elementoIncidencia; //combinación de elemento e incidencia
    private    int  elementoid; //id del elemento
    private    int  incidenciaid; //id de la incidencia
    private    String  desAveria; // caracteristicas de la averia
    private    int numFotos;
    private    String desSolucion;
    private    int avisoIdServidor;  //id del aviso alojado en el servidor
    private    String fechaString;

    private    String  mesAño;
    private    String  modoLista; //Controla cual es el modo de visualización de la Lista


    public DenunciaResumen(int avisoId, double latitud, double longitud, String procedenciaBD
            , String estado, String seccion, String direccion, String codigo, Date marcaTemporal,String elementoIncidencia
            ,int elementoid, int incidenciaid, String desAveria, int numFotos
    , String desSolucion, int avisoIdServidor, String fecha) {

        this.avisoId = avisoId;
        this.latitud = latitud;
        this.longitud = longitud;
        this.procedenciaBD = procedenciaBD;
        // An empty estado becomes "3". A null estado throws NullPointerException. "3" is not "En
        // curso", so such reports sort in the second group of compareTo.
        this.estado = estado.equals("")? "3": estado; //Si viene vacío
        this.seccion = seccion;
        this.direccion = direccion;
        this.codigo = codigo;
        this.marcaTemporal = marcaTemporal;
        this.elementoIncidencia = elementoIncidencia;
        // Computed once here. setMarcaTemporal later does not update mesAño.
        this.mesAño = DateUtils.obtenerMesAñoDenuncia(this.marcaTemporal);  //Obtenemos el mes y el año de la denuncia
        // Every new summary starts in "FECHA" mode whatever the list settings are. Callers change
        // it with setModoLista.
        this.modoLista = "FECHA";  //Por defecto .

        this.elementoid = elementoid;
        this.incidenciaid = incidenciaid;
        this.desAveria = desAveria;
        this.numFotos = numFotos;
        // The literal "anyType{}" is turned into "", while null and any other text are kept as
        // given.
        this.desSolucion = (desSolucion!=null && desSolucion.equals("anyType{}"))? "":desSolucion;
        this.avisoIdServidor = avisoIdServidor;
        this.fechaString = fecha;
    }

    //Recuperamos el Mes&año
    public String getMesAño() {
        return mesAño;
    }
    //Establecemos el Mes&año
    public void setMesAño(String mesAño) {
        this.mesAño = mesAño;
    }
    //Recuperamos la latitud
    public double getLatitud() {
        return latitud;
    }
    //Establecemos la latitud
    public void setLatitud(double latitud) { this.latitud = latitud; }
    //Recuperamos la longitud
    public double getLongitud() {
        return longitud;
    }
    //Establecemos la longitud
    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }
    //Recuperamos la marca marcaTemporal
    public Date getMarcaTemporal(){
        return marcaTemporal;
    }
    //Establecemos la marca marcaTemporal
    public void setMarcaTemporal(Date marcaTemporal){ this.marcaTemporal = marcaTemporal; }
    //Recuperamos el estado
    public String getEstado() {
        return estado;
    }
    //Establecemos el estado
    public void setEstado(String esta) {estado = esta;}
    //Recuperamos el avisoId
    public int getAvisoId() {
        return avisoId;
    }
    //Establecemos el avisoId
    public void setAvisoId(int avisoId) { this.avisoId = avisoId; }
    //Recuperamos el código
    public String getCodigo() {
        return codigo;
    }
    //Establecemos el código
    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }
    //Recuperamos la dirección
    public String getDireccion() {
        return direccion;
    }
    //Establecemos la dirección
    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }
    //Recuperamos la sección
    public String getSeccion() {
        return seccion;
    }
    //Establecemos la sección
    public void setSeccion(String seccion) {
        this.seccion = seccion;
    }
    //Recuperamos la procedencia de la BD
    public String getProcedenciaBD() {
        return procedenciaBD;
    }
    //Establecemos la procedencia de la BD
    public void setProcedenciaBD(String procedenciaBD) {
        this.procedenciaBD = procedenciaBD;
    }
    //recuperamos el elemento
    public String getElementoIncidencia() {
        return elementoIncidencia;
    }

    public void setElementoIncidencia(String elementoIncidencia) {
        this.elementoIncidencia = elementoIncidencia;
    }

    //Recuperamos el modo de la lista
    public String getModoLista() {
        return modoLista;
    }
    //Establecemos el modo de la lista
    public void setModoLista(String modoLista) {
        this.modoLista = modoLista;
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

    public String getDesAveria() {
        return desAveria;
    }

    public void setDesAveria(String desaveria) {
        this.desAveria = desaveria;
    }

    public int getNumFotos() {
        return numFotos;
    }

    public void setNumFotos(int numfotos) {
        this.numFotos = numfotos;
    }

    public String getDesSolucion() {
        return desSolucion;
    }

    public void setDesSolucion(String dessolucion) {
        this.desSolucion = dessolucion;
    }

    public int getAvisoIdServidor() {
        return avisoIdServidor;
    }

    public void setAvisoIdServidor(int avisoId) {
        this.avisoIdServidor = avisoId;
    }

    public String getFechaString() {
        return fechaString;
    }

    public void setFechaString(String fecha) {
        this.fechaString = fecha;
    }

    //Método que calcula la distacia de una denuncia con respecto al punto marcado
    public String getDistancia(LatLng point){
        // Passes STATUTE_MILES as the last argument when the default locale language is "en" or the
        // country is "MX" (the list shows miles there) and KILOMETROS otherwise. Only that argument differs, and the
        // result is returned as text.
        if(Locale.getDefault().getLanguage().equals("en") || Locale.getDefault().getCountry().equals("MX")) {
            return String.valueOf(MapUtils.obtenerDistanciaDenuncia(point,this.latitud,this.longitud,MapUtils.STATUTE_MILES));
        }else{
            return String.valueOf(MapUtils.obtenerDistanciaDenuncia(point,this.latitud,this.longitud,MapUtils.KILOMETROS));
        }
    }
    @Override
    public int hashCode() {
        // Depends only on avisoId, matching equals. Example: avisoId 5 gives 31 * 1 + 5 = 36.
        final int prime = 31;
        int result = 1;
        result = prime * result + this.avisoId;
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so a subclass instance never equals a DenunciaResumen, even with the
        // same avisoId.
        if (getClass() != obj.getClass())
            return false;
        DenunciaResumen other = (DenunciaResumen) obj;
        if (this.avisoId != other.avisoId)
            return false;
        return true;
    }
    @Override
    public int compareTo(DenunciaResumen d2) {
        // Order: every "En curso" report first, then the rest, each group newest first. Example:
        // two "En curso" reports dated the 1st and the 5th put the 5th first. A null estado or
        // marcaTemporal throws NullPointerException.
        if(this.estado.equals("En curso")){
            //Si mi estado es "En curso"...
            if(d2.getEstado().equals("En curso")){
                //Si ambos estamos "En curso": Comparamos marcaTemporal
                return this.marcaTemporal.compareTo(d2.getMarcaTemporal()) < 0? 1 : this.marcaTemporal.compareTo(d2.getMarcaTemporal()) > 0? -1: 0;
            }else{
                //Si mi estado es "En curso" y el suyo NO: Me voy para arriba
                return -1;
            }
        }else{
            //Si NO soy En curso...
            if(d2.getEstado().equals("En curso")){
                //Si mi estado NO es "En curso" y el suyo SI: El por encima mio
                return 1;
            }else{
                //Si ninguno de los 2 soy "En curso" Comparamos marcaTemporal
                return this.marcaTemporal.compareTo(d2.getMarcaTemporal()) < 0? 1 : this.marcaTemporal.compareTo(d2.getMarcaTemporal()) > 0? -1: 0;
            }
        }
    }
    /**
     * Builds a new MapLocationAPI_1 on every call from the current direccion, estado and
     * coordinates; nothing is cached.
     */
    public MapLocationAPI_1 getMapLocation() {
        return new MapLocationAPI_1(getDireccion(),getEstado(),"hola",getLatitud(),getLongitud());
    }
}
