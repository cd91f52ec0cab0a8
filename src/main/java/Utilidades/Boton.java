/*
 * Bundles a newly created ImageButton with a text string and an integer family id, all kept in
 * public mutable fields.
 */
package Utilidades;

import android.content.Context;
import android.widget.ImageButton;

public class Boton {
	public Boton(Context context, String txt, int familiaId) {
		imageButton = new ImageButton(context);
		texto = txt;
		FamiliaID= familiaId;
	}
	public ImageButton imageButton;
	public String texto;
	public int FamiliaID;
	
}
