/*
 * Balloon overlay backed by a growing list. addOverlay appends an item and calls populate, which
 * makes ItemizedOverlay read size and then createItem for each index, so the new marker is drawn
 * and can be tapped.
 */
package com.tallelio.Mapas.Balloon;

import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Overlay con los marcadores que se van añadiendo con addOverlay.
 */
public class MyItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> m_overlays = new ArrayList<OverlayItem>();

	public MyItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		// boundCenter centres the marker on its point, so getBalloonBottomOffset is half the
		// height: a 40-pixel marker gets top -20 and a 20-pixel offset.
		super(boundCenter(defaultMarker), mapView);
	}

	public void addOverlay(OverlayItem overlay) {
		m_overlays.add(overlay);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return m_overlays.get(i);
	}

	@Override
	public int size() {
		return m_overlays.size();
	}
}
