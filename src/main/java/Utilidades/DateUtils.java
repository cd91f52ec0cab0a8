/*
 * Converts between dates and text: a time-of-day stamp, a Spanish month-and-year label, a parse
 * with the platform's default pattern, and a date-time string whose field order follows the device
 * language.
 */
package Utilidades;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Utilities for Date management.
 */
public class DateUtils {

    //----- Static methods -----

    /**
     * Retrieve current time.
     *
     * @return Current time in milliseconds.
     */
    public static long getCurrentTime() {
        // Get current time
        return System.currentTimeMillis();
    }

    /**
     * Retrieve current timestamp.
     *
     * @return A string with the timestamp of the moment.
     */
    public static String getTimestamp() {
        // Only the time of day is kept, in 24-hour form, so stamps taken on different days can be
        // equal.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(cal.getTime());
    }

    /**
     * Formats with Locale.US so the digits are ASCII before the substrings are compared; month 03
     * gives "Marzo " followed by the four-digit year, and because MM always yields 01 to 12, the
     * final empty-string branch is never reached.
     */
    public static String obtenerMesAñoDenuncia(Date marcaTemporal) {
		// Formato dd/MM/yyyy: el mes ocupa las posiciones 3-5 y el año 6-10
		String marcaTemp = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(marcaTemporal);
		return marcaTemp.substring(3, 5).equals("01") ? ("Enero " + marcaTemp.substring(6, 10))
				: marcaTemp.substring(3, 5).equals("02") ? ("Febrero " + marcaTemp.substring(6, 10))
						: marcaTemp.substring(3, 5).equals("03") ? ("Marzo " + marcaTemp.substring(6, 10))
								: marcaTemp.substring(3, 5).equals("04") ? ("Abril " + marcaTemp.substring(6, 10))
										: marcaTemp.substring(3, 5).equals("05") ? ("Mayo " + marcaTemp.substring(6, 10))
												: marcaTemp.substring(3, 5).equals("06") ? ("Junio " + marcaTemp.substring(6, 10))
														: marcaTemp.substring(3, 5).equals("07") ? ("Julio " + marcaTemp.substring(6, 10))
																: marcaTemp.substring(3, 5).equals("08") ? ("Agosto " + marcaTemp.substring(6, 10))
																		: marcaTemp.substring(3, 5).equals("09") ? ("Septiembre " + marcaTemp.substring(6, 10))
																				: marcaTemp.substring(3, 5).equals("10") ? ("Octubre " + marcaTemp.substring(6, 10))
																						: marcaTemp.substring(3, 5).equals("11") ? ("Noviembre " + marcaTemp.substring(6, 10))
																								: marcaTemp.substring(3, 5).equals("12") ? ("Diciembre " + marcaTemp.substring(6, 10))
																										: "";
	}

	/**
	 * The no-argument SimpleDateFormat uses the platform's default pattern and locale, so input
	 * must match that; on a ParseException the stack trace is printed and null is returned.
	 */
	public static Date pasarDate(String fecha){
		SimpleDateFormat formato = new SimpleDateFormat();
		Date date = null;
		try {
			date = formato.parse(fecha);
			// Writes a fixed message at error level after each successful parse.
			Log.e("test", "test");
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	public static String pasarDateString(Date fecha){
		Locale lengua=Locale.getDefault();
		SimpleDateFormat formato;
		// An English default language gives month-first, 12-hour text with an AM/PM marker, so
		// 14:05 shows as 02:05 PM, while any other language gives day-first, 24-hour text such as
		// 14:05.
		if(lengua.getLanguage().equals("en")){
			 formato = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
		} else {
		 formato = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		}
		return formato.format(fecha);
	}
}
