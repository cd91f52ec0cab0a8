package com.tallelio.Adaptadores;

import Utilidades.DateUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.tallelio.Colecciones.DenunciaResumenComparator;
import com.tallelio.Modelo.Entidades.DenunciaResumen;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Crear Adaptador para controlar los elementos a mostrar de la lista del Activity FormMisIncidenciasActivity
 */
public class DenunciaResumenArrayAdapter extends ArrayAdapter<DenunciaResumen> {

	/**
	 * This is the same list object given to the superclass, so sorting it in orderList also
	 * reorders what getItem and getCount on this adapter return.
	 */
	private ArrayList<DenunciaResumen> lista;

	private Context contexto;
	
	private LinkedHashMap<Integer, String> mapelemento;
	
	private LinkedHashMap<Integer, String> mapaincidencias;
	
	private LinkedHashMap<Integer, LinkedHashMap<Integer, String>> maptotal;


	public DenunciaResumenArrayAdapter(Context context, int textViewResourceId, ArrayList<DenunciaResumen> items) {
		super(context, textViewResourceId, items);
		this.lista = items;
		this.contexto = context;
		
	}
	
	/**
	 * Sorts in place and notifies no observer. The section adapter calls this from inside its own
	 * data-set observer, so a notify here would trigger that observer again.
	 */
	public void orderList() {
		Collections.sort(this.lista, new DenunciaResumenComparator(Modelo.getLastPosition()));

    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is. Only a missing one is inflated from list_node, with no
		// parent.
		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.list_node, null);
		}
		// A null item leaves the row exactly as it was inflated or recycled.
		DenunciaResumen d = lista.get(position);
		if (d != null) {
			ImageView img = (ImageView) v.findViewById(R.id.icon);
			TextView tt = (TextView) v.findViewById(R.id.toptext);
			TextView bt = (TextView) v.findViewById(R.id.bottomtext);
			ProgressBar b = (ProgressBar) v.findViewById(R.id.progress);
			// inicialización de los datos comunes a todos los modos de
			// visionado
			// de la lista de incidencias.
			Typeface fuente = Typeface.DEFAULT_BOLD;

			// getEstado must be non-null. Only these three states set an icon; any other state
			// keeps whatever image the recycled row already had.
			if (d.getEstado().equals("En curso")) {

				img.setImageResource(R.drawable.incidenciaamarilla);

			}

			if (d.getEstado().equals("No procede")) {

				img.setImageResource(R.drawable.incidenciaroja);

			}

			if (d.getEstado().equals("Acabado")) {

				img.setImageResource(R.drawable.incidenciaverde);

			}

			if (tt != null) 
			{
				// Names are looked up on every bind. maptotal maps an element id to its own map of
				// incidencia id to name, and mapelemento maps an element id to its name.
				this.mapelemento = Modelo.getMapelemento();
				
				int element=d.getElementoid();
				
				int inciden=d.getIncidenciaid();
				
				//saco el mapa total de incidencias y elementos
				this.maptotal=Modelo.getMaptotal();
								
				//recupero el mapa de incidencias de la bbdd para el elemento de la incidencia.
				if (this.maptotal !=null){
					//si la incidencia con elemento es nula. en la bbdd se salta el registro
					//y tampoco se debe insertar en el mapa
					if (this.maptotal.get(d.getElementoid())==null){
						tt.setText("(null)"+":"+"(null)");
						tt.setTypeface(fuente);
					}else{
						this.mapaincidencias= maptotal.get(element);
								
						//se recupera el nombre del elemento a traves de su id
						//y el de la inciden a traves de su id
								
						String nombreelement= mapelemento.get(element);
						// A missing name is concatenated as the text "null".
						String nombreinciden= mapaincidencias.get(inciden);
								
						tt.setText(nombreelement+":"+nombreinciden);
						tt.setTypeface(fuente);
					}
				}else{
					//necesita internet para mirar el mapa de incidencias y no hay internet en el móvil
					//dejo pero no se muestra nada informativo
					tt.setText("(null)"+":"+"(null)");
					tt.setTypeface(fuente);
					// This runs for every row bound while maptotal is null, so scrolling shows the
					// toast again.
					Toast.makeText(this.contexto, 
							this.contexto.getResources().getString(R.string.registroErrorRed), Toast.LENGTH_SHORT).show();
				}
			}

			// inicialización de los datos específicos de acuerdo al modo de
			// visionado de la lista de incidencias
			if (d.getModoLista().equals("ESTADO")) {

				// getModoLista must be non-null. Only ESTADO, FECHA and DISTANCIA fill the bottom
				// text; any other mode leaves it unchanged.
				if (bt != null) {

					if (d.getEstado().equals("En curso")) {

						bt.setText(R.string.encurso);	
					}

					if (d.getEstado().equals("No procede")) {
						bt.setText(R.string.noprocede);

					}

					if (d.getEstado().equals("Acabado")) {
						bt.setText(R.string.terminado);

					}

				}

			} else 
				 if (d.getModoLista().equals("FECHA")) {

					if (bt != null) 
					{
						String fecha=DateUtils.pasarDateString(d.getMarcaTemporal());
						bt.setText(fecha);
					}

			} else 
				 	if (d.getModoLista().equals("DISTANCIA")) 
				 	{

					if (bt != null) 
					{
						// A tilde is put in front of the distance to mark it as approximate.
						char aprox = '\u007E';
						String distancia = null;
						//recogemos el valor del sitio donde estamos para calcular distancia
						Double dist=0d;

						LatLng point=Modelo.getLastPosition();
						if (point != null)
						{
							// getDistancia returns text, and parseDouble throws if it is not
							// numeric. With no last position, dist stays 0.
							dist=Double.parseDouble(d.getDistancia(point));
						}
						//recupero el Locale para los distintos países
						Locale localidad=Locale.getDefault();
						String pais=localidad.getCountry();
						String len = localidad.getLanguage();
						
						// Miles and feet are used when the language is English or the country is
						// Mexico; every other locale uses km and m.
						if (len.equals("en") || pais.equals("MX"))//mostrar en millas
						{
							if (dist<1)//la distancia en menos de una milla. mostrar en ft.
							{
								dist=dist*5280.0;
								//cuando es menos de 100 ft . no puede ser 4 dígitos lo que muestre
								//por eso
								if (dist<100d){
									dist=dist*1000;
									distancia="0"
											+String.valueOf(dist).substring(0, 2)+" "+"ft.";
								}else if (dist>100d && dist<1000d){
									//Si la distancia dista entre 100 y 1000 feet mostrar 3 dígitos
									dist=dist*1000;
									distancia=String.valueOf(dist).substring(0, 3)
											+" "+"ft.";
								}else{
									//como máximo mostrará 4 dígitos.
									distancia=String.valueOf(dist).substring(0, 4)
											+" "+"ft.";
								}
							}else{
								//hay más de una milla.
								// A whole number of miles has only three characters ("2.0"), so a 0 is added.
								distancia=(String.valueOf(dist)+"0").substring(0, 4)+" "
										+"mi."+" ";
							}
						}else{//mostrar en km.
							if (dist<1)//la distancia en menos de una km. mostrar en m.
							{
								// Below 1 the value is scaled by 1000 and written as whole digits,
								// e.g. 0.5 becomes 500.0, shown as "~500 m.".
								dist=dist*1000;
								//cuando es menos de 100 mtrs . no puede ser 4 dígitos lo que muestre
								//por eso
								if (dist<100d){
									distancia="0"+String.valueOf(dist).substring(0, 2)+" "+"m.";
								}else{
									//Si la distancia dista más de 100 metros mostrar 3 dígitos
									distancia=String.valueOf(dist).substring(0, 3)+" "+"m.";
								}
							}else{
								//hay más de una km.
								// A whole number of km has only three characters ("2.0"), so a 0 is added.
								distancia=(String.valueOf(dist)+"0").substring(0, 4)+" "+"km"+". ";
							}
						}		
						bt.setText(aprox+distancia);
					}
				}
			
				// ocultamos la barra de progreso
				if (b != null) 
				{
					// The progress bar is hidden once the row has its data.
					b.setVisibility(View.GONE);
				}
		}

		return v;
	}
}
