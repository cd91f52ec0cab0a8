package com.tallelio.Social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Comparte un texto y, si la hay, una imagen con la aplicación que el usuario elija.
 */
public class Social {

	public Social() {
	}

	/**
	 * Abre el selector de aplicaciones para compartir. La actividad que llama no se cierra.
	 *
	 * @param activity Actividad desde la que se comparte.
	 * @param chooserTitle Título del selector.
	 * @param text Texto que se comparte.
	 * @param image Imagen que se comparte; puede ser null.
	 */
	public void share(Activity activity, String chooserTitle, String text, Uri image) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (image != null) {
			// Las fotos se guardan en JPEG aunque el fichero acabe en .png.
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, image);
		} else {
			intent.setType("text/plain");
		}
		activity.startActivity(Intent.createChooser(intent, chooserTitle));
	}
}
