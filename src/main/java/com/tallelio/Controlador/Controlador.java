package com.tallelio.Controlador;

/**
 * class donde se controla que ocurre entre las pantallas de la activity
 *
 */
public class Controlador {
	/**
	 * Both flags start as true and are static, so every screen shares them for the life of the
	 * process.
	 */
	public static boolean denunciaNueva = true;
        private static boolean nuevaIncidencia = true;

	/**
	 * se comprueba si es una nueva denuncia o se esta modificando una
	 */
	public static boolean isDenunciaNueva() {
		return denunciaNueva;
	}

	/**
	 * se marca como falso si es una modificacion de denuncia o se crea nueva
	 * @param denunciaNueva
	 */
	public static void setDenunciaNueva(boolean denunciaNueva) {
		Controlador.denunciaNueva = denunciaNueva;
	}

	public static boolean isNuevaIncidencia() {
		return nuevaIncidencia;
	}

	public static void setNuevaIncidencia(boolean nuevaIncidencia) {
		Controlador.nuevaIncidencia = nuevaIncidencia;
	}
	
	
}
