/*
 * Holds one survey: an integer id, a notes text and five question texts. There is one field per
 * question rather than a collection, so the number of questions is fixed at five. The
 * seven-argument constructor supplies everything at once, and each field can later be read or
 * replaced on its own; no value is checked, so null texts pass through unchanged.
 */
package com.tallelio.Modelo.Entidades;

public class Encuesta {

	private int encuestaid;
	private String notasAmostrar;
	private String pregunta01;
	private String pregunta02;
	private String pregunta03;
	private String pregunta04;
	private String pregunta05;

	public int getEncuestaid() {
		return encuestaid;
	}

	public void setEncuestaid(int encuestaid) {
		this.encuestaid = encuestaid;
	}

	public String getNotasAmostrar() {
		return notasAmostrar;
	}

	public void setNotasAmostrar(String notasAmostrar) {
		this.notasAmostrar = notasAmostrar;
	}

	public String getPregunta01() {
		return pregunta01;
	}

	public void setPregunta01(String pregunta01) {
		this.pregunta01 = pregunta01;
	}

	public String getPregunta02() {
		return pregunta02;
	}

	public void setPregunta02(String pregunta02) {
		this.pregunta02 = pregunta02;
	}

	public String getPregunta03() {
		return pregunta03;
	}

	public void setPregunta03(String pregunta03) {
		this.pregunta03 = pregunta03;
	}

	public String getPregunta04() {
		return pregunta04;
	}

	public void setPregunta04(String pregunta04) {
		this.pregunta04 = pregunta04;
	}

	public String getPregunta05() {
		return pregunta05;
	}

	public void setPregunta05(String pregunta05) {
		this.pregunta05 = pregunta05;
	}
	
	/**
	 * Arguments map one to one onto the fields in declaration order, so swapping two question
	 * arguments silently swaps those questions.
	 */
	public Encuesta(int encuestaid, String notasAmostrar, String pregunta01,
			String pregunta02, String pregunta03, String pregunta04,
			String pregunta05) {
		this.encuestaid=encuestaid;
		this.notasAmostrar = notasAmostrar;
		this.pregunta01 = pregunta01;
		this.pregunta02 = pregunta02;
		this.pregunta03 = pregunta03;
		this.pregunta04 = pregunta04;
		this.pregunta05 = pregunta05;
	}
	
}
