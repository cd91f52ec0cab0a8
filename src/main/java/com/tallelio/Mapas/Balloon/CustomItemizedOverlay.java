/*
 * Shows incident markers on a map view, and when a marker's balloon is tapped it loads that
 * incident's details and opens the incident form. Items go in through addOverlay, and the base
 * overlay reads them back by index through size and createItem. A tap copies the incident's
 * source, the current user id and the incident id into fields, then starts a background task. That
 * task shows a progress dialog, loads the details from those fields and either starts
 * FormUnaIncidenciaActivity or shows an alert.
 */
package com.tallelio.Mapas.Balloon;

import Utilidades.UIUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.tallelio.Actividades.FormUnaIncidenciaActivity;
import com.tallelio.Actividades.MapaMisIncidenciasAPI_1;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

import java.util.ArrayList;

public class CustomItemizedOverlay<Item extends OverlayItem> extends BalloonItemizedOverlay<CustomOverlayItem> {
	
	
    /**
     * Created in onPreExecute and dismissed in onPostExecute of the same task.
     */
    private ProgressDialog dialogoProgreso;
    /**
     * Written by onBalloonTap just before the task starts and read by doInBackground.
     */
    private String proc;
    private int usu;
    private int aviso; 
    private Context contexto;
    private MapaMisIncidenciasAPI_1 actividad;
    
	/**
	 * The list order gives the index the base overlay passes to createItem.
	 */
	private ArrayList<CustomOverlayItem> m_overlays = new ArrayList<CustomOverlayItem>();

	
	public CustomItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(boundCenter(defaultMarker), mapView);
		// This context must be an Activity, because onBalloonTap casts it to one for the network
		// check.
		contexto = mapView.getContext();

	}
	
	public void addOverlay(CustomOverlayItem overlay) {
	    m_overlays.add(overlay);
	    // populate has to follow each add so the base overlay refreshes its items from size and
	    // createItem.
	    populate();	
	}

	@Override
	protected CustomOverlayItem createItem(int i) {
	    return m_overlays.get(i);
	}
	
	@Override
	public int size() {
	    return m_overlays.size();
	}
	
	@Override
	protected boolean onBalloonTap(int index, CustomOverlayItem item) {
		
		// carga los detalles de la incidencia y abre el formulario
		if (UIUtils.hayinternet((Activity) contexto)) {
			proc = item.getmDenuncia().getProcedenciaBD();
			usu = Modelo.getUsuarioActual().getUsuarioId();
			aviso = item.getmDenuncia().getAvisoId();
			// The task ignores its constructor arguments and reads proc, usu and aviso from the
			// fields set just above.
			SaltaOtraActividadTask saltarotraactividad =new SaltaOtraActividadTask(actividad, proc, aviso);
			saltarotraactividad.execute(new Integer[]{0});		
		} else {
			UIUtils.showAlert(contexto, R.string.genericoTitulo_aviso, R.string.mensaje_fallo_network);
		}
		// Returning true marks the tap as handled, whether or not the load was started.
		return true;
	}
	
	
	private class SaltaOtraActividadTask extends AsyncTask<Integer, Integer, Integer> {
		public SaltaOtraActividadTask(Activity activity, String procedenciaBD, Integer avisoid) {
		}
		/**
		 * Runs off the UI thread. It returns 0 when the details are loaded and -1 when the load
		 * throws, so onPostExecute opens the form only in the first case.
		 */
		protected Integer doInBackground(Integer... task) {
		try {
			Modelo.getDatosIncidencia(proc, usu, aviso);
		} catch (Exception e) {
			return -1;
		}
		return 0;
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	@Override
	protected void onPreExecute() {

		// Modal and indeterminate, with an empty title and the loading text from resources.
		dialogoProgreso = ProgressDialog.show(
				CustomItemizedOverlay.this.contexto, "",
				CustomItemizedOverlay.this.contexto.
				getResources().getString(R.string.cargando_detalles), 
				true);
		super.onPreExecute();
	}
	@Override
	protected void onPostExecute(Integer result) {
		dialogoProgreso.dismiss();
		if (result != 0) {
			// The details could not be loaded: the user is told and the form is not opened.
			UIUtils.showAlert(contexto, R.string.genericoTitulo_aviso, R.string.registroErrorRed);
		} else {
			// Opens the form with no extras, so the form gets nothing from this Intent about which
			// incident was loaded.
			Intent intencion = new Intent(
					CustomItemizedOverlay.this.contexto.getApplicationContext(), 
					FormUnaIncidenciaActivity.class);
			CustomItemizedOverlay.this.contexto.startActivity(intencion);
		}
		super.onPostExecute(result);
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
	}


	@Override
	protected BalloonOverlayView<CustomOverlayItem> createBalloonOverlayView() {
		// Each balloon view is built with the map view's context and the base overlay's bottom
		// offset.
		return new CustomBalloonOverlayView<CustomOverlayItem>(getMapView().getContext(), getBalloonBottomOffset());
	}
	
	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		// Every call passes shadow as false to the base class, whatever the caller asked for.
		return super.draw(canvas, mapView, false, when);
	}
	
	

}
