package com.tallelio.Mapas.Balloon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;
import com.tallelio.Torreon.R;

/**
 * Globo que se muestra sobre el marcador pulsado con el título y el texto del elemento. Deja
 * balloonBottomOffset píxeles libres por debajo para no tapar el marcador.
 */
public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {

	private View cuerpo;
	private TextView titulo;
	private TextView texto;

	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		this(context, balloonBottomOffset, R.layout.balloon_overlay);
	}

	/**
	 * Para las subclases que usan otro layout con los mismos ids.
	 */
	protected BalloonOverlayView(Context context, int balloonBottomOffset, int layout) {
		super(context);
		setPadding(0, 0, 0, balloonBottomOffset);
		LayoutInflater.from(context).inflate(layout, this);
		cuerpo = findViewById(R.id.balloon_inner_layout);
		titulo = (TextView) findViewById(R.id.balloon_item_title);
		texto = (TextView) findViewById(R.id.balloon_item_snippet);
		// El botón de cerrar sólo oculta el globo.
		findViewById(R.id.balloon_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Rellena el globo con los textos del elemento.
	 */
	public void setData(Item item) {
		titulo.setText(item.getTitle());
		texto.setText(item.getSnippet());
	}

	/**
	 * Parte del globo que responde a la pulsación (todo menos el botón de cerrar).
	 */
	public View getCuerpo() {
		return cuerpo;
	}
}
