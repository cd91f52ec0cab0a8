package com.tallelio.Mapas.Balloon;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

/**
 * Overlay de marcadores que, al pulsar uno, muestra encima un globo con sus datos. Pulsar el globo
 * llama a onBalloonTap con el elemento. Sólo queda abierto un globo en todo el mapa.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private MapView mapView;
	private Drawable marcador;
	private BalloonOverlayView<Item> balloonView;
	private int indiceActual;
	private Item itemActual;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.marcador = defaultMarker;
		this.mapView = mapView;
	}

	/**
	 * Muestra el globo del elemento pulsado.
	 */
	@Override
	protected boolean onTap(int index) {
		indiceActual = index;
		itemActual = getItem(index);
		ocultarOtrosGlobos();
		if (balloonView == null) {
			balloonView = createBalloonOverlayView();
			balloonView.getCuerpo().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBalloonTap(indiceActual, itemActual);
				}
			});
		} else {
			mapView.removeView(balloonView);
		}
		balloonView.setData(itemActual);
		balloonView.setVisibility(View.VISIBLE);
		mapView.addView(balloonView, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, itemActual.getPoint(), MapView.LayoutParams.BOTTOM_CENTER));
		return true;
	}

	/**
	 * Se llama al pulsar el globo abierto. Por defecto no hace nada.
	 */
	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	protected BalloonOverlayView<Item> createBalloonOverlayView() {
		return new BalloonOverlayView<Item>(getMapView().getContext(), getBalloonBottomOffset());
	}

	protected MapView getMapView() {
		return mapView;
	}

	/**
	 * Lo que sobresale el marcador por encima de su punto, para que el globo no lo tape.
	 */
	public int getBalloonBottomOffset() {
		return -marcador.getBounds().top;
	}

	private void ocultarGlobo() {
		if (balloonView != null) {
			balloonView.setVisibility(View.GONE);
		}
	}

	private void ocultarOtrosGlobos() {
		for (Overlay overlay : mapView.getOverlays()) {
			if (overlay instanceof BalloonItemizedOverlay && overlay != this) {
				((BalloonItemizedOverlay<?>) overlay).ocultarGlobo();
			}
		}
	}
}
