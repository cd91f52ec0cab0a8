/*
 * Turns numeric status codes and one-letter origin or sex codes into fixed Spanish labels, and
 * formats dates as ISO-8601 text with milliseconds and a zone offset.
 */
package Utilidades;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConstantUtils {

		public enum ModoLista {
			LOCALIZACION,
			ESTADO,
			FECHA;
		}

		private static final String strGecor="Gecor";
		private static final String strCiudadano="Ciudadano";
		private static final String strEnCur="En curso";
		private static final String strNoProc="No procede";
		private static final String strTerm="Acabado";
		private static final String strHombre="Hombre";
		private static final String strMujer="Mujer";
		/**
		 * The XXX part prints the offset as, for example, +01:00, or Z for UTC, and the zone used
		 * is the device default.
		 */
		private static final SimpleDateFormat formateadorFecha = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		/**
		 * Codes 1 and 12 give "Acabado"; 2, 15, 16 and 17 give "No procede"; every other value,
		 * listed or not, falls through to "En curso".
		 */
		public static String obtenerEstadoDenuncia(int estadoID){
			
			switch (estadoID) {
			case 0:
				return(strEnCur);
			case 1:
				return(strTerm); 
			case 2:
				return(strNoProc);
			case 9:
				return(strEnCur);
			case 11:
				return(strEnCur);
			case 12:
				return(strTerm);
			case 13:
				return(strEnCur);
			case 15:
				return(strNoProc);
			case 16:
				return(strNoProc);
			case 17:
				return(strNoProc);
			case 18:
				return(strEnCur);

			default:
				return(strEnCur);
			}
			
		}
		
		/**
		 * Only the first character is tested: "G…" gives "Gecor", "C…" gives "Ciudadano", anything
		 * else an empty string, and an empty argument makes charAt(0) throw.
		 */
		public static String obtenerProcedenciaDenuncia(String Procedencia_ID){

			switch(Procedencia_ID.charAt(0)){
			case 'G':
				return (strGecor);
			case 'C':
				return (strCiudadano);
			default:
				return("");
			}
		}
		
		/**
		 * Same first-character rule as the origin lookup: 'H' or 'M' map to a label, any other
		 * letter to an empty string.
		 */
		public static String obtenerSexoUsuario(String Procedencia_ID){

			switch(Procedencia_ID.charAt(0)){
			case 'H':
				return (strHombre);
			case 'M':
				return (strMujer);
			default:
				return("");
			}
		}
		
		
		
		public static  String traducirFecha(Date fecha){
			return formateadorFecha.format(fecha);
		}
	}
