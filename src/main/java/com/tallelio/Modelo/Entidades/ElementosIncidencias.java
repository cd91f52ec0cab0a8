/*
 * Holds one pairing of an element and an incidence, each as an identifier plus a description, all
 * kept as strings. The four-argument constructor sets every value at once, and plain accessors
 * read or replace them later, with no check on null or empty input.
 */
package com.tallelio.Modelo.Entidades;

public class ElementosIncidencias {

	private String elementoId;
	private String descElemento;
	private String incidenciaId;
	private String descIncidencia;

	public String getElementoid() {
		return elementoId;
	}

	public void setElementoid(String elementoid) {
		elementoId = elementoid;
	}

	public String getDescelemento() {
		return descElemento;
	}

	public void setDescelemento(String descelemento) {
		descElemento = descelemento;
	}

	public String getIncidenciaid() {
		return incidenciaId;
	}

	public void setIncidenciaid(String incidenciaid) {
		incidenciaId = incidenciaid;
	}

	public String getDescincidencia() {
		return descIncidencia;
	}

	public void setDescincidencia(String descincidencia) {
		descIncidencia = descincidencia;
	}

	public ElementosIncidencias(String elementoid, String descelemento,String incidenciaid, String descincidencia) {
		elementoId = elementoid;
		descElemento = descelemento;
		incidenciaId = incidenciaid;
		descIncidencia = descincidencia;
	}

}
