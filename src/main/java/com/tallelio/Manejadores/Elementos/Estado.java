/*
 * Pairs a state id with its name, both strings, set by the constructor and changeable through
 * setters.
 */
package com.tallelio.Manejadores.Elementos;

public class Estado {

    private String EstadoID;
    private String Estado;

    public Estado(String id,String edo) {
        this.EstadoID = id;
        this.Estado = edo;
    }

    public String getEstadoID() {
        return EstadoID;
    }

    public String getEstado() {
        return Estado;
    }

    public void setEstadoID(String EstadoID) {
        this.EstadoID = EstadoID;
    }

    public void setEstado(String Estado) {
        this.Estado = Estado;
    }




}
