package com.tallelio.Escuchadores;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;
import com.tallelio.Actividades.LocalizacionActivityAPI_1;
import com.tallelio.Manejadores.Elementos.Calle;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;
import com.tallelio.Vistas.LocationViewersAPI_1;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Clase que se encarga de operar con los eventos que pueden aparecer al tocar sobre el mapa
 */
public class MapTouchListener implements View.OnTouchListener{

	/**
	 * Contador de eventos de movimiento desde la ultima pulsacion
	 */
	private int contador;

	/**
	 * A one-finger release counts as a tap only if fewer than 6 move events came after the last
	 * press. A longer gesture is passed to the map as a drag.
	 */
	private static int MAX_CICLOS=6;

	private LocationViewersAPI_1 vistaMapa;

	private MultiTouchListener escuchadorMultiple = null;

	private GestureDetector detectorGestos;

	private GeoPoint loc;

	/**
	 * Constructor
	 * @param cont Variable que indica donde se encuentra
	 * @param map Variable con el mapa
	 * @param locViewers Vista con los elementos relacionados con todo lo que conlleva una localizacion
	 */
	public MapTouchListener(Context cont,MapView map,LocationViewersAPI_1 locViewers) {
		vistaMapa=locViewers;
		detectorGestos= new GestureDetector(cont, new MapGestureListener(cont,map));
		escuchadorMultiple=new MultiTouchListener(cont,map);

	}

	/**
	 * Funcion que se ejecutara al realizar un evento con el mapa
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		MapView mapa=(MapView)v;
		// Events with two or more pointers go to the multi-touch listener. The counter below is
		// still updated for them.
		if(event.getPointerCount()>1){
			escuchadorMultiple.onTouchEvent(event);
		}else{
			// The counter still holds the moves seen before this event, because it is only updated
			// further down.
			if(event.getAction()==MotionEvent.ACTION_UP && contador<MAX_CICLOS){
			    Modelo.setActualizarMarker(false);
			    Modelo.setPintarCirculo(false);
			    Projection proj = mapa.getProjection();
			    loc=proj.fromPixels((int)event.getX(), (int)event.getY());

                    vistaMapa.localiza(loc,true,true,false);
				// Returning here skips the counter reset below. The next ACTION_DOWN resets it
				// anyway.
				return detectorGestos.onTouchEvent(event); 
			}
			else{
				// The gesture detector needs the presses too, to see a double tap.
				detectorGestos.onTouchEvent(event);
				mapa.onTouchEvent(event);
			}

		}

		// loc_Cargando is a static view of the activity and must exist before touches arrive. A
		// press shows it, and any move hides it again.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			LocalizacionActivityAPI_1.loc_Cargando.setVisibility(View.VISIBLE);
			contador=0;}
		else if(event.getAction()==MotionEvent.ACTION_UP){contador=0;}
		else if(event.getAction()==MotionEvent.ACTION_MOVE){
			LocalizacionActivityAPI_1.loc_Cargando.setVisibility(View.INVISIBLE);
			contador++;}

		// The event is always consumed, so the view does not handle it a second time.
		return true;
	}


	/**
	 * Tarea que obtiene la direccion inversa de una posicion del mapa
	 * 
	 *
	 */
	private class direccionTask extends AsyncTask<String, String, String>
	{
		MapView mapa=null;
		String add="";
		double lat=0.0;
		double lng=0.0;


		/**
		 * Constructor que inicializa algunos elementos de la clase
		 * @param ma Mapa
		 * @param add Direccion
		 * @param lat Latitud
		 * @param lng Longitud
		 */
		public direccionTask(MapView ma,String add,double lat, double lng){
			this.mapa=ma;
			this.add=add;
			this.lat=lat;
			this.lng=lng;
		}


		/**
		 * De tarea en Background para los elementos del mapa obteniendo la direccion
		 */
		@Override
		protected String doInBackground(String... params) {
			try{
				// The coordinates are divided by 1E6, so the constructor expects microdegrees
				// rather than degrees.
				add = Modelo.obtenerDireccionInversa(lat/1E6,lng/1E6);


			}
			catch(Exception e){
				e.printStackTrace();
			}

			// If the lookup fails, the address given to the constructor is returned unchanged.
			return add;

		}

