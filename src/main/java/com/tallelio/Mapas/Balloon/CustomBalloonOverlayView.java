/*
 * Balloon for an incident marker. It inflates its own layout through the parent's protected
 * constructor, which finds the shared title, snippet, body and close ids, and it also fills a code
 * field from the incident the item carries.
 */
package com.tallelio.Mapas.Balloon;

import android.content.Context;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;
import com.tallelio.Torreon.R;

/**
 * Globo de una incidencia: además del título y la dirección muestra su código.
 */
public class CustomBalloonOverlayView<Item extends OverlayItem> extends BalloonOverlayView<CustomOverlayItem> {

	private TextView codigo;

	public CustomBalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context, balloonBottomOffset, R.layout.custom_balloon_overlay);
		// Looked up only after the parent has inflated the layout into this view.
		codigo = (TextView) findViewById(R.id.balloon_item_avisoid);
	}

	@Override
	public void setData(CustomOverlayItem item) {
		super.setData(item);
		codigo.setText(item.getmDenuncia().getCodigo());
	}
}
