package com.tallelio.Actividades;

import Utilidades.NetworkUtils;
import Utilidades.UIUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelio.Controlador.Controlador;
import com.tallelio.Manejadores.DBManager;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

/**
 * Base for dashboard screens. dbmanager exists only after onCreate, so subclasses must call
 * super.onCreate before onClickFeature can run.
 */
public abstract class DashboardActivity extends Activity {

	private DBManager dbmanager;
	private FormMisIncidenciasOfflineActivity misIncOfflineActividad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbmanager = new DBManager(this);
	}

	@Override
	protected void onDestroy() {
		super.finish();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		// Si System.getProperties() es nulo se fuerza el cierre de la
		// actividad.
		if (System.getProperties() == null) {
			onStop();
			onDestroy();
		}

		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void onClickHome(View view) {
		goHome(this);
	}

	public void onClickSearch(View view) {
	}

	/**
	 * Maneja el evento 'click' asociado a cada botón para ir a la actividad
	 * correspondiente.
	 * 
	 * @param view
	 *            Referencia al botón pulsado.
	 */
	public void onClickFeature(View view) {

		// Dependiendo del parámetro "view" se ejecuta una u otra acción.
		int id = view.getId();
		switch (id) {

		// Botón de Nueva Incidencia:
		case R.id.home_btn1:
			// Blocked only when there is no network and the stored offline mode is off. In offline
			// mode a report can be started without a connection.
			if ((!NetworkUtils.isNetworkAvailable(this)
					&& (!Modelo.getModoOfflineBBDD(this)))) {
				UIUtils.showAlert(this, R.string.genericoTitulo_aviso,
						R.string.mensaje_fallo_network);
			} else {
				// Comprobamos si el usuario cuenta con familias
				Controlador.setDenunciaNueva(true);
				dbmanager.abrirBD();
				boolean tienefamilias = dbmanager.tieneFamilias();
				dbmanager.cerrarBD();
				// Marks that this form was not opened from the offline list.
				FormNuevaDenunciaActivity.VENGODEOFFLINE = false;

				// Users with families choose one before reaching the report form.
				if (tienefamilias) {
					startActivity(new Intent(getApplicationContext(),
							FamiliasLayout.class));
				} else {
					startActivity(new Intent(getApplicationContext(),
							FormNuevaDenunciaActivity.class));
				}
				finish();
			}
			break;

		// Botón de Mis Incidencias:
		case R.id.home_btn2:
			// Blocked whenever there is no network, whatever the offline flags: the list comes from
			// the server, and in offline mode this button switches to online.
			if (!NetworkUtils.isNetworkAvailable(this)) {
				UIUtils.showAlert(this, R.string.genericoTitulo_aviso,
						R.string.mensaje_fallo_network);
			} else {
				// When the modoOffline resource is "1", opening the online list switches both the
				// in-memory and the stored flag to online.
				if (getResources().getString(R.string.modoOffline).equals("1")) {
					Modelo.setModoOffline(false);
					Modelo.setModoOfflineBBDD(false, this);
					Toast.makeText(DashboardActivity.this,
							getResources().getString(R.string.alertaCambiarOnline),
							Toast.LENGTH_SHORT).show();
				}
				Intent intent = new Intent(getApplicationContext(),
						FormMisIncidenciasActivity.class);
				startActivity(intent);
				finish();
			}
			break;

		// Botón de Captura Offline:
		case R.id.home_btn3:
			// No network check here, since offline capture must work without a connection.
			Modelo.setIncidenciaIdEncuesta(0);
			// When the modoOffline resource is "1", switching to offline capture sets both flags.
			// The first button then reads the stored flag.
			if (getResources().getString(R.string.modoOffline).equals("1")) {
				Modelo.setModoOffline(true);
				Modelo.setModoOfflineBBDD(true, this);
				Toast.makeText(DashboardActivity.this,
						getResources().getString(R.string.alertaCambiarOffline),
						Toast.LENGTH_SHORT).show();
			}
			Intent intent = new Intent(getApplicationContext(),
					FormMisIncidenciasOfflineActivity.class);
			startActivity(intent);
			finish();
			break;

		// Botón de Aviso Legal:
		case R.id.TextoAvisoLegal:
			if (!NetworkUtils.isNetworkAvailable(this)) {
				UIUtils.showAlert(this, R.string.genericoTitulo_aviso,
						R.string.mensaje_fallo_network);
			}
			else {
				Modelo.setIncidenciaIdEncuesta(0);
				Intent intentAvisoLegal = new Intent(getApplicationContext(),
						AvisoLegalHome.class);
				startActivity(intentAvisoLegal);
			}
			break;

		// Botón de Aviso Legal REG:
		case R.id.TextoAvisoLegalReg:
			if (!NetworkUtils.isNetworkAvailable(this)) {
				UIUtils.showAlert(this, R.string.genericoTitulo_aviso,
						R.string.mensaje_fallo_network);
			}
			else {
				try {
					Modelo.setIncidenciaIdEncuesta(0);
					Intent intentAvisoLegalReg = new Intent(
							getApplicationContext(), AvisoLegalReg.class);
					startActivity(intentAvisoLegalReg);
				} catch (Exception e) {
					@SuppressWarnings("unused")
					String error = e.getMessage();
				}
			}

			break;

		default:
			break;

		}
	}

	/**
	 * Vuelve a la pantalla de login y cierra esta actividad.
	 * 
	 * @param context
	 *            Contexto desde el que se vuelve.
	 */
	public void goHome(Context context) {
		Intent inte = new Intent(getApplicationContext(), LoginActivity.class);
		startActivity(inte);
		finish();
	}

	/**
	 * Pone el título de la actividad en el TextView indicado.
	 * 
	 * @param tvId
	 *            Id del texto para leer y reemplazar el valor. Esto debe ser
	 *            de un control de tipo TextView.
	 */
	public void setTitleFromActivityLabel(int tvId) {
		TextView tv = (TextView) findViewById(tvId);
		if (tv != null) {
			tv.setText(getTitle());
		}
	}

	/**
	 * Muestra un mensaje corto en la parte inferior.
	 * 
	 * @param msg
	 *            Mensaje para mostrar.
	 */
	public void toast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Muestra una traza de mensaje al LogCat y el mensaje corto.
	 * 
	 * @param msg
	 *            Mensaje para mostrar.
	 */
	public void trace(String msg) {
		// Logged under the tag "Demo".
		Log.d("Demo", msg);
		toast(msg);
	}

	/**
	 * Cierra la actividad.
	 */
	@Override
	public void onBackPressed() {
		// finish() comes first; super.onBackPressed() then applies the default back handling as
		// well.
		finish();
		super.onBackPressed();
	}

}
