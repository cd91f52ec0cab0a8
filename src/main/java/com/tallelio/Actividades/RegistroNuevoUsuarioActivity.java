/*
 * Confirms a newly registered user, showing a title in a font loaded from assets and an accept
 * button. The button and the back key both open LoginActivity and finish this screen, and onPause
 * finishes it as well.
 */
package com.tallelio.Actividades;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tallelio.Torreon.R;

public class RegistroNuevoUsuarioActivity extends DashboardActivity {

	private TextView titulo;
	private Button confirmar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.nuevousuario_registrado);

		Typeface fuente = Typeface.createFromAsset(this.getAssets(),
				"fonts/framdcn.tff");
		titulo = (TextView) findViewById(R.id.titulo);
		titulo.setTypeface(fuente);

		// The app name is shown as the title unless the entity resource equals "43", in which case
		// the title keeps its layout settings.
		if (!this.getResources().getString(R.string.genericoEntidadAyuntamiento)
				.equals("43")) {
			titulo.setText(R.string.app_name);
			titulo.setVisibility(View.VISIBLE);
		}

		confirmar = (Button) findViewById(R.id.btnaceptarregistro);

/* Botón aceptar (usuario registrado) */

		confirmar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View notUsed) {

				Intent intent = new Intent(getApplicationContext(),
						LoginActivity.class);
				startActivity(intent);
				finish();
			}

		});

	}

	@Override
	public void onBackPressed() {
		Intent itent = new Intent(getApplicationContext(), LoginActivity.class);
		startActivity(itent);
		this.finish();
	}

	@Override
	protected void onPause() {
		// Finishing on pause keeps this confirmation out of the back stack once the user moves on.
		super.finish();
		super.onPause();

	}

}
