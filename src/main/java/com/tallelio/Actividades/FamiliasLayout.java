/*
 * Builds at runtime a scrollable grid of family buttons read through DBManager, plus an extra
 * button when the usaBotonMas resource is "1". Tapping a button opens FamiliaNuevaDenuncia's form,
 * FormNuevaDenunciaActivity, with that button's FamiliaID. Cell size comes from the screen, with
 * three columns in portrait and five in landscape. Back always opens a dialog; confirming deletes
 * the stored Aviso rows with AvisoEstado 0, empties the current report's image list and replaces
 * the report with a new reset one, then goes home.
 */
package com.tallelio.Actividades;

import Utilidades.Boton;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tallelio.Manejadores.DBManager;
import com.tallelio.Modelo.Entidades.DenunciaActual;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

import java.util.ArrayList;
import java.util.List;

public class FamiliasLayout extends Activity {

	/**
	 * Serves both as the column count in landscape and as the divisor of the portrait height into
	 * cell height.
	 */
	public static final int COLUMNAS_HORIZONTAL = 5;
	public static final float PESO_BOTON = 0.2f;
	public static final float PESO_TEXTO = 0.4f;
	public static final int COLUMNAS_VERTICAL = 3;
	
	private ProgressDialog dialogoProgreso = null;
	int height, width;
	int altoCuadrito, anchoCuadrito;
	List<Boton> botones = new ArrayList<Boton>();
	int columnas;
	ScrollView scroll;
	private boolean usarBotonMas;
	
	public ProgressDialog getDialogoProgreso() {
		return dialogoProgreso;
	}

	public void setDialogoProgreso(ProgressDialog dialogoProgreso) {
		this.dialogoProgreso = dialogoProgreso;
	}

	TextView textoCuadrito = null;
	LinearLayout linearLayoutCuadrito = null;
	TableRow row = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		usarBotonMas = getResources().getString(R.string.usaBotonMas).
				equals("1"); 
		