		/**
		 * Tarea que se ejecutara posteriormente sobre la interfaz grafica
		 */
		@Override
		protected void onPostExecute(String result) {
			Modelo.actualizarDenuncia("NomPosGps", result);
			Modelo.setDireccion(result);
			Toast.makeText(mapa.getContext(),result, Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}

	}

	/**
	 * Tarea que obtiene la direccion de una posicion del mapa y la guarda en la denuncia
	 */

	private class AddTask extends AsyncTask<String, Void, String> {
		MapView mapa=null;
		Double latitud=0.00;
		Double longitud=0.00;

		/**
		 * Constructor del addtask
		 * @param ma mapa con los elementos
		 */

		public AddTask(MapView ma){
			this.mapa=ma;
		}


		/**
		 * Funcion que obtiene la direccion de la posicion
		 */
		@Override
		protected String doInBackground(String...params) {
			String res = "";
			// The parameters are all strings, in the order user id, latitude, longitude. Latitude
			// and longitude are decimal degrees.
			String usuarioId = params[0];
			String lat = params[1];
			String lng = params[2];
			LinkedHashMap<Integer, Calle> lista;
			// These are parsed outside any try, so a value that is not a number ends the task with
			// NumberFormatException.
			latitud=Double.parseDouble(lat);
			longitud=Double.parseDouble(lng);
			lista = new LinkedHashMap<Integer, Calle>();

			/**
			 *Comprobacion de si se puede realizar busqueda de elementos en el array tanto online como offline 
			 */
			if (usuarioId.equals("52") ||
					usuarioId.equals("1")) {
				try {

					// Unlike the map tap task, this always queries the dictionary and never reuses
					// the cached streets.
					lista = Modelo.getDatosDireccionDiccionario(usuarioId, lat, lng);
					if (lista.size() == 0) {
						res = mapa.getContext().getResources().getString(R.string.loc_error_posicion_no_encontrada);
					} else if (lista.size() == 1) {
						ArrayList<Calle> colCall=new ArrayList<Calle>(lista.values());
						res = colCall.get(0).getTipoVia() + ". " +
								colCall.get(0).getNombreCalle() + ", " +
								colCall.get(0).getNumeroCalle();
						Modelo.setMapCallesCemi(lista);
					} else if (lista.size() > 1) {
						res = mapa.getContext().getResources().getString(R.string.confirm_localiza);
						Modelo.setMapCallesCemi(lista);

					}
				} catch (Exception e1) {
					res = mapa.getContext().getResources().getString(R.string.loc_error_posicion_no_encontrada) + ", " +
							"Esta fuera de malaga!";
				}


			} else {
				List<Address> addresses = null;
				Geocoder gc = new Geocoder(mapa.getContext(), Locale.getDefault());
				res = "";
				try {
					if (Modelo.getModoOffline()) {
						res = lat + ", " + lng;
					} else {
						addresses = gc.getFromLocation(Double.parseDouble(lat), Double.parseDouble(lng), 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					try {
						res = Modelo.obtenerDireccionInversa(Double.parseDouble(lat),Double.parseDouble(lng));
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
				}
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
		 * Tarea que se ejecuta despues sobre la interfaz
		 */
		@Override
		protected void onPostExecute(String result) {
			// The address is stored even when it is an error text or empty. The coordinates are
			// saved only after the lookup finishes.
			Modelo.actualizarDenuncia("NomPosGps", result);
			Modelo.setDireccion(result);
			Modelo.actualizarDenuncia("lat",String.valueOf(latitud));
			Modelo.actualizarDenuncia("lng",String.valueOf(longitud));
			Toast.makeText(mapa.getContext(),result, Toast.LENGTH_SHORT).show();
			// This hides the loading indicator that ACTION_DOWN showed.
			LocalizacionActivityAPI_1.loc_Cargando.setVisibility(View.INVISIBLE);
		}
	}

}
