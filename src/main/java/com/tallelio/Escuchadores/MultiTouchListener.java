package com.tallelio.Escuchadores;

import android.content.Context;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.tallelio.Interfaces.OnMultiTouchListener;

/**
 * Gestos de dos dedos sobre el mapa: pellizcar para acercar o alejar y arrastrar con los dos
 * dedos para desplazarlo. MapTouchListener sólo le pasa los eventos con más de un dedo.
 */
public class MultiTouchListener implements OnMultiTouchListener {

	/**
	 * Cuánto tiene que crecer (o encoger) la distancia entre los dedos para cambiar un nivel de zoom.
	 */
	private static final float FACTOR_ZOOM = 1.5f;

	private MapView mapa;
	private MotionEvent eventoAnterior;
	/**
	 * Distancia entre los dedos en el último cambio de zoom.
	 */
	private float distanciaBase;

	public MultiTouchListener(Context cont, MapView map) {
		mapa = map;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int accion = event.getAction() & MotionEvent.ACTION_MASK;
		boolean tratado = false;
		if (accion == MotionEvent.ACTION_POINTER_DOWN) {
			distanciaBase = distancia(event);
		} else if (accion == MotionEvent.ACTION_MOVE && eventoAnterior != null
				&& eventoAnterior.getPointerCount() > 1) {
			tratado = onPinch(event) || onTwoFingerScroll(event);
		}
		if (eventoAnterior != null) {
			eventoAnterior.recycle();
		}
		eventoAnterior = MotionEvent.obtain(event);
		return tratado;
	}

	/**
	 * Acerca o aleja un nivel cuando la distancia entre los dedos ha cambiado lo suficiente.
	 */
	@Override
	public boolean onPinch(MotionEvent event) {
		float actual = distancia(event);
		if (distanciaBase <= 0) {
			distanciaBase = actual;
			return false;
		}
		if (actual > distanciaBase * FACTOR_ZOOM) {
			mapa.getController().zoomIn();
		} else if (actual < distanciaBase / FACTOR_ZOOM) {
			mapa.getController().zoomOut();
		} else {
			return false;
		}
		distanciaBase = actual;
		return true;
	}

	/**
	 * Desplaza el mapa lo mismo que se ha movido el punto medio entre los dedos.
	 */
	@Override
	public boolean onTwoFingerScroll(MotionEvent event) {
		int dx = (int) (puntoMedioX(event) - puntoMedioX(eventoAnterior));
		int dy = (int) (puntoMedioY(event) - puntoMedioY(eventoAnterior));
		if (dx == 0 && dy == 0) {
			return false;
		}
		GeoPoint centro = mapa.getProjection().fromPixels(mapa.getWidth() / 2 - dx,
				mapa.getHeight() / 2 - dy);
		mapa.getController().setCenter(centro);
		return true;
	}

	@Override
	public MotionEvent getPreviousEvent() {
		return eventoAnterior;
	}

	private static float distancia(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private static float puntoMedioX(MotionEvent event) {
		return (event.getX(0) + event.getX(1)) / 2;
	}

	private static float puntoMedioY(MotionEvent event) {
		return (event.getY(0) + event.getY(1)) / 2;
	}
}
