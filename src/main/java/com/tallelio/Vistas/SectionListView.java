package com.tallelio.Vistas;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tallelio.Adaptadores.DenunciaResumenSectionListAdapter;

/**
 * Lista de incidencias con secciones. Al recibir un DenunciaResumenSectionListAdapter lo registra
 * como escuchador de pulsaciones cortas y largas, que abren o borran la incidencia.
 */
public class SectionListView extends ListView {

	public SectionListView(Context context) {
		super(context);
	}

	public SectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof DenunciaResumenSectionListAdapter) {
			DenunciaResumenSectionListAdapter adaptador = (DenunciaResumenSectionListAdapter) adapter;
			setOnItemClickListener(adaptador);
			setOnItemLongClickListener(adaptador);
		}
	}
}