		try {
			Display display = getWindowManager().getDefaultDisplay();
			width = display.getWidth();
			height = display.getHeight();
			anchoCuadrito = width / COLUMNAS_VERTICAL;
			altoCuadrito = height / COLUMNAS_HORIZONTAL;
			columnas = COLUMNAS_VERTICAL;
			if (width > height) { // hay que invertir las dimensiones para dibujo horizontal
				// Swaps width and height without a temporary: 1280x800 becomes width 2080, height
				// 1280, width 800.
				width = width + height;
				height = width - height;
				width = width - height;
				// After the swap, landscape cells use the same math as portrait: 800x480 becomes
				// width 480, height 800, giving 160x160 cells in five columns, while 480x800
				// portrait gives 160x160 in three.
				anchoCuadrito = height / COLUMNAS_HORIZONTAL;
				altoCuadrito = width / COLUMNAS_VERTICAL;
				columnas = COLUMNAS_HORIZONTAL;
			}

			LayoutDinamico();

		} catch (Exception e) {
			// Any failure while measuring or building replaces the whole screen with the
			// exception's message.
			String error = e.getMessage();
			textoCuadrito = new TextView(this);
			textoCuadrito.setText(error);
			setContentView(textoCuadrito);
		}
	}

	private void LayoutDinamico() {

		int i = 0;
		// The database stays open only while the buttons are read and is closed before any view is
		// built.
		DBManager bbdd = new DBManager(this);
		bbdd.abrirBD();
		botones = bbdd.leerFamiliasBBDD();		
		if(usarBotonMas) {
			Boton botonMas = bbdd.familiaMas();	 	
			if(botonMas != null) {
				botones.add(botonMas);
			}
		}		
		bbdd.close();
		scroll = new ScrollView(this);
		scroll.setBackgroundColor(Color.GRAY);
		TableLayout tableLayout = new TableLayout(this);
		// Every cell shares this one params object with weight 1, so the cells split each row
		// evenly.
		TableRow.LayoutParams TableRowParams = new TableRow.LayoutParams(width, altoCuadrito, 1);

		// Each pass builds one row of up to columnas cells; for example, 7 buttons in 3 columns
		// give rows of 3, 3 and 1.
		while (i < botones.size()) {
			row = new TableRow(this);

			for (int j = 0; j < columnas; j++) {
				if (i < botones.size() && botones.get(i) != null) { // si hay algun cuadrito

					linearLayoutCuadrito = new LinearLayout(this);
					linearLayoutCuadrito.setOrientation(LinearLayout.VERTICAL);
					// Inside each vertical cell the image takes weight 0.2 and the label 0.4.
					linearLayoutCuadrito.addView(botones.get(i).imageButton, new LinearLayout.LayoutParams(anchoCuadrito, altoCuadrito, PESO_BOTON));
					botones.get(i).imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

					row.addView(linearLayoutCuadrito, TableRowParams);

					botones.get(i).imageButton.setOnClickListener(new View.OnClickListener() { // evento para cualquier cuadrito

						public void onClick(View v) {

							// The listener can't capture the changing loop counter i, so it finds
							// the tapped cell by searching the list for the clicked image button.
							int j = 0; // obtener el index de el cuadrito pulsado
							while (j < botones.size() && !v.equals(botones.get(j).imageButton)) {
								j++;
							}
							if (v.equals(botones.get(j).imageButton)) {
								FamiliaElementoSeleccionado(botones.get(j).FamiliaID);
							}
						}
					});
					textoCuadrito = new TextView(this);
					textoCuadrito.setText(botones.get(i).texto);
					textoCuadrito.setGravity(Gravity.CENTER);
					linearLayoutCuadrito.addView(textoCuadrito, new LinearLayout.LayoutParams(anchoCuadrito, altoCuadrito, PESO_TEXTO));				
					i++;
				} // final // si hay algun cuadrito
			} // final for j

			tableLayout.addView(row);

		}
		scroll.addView(tableLayout);
		setContentView(scroll);

	} // final LayoutDinamico

	
	protected void FamiliaElementoSeleccionado(int FamiliaID) {
		Intent i = new Intent(getApplicationContext(), FormNuevaDenunciaActivity.class);
		i.putExtra("FamiliaID", FamiliaID);
		// Finishing closes the grid, so back from the form does not return here.
		startActivity(i);
		finish();

	}

	@Override
	public void onBackPressed() {
		mostrarAviso();
	}
	
	
	public void mostrarAviso () {
		try {
			
			AlertDialog.Builder dialogoAviso = new AlertDialog.Builder(this);
			dialogoAviso.setTitle("Tiene un aviso 'En Curso'");
			dialogoAviso.setMessage("Realmente desea eliminarlo?");
			// The dialog can't be dismissed with back, so the user must confirm or cancel.
			dialogoAviso.setCancelable(false);
			dialogoAviso.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogo1, int id) {
					ejecutar();					
				}
			});
			dialogoAviso.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogo1, int id) {
					// Cancel reopens the form; this activity then pauses, and onPause finishes it.
					Intent itent = new Intent(getApplicationContext(),FormNuevaDenunciaActivity.class);
					startActivity(itent);
				}
			});
			dialogoAviso.show();
			}			
		  catch(Exception e)
		{
		 e.getMessage();
		}
	}
	
	public void ejecutar() {		

		DBManager dbmanager = new DBManager(this);
		dbmanager.abrirBD();
		// Deletes the rows of table Aviso whose AvisoEstado is 0.
		dbmanager.borrar("Aviso", " AvisoEstado = 0");
		dbmanager.cerrarBD();
		
		// Removes images from the end, one at a time, until the list is empty; an empty list skips
		// the loop.
		int total = Modelo.getDenunciaActual().getListaImagenes().size() - 1;
		while(Modelo.getDenunciaActual().getListaImagenes().size() > 0 ) {
			Modelo.getDenunciaActual().getListaImagenes().remove(total);
			total--;
			
		}
		// The new report is also reset before HomeActivity is opened.
		Modelo.setDenunciaActual(new DenunciaActual());
		Modelo.getDenunciaActual().reset();
		Intent itent = new Intent(getApplicationContext(), HomeActivity.class);
		startActivity(itent);  
		super.finish();
		super.onPause();
	
			
	}
	
	@Override
	protected void onPause() {
		// Every pause finishes the activity, so leaving for the form or home never returns to this
		// grid.
		finish();
		super.onPause();

	}

}
