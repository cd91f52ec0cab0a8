package com.tallelio.Actividades;

import android.content.Intent;

/**
 * Muestra el aviso legal abierto desde el formulario de registro. LoginActivity se cierra al
 * abrir esta pantalla, así que volver la arranca de nuevo en la vista de registro.
 */
public class AvisoLegalReg extends AvisoLegalHome {

	@Override
	protected void volver() {
		// LoginActivity pasa a la vista de registro y recupera los datos ya escritos.
		LoginActivity.VueltaAviso = true;
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		startActivity(intent);
		finish();
	}
}
