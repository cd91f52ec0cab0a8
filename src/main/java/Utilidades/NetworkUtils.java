package Utilidades;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Utilidades de red: estado de la conexión del teléfono y descarga de imágenes.
 */
public class NetworkUtils {

	/**
	 * Comprueba si el teléfono tiene una conexión de red activa (no si el servidor responde).
	 *
	 * @param context Contexto desde el que se consulta.
	 * @return True si hay conexión; False sin cobertura o en modo avión.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager conectividad = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo red = conectividad.getActiveNetworkInfo();
		return red != null && red.isConnected();
	}

	/**
	 * Descarga la imagen de la dirección dada.
	 *
	 * @param url Dirección de la imagen.
	 * @return La imagen, o null si no se pudo descargar.
	 */
	public static Bitmap downloadImage(String url) {
		Bitmap bitmap = null;
		try {
			HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
			conexion.connect();
			InputStream inp = new BufferedInputStream(conexion.getInputStream());
			bitmap = BitmapFactory.decodeStream(inp);
			inp.close();
			conexion.disconnect();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bitmap;
	}
}
