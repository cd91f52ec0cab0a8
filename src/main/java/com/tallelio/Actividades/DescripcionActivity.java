/*
 * Lets the user write the text description of the current report held in Modelo, plus a hole's
 * thickness, length and width. The description and a "habilitado" flag come in as intent extras.
 * When the flag is "false" the text is shown read-only and the save button is hidden. Saving
 * parses the non-empty dimensions into the report, stores the description and returns to
 * FormNuevaDenunciaActivity. A background task may fill a missing thickness from city data, then
 * copies any nonzero dimension of the report into its field.
 */
package com.tallelio.Actividades;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallelio.Controlador.Controlador;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

import java.util.ArrayList;

public class DescripcionActivity extends DashboardActivity {
	
	private TextView titulo;
	private Button next;
	/**
	 * The dimension fields are read by the save handler and written by the task's onPostExecute,
	 * so they must be bound before the task starts at the end of onCreate.
	 */
	private EditText descripcion, espesor, longitud, ancho;
	private LinearLayout layout_dimensiones;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Typeface fuente = Typeface.createFromAsset(getAssets(), "fonts/framdcn.tff");

		setContentView(R.layout.form_descripcion);
		
		titulo = (TextView) findViewById(R.id.titulo);
		next = (Button) findViewById(R.id.btn2);
		descripcion = (EditText) findViewById(R.id.descripcion);
		
		layout_dimensiones = (LinearLayout) findViewById(R.id.desc_layout_dimensiones);
		
		espesor = (EditText) findViewById(R.id.desc_edit_Espesor);
		longitud = (EditText) findViewById(R.id.desc_edit_Longitud);
		ancho = (EditText) findViewById(R.id.desc_edit_Ancho);
		
		// Sets Controlador's new-report flag to false each time this screen is created.
		Controlador.setDenunciaNueva(false);
		
		// Si la aplicación no es la "G", ocultar las dimensiones
		if(!Modelo.getUsuarioActual().getAplicacion().equals("G")){
			layout_dimensiones.setVisibility(View.GONE);
		}
		
		// Without extras the flag stays null, and a null flag leaves the screen editable, because
		// both checks below need the exact string "false".
		String flag = null;
		String desc = null;
		Bundle params = getIntent().getExtras();
		if (params != null) {
			desc = (String) params.get("descripcion"); // su descripcion
			flag = (String) params.get("habilitado"); // boolean si se puede editar o no
		}
		
		titulo.setTypeface(fuente);
		titulo.setText(R.string.titulo_Descripcion);
		
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Guardar dimensiones siempre...
				if (!espesor.getText().toString().equals("")) {
					// A value that doesn't parse as a double is logged and skipped, leaving the
					// report's earlier value; for example "12,5" makes parseDouble throw, while
					// "12.5" is stored.
					try {
						Double esp = Double.parseDouble(espesor.getText().toString());
						Modelo.getDenunciaActual().setEspesorAgujero(esp);
					} catch (Exception e) { e.printStackTrace(); }
				}
				
				if (!longitud.getText().toString().equals("")) {
					try {
						Double lng = Double.parseDouble(longitud.getText().toString());
						Modelo.getDenunciaActual().setLongitudAgujero(lng);
					} catch (Exception e) {e.printStackTrace();}
				}
				
				if (!ancho.getText().toString().equals("")) {
					try {
						Double anch = Double.parseDouble(ancho.getText().toString());
						Modelo.getDenunciaActual().setAnchoAgujero(anch);
					} catch (Exception e) { e.printStackTrace(); }
				}
				
				// Unlike the dimensions, the description is stored even when empty.
				Modelo.actualizarDenuncia("desaveria", descripcion.getText().toString());
				Intent itent = new Intent(getApplicationContext(), FormNuevaDenunciaActivity.class);
				startActivity(itent);
				finish();

			}
		});

		if (flag != null && flag.equals("false")) {
			next.setVisibility(View.GONE);
		}
		
		descripcion.setTypeface(fuente);
		
		if (flag != null && flag.equals("false")){
			descripcion.setText(desc); 
			// This branch runs only when the flag is "false", so Boolean.valueOf yields false in
			// all three calls, which disables the field and blocks focus.
			descripcion.setEnabled(Boolean.valueOf(flag));
			descripcion.setFocusable(Boolean.valueOf(flag).booleanValue());
			descripcion.setFocusableInTouchMode(Boolean.valueOf(flag));
			
			InputFilter filter = new InputFilter() { // impide cualquier edicion del texto
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {  // al borrar se conserva el texto y no se inserta caracter alguno
					// An empty source means a deletion, and returning the replaced range keeps
					// that text; any insertion returns "", so typing "a" adds nothing.
					if (source.length() < 1) {
						return dest.subSequence(dstart, dend);
					} else {
						return "";
					}
				}
			};
			descripcion.setFilters(new InputFilter[] { filter });
		}
		
		// Runs in both modes, and is started last so that every field it fills is already bound.
		new RecuperarParametrosPorDefectoTask().execute();
	}
	
	// Task que recupera los valores de espesor por defecto de la ciudad
	private class RecuperarParametrosPorDefectoTask extends AsyncTask<Void, Void, Void> {
		
		@Override
	    protected void onPreExecute () {
			super.onPreExecute();
	    }
		
		@Override
		protected Void doInBackground(Void ... task) {
			
    	 
			try{
				// A thrown exception, including a value at index 21 that isn't a number, is caught
				// below and leaves the thickness unchanged.
				ArrayList<String> devolver = Modelo.obtenerDatosInicialesCiudadString(String.valueOf(Modelo.getUsuarioActual().getUsuarioId()));
				
				// The value at index 21, when not blank or "-", fills the thickness of a report
				// that has none (0.0).
				if (devolver.size() > 21 && !devolver.get(21).equals("")&& !devolver.get(21).equals("-")
						&& Modelo.getDenunciaActual().getEspesorAgujero() == 0.0) {
					Modelo.getDenunciaActual().setEspesorAgujero(Double.parseDouble(devolver.get(21)));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}	
     	 
			return null;
		}
		
		@Override
		protected void onCancelled () {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute (Void result) {
	    	 
			// Runs on the UI thread, so it may set text; 0.0 counts as unset and leaves that field
			// empty, while nonzero length and width come from earlier saves.
			if(Modelo.getDenunciaActual().getEspesorAgujero() != 0.0){
				espesor.setText(String.valueOf(Modelo.getDenunciaActual().getEspesorAgujero()));
			}
			if(Modelo.getDenunciaActual().getLongitudAgujero() != 0.0){
				longitud.setText(String.valueOf(Modelo.getDenunciaActual().getLongitudAgujero()));		
			}
			if(Modelo.getDenunciaActual().getAnchoAgujero() != 0.0 ){
				ancho.setText(String.valueOf(Modelo.getDenunciaActual().getAnchoAgujero()));		
			}
		}	
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate, so this model value replaces any description set from the
		// extras, except on a read-only screen, which keeps the one it was given.
		if (descripcion.isEnabled()) {
			descripcion.setText(Modelo.getDenunciaActual().getDesaveria());
		}
	}

	@Override
	public void onBackPressed() {
		// Going back reopens the form without storing anything typed on this screen.
		finish();
		Intent itent = new Intent(getApplicationContext() ,FormNuevaDenunciaActivity.class);
		startActivity(itent);
	}

	@Override
	protected void onPause() {
		// Finishing on every pause means the screen closes whenever the user leaves it.
		super.finish();
		super.onPause();
	}

}
