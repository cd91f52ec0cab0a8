package com.tallelio.Modelo.Entidades;

/**
 * Datos de la entidad devueltos por getDatosEntidad. Cada campo se nombra por la posición que
 * ocupa en la respuesta del servicio.
 */
public class Ciudad {

	private String campo3;
	private String campo4;
	private String campo6;
	private String campo7;
	private String campo8;

	public Ciudad(String campo3, String campo4, String campo6, String campo7, String campo8) {
		this.campo3 = campo3;
		this.campo4 = campo4;
		this.campo6 = campo6;
		this.campo7 = campo7;
		this.campo8 = campo8;
	}
}
