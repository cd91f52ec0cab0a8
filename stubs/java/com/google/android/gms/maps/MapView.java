// Stand-in for Google Play services maps (com.google.android.gms.maps.MapView): holds one GoogleMap that keeps state; draws no map, only a plain background.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private static final int FONDO = 0xFFE5E3DF;

	private final GoogleMap mapa = new GoogleMap();

	public MapView(Context context) {
		super(context);
		setBackgroundColor(FONDO);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(FONDO);
	}

	// Ciclo de vida: no hay nada que crear ni liberar.
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}

	// Nunca null: el mapa siempre esta disponible (ver MapsInitializer para el caso sin Play services).
	public GoogleMap getMap() {
		return mapa;
	}
}
