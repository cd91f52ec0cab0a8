package com.tallelio.Manejadores.Elementos;

/**
 * Parámetro con nombre de una llamada al servicio web: la clave y el valor que se añaden a la
 * petición SOAP, en el orden de la lista.
 */
public class ParametroLlamadaServicio {

	private String clave;
	private Object valor;

	public ParametroLlamadaServicio(String clave, Object valor) {
		this.clave = clave;
		this.valor = valor;
	}

	public String getClave() {
		return clave;
	}

	public Object getValor() {
		return valor;
	}
}
