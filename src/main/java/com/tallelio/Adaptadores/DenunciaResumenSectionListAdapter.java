package com.tallelio.Adaptadores;

import Utilidades.NetworkUtils;
import Utilidades.UIUtils;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tallelio.Actividades.FormMisIncidenciasActivity;
import com.tallelio.Actividades.FormMisIncidenciasOfflineActivity;
import com.tallelio.Modelo.Entidades.DenunciaResumen;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**Auxiliary Wrapper class that adapts to an existent ListAdapter to insert a section in the given positions
 */
public class DenunciaResumenSectionListAdapter implements ListAdapter,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

	//Maps containing the relation between the position in the section list and the section's text/in the linked list
	private final Map<Integer,String> sectionPositions;
	/**
	 * Maps a list position to a position in linkedAdapter. Its size is what getCount reports.
	 */
	private final Map<Integer,Integer> itemPositions;
	
	//Listener to capture click events that may be linked to if needed
	private AdapterView.OnItemClickListener linkedListener;
	//Listener to capture LongClick events
	private AdapterView.OnItemLongClickListener linkedLongListener;
	
	//Adapter that will be used to get the normal rows
	private final DenunciaResumenArrayAdapter linkedAdapter;
	
	//ListAdapter classes must have a number of different types of rows
	private int viewTypeCount;
	
	//Section view that will be used as transparent section view when needed at the top
	private View transparentSectionView;
	
	//Mantiene un mapeo donde se indica que views corresponden a que secciones
	//Esto es usado para determinar qué vistas son "falsas transparentes", es decir, views normales que tienen
	//que hacerse invisibles cuando se simulan secciones al apilar el "Transparent section view"
	private final Map<View, String> currentViewSections;

	//Observa los cambios de datos del adaptador enlazado para recalcular las posiciones
	private final DataSetObserver dataSetObserver; 
		
	/**
	 * Only one of actividad and actividadOffline is set, depending on the constructor; the other
	 * stays null. The click handlers use that to tell the two screens apart.
	 */
	private FormMisIncidenciasActivity actividad;

	private FormMisIncidenciasOfflineActivity actividadOffline;

	private LayoutInflater inflador;
	
	public DenunciaResumenSectionListAdapter(FormMisIncidenciasActivity activity, LayoutInflater inflater, final DenunciaResumenArrayAdapter linkedAdapter) {
		sectionPositions = new LinkedHashMap<Integer, String>();
		itemPositions= new LinkedHashMap<Integer, Integer>();
		currentViewSections= new HashMap<View, String>();
		// Any change in the linked adapter rebuilds the position cache.
		dataSetObserver= new DataSetObserver(){

			@Override
			public void onChanged() {
				super.onChanged();
				updateSessionCache();
			}

			@Override
			public void onInvalidated() {
				super.onInvalidated();
				updateSessionCache();
			}
		};
		
		this.actividad=activity;
		this.linkedAdapter = linkedAdapter;
		this.inflador=inflater;
		// Registering before the first updateSessionCache is fine because orderList sends no
		// notification, so the cache build does not re-enter itself.
		this.linkedAdapter.registerDataSetObserver(this.dataSetObserver);
		updateSessionCache();
	}

	public DenunciaResumenSectionListAdapter(FormMisIncidenciasOfflineActivity activity, LayoutInflater inflater, final DenunciaResumenArrayAdapter linkedAdapter) {
		sectionPositions = new LinkedHashMap<Integer, String>();
		itemPositions= new LinkedHashMap<Integer, Integer>();
		currentViewSections= new HashMap<View, String>();
		dataSetObserver= new DataSetObserver(){

			@Override
			public void onChanged() {
				super.onChanged();
				updateSessionCache();
			}

			@Override
			public void onInvalidated() {
				super.onInvalidated();
				updateSessionCache();
			}
		};
		
		this.actividadOffline=activity;
		this.linkedAdapter = linkedAdapter;
		this.inflador=inflater;
		this.linkedAdapter.registerDataSetObserver(this.dataSetObserver);
		updateSessionCache();
	}
	
	@Override
	public synchronized int getCount() {
		return this.itemPositions.size();
	}

	@Override
	public synchronized Object getItem(final int position) {
		// position must be in the range 0 to getCount()-1. Outside it getLinkedPosition returns
		// null, and unboxing that null throws.
		int linkedItemPosition=getLinkedPosition(position);
		return this.linkedAdapter.getItem(linkedItemPosition);
	}

	//Indica que posiciones son secciones y cuales deberian ser filas normales
	//Esto es especialmente necesario cuando se inserta dinamicamente (con "overlap", o pila)
	//Un "Transparent section view", ya que en ese caso la posicion lineal dada por el ListView
	//no corresponderá a la posicion en el adaptador a sembrar
	private synchronized void updateSessionCache(){
		sectionPositions.clear();
		itemPositions.clear();
		int currentPosition= 0;
		
		//Hay que hacerlo asi porque el tipo de vista de la primera (seccion) no es igual al de las demas)
		this.viewTypeCount= this.linkedAdapter.getViewTypeCount()+1;
		
		// The sort must happen before the loop, so that list position i refers to the already
		// sorted linked item i.
		this.linkedAdapter.orderList();

		// This is a one-to-one mapping: 0->0, 1->1 and so on, for every linked item.
		for (int i = 0, len = this.linkedAdapter.getCount(); i < len; i++) {
	       		
			    itemPositions.put(currentPosition, i);
			    currentPosition++;
	        		
		}
		
	}
		
    public synchronized boolean isSection(int position) {
    	return sectionPositions.containsKey(position);
    }
    
    public synchronized String getSectionName(int position) {
    	return isSection(position) ? sectionPositions.get(position) : null;
    }
	
	@Override
	public long getItemId(final int position) {
		// A section row uses the hash of its title as its id.
		return isSection(position) ? sectionPositions.get(position).hashCode() : this.linkedAdapter.getItemId(getLinkedPosition(position));
	}
	
	// convierte la posicion dada en la lista en la posicion real en el adaptador de datos que se usará.
	protected Integer getLinkedPosition(final int position) {
		return itemPositions.get(position);
	}

	@Override
	public int getItemViewType(final int position) {
		//El tipo term ID para el separador de sección será el último, el resto serán del adaptador enlazado.
		return  isSection(position) ? viewTypeCount -1 : linkedAdapter.getItemViewType(getLinkedPosition(position));
	}

	/**
	 * convertView here can only be a recycled section view, because section rows have their own
	 * view type.
	 */
	private View getSectionView(View theView, final String section) {
		if (theView == null) {
			theView= createNewSectionView();
		}
		setSectionText(section, theView);
		replaceSectionViewsInMaps(section, theView);
		return theView;
	}
		
	//Coloca el texto de la sección en la vista dada
	protected void setSectionText(final String section, final View sectionView) {
		final TextView textView= (TextView)sectionView.findViewById(R.id.separatortext);
		textView.setText(section);
		textView.setTextSize(25);
	}

	/**
	 * A recycled section view is re-keyed to its new title, so makeSectionInvisibleIfFirstInList
	 * hides the right view.
	 */
	protected synchronized void replaceSectionViewsInMaps(final String section, final View theView) {
		if(currentViewSections.containsKey(theView)){
			currentViewSections.remove(theView);
		}
		currentViewSections.put(theView, section);
	}

	//--Crea la vista para una sección--
	//Este método es llamado cada vez que se necesita una nueva vista para una sección
	protected View createNewSectionView() {
		// obtenemos el nodo de sección
		return inflador.inflate(R.layout.section_node, null);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		return isSection(position) ? getSectionView(convertView, sectionPositions.get(position)) : linkedAdapter.getView(getLinkedPosition(position), convertView, parent);
	}
	
	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	@Override
	public boolean hasStableIds() {
		//Como es un wrapper, sólo se considerará que hay Ids estables si el ListAdapter enlazado los tiene
		return linkedAdapter.hasStableIds();
	}

	@Override
	public boolean isEmpty() {
		//Cuando menos, siempre vamos a tener separadores de sección, por lo que nunca se considerará la lista vacía
		return false;
	}

	@Override
	public void registerDataSetObserver(final DataSetObserver observer) {
		linkedAdapter.registerDataSetObserver(observer);
		// The linked adapter notifies the last registered first, so the cache's observer is
		// registered again after the list's, to rebuild the positions before the list reads them.
		linkedAdapter.unregisterDataSetObserver(this.dataSetObserver);
		linkedAdapter.registerDataSetObserver(this.dataSetObserver);
	}

	@Override
	public void unregisterDataSetObserver(final DataSetObserver observer) {
		linkedAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return linkedAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		// Section rows always report enabled.
		return isSection(position) ? true : linkedAdapter.isEnabled(getLinkedPosition(position));
	}
	
	//Hace  de manejar las vistas para que la primera sección sea falsa mientras no se logra hacer 
	//desaparecer dicha vista, lo cual hace la ilusion de que no hay una sección de por medio
	public void makeSectionInvisibleIfFirstInList(int firstVisibleItem){
		//Obtiene la sección que debe ser la primera que no se ve
		String section= getSectionName(firstVisibleItem);
		//Indica si ya se seteó la vista transparente de la primera sección
		boolean alreadySetFirstSectionIvisible= false;
		
		//Recorre las vistas de sección sembradas
		for (Map.Entry<View, String> itemView : currentViewSections.entrySet()) {
			//Cuando encuentra la vista donde se sembró la sección esperada...
			if(itemView.getValue().equals(section) && !alreadySetFirstSectionIvisible){
				//La hace invisible (lo cual deja pasar a verse el "Transparent section view" del fondo)
				itemView.getKey().setVisibility(View.INVISIBLE);
				//Marca que ya se hizo invisible la vista correcta...
				alreadySetFirstSectionIvisible= true;
			}else {
				//Cualquier vista sembrada que no sea igual a la que debe quitarse, debe hacerse visible
				//de esa forma, si se alcanzan a ver vistas arriba del segmento que dbe quitarse,
				//lo harán con la sección correcta
				//Esto es necesario, porque la vista que se escondió puede ser una de la que se recicló
				//de repente el ListView para una nueva sección, y hay que restaurar su visibilidad original
				itemView.getKey().setVisibility(View.VISIBLE);
			}
		}

		//La vista transparente muestra la última sección que empieza antes de la primera fila visible
		for (Map.Entry<Integer, String> entry : sectionPositions.entrySet()) 
		{
			// Relies on the sections having been inserted in ascending position order. The last
			// section at or before firstVisibleItem+1 wins. Example: with sections at 0 and 5, a
			// firstVisibleItem of 3 shows section 0 and a firstVisibleItem of 4 shows section 5.
			if(entry.getKey()> (firstVisibleItem + 1))//saltar y salir
			{
				break;
			}
			setSectionText(entry.getValue(), getTransparentSectionView());
			
		}
	}

	/**
	 * Created lazily and shared. section_node must have a background, or setAlpha fails on null.
	 */
	public synchronized View getTransparentSectionView(){
		//Obtiene la vista transparente
		if(transparentSectionView== null){
			//Crea la vista transparente
			transparentSectionView= createNewSectionView();
			//Hace transparente la vista
			//La opacidad del fondo por defecto es 255, al establecerla en 100 el fondo se vuelve transparente
			//así se pueden ver las vistas prencipales a través de la vista transparente
			transparentSectionView.getBackground().setAlpha(100);
		}
		return transparentSectionView;
		
	}
	
	/**
	 * This is an empty hook for subclasses.
	 */
	protected void sectionClicked(String sectionName) {
		//No hace nada por defecto
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) 
	{
		//verificamos si estamos en la pantalla online o en la offline
		if(this.actividad != null)
		{//estamos en modo red. verificamos si existe red. si no saltar un msj emergente
			// Online mode uses actividad as its context, so it needs the
			// FormMisIncidenciasActivity constructor.
			if(!NetworkUtils.isNetworkAvailable(this.actividad))
			{
				UIUtils.showAlert(actividad, R.string.genericoTitulo_aviso,
						R.string.mensaje_fallo_network);
			}
			else
			{//hay internet y se accede de modoOnline
				if (isSection(position)) {
					sectionClicked(getSectionName(position));
				}else if (this.linkedListener != null) {
					// The linked listener gets the linked adapter position, not the list position.
					// The id passes through unchanged.
					linkedListener.onItemClick(parent, view, getLinkedPosition(position), id);
				}else
				{
					//estamos en modo red . accedemos al item seleccionado y ira a otro activity
					DenunciaResumen den=(DenunciaResumen)this.getItem(position);
					// With no linked listener set, the default action opens the selected
					// incidencia from the online screen.
					actividad.saltarOtraActividad(den);
				}
			}
		}
		else
		{//estamos en modo sin red(offline). entonces el parent de la clase es distinto
			if (isSection(position))
			{
				sectionClicked(getSectionName(position));
			}
			else if (this.linkedListener != null) 
			{
				linkedListener.onItemClick(parent, view, getLinkedPosition(position), id);
			}else
			{
				//estamos en modo offline . accedemos al item seleccionado y ira a otro activity
				DenunciaResumen den=(DenunciaResumen)this.getItem(position);
				// The offline screen handles the same default action.
				actividadOffline.saltarOtraActividad(den);
			}
		}
	}	
	
	/**
	 * Setting a listener replaces the default action of opening an incidencia.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.linkedListener= listener;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) 
	{
		//debemos de controlar que estamos en modo offline 
		//para dar la oportunidad de borrar el elemento seleccionado y 
		//borrarlo tb de la bbdd sqlite
		if(actividadOffline != null)//estamos en FormMisIncidenciasOfflineActivity
		{
			// Deletion is offered only when the local database holds records.
			if(Modelo.getModoOfflineBBDD(actividadOffline))//si hay registros en la BBDD
			{
				//accedemos al item seleccionado para borrarlo
				DenunciaResumen den=(DenunciaResumen)this.getItem(position);
				actividadOffline.borrarItemSeleccionado(den);
				return true;
			}
		}else{//estamos en FormMisIncidenciasActivity
			if(actividad != null){
				//en caso de tener OFFLINE SI y estoy en moduloGESTORADMIN, poder eliminar
				//regitros de la bbdd de elemento.
				if(Modelo.getUsuarioActual().getAplicacion().equals("G"))
				{
					//recurso de texto modoOffline
					String pruebaOffline=actividad.getResources().getString(R.string.modoOffline);
					// Only the resource value "1" allows deleting, and only for users of
					// application "G".
					if(pruebaOffline.equals("1"))//puedo
					{
						DenunciaResumen den=(DenunciaResumen)this.getItem(position);
						actividad.comprobarAviso(den);
						return true;
					}	
				}	
			}
		}
		// A long press that started a prompt above is consumed, so its release opens nothing.
		// Otherwise it is reported as not consumed.
		return false;
	}
	
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		this.linkedLongListener= listener;
	}
	
}
