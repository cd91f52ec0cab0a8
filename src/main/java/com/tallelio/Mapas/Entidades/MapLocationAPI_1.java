package com.tallelio.Mapas.Entidades;

import com.google.android.maps.GeoPoint;

/**
 * Un punto del mapa de la API1. Con el constructor de sólo punto los textos quedan a null.
 */
public class MapLocationAPI_1 {

	private GeoPoint point;
	private String direccion;
	private String estado;
	private String descripcion;

	public MapLocationAPI_1(GeoPoint point) {
		this.point = point;
	}

	public MapLocationAPI_1(String direccion, String estado, String descripcion, double latitud,
			double longitud) {
		this.direccion = direccion;
		this.estado = estado;
		this.descripcion = descripcion;
		this.point = new GeoPoint((int) (latitud * 1E6), (int) (longitud * 1E6));
	}

	public GeoPoint getPoint() {
		return point;
	}
}
