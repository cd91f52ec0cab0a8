/*
 * Holds five text settings, all kept as String, including distancia, so any number in it is parsed
 * elsewhere. The constructor fills all five, and each setter replaces one value without checking
 * it.
 */
package com.tallelio.Modelo.Entidades;

public class Configuracion {
    private   String  gecor;
    private   String  ciudad;
    private   String  modo;
    private   String  modoLista;
    private   String  distancia;

    public String getGecor() {
        return gecor;
    }

    public void setGecor(String gecor) {
        this.gecor = gecor;
    }

    public String getCiudad() {
        return ciudad;
    }

    public void setCiudad(String ciudad) {
        this.ciudad = ciudad;
    }

    public String getModo() {
        return modo;
    }

    public void setModo(String modo) {
        this.modo = modo;
    }

    public String getModoLista() {
        return modoLista;
    }

    public void setModoLista(String modoLista) {
        this.modoLista = modoLista;
    }

    public String getDistancia() {
        return distancia;
    }

    public void setDistancia(String distancia) {
        this.distancia = distancia;
    }

    /**
     * This is the only constructor, so every instance starts with all five values given by the
     * caller; a null argument is stored as null.
     */
    public Configuracion(String gecor, String ciudad, String modo, String modoLista, String distancia) {
        this.gecor = gecor;
        this.ciudad = ciudad;
        this.modo = modo;
        this.modoLista = modoLista;
        this.distancia = distancia;
    }
}
