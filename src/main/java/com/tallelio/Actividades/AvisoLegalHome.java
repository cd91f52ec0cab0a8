package com.tallelio.Actividades;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

/**
 * Muestra el aviso legal abierto desde la pantalla de inicio. HomeActivity se cierra al abrir
 * esta pantalla, así que volver la arranca de nuevo.
 */
public class AvisoLegalHome extends Activity {

	private TextView texto;
	private View atras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aviso_legal);

		// El texto lo cargó Splash o Login; puede venir en HTML.
		texto = (TextView) findViewById(R.id.AvisoLegal);
		texto.setText(Html.fromHtml(Modelo.getAvisoLegal()));

		atras = findViewById(R.id.btnAtrasAviso);
		atras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				volver();
			}
		});
	}

	@Override
	public void onBackPressed() {
		volver();
	}

	protected void volver() {
		Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
		startActivity(intent);
		finish();
	}
}
