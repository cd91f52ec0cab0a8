/*
 * Extends the map library's OverlayItem so that each marker also carries the DenunciaResumen it
 * shows, which CustomItemizedOverlay reads when its balloon is tapped, plus an optional aviso id
 * string.
 */
package com.tallelio.Mapas.Balloon;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.tallelio.Modelo.Entidades.DenunciaResumen;

public class CustomOverlayItem extends OverlayItem {
	/**
	 * Not set by the constructor; it stays null until setmAvisoid is called.
	 */
	protected String mAvisoid;
	protected DenunciaResumen mDenuncia;
	
	public CustomOverlayItem(GeoPoint point, String title, String snippet, DenunciaResumen den) {
		super(point, title, snippet);
		this.mDenuncia = den;
	}

	public DenunciaResumen getmDenuncia() {
		return mDenuncia;
	}

	public void setmDenuncia(DenunciaResumen Denuncia) {
		this.mDenuncia = Denuncia;
	}
	
	public String getmAvisoid() {
		return mAvisoid;
	}
	
	public void setmAvisoid(String avisoid) {
		this.mAvisoid = avisoid;
	}
	
}
