// Stand-in for Google Maps Android API v1 (com.google.android.maps.MapView): keeps centre, zoom, satellite mode and overlays; draws no map, only a plain background and its overlays.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private static final int ZOOM_MINIMO = 1;
	private static final int ZOOM_MAXIMO = 21;
	private static final int FONDO = 0xFFE5E3DF;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controlador = new MapController(this);
	private GeoPoint centro = new GeoPoint(0, 0);
	private int zoom = ZOOM_MINIMO;
	private boolean satelite;

	// Arrastre en curso (onTouchEvent).
	private float ultimoX;
	private float ultimoY;
	private boolean arrastrando;

	// Proyeccion lineal: 256 * 2^zoom pixeles dan la vuelta al mundo, con el centro en el medio de la vista.
	private final Projection proyeccion = new Projection() {
		public GeoPoint fromPixels(int x, int y) {
			double e6PorPixel = e6PorPixel();
			return new GeoPoint(
					(int) Math.round(centro.getLatitudeE6() - (y - getHeight() / 2.0) * e6PorPixel),
					(int) Math.round(centro.getLongitudeE6() + (x - getWidth() / 2.0) * e6PorPixel));
		}

		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double e6PorPixel = e6PorPixel();
			out.x = (int) Math.round(getWidth() / 2.0 + (in.getLongitudeE6() - centro.getLongitudeE6()) / e6PorPixel);
			out.y = (int) Math.round(getHeight() / 2.0 - (in.getLatitudeE6() - centro.getLatitudeE6()) / e6PorPixel);
			return out;
		}
	};

	// La clave no se comprueba.
	public MapView(Context context, String apiKey) {
		super(context);
		iniciar();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniciar();
	}

	private void iniciar() {
		setBackgroundColor(FONDO);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controlador;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return proyeccion;
	}

	public GeoPoint getMapCenter() {
		return centro;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public int getMaxZoomLevel() {
		return ZOOM_MAXIMO;
	}

	// No se dibujan controles de zoom.
	public void setBuiltInZoomControls(boolean on) {
	}

	public boolean isSatellite() {
		return satelite;
	}

	public void setSatellite(boolean on) {
		satelite = on;
	}

	void centrar(GeoPoint punto) {
		centro = punto;
		redibujar();
	}

	int ampliar(int nivel) {
		zoom = Math.max(ZOOM_MINIMO, Math.min(ZOOM_MAXIMO, nivel));
		redibujar();
		return zoom;
	}

	private double e6PorPixel() {
		return 360E6 / (256.0 * Math.pow(2, zoom));
	}

	// Las vistas hijas con MapView.LayoutParams siguen a su punto.
	private void redibujar() {
		requestLayout();
		invalidate();
	}

	// Un dedo que se arrastra desplaza el centro; un toque sin arrastre se da a los overlays (onTap).
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || !isClickable()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			ultimoX = event.getX();
			ultimoY = event.getY();
			arrastrando = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - ultimoX;
			float dy = event.getY() - ultimoY;
			int margen = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (!arrastrando && Math.abs(dx) < margen && Math.abs(dy) < margen) {
				break;
			}
			arrastrando = true;
			double e6PorPixel = e6PorPixel();
			centrar(new GeoPoint(
					(int) Math.round(centro.getLatitudeE6() + dy * e6PorPixel),
					(int) Math.round(centro.getLongitudeE6() - dx * e6PorPixel)));
			ultimoX = event.getX();
			ultimoY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (!arrastrando) {
				GeoPoint punto = proyeccion.fromPixels((int) event.getX(), (int) event.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(punto, this)) {
						break;
					}
				}
			}
			break;
		}
		return true;
	}

	// Sobre el fondo liso, cada overlay: primero su sombra y luego lo demas.
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long ahora = SystemClock.uptimeMillis();
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, true, ahora);
			overlay.draw(canvas, this, false, ahora);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	// Las hijas con MapView.LayoutParams van a su punto, segun su alignment; las demas arriba a la izquierda.
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point punto = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View hija = getChildAt(i);
			if (hija.getVisibility() == View.GONE) {
				continue;
			}
			int ancho = hija.getMeasuredWidth();
			int alto = hija.getMeasuredHeight();
			int x = 0;
			int y = 0;
			if (hija.getLayoutParams() instanceof LayoutParams) {
				LayoutParams parametros = (LayoutParams) hija.getLayoutParams();
				proyeccion.toPixels(parametros.point, punto);
				x = punto.x;
				y = punto.y;
				switch (parametros.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
				case Gravity.CENTER_HORIZONTAL: x -= ancho / 2; break;
				case Gravity.RIGHT: x -= ancho; break;
				}
				switch (parametros.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
				case Gravity.CENTER_VERTICAL: y -= alto / 2; break;
				case Gravity.BOTTOM: y -= alto; break;
				}
			}
			hija.layout(x, y, x + ancho, y + alto);
		}
	}

	// Vista hija anclada a un punto del mapa.
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
