/*
 * Supplies a spinner's entries from a string list, but the very first view it builds shows the
 * fixed textoMostrado instead of an entry; every later call falls back to the normal ArrayAdapter
 * view.
 */
package com.tallelio.Adaptadores;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tallelio.Torreon.R;

import java.util.Collections;
import java.util.List;

/**
 * Adaptador de la lista desplegable customizada; la primera vista
 * muestra un texto fijo.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

	private List<String> lista;

	private Context contexto;

	/**
	 * Cleared by the first getView call, so the fixed text appears only once per adapter instance,
	 * whatever position was asked for.
	 */
	private boolean firstTime = true;

	private String textoMostrado;

	public SpinnerAdapter(Context context, int textViewResourceId,
			List<String> items,String textoMostrado) {
		super(context, textViewResourceId, items);
		this.contexto = context;
		this.lista = items;
		this.textoMostrado=textoMostrado;
	}

	public void orderList() {
		Collections.sort(this.lista);

	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View view = null;
		if (this.firstTime) {
			firstTime = false;
			view = new TextView(this.contexto);
			((TextView) view).setTextAppearance(this.contexto,
					R.style.MySpinner);
			((TextView) view).setText(this.textoMostrado);
		} else {
			view = super.getView(position, v, parent);
		}
		return view;
	}
}
