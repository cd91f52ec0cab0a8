package Utilidades;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.tallelio.Actividades.LoginActivity;
import com.tallelio.Torreon.R;

/**
 * Collection of utilities for UI management.
 */
public class UIUtils {

    //----- Static methods -----

    /**
     * Diminuir la longitud de una descripción de casilla cuando sea superior a 8 caracteres.
     *
     * @param desc La descripción original.
     * @return Una descripción de menor longitud.
     */
    public static String ajustarDescripcion(String desc) {
        // Only descriptions longer than 8 characters are cut, and then to the first 7. "Alumbrado"
        // (9) becomes "Alumbra"; an 8-character text is kept whole.
        return desc.length() > 8 ? desc.substring(0, 7) : desc;
    }

    /**
     * Comprobar si hay conexión a internet.
     *
     * @param actividad Actividad en la que se debe comprobar la conexión.
     * @return True si hay conexión; False si no hay conexión.
     */
    public static boolean hayinternet(Activity actividad) {
        return NetworkUtils.isNetworkAvailable(actividad);
    }

    /**
     * Luma at or below this value counts as dark in isColorDark.
     */
    private static final int BRIGHTNESS_THRESHOLD = 130;
    
    /**
	 * Esconde el teclado virtual de la ventana indicada.
	 * 
	 * @param ventanaTeclado Ventana cuyo teclado se oculta.
	 * @param edittextview Campo de texto (no se usa).
	 */

	public static void esconderTecladoVirtual(Window ventanaTeclado,EditText edittextview){       
		// Works through the window's soft input mode, so it applies whenever that window gains
		// focus.
		ventanaTeclado.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	 }

	
	public static void esconderTecladoVirtual(Context context, Activity actividad){       
		    InputMethodManager inpuManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);        
		    // Requires a focused view in the activity, since getCurrentFocus returns null
		    // otherwise and the call then throws.
		    inpuManager.hideSoftInputFromWindow(actividad.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
	 }

	public static void mostrarTecladoVirtual(Context context,EditText edittextview){   
	 }
	
	/**
	 * Muestra un diálogo de alerta con título y mensaje.
	 * 
	 * @param context Contexto en el que se muestra el diálogo.
	 */
	public static void showAlert(Context context, int valorTitulo, int valorMensaje) {
		AlertDialog.Builder alerta = new AlertDialog.Builder(context);
		alerta.setTitle(valorTitulo);
		alerta.setMessage(valorMensaje);
		// A neutral button with a null listener only dismisses the dialog.
		alerta.setNeutralButton(R.string.genericoAcept_mensajes, null);
		alerta.show();
	}
	
	public static void showAlert(Context context, int valorTitulo, String StringMensaje) {
		AlertDialog.Builder alerta = new AlertDialog.Builder(context);
		alerta.setTitle(valorTitulo);
		alerta.setMessage(StringMensaje);
		alerta.setNeutralButton(R.string.genericoAcept_mensajes, null);
		alerta.show();
	}
	
	public static void showAlertNoInternet(final Context contexto, int valorTitulo, int valorMensaje) {
		AlertDialog.Builder alerta = new AlertDialog.Builder(contexto);
		alerta.setTitle(valorTitulo);
		alerta.setMessage(valorMensaje);
		// Accepting opens LoginActivity and finishes the current screen. The context must be an
		// Activity or the cast inside onClick throws ClassCastException.
		alerta.setPositiveButton(R.string.genericoAcept_mensajes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent activityLogin= new Intent(contexto, LoginActivity.class);
				contexto.startActivity(activityLogin);
				((Activity) contexto).finish();
			}
		});
		alerta.show();
	}
	
	/**
	 * Show Toast.
	 *
	 * @param context Application context.
	 * @param id Message id.
	 */
	public static void showToast(Context context, int id) {
		showToast(context, id, false);
	}

	/**
	 * Show Toast.
	 *
	 * @param context Application context.
	 * @param id Message id.
	 * @param longToast Use LENGTH_LONG for toast.
	 */
	public static void showToast(Context context, int id, boolean longToast) {
		Toast.makeText(context, id, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * Show formatted Toast.
	 * @param context Application context
	 * @param id  Message id that contains positional
	 * @param args Arguments that replace paramenters in the message.
	 */
	public static void showFormattedToast(Context context, int id, Object... args) {
		// The resource text is a format pattern whose placeholders take args in order, e.g. "%1$s
		// km" with 5 shows "5 km". This toast is always long.
		Toast.makeText(context, String.format(context.getText(id).toString(), args), Toast.LENGTH_LONG).show();
	}

	/**
	 * Indicate if a color makes its use on a dark or light background.
	 *
	 * @param color Color to test.
	 * @return True if the background looks dark; false if the background
	 *         looks light.
	 */
	public static boolean isColorDark(int color) {
		// Weighted luma 0.30R + 0.59G + 0.11B in integer arithmetic, alpha ignored. Pure red gives
		// 30*255/100 = 76, dark. White gives 255, light.
		return (30 * Color.red(color) + 59 * Color.green(color) + 11 * Color.blue(color))/ 100 <= BRIGHTNESS_THRESHOLD;
	}
}
