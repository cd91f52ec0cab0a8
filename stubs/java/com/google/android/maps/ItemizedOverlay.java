// Stand-in for Google Maps Android API v1 (com.google.android.maps.ItemizedOverlay): an overlay of marker items read through populate(); a tap on a marker calls onTap(index).
// Not in the real API, for tests: getDefaultMarker().
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable marcadorPorDefecto;
	private final List<Item> elementos = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.marcadorPorDefecto = defaultMarker;
	}

	// El punto del elemento queda en el centro del dibujo.
	protected static Drawable boundCenter(Drawable balloon) {
		int ancho = balloon.getIntrinsicWidth();
		int alto = balloon.getIntrinsicHeight();
		balloon.setBounds(-ancho / 2, -alto / 2, ancho - ancho / 2, alto - alto / 2);
		return balloon;
	}

	// El punto del elemento queda en el centro del borde de abajo.
	protected static Drawable boundCenterBottom(Drawable balloon) {
		int ancho = balloon.getIntrinsicWidth();
		int alto = balloon.getIntrinsicHeight();
		balloon.setBounds(-ancho / 2, -alto, ancho - ancho / 2, 0);
		return balloon;
	}

	public Drawable getDefaultMarker() {
		return marcadorPorDefecto;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	// Vuelve a leer size() y createItem(i); los cambios de la subclase no se ven hasta llamarlo.
	protected final void populate() {
		elementos.clear();
		for (int i = 0; i < size(); i++) {
			elementos.add(createItem(i));
		}
	}

	public final Item getItem(int position) {
		return elementos.get(position);
	}

	// Toque sobre el elemento index; las subclases lo sobrescriben.
	protected boolean onTap(int index) {
		return false;
	}

	// Busca, del ultimo al primero, el elemento cuyo marcador contiene el punto tocado.
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection proyeccion = mapView.getProjection();
		Point toque = proyeccion.toPixels(p, null);
		Point punto = new Point();
		for (int i = elementos.size() - 1; i >= 0; i--) {
			Item elemento = elementos.get(i);
			proyeccion.toPixels(elemento.getPoint(), punto);
			if (marcadorDe(elemento).getBounds().contains(toque.x - punto.x, toque.y - punto.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	// Sin sombras: solo se dibujan los marcadores en la pasada normal.
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		Projection proyeccion = mapView.getProjection();
		Point punto = new Point();
		for (Item elemento : elementos) {
			proyeccion.toPixels(elemento.getPoint(), punto);
			canvas.save();
			canvas.translate(punto.x, punto.y);
			marcadorDe(elemento).draw(canvas);
			canvas.restore();
		}
	}

	private Drawable marcadorDe(Item elemento) {
		return elemento.marcador != null ? elemento.marcador : marcadorPorDefecto;
	}
}
