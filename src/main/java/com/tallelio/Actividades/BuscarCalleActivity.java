/*
 * Shows a searchable list of streets or buildings taken from Modelo and uses the chosen row to
 * fill the current denuncia before opening FormNuevaDenunciaActivity. The list is re-filtered on
 * every keystroke, and when either toggle changes, against whichever map `calles` points to at
 * that moment. Picking a building, which is possible only for application "G" with the building
 * toggle on, loads its data through DBManager. Every other pick opens a dialog that asks for a
 * house number, then looks up the street. The static `contexto` is set in onCreate and is what the
 * static DB helpers use, so they depend on onCreate having run first.
 */
package com.tallelio.Actividades;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tallelio.Manejadores.DBManager;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class BuscarCalleActivity extends Activity {
	
	/**
	 * Active source map, streets or buildings. All filtering reads from this map, so re-pointing
	 * it changes what the search box filters.
	 */
	private LinkedHashMap<Integer, String> calles;
	/**
	 * Subset of `calles` whose names contain the search text. LinkedHashMap keeps the source
	 * order, so the list order matches `calles`.
	 */
	private LinkedHashMap<Integer, String> callesFiltradas;
	private EditText calleABuscar;
	private ListView listaCalles;
	private ToggleButton BotonCalle;
	private ToggleButton BotonEdificio;

	/**
	 * Static so that getDatosEdificio and getDatosCalle can build a DBManager without an instance.
	 * It holds the most recently created activity.
	 */
	static Context contexto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buscador_calle);
		contexto = this;
		
		// Botones para alternar entre la lista de calles y la de edificios
		BotonCalle = (ToggleButton) findViewById(R.id.BtnCalle);
		BotonEdificio = (ToggleButton) findViewById(R.id.BtnEdificio);

		// Application "C" hides both toggles, so the list stays on the street map loaded below.
		if (Modelo.getUsuarioActual().getAplicacion().equals("C")) {
			BotonCalle.setVisibility(View.GONE);
			BotonEdificio.setVisibility(View.GONE);
		}
		
		calleABuscar = (EditText) findViewById(R.id.calleABuscar);
		listaCalles = (ListView) findViewById(R.id.listaCalles);
		// Streets are copied only when both maps exist. If either map is null the list starts
		// empty, even if streets are available.
		if (Modelo.getMapCalles() != null && Modelo.getMapEdificios() != null) {
			calles = new LinkedHashMap<Integer, String>(Modelo.getMapCalles());
		} else {
			calles = new LinkedHashMap<Integer, String>();
		}
		// Keeps the two toggles exclusive. Each setChecked call on the other button fires that
		// button's listener once. The chain stops there because setChecked on a button already in
		// that state fires no callback. Both listeners then re-filter the newly chosen map with
		// the current search text.
		BotonCalle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					BotonEdificio.setChecked(false);
					calles = Modelo.getMapCalles();
					callesFiltradas = new LinkedHashMap<Integer, String>();
					for (Integer i : calles.keySet()) {
						String calle = calles.get(i);
						// Case-insensitive substring match. Empty search text matches every entry.
						if (calle.toLowerCase().contains(calleABuscar.getText().toString().toLowerCase())) {
							callesFiltradas.put(i, calle);
						}
					}
					ListAdapter adapter = new CallesAdapter(callesFiltradas);
					listaCalles.setAdapter(adapter);
				} else {
					BotonEdificio.setChecked(true);
					calles = Modelo.getMapEdificios();
					callesFiltradas = new LinkedHashMap<Integer, String>();
					for (Integer i : calles.keySet()) {
						String calle = calles.get(i);
						if (calle.toLowerCase().contains(calleABuscar.getText().toString().toLowerCase())) {
							callesFiltradas.put(i, calle);
						}
					}
					ListAdapter adapter = new CallesAdapter(callesFiltradas);
					listaCalles.setAdapter(adapter);
				}
			}
		});
		BotonEdificio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					BotonCalle.setChecked(false);
					calles = Modelo.getMapEdificios();
					callesFiltradas = new LinkedHashMap<Integer, String>();
					for (Integer i : calles.keySet()) {
						String calle = calles.get(i);
						if (calle.toLowerCase().contains(calleABuscar.getText().toString().toLowerCase())) {
							callesFiltradas.put(i, calle);
						}
					}
					ListAdapter adapter = new CallesAdapter(callesFiltradas);
					listaCalles.setAdapter(adapter);
				} else {
					BotonCalle.setChecked(true);
					calles = Modelo.getMapCalles();
					callesFiltradas = new LinkedHashMap<Integer, String>();
					for (Integer i : calles.keySet()) {
						String calle = calles.get(i);
						if (calle.toLowerCase().contains(calleABuscar.getText().toString().toLowerCase())) {
							callesFiltradas.put(i, calle);
						}
					}
					ListAdapter adapter = new CallesAdapter(callesFiltradas);
					listaCalles.setAdapter(adapter);
				}
			}
		});
		// Initial list shows all of `calles`, since the search box starts empty.
		callesFiltradas = new LinkedHashMap<Integer, String>(calles);
		ListAdapter adapter = new CallesAdapter(callesFiltradas);
		listaCalles.setAdapter(adapter);

		calleABuscar.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Filtrar contenido
				callesFiltradas = new LinkedHashMap<Integer, String>();

				// Uses `s` rather than reading the EditText, but the toggle listeners read the
				// EditText, so both filter on the same text.
				for (Integer i : calles.keySet()) {
					String calle = calles.get(i);
					if (calle.toLowerCase().contains(s.toString().toLowerCase())) {
						callesFiltradas.put(i, calle);
					}
				}
				// Actualizar lista
				ListAdapter adapter = new CallesAdapter(callesFiltradas);
				listaCalles.setAdapter(adapter);

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		listaCalles.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int posicion, long id) {
				// Only application "G" with the building toggle checked takes the building path.
				// Every other case, including application "C", asks for a street number.
				if (Modelo.getUsuarioActual().getAplicacion().equals("G")) {
					if (BotonEdificio.isChecked()) {
						Modelo.getDenunciaActual().setEsCalle(0);
						// Row layout read from the setters below: 0 building id, 1 building name,
						// 2 street id, 3 street name, 4 street number. NomPosGps becomes "street,
						// number", e.g. "Centro, 12".
						String[] lista = BuscarCalleActivity.getDatosEdificio(view);
						Modelo.actualizarDenuncia("NomPosGps",
								lista[3] + ", " + lista[4]);
						Modelo.getDenunciaActual().setIdEdificio(lista[0]);
						Modelo.getDenunciaActual().setNomEdificio(lista[1]);
						Modelo.getDenunciaActual().setIdCalle(lista[2]);
						Modelo.getDenunciaActual().setNombreCalle(lista[3]);
						Modelo.getDenunciaActual().setNumeroCalle(lista[4]);
						startActivity(new Intent(BuscarCalleActivity.this, FormNuevaDenunciaActivity.class));
						finish();
					} else {
						visualizarAlertNumero(view);
					}
				}else
				{
					visualizarAlertNumero(view);
				}
			}
		});

	}

	/** Deteccion del boton fisico atras para volver al formulario de denuncia **/
	public void onBackPressed() {
		// Back opens a new form activity and closes this one instead of just popping the stack.
		Intent itent = new Intent(getApplicationContext(), FormNuevaDenunciaActivity.class);
		startActivity(itent);
		finish();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with RESULT_OK closes this screen. Any other code or result is
		// ignored.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		}
	}

	/**
	 * `valores` is a positional snapshot of the map's names, since a map cannot be indexed.
	 * getItemId returns the position, not the map key, so the key is not carried into the click
	 * handler.
	 */
	public class CallesAdapter extends BaseAdapter {
		private final LinkedHashMap<Integer, String> values;
		private ArrayList<String> valores;

		public CallesAdapter(LinkedHashMap<Integer, String> values) {
			this.values = values;
			this.valores = new ArrayList<String>(values.values());
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View fila = convertView;
			ViewHolder holder = null;

			// Rows are recycled. A new row is inflated only when none is offered, and its TextView
			// is cached in a ViewHolder tag to skip findViewById later.
			if (fila == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				fila = inflater.inflate(R.layout.lista_ciudades, parent, false);
				holder = new ViewHolder();
				holder.calle = (TextView) fila.findViewById(R.id.nombreCiudad);
				fila.setTag(holder);
			} else {
				holder = (ViewHolder) fila.getTag();
			}

			holder.calle.setText(valores.get(position));

			return fila;
		}

		@Override
		public int getCount() {
			return values.size();
		}

		@Override
		public Object getItem(int position) {

			return valores.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	static class ViewHolder {
		TextView calle;
	}
	
	/**
	 * Anything Integer.parseInt rejects returns false, including text beyond int range such as
	 * "99999999999". A leading sign such as "-5" is accepted.
	 */
	public static boolean isNumeric(String texto) {
		boolean resultado;
		try {
			Integer.parseInt(texto);
			resultado = true;
		} catch (NumberFormatException excepcion) {
			resultado = false;
		}
		return resultado;

	}

	public void visualizarAlertNumero(final View view) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.buscarCalle));
		// The street name comes from the tapped row's text, not from the filtered map.
		final TextView caja = (TextView) view.findViewById(R.id.nombreCiudad);
		final EditText input = new EditText(this);
		input.requestFocus();
		// Asks the window to show the keyboard so the number can be typed straight away.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		alert.setView(input);

		alert.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String calle = caja.getText().toString();
				String num = input.getText().toString();
				// Empty or non-integer input shows a toast. The dialog still closes and the user
				// stays on the list.
				if (num.equals("") || !isNumeric(num)) {
					Toast.makeText(BuscarCalleActivity.this, getResources().getString(R.string.errorCalleVacia),
							Toast.LENGTH_SHORT).show();
				} else {
					String[] lista = BuscarCalleActivity.getDatosCalle(view, calle);
					// A null lookup leaves the denuncia untouched, but the form is still opened.
					if (lista != null) {
						Modelo.getDenunciaActual().setEsCalle(1);
						Modelo.getDenunciaActual().setIdCalle(lista[0]);
						Modelo.getDenunciaActual().setNombreCalle(calle);
						Modelo.getDenunciaActual().setTipoVia(lista[2]);
						Modelo.getDenunciaActual().setNumeroCalle(num);
						Modelo.actualizarDenuncia("NomPosGps", calle+", "+num);
					}
					startActivity(new Intent(BuscarCalleActivity.this, FormNuevaDenunciaActivity.class));
					finish();
				}

			}
		});

		alert.setNegativeButton(getResources().getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		alert.show();
	}

	/**Funcion para obtener los datos del edificio seleccionado.**/
	public static String[] getDatosEdificio(View view) {
		TextView caja = (TextView) view.findViewById(R.id.nombreCiudad);
		String Edif = caja.getText().toString();

		DBManager db = new DBManager(contexto);
		db.abrirBD();
		String[] lista = db.consultarDatosEdificio(Edif);
		db.cerrarBD();
		return lista;
	}
	/**Funcion para obtener los datos de la calle seleccionado.**/
	public static String[] getDatosCalle(View view, String calleLista) {
		TextView caja = (TextView) view.findViewById(R.id.nombreCiudad);
		String calle;
		try {
			calle = caja.getText().toString();
			// Drops a " (…)" suffix. For "Juarez (Centro)", indexOf gives 7, substring(0, 6) gives
			// "Juarez". Without "(", indexOf gives -1 and substring(0, -2) throws, so the catch
			// falls back to `calleLista`.
			calle = calle.substring(0, calle.indexOf("(") - 1);
			calle = calle.trim();
		} catch (Exception e) {
			calle = calleLista;
			e.printStackTrace();
		}
		// Same open-query-close pattern as getDatosEdificio. The result may be null, which the
		// caller checks.
		DBManager db = new DBManager(contexto);
		db.abrirBD();
		String[] lista = db.consultarDatosCalle(calle);
		db.cerrarBD();
		return lista;
	}
}
