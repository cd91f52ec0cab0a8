/*
 * Feeds a Gallery with image thumbnails: the constructor reads the item background from the theme
 * once, and getView wraps each held ImageView's drawable in a new fixed 150x150 view.
 */
package com.tallelio.Adaptadores;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.tallelio.Torreon.R;

import java.util.List;

/**
 * Adaptador para la galeria de imagenes
 */
public class ImageAdapter extends BaseAdapter {
	private int GalItemBg;

	private Activity actividad;

	private List<ImageView> vistas;

	public List<ImageView> getVistas() {
		return vistas;
	}

	public void setVistas(List<ImageView> vistas) {
		this.vistas = vistas;
	}

	public ImageAdapter(final Activity actividad, final List<ImageView> lista) {
		this.actividad = actividad;
		this.vistas = lista;
		TypedArray typArray = actividad.getBaseContext().obtainStyledAttributes(
				R.styleable.GalleryTheme);
		// Index 0 of the GalleryTheme styleable holds the background; 0 is the fallback when the
		// theme lacks it, and the array is recycled once read.
		this.GalItemBg = typArray.getResourceId(0,0);
		typArray.recycle();
	}

	public synchronized int getCount() {
		return vistas.size();
	}

	/**
	 * Returns the position itself, not the ImageView, so callers must index vistas to reach the
	 * image.
	 */
	public synchronized Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imgView = new ImageView(actividad);
		imgView.setImageDrawable(vistas.get(position).getDrawable());
		imgView.setLayoutParams(new Gallery.LayoutParams(150, 150));
		imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imgView.setBackgroundResource(GalItemBg);
		return imgView;
	}
}
