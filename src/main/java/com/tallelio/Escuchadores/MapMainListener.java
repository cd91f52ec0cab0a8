package com.tallelio.Escuchadores;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.tallelio.Actividades.FormNuevaDenunciaActivity;
import com.tallelio.Manejadores.Elementos.Calle;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;
import com.tallelio.Vistas.LocationViewers;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Clase que implementa el funcionamiento de las acciones con respecto al mapa (Marcadores, Zoon ,Click etc)
 * 
 */
public class MapMainListener {
	private MapClickListener mapClickListener = new MapClickListener();
	private MarkerDragListener markerDragListener = new MarkerDragListener();
	private MarkerClickListener markerClickListener = new MarkerClickListener();
	/**
	 * The lookup started by the latest map tap or marker drag. It is kept so the next one can
	 * cancel it.
	 */
	private AddTask addTask;
	private LocationViewers locViewer;
	private Context context;

	/**
	 * Constructor
	 */
	public MapMainListener(Context cont , LocationViewers lv) {
	    context = cont;
	    locViewer = lv;
	}


	/**
	 * Se devuelve la escucha del mapa
	 */
	public MapClickListener getMapClickListener() {
		return mapClickListener;
	}

	/**
	 * Se devuelve la escucha de arrastre del marcador del mapa
	 */
	public MarkerDragListener getMarkerDragListener() {
		return markerDragListener;
	}

	/**
	 * Actualiza el marcador dependiendo del usuario que es
	 */
	public void markerUpdated(Marker marker) {
		
		//Calculos de funcion
		String lat=String.valueOf(marker.getPosition().latitude);
		String lng=String.valueOf(marker.getPosition().longitude);
		// The current user must be set before the marker can move.
		String usuarioId=String.valueOf(Modelo.getUsuarioActual().getUsuarioId());
		//Actualizar Informacion de la denuncia
		Modelo.actualizarDenuncia("lat",lat);
		Modelo.actualizarDenuncia("lng",lng);
		locViewer.setMarkerLoading(marker.getPosition());

		// AddTask.doInBackground reads these by index: user id, latitude, longitude.
		String[] params = {usuarioId,lat,lng};
		// The older lookup is cancelled, as for a tap, so a slow result for the dragged point
		// cannot overwrite the title and address of a later one.
		if(addTask!=null)
		    addTask.cancel(true);
		addTask = new AddTask();
		addTask.execute(params);

	}


	/**
	 * Actualiza el marcador dependiendo del usuario que es
	 */
	public void markerUpdated(LatLng point){
		
		//Calculos de funcion
		String lat=String.valueOf(point.latitude);
		String lng=String.valueOf(point.longitude);
		//Actualizar Informacion de la denuncia
		Modelo.actualizarDenuncia("lat",lat);
		Modelo.actualizarDenuncia("lng",lng);
		locViewer.localiza(point,false,true,false);
		
		String usuarioId=String.valueOf(Modelo.getUsuarioActual().getUsuarioId());
		locViewer.setMarkerLoading(point);

		String[] params = {usuarioId,lat,lng};
		// The older lookup is cancelled, so its onPostExecute does not run and a slow result
		// cannot overwrite the title for the newer point.
		if(addTask!=null)
		    addTask.cancel(true);
		addTask = new AddTask();
		addTask.execute(params);
	}

	/**
	 * Visualiza las distintas direcciones que se han encontrado
	 * @param c direcciones encontradas
	 */
	public void visualizarCalles(final LinkedHashMap<Integer,Calle>c){
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
		builderSingle.setTitle("Seleccione una calle:");
		// LinkedHashMap keeps insertion order, so the dialog lists the streets in the order they
		// were stored.
		LinkedHashMap<Integer,Calle> calle = new LinkedHashMap<Integer, Calle>(c);
		ArrayList<Calle> colCall=new ArrayList<Calle>(calle.values());
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item);

		for(int i=0;i<colCall.size();i++){

			// Each row reads "type. name, number", the same text AddTask builds for a single
			// match.
			arrayAdapter.add(	colCall.get(i).getTipoVia()+". "+
					colCall.get(i).getNombreCalle()+", "+
					colCall.get(i).getNumeroCalle()
					);
		}

		builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String strName = arrayAdapter.getItem(which);
				AlertDialog.Builder builderInner = new AlertDialog.Builder(context);
				builderInner.setMessage(strName);
				builderInner.setTitle("La calle sececcionada es: ");
				builderInner.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,int which) {
					    	// The chosen street text is stored on the current report before the
					    	// form opens.
					    	Modelo.getDenunciaActual().setNombrePosGps(strName);
					    	Intent result = new Intent();
						result.putExtra("localizacion", strName);
						result.putExtra("icono", "si");
						Intent intent = new Intent(context,FormNuevaDenunciaActivity.class);
						context.startActivity(intent);
						dialog.dismiss();
					}
				});
				builderInner.show();
			}
		});
		builderSingle.show();
	}

	/**
	 * Clase usada para actualizar el geopunto generado en el mapa averiguando su direccion
	 *
	 */
	private class AddTask extends AsyncTask<String, Void, String> {

		/**
		 * Tarea de Background de la funcion
		 */
		@Override
		protected String doInBackground(String...params) {
			LinkedHashMap<Integer, Calle> lista;
			String res = "";
			String usuarioId = params[0];
			String lat = params[1];
			String lng = params[2];
			lista = new LinkedHashMap<Integer, Calle>();


			// Only user ids "52" and "1" take the street dictionary path. Every other user goes
			// through the platform Geocoder.
			if (usuarioId.equals("52") ||
				usuarioId.equals("1")) {
				try {
				    // When no refresh is requested, the first cached street is shown again. An
				    // empty cache throws inside this try, so it ends in the not-found message.
				    if (Modelo.getActualizarListaCEMI()){
					lista = Modelo.getDatosDireccionDiccionario(usuarioId, lat, lng);
					// With zero matches the previous street cache is left as it was.
					if (lista.size() == 0) {
						res = context.getResources().getString(R.string.loc_error_posicion_no_encontrada);
					} else if (lista.size() == 1) {
						ArrayList<Calle> colCall=new ArrayList<Calle>(lista.values());
						res = colCall.get(0).getTipoVia() + ". " +
							colCall.get(0).getNombreCalle() + ", " +
							colCall.get(0).getNumeroCalle();
						Modelo.setMapCallesCemi(lista);
					} else if (lista.size() > 1) {
						res = context.getResources().getString(R.string.confirm_localiza);
						Modelo.setMapCallesCemi(lista);
					}
				     } else {
					lista = Modelo.getMapCallesCemi();
					ArrayList<Calle> colCall=new ArrayList<Calle>(lista.values());
					res = colCall.get(0).getTipoVia() + ". " +
					      colCall.get(0).getNombreCalle() + ", " +
					      colCall.get(0).getNumeroCalle();
				     }
				} catch (Exception e1) {
					// Any failure on the dictionary path ends here with the out-of-area text
					// appended.
					res = context.getResources().getString(R.string.loc_error_posicion_no_encontrada) + ", " +
						      "Esta fuera de malaga!";
				}


			} else {
				List<Address> addresses = null;
				Geocoder gc = new Geocoder(context, Locale.getDefault());
				res = "";
				try {
					// In offline mode the Geocoder is skipped and the text is the raw "lat, lng".
					if (Modelo.getModoOffline()) {
						res = lat + ", " + lng;
					} else {
						addresses = gc.getFromLocation(Double.parseDouble(lat), Double.parseDouble(lng), 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// If the Geocoder throws, the model's reverse lookup is tried. A
					// ParseException there leaves res empty.
					try {
						res = Modelo.obtenerDireccionInversa(Double.parseDouble(lat),Double.parseDouble(lng));
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
				}
				// Only the first address is used, with every address line followed by a newline.
				// If the address has no lines, the maximum index is -1 and res stays empty.
				if (addresses != null && addresses.size() > 0) {
					res = "";
					for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
						res += addresses.get(0).getAddressLine(i) + "\n";
					}
				}
			}
			return res;
		}

		/**
		 * Tarea que se ejecuta despues sobre la propia interfaz
		 */

		@Override
		protected void onPostExecute(String result) {
		    // This runs on the UI thread. The result becomes the marker title and the stored
		    // address, even when it is an error text or empty.
		    locViewer.updateMarkerDefaultTitle(result);
		    LocationViewers.markerShow(locViewer.getMarker());
		     Modelo.setDireccion(result);
		}
	}

	/**
	 * Clase que realiza las tareas relacionadas con el evento de clickar sobre el mapa
	 *
	 */
	private class MapClickListener implements GoogleMap.OnMapClickListener {

		/**
		 * Constructor
		 */
		public MapClickListener() {}

		/**
		 * Funcionamiento que se realiza cuando se clicka encima del mapa
		 */
		@Override
		public void onMapClick(LatLng point) {
		    Modelo.setPintarCirculo(false);
		    Modelo.setActualizarMarker(false); 
		    // A tap always forces a fresh dictionary lookup. A drag reuses whatever value this
		    // flag already holds.
		    Modelo.setActualizarListaCEMI(true);
		    markerUpdated(point);
		}

	}

	/**
	 * Clase que realiza las tareas relacionadas con el evento de mover el marcador por el mapa
	 *
	 */
	private class MarkerDragListener implements GoogleMap.OnMarkerDragListener {

		/**
		 * Constructor
		 */
		public MarkerDragListener() {}

		/**
		 * Funcionamiento cuando se este moviendo el marcador por el mapas
		 */
		@Override
		public void onMarkerDrag(Marker marker) {
		}

		/**
		 * Funcionamiento cuando el click encima del marcador haya terminado
		 */
		@Override
		public void onMarkerDragEnd(Marker marker) {
			// Only the end of a drag starts a lookup; drag start and drag move do nothing.
			markerUpdated(marker);
		}

		@Override
		public void onMarkerDragStart(Marker marker) {
		}

	}

	/**
	 * Clase que realiza las tareas relacionadas con el evento de clickar sobre el marcador del mapa
	 *
	 */
	private class MarkerClickListener implements GoogleMap.OnMarkerClickListener {

		@Override
		public boolean onMarkerClick(Marker marker) {
			
			//Mostrar todas las posibles calles cercanas
			LinkedHashMap<Integer,Calle>calles = new LinkedHashMap<Integer, Calle>(Modelo.getMapCallesCemi());
			visualizarCalles(calles);
			// Returning false lets the map also run its default marker click behaviour.
			return false;
		}

	}

}
