/*
 * Drives the login screen, whose ViewFlipper holds three pages: credential login (child 0), entry
 * without an account (child 1) and the registration form (child 2). Each button checks its fields
 * on the UI thread and hands the work to an AsyncTask. The task calls the static Modelo layer and
 * the local DBManager store, then opens HomeActivity, FormNuevaDenunciaActivity or
 * RegistroNuevoUsuarioActivity. Registration fields are copied into the static listado before the
 * legal notice screen opens, and the next onCreate restores them. When VueltaAviso is true,
 * onCreate jumps straight back to the registration page. String resources switch on an SMS
 * activation dialog and an offline-mode menu toggle.
 */
package com.tallelio.Actividades;

import Utilidades.NetworkUtils;
import Utilidades.UIUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.tallelio.Manejadores.DBManager;
import com.tallelio.Manejadores.Elementos.Estado;
import com.tallelio.Modelo.Entidades.DenunciaActual;
import com.tallelio.Modelo.Entidades.Usuario;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends DashboardActivity {


	/**
	 * Static flag read once in onCreate: when true, the flipper advances two pages to the
	 * registration form and the flag is reset, so a later recreation starts on the login page.
	 */
	public static boolean VueltaAviso=false;

	private EditText email;
	private EditText contraseña;
	private EditText emailnoreg;
	private EditText nombrenoreg;
	private EditText telefononoreg;
	private EditText nombreReg;
	private EditText apellidosReg;
	private EditText emailReg;
	private EditText identificacionReg;
	private EditText direccionReg;
	private EditText tlfFijoReg;
	private EditText tlfMovilReg;
	private EditText passReg;
	private EditText RpassReg;

	private RadioGroup sexoReg;
	private DatePicker fechaNacReg;

	private TextView AvisoLegal;
	private CheckBox CheckAviso;

	private Button btnNoReg;
	private Button btnReg;
	private Button entrarNoReg;
	private Button entrarReg;
	private Button registrarse;
	private Dialog dialog;
	private ViewFlipper vf;
	private ProgressBar progreso;
	private ProgressBar progreso1;
	private ProgressDialog dialogoProgreso = null;
	private Usuario usuario;
	private DBManager gestordb;
	/**
	 * Request code used with startActivityForResult for HomeActivity and also the value
	 * LogeadorTask returns; onActivityResult finishes this activity when that request comes back
	 * with RESULT_OK.
	 */
	private static final int OK = 0;// --inicializar el error del Activity con este valor

	// Valor del tiempo de cierre.
	private long lastBackPressTime = 0;
	/**
	 * Keeps the last toast so a second back press inside the exit window can cancel the hint;
	 * CodigoSMSTask also reuses it for its result messages.
	 */
	private Toast toast;

	/**
	 * Static and assigned from resources at the start of onCreate, before any handler or task
	 * reads it.
	 */
	private static String EntidadId;
	/**
	 * Holds either "72" or "77" depending on the checked radio button; being static, it is shared
	 * with actualizarListado and comprobarSexo and is sent as the sexo argument of the
	 * registration.
	 */
	private static String Sexo;
	/**
	 * Agno, Mes and Dia are read from the DatePicker at submit time; Mes adds one to the picker
	 * month, so it runs from 1 to 12.
	 */
	private static String Agno;
	private static String Mes;
	private static String Dia;

	/**
	 * The same map instance is overwritten and re-added by actualizarListado, so after any
	 * snapshot listado holds exactly one element.
	 */
	Map<String, String> itemDato = new HashMap<String, String>(2);
	/**
	 * Static so the form snapshot outlives this activity while the legal notice screen is shown;
	 * the comprobar helpers read only element 0, and a successful registration clears the list.
	 */
	private static List<Map<String, String>> listado= new ArrayList<Map<String, String>>();

	private Dialog dialogo;
	private AlertDialog.Builder dialogoAviso = null;

	/**
	 * Written in CodigoSMSTask.doInBackground and read in its onPostExecute, which runs afterwards
	 * on the UI thread.
	 */
	private Boolean SmsCorrecto;

	/**
	 * Binds every widget, refills the registration form from listado, prefills the login fields
	 * from the stored credentials and wires each button and dialog; each comprobar call must
	 * follow the findViewById of its widget.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// This instance is opened and closed again by LogeadorTask, RegistrarTask, the SMS dialog
		// and CodigoSMSTask.
		gestordb = new DBManager(this);

		vf = (ViewFlipper) findViewById(R.id.ViewFlipper01);

		//Id de la entidad configurada en los recursos
		EntidadId = getResources().getString(R.string.genericoEntidad);
		//proceso ejecuta al pulsar el boton Entrar password user
		email = (EditText) findViewById(R.id.email2);
		contraseña = (EditText) findViewById(R.id.passwd2);

		//proceso ejecuta al pulsar el boton Entrar no registrado
		emailnoreg = (EditText) findViewById(R.id.emailnoreg);
		nombrenoreg = (EditText) findViewById(R.id.nombrenoreg);
		telefononoreg = (EditText) findViewById(R.id.telefononoreg);

		//proceso ejecuta al pulsar el boton Registrarse
		nombreReg = (EditText) findViewById(R.id.registronombre);
		// Puts back the text saved under the same key by actualizarListado, so returning from the
		// legal notice keeps what was typed.
		comprobarLista(nombreReg, "nombreReg");
		apellidosReg = (EditText) findViewById(R.id.registroApellidos);
		comprobarLista(apellidosReg, "apellidosReg");
		emailReg = (EditText) findViewById(R.id.registroEmail);
		comprobarLista(emailReg, "emailReg");
		identificacionReg = (EditText) findViewById(R.id.registroDni);
		comprobarLista(identificacionReg, "identificacionReg");
		direccionReg = (EditText) findViewById(R.id.registroDireccion);
		comprobarLista(direccionReg, "direccionReg");
		tlfFijoReg = (EditText) findViewById(R.id.registroTelefono);
		comprobarLista(tlfFijoReg, "tlfFijoReg");
		tlfMovilReg = (EditText) findViewById(R.id.registroMovil);
		comprobarLista(tlfMovilReg, "tlfMovilReg");
		sexoReg = (RadioGroup) findViewById(R.id.registroSexo);
		comprobarSexo(sexoReg, "sexoReg");
		fechaNacReg = (DatePicker) findViewById(R.id.registroFechaNac);
		// comprobarFecha expects the year-month-day string that actualizarListado writes.
		comprobarFecha(fechaNacReg, "fechaNacReg");
		passReg = (EditText) findViewById(R.id.registroPassword);
		comprobarLista(passReg, "passReg");
		RpassReg = (EditText) findViewById(R.id.registroRepPassword);
		comprobarLista(RpassReg, "RpassReg");
		// The starting value follows the radio button already checked, which comprobarSexo may
		// just have restored; anything other than radio1 gives "72".
		Sexo = sexoReg.getCheckedRadioButtonId() == R.id.radio1 ? "77" : "72";

		// Si hay algun usuario en la bbdd....sacamos su login y pass y las insertamos en los cuadros de texto
		gestordb.abrirBD();
		// The first element of the stored pair goes into the email field and the second into the
		// password field.
		String[] usuarioClave = gestordb.consultaLogin();

		if(usuarioClave.length >= 0){
			email.setText(usuarioClave[0]);
			contraseña.setText(usuarioClave[1]);
		}

		//boton de la ventana iniciar sin estar registrado
		btnNoReg=(Button)findViewById(R.id.no_registrado);
		// Moves from page 0 to page 1, the form for entering without an account.
		btnNoReg.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// Se prepara la animacion
				vf.setInAnimation(LoginActivity.this, R.anim.view_transition_in_left);
				vf.setOutAnimation(LoginActivity.this, R.anim.view_transition_out_left);
				// Se pasa a la siguiente vista
				vf.showNext();
			}
		});


		// Two showNext calls go from page 0 to page 2; clearing the flag right after makes the
		// jump happen only once.
		if(LoginActivity.VueltaAviso){
			// Se prepara la animacion
			vf.setInAnimation(this, R.anim.view_transition_in_left);
			vf.setOutAnimation(this, R.anim.view_transition_out_left);
			// Se avanza hasta la vista de registro
			vf.showNext();
			vf.showNext();
			VueltaAviso = false;
		}

		//boton emergente de registrar
		btnReg=(Button)findViewById(R.id.registrarme);
		AvisoLegal = (TextView)findViewById(R.id.TextoAvisoLegalReg);
		CheckAviso = (CheckBox)findViewById(R.id.checkAvisoLegalReg);
		// Ticks the legal checkbox again when the snapshot taken before visiting the notice
		// recorded it as checked.
		if (listado.size() > 0 && listado.get(0).containsKey("CheckAviso") && listado.get(0).containsValue("true")){
			CheckAviso.setChecked(true);
		}

		// An empty legal text hides both the link and the checkbox and marks the box checked, so
		// the CheckAviso test at registration cannot block.
		if("".equals(Modelo.getAvisoLegal()))
		{
			AvisoLegal.setVisibility (View.GONE);
			CheckAviso.setVisibility (View.GONE);
			CheckAviso.setChecked(true);
		}
		else{
			AvisoLegal.setText(R.string.genericoAvisoLegal);
			// Saves the form into listado before opening AvisoLegalReg, because onPause finishes
			// this activity and onCreate has to rebuild the form from that snapshot.
			AvisoLegal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View vista) {
					AvisoLegal.setTextColor(Color.WHITE);
					actualizarListado();
					Intent intale = new Intent(getApplicationContext(), AvisoLegalReg.class);
					startActivity(intale);
				}
			});
		}


		// Jumps from page 0 to page 2, the registration form.
		btnReg.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// Se prepara la animacion
				vf.setInAnimation(LoginActivity.this, R.anim.view_transition_in_left);
				vf.setOutAnimation(LoginActivity.this, R.anim.view_transition_out_left);
				// Se avanza dos vistas hasta la vista de registro
				vf.showNext();
				vf.showNext();
			}
		});

		// Keeps Sexo in step with the selected button; any id other than radio0 or radio1 leaves
		// it unchanged.
		sexoReg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if(checkedId == R.id.radio0){

					Sexo="72";
					sexoReg.check(R.id.radio0);

				}else if(checkedId == R.id.radio1){

					Sexo="77";
					sexoReg.check(R.id.radio1);

				}

			}
		});

		entrarReg=(Button)findViewById(R.id.entrarReg);
		// Marks the session as registered before starting LogeadorTask with num 0 and the typed
		// credentials; progreso is looked up here because onPostExecute hides it on failure.
		entrarReg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				progreso = (ProgressBar)findViewById(R.id.progress);

				Modelo.setEstaregistrado("si");
				LogeadorTask logeador = new LogeadorTask(LoginActivity.this,0, email.getText().toString(), contraseña.getText().toString());
				logeador.execute(0);
			}
		});


		//boton confimar registro
		registrarse=(Button)findViewById(R.id.confirmarRegistro);
		// Validates the form on the UI thread and starts RegistrarTask only when every rule
		// passes; the first failing rule shows its alert and stops, so each tap gives at most one
		// message.
		registrarse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String nombre = nombreReg.getText().toString().trim();
				String apellidos = apellidosReg.getText().toString().trim();
				String email = emailReg.getText().toString().trim();
				String identificacion = identificacionReg.getText().toString().trim();
				String direccion = direccionReg.getText().toString().trim();
				String tlfFijo = tlfFijoReg.getText().toString().trim();
				String tlfMovil = tlfMovilReg.getText().toString().trim();
				String sexo = Sexo;
				boolean telefonosRellenos=true;
				boolean telefonosErroneos=true;



				String aytoId = getResources().getString(R.string.genericoEntidadAyuntamiento);
				// For ayuntamiento ids 69, 3 and 156, at least one phone is required and any
				// filled phone needs 8 or more characters; for example, tlfFijo "12345" with an
				// empty mobile sets telefonosErroneos to false. Other ids skip the phone checks
				// and send "-" as the address.
				if(aytoId.equals("69") || aytoId.equals("3") || aytoId.equals("156"))
				{
					if(tlfFijo.equals("") && tlfMovil.equals(""))
					{
						telefonosRellenos=false;
					}
					else {
						if(!tlfFijo.equals("") && tlfFijo.length()<8)
						{
							telefonosErroneos=false;
						}
						if(!tlfMovil.equals("") && tlfMovil.length()<8)
						{
							telefonosErroneos=false;
						}
					}
				}
				else
				{
					direccion="-";
				}

				//Para el ayuntamiento 36 la identificación no es obligatoria
				if(aytoId.equals("36")){
					// The "-" placeholder also lets the empty-identification check further down
					// pass.
					identificacion="-";
				}


				// DatePicker months start at zero, so picking 5 March 1990 gives Agno "1990", Mes
				// "3" and Dia "5".
				Agno = String.valueOf(fechaNacReg.getYear());
				Mes = String.valueOf(fechaNacReg.getMonth() + 1);
				Dia = String.valueOf(fechaNacReg.getDayOfMonth());
				String fechaNac = "";

				// The order depends on the ayuntamiento id: the same date becomes "5-3-1990" for
				// 52 and "3-5-1990" for 69 or 156, with no zero padding.
				if(aytoId.equals("52")){
					fechaNac = Dia + "-" + Mes + "-" + Agno;
				}else if(aytoId.equals("69") || aytoId.equals("156")){
					fechaNac = Mes + "-" + Dia + "-" + Agno;
				}else{
					//Para los demás ayuntamientos, que no usan la fecha de nacimiento,
					//se envía el 1 de enero del año actual
					Calendar c = Calendar.getInstance();
					fechaNac = "01-01-" + c.get(Calendar.YEAR);
				}
				String pass = passReg.getText().toString();
				String pass2 = RpassReg.getText().toString();
				String idioma = getString(R.string.genericoIdioma);
				// Stays true unless one of the listed entities runs Modelo.comprobarDNI on the
				// identification.
				Boolean esDni=true;

				// The checkbox and network checks run before the field checks, and the snapshot is
				// refreshed only once both have passed.
				if(CheckAviso.isChecked()==false){

					UIUtils.showAlert(LoginActivity.this, R.string.genericoTitulo_aviso,R.string.registroRevisarCheck);

				}else if (!NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
					UIUtils.showAlertNoInternet(LoginActivity.this, R.string.genericoTitulo_aviso, R.string.mensaje_fallo_network);
				}else{
					actualizarListado();
					if(nombre.equals("")){
						UIUtils.showAlert(LoginActivity.this, R.string.genericoTitulo_aviso,"El campo '"+getResources().getString(R.string.registroNombre).replace("*", "")+"' "+ getResources().getString(R.string.registroErrorFaltanDatos));
					}else if(apellidos.equals("")){
						UIUtils.showAlert(LoginActivity.this, R.string.genericoTitulo_aviso,"El campo '"+getResources().getString(R.string.registroApellidos).replace("*", "")+"' "+ getResources().getString(R.string.registroErrorFaltanDatos));
					}else if(email.equals("") || !checkEmail(email)){
						UIUtils.showAlert(LoginActivity.this, R.string.genericoTitulo_aviso,"El campo '"+getResources().getString(R.string.registroEmail).replace("*", "")+"' "+ getResources().getString(R.string.registroErrorRegistro));
					}else if(identificacion.equals("")){
						UIUtils.showAlert(LoginActivity.this, R.string.genericoTitulo_aviso,R.string.registroErrorCampoDNI);
					}else if(direccion.equals("")){
						UIUtils.showAlert(LoginActivity.this, R.string.genericoTitulo_aviso,"El campo '"+getResources().getString(R.string.registroDireccion).replace("*", "")+"' "+ getResources().getString(R.string.registroErrorFaltanDatos));
					}else if(telefonosRellenos==false){
						UIUtils.showAlert(LoginActivity.this, R.string.genericoTitulo_aviso,"El campo '"+getResources().getString(R.string.registroMovil).replace("*", "")+"' "+ getResources().getString(R.string.registroErrorFaltanDatos));
					}else if(telefonosErroneos==false){
						UIUtils.showAlert(LoginActivity.this, R.string.genericoTitulo_aviso,"El campo '"+getResources().getString(R.string.registroMovil).replace("*", "")+"' "+ getResources().getString(R.string.registroErrorRegistro));
					}else if(pass.equals("")){
						UIUtils.showAlert(LoginActivity.this, R.string.genericoTitulo_aviso,"El campo '"+getResources().getString(R.string.registroPassword).replace("*", "")+"' "+ getResources().getString(R.string.registroErrorFaltanDatos));
					}else if(pass2.equals("")){
						UIUtils.showAlert(LoginActivity.this, R.string.genericoTitulo_aviso,"El campo '"+getResources().getString(R.string.registroRPassword).replace("*", "")+"' "+ getResources().getString(R.string.registroErrorFaltanDatos));
					}else if(pass.length()<6){
						UIUtils.showAlert(LoginActivity.this, R.string.genericoTitulo_aviso,R.string.registroTamPassword);
					}else if(!pass.equals(pass2)){
						UIUtils.showAlert(LoginActivity.this, R.string.genericoTitulo_aviso,R.string.registroErrorPasswords);
					}else{

						//Solo estas entidades validan el DNI
						if(EntidadId.equals("52") || EntidadId.equals("7762") || EntidadId.equals("1")){
							esDni = Modelo.comprobarDNI(identificacion);
						}

						if(esDni==false){
							UIUtils.showAlert(LoginActivity.this, R.string.genericoTitulo_aviso,R.string.registroErrorCampoDNI);
						}else{

							// The argument order must match the indexes RegistrarTask reads:
							// params[2] is the email, params[6] the mobile and params[9] the
							// repeated password, which equals pass at this point.
							new RegistrarTask().execute(nombre, apellidos, email, identificacion, direccion, tlfFijo, tlfMovil, sexo, fechaNac, pass2, idioma);
						}

					}
				}
			}
		});

		//Boton emergente de iniciar sin estar registrado
		entrarNoReg=(Button)findViewById(R.id.entrarNoReg);

		// Requires a name plus an email or a phone; a name with only a phone passes, while an
		// empty name always fails.
		entrarNoReg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				progreso1 = (ProgressBar)findViewById(R.id.ProgressBarnoreg);

				String nombre = nombrenoreg.getText().toString();
				String telf = telefononoreg.getText().toString();
				String email = emailnoreg.getText().toString();

				if(nombre.equals("") || (email.equals("") && telf.equals(""))){

					UIUtils.showAlert(LoginActivity.this, R.string.genericoTitulo_aviso,R.string.mensaje_datos_login);
					progreso1.setVisibility(View.INVISIBLE);
				}else{

					//obtener el id guardado en constantes, y pasar a int
					String usuarioCiudadanoMalaga = getString(R.string.genericoEntidad);

					// The entity id resource is parsed as an int and becomes the ciudadano id of
					// the local user; a non-numeric resource would throw NumberFormatException
					// here.
					int usuId = Integer.parseInt(usuarioCiudadanoMalaga);
					Modelo.setEstaregistrado("no");

					noregTask noregtask = new noregTask(LoginActivity.this, nombre,telf,email,usuId);
					noregtask.execute();
				}
			}
		});

		//boton olvido contraseña del login preferencias puntero a vista olvidopass
		TextView txt=(TextView) findViewById(R.id.olvidopass);
		// Opens a dialog that asks for an email. When one was typed, the reset request runs on a
		// plain background thread and the confirmation alert appears at once, without waiting for
		// or reflecting the outcome of the call.
		txt.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {

				//ventana prederminada dialog en activity LOGIN
				dialog = new Dialog(LoginActivity.this);
				//puntero al xml
				dialog.setContentView(R.layout.dialog_contrasena);
				//string titulo ventana modal
				dialog.setTitle(getString(R.string.recuperarTituloAlerta));
				//mensaje de la ventana modal
				TextView text = (TextView) dialog.findViewById(R.id.TextView01);
				text.setText(getString(R.string.recuperarMensajeAlerta));
				//boton de recuperar la contraseña de la ventana modal
				Button btn=(Button) dialog.findViewById(R.id.btnRecuperar);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With an empty email, nothing is sent and the dialog stays open.
						EditText edi = (EditText)dialog.findViewById(R.id.edit_nombre);

						final String idioma = Locale.getDefault().getLanguage();
						final String email =edi.getText().toString();
						final String usuarioId = LoginActivity.this.getResources().getString(R.string.genericoEntidad);
						//codigo donde se llama al webservcie enviar correo
						if(email !=null && !email.equals("")){
							//thread para el envio del mail
					    	Thread thread = new Thread(new Runnable() {
								//metodo para el thread
								public void run() {
									//retorno del modelo la logica
									Modelo.enviarEmailCiudadanoRestaurarPassword(usuarioId,email,idioma);
								}
							});

							//se enciende el thread
							thread.start();


							//ventana emergente cuando se envia el e-mail
							AlertDialog.Builder ok = new AlertDialog.Builder(LoginActivity.this);
							ok.setTitle(getString(R.string.recuperarTituloAlerta));
							ok.setMessage(getString(R.string.recuperarMensajeEnvio)+ " "  + edi.getText().toString() + " "+ getString(R.string.recuperarMensajeEnvio2));
							ok.setNeutralButton("OK", null);
							ok.show();

							//cierre de la ventana modal
							dialog.dismiss();

						}

					}
				});
				//boton cancelar de recuperar contraseña
				Button btnC =(Button) dialog.findViewById(R.id.btnCancelarRecuperar);
				btnC.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				//Visualizar ventana
				dialog.show();
			}
		});


		// When SMS activation is on and the stored user's second value reads "true", the code
		// dialog opens at launch, prefilled with the first value.
		if(getResources().getString(R.string.activarUsuarioSMS).equals("1")) {
			//Si hay un usuario guardado pendiente de activar se muestra la ventana del codigo SMS
			gestordb.abrirBD();
			String[] lista = gestordb.consultaUsuarios();
			if(lista.length!=0){
				if (lista[1].equals("true")){
					visualizarVentanaCodSMS(lista[0]);
				}
			}

		}
	}

	/**
	 * Only request code OK is handled; a RESULT_OK from that request closes the login screen.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode) {
			case (OK) : {
				if (resultCode == Activity.RESULT_OK) {
					finish();
				}
				break;
			   }
			}
		}

	/**
	 * Copies every registration field, Sexo and the legal checkbox into itemDato and makes it the
	 * only entry of listado. The date is stored as year-month-day with the raw zero-based month,
	 * which is exactly what comprobarFecha passes back to updateDate.
	 */
	public void actualizarListado (){

		listado.clear();

		itemDato.put("nombreReg", nombreReg.getText().toString().trim());
		itemDato.put("apellidosReg", apellidosReg.getText().toString().trim());
		itemDato.put("emailReg", emailReg.getText().toString().trim());
		itemDato.put("identificacionReg", identificacionReg.getText().toString().trim());
		itemDato.put("direccionReg", direccionReg.getText().toString().trim());
		itemDato.put("tlfFijoReg", tlfFijoReg.getText().toString().trim());
		itemDato.put("tlfMovilReg", tlfMovilReg.getText().toString().trim());
		itemDato.put("sexoReg", Sexo);
		itemDato.put("fechaNacReg", String.valueOf(fechaNacReg.getYear()) + "-" + String.valueOf(fechaNacReg.getMonth()) + "-" + String.valueOf(fechaNacReg.getDayOfMonth()));
		itemDato.put("passReg", passReg.getText().toString().trim());
		itemDato.put("RpassReg", RpassReg.getText().toString().trim());
		itemDato.put("CheckAviso", String.valueOf(CheckAviso.isChecked()));

		listado.add(itemDato);

	}

	/**
	 * Asks whether to edit unsent reports: confirming reopens a finished report through
	 * abrirAviso, while cancelling opens HomeActivity and closes this screen. The dialog cannot be
	 * cancelled, so one of the two buttons must be chosen.
	 */
	public void mostrarAviso(final int TotalAvisos){
		try {
			dialogoAviso = new AlertDialog.Builder(this);
			dialogoAviso.setTitle("Tiene " + TotalAvisos + " aviso(s) sin enviar...");
			dialogoAviso.setMessage("¿Quiere editarlos?");
			dialogoAviso.setCancelable(false);
			dialogoAviso.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogo1, int id) {

					LoginActivity.this.abrirAviso("Terminado");

				}

			});
			dialogoAviso.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogo1, int id) {

					Intent myIntent = new Intent(getBaseContext(), HomeActivity.class);
					startActivityForResult(myIntent, OK);
					finish();
				
				}
			});
			dialogoAviso.show();
		}
		catch (Exception e) {
			e.getMessage();
		}

	}

	/**
	 * Loads one stored report for the saved login into a fresh DenunciaActual, then logs in again
	 * on a worker thread and opens FormNuevaDenunciaActivity. "En Curso" reads a row in state 0;
	 * "Terminado" reads a row in state 1 and deletes it after reading.
	 */
	public void abrirAviso(String Tipo){

		String[] datos = null;
		ArrayList<String> ListaFotos = new ArrayList<String>();

		DBManager gestordb = new DBManager(this);
		gestordb.abrirBD();
		String[] usuarioClave = gestordb.consultaLogin();

		//leer del dm o lib los datos de la incidencia
		Modelo.setDenunciaActual(new DenunciaActual());

		if(Tipo.equals("En Curso")){
			datos = gestordb.consultarAviso("0",usuarioClave[0]);

		}else if(Tipo.equals("Terminado")){
			datos = gestordb.consultarAviso("1",usuarioClave[0]);
			// After this delete the report's data lives only in DenunciaActual; single quotes in
			// the email are doubled so it fits inside the SQL string literal.
			gestordb.borrar("Aviso", " AvisoEstado = 1 AND AvisoCodigo = " + datos[0] + " AND AvisoEmail = '" +usuarioClave[0].replace("'", "''")+ "'");//Borra el aviso.

		}
		// Columns are read by fixed position, and the numeric ones go through Integer.valueOf, so
		// those positions must hold digits.
		Modelo.getDenunciaActual().setTipoElemento(Integer.valueOf(datos[2]));
		Modelo.getDenunciaActual().setTipoIncidencia(Integer.valueOf(datos[3]));
		Modelo.getDenunciaActual().setFamilia(Integer.valueOf(datos[4]));
		Modelo.getDenunciaActual().setDesaveria(datos[5]);
		// Latitude and longitude are copied only when present.
		if(datos[6]!=null){
			Modelo.getDenunciaActual().setLat(datos[6]);
		}
		if(datos[7]!=null){
			Modelo.getDenunciaActual().setLng(datos[7]);
		}

		Modelo.getDenunciaActual().setNombrePosGps(datos[8]);
		if(datos[9] != null){
			// The photo column is a comma-separated list; for example "a.jpg,b.jpg" becomes a
			// two-item list.
			String[] ArrayFotos = datos[9].split(",");
			for(int x=0;x<ArrayFotos.length;x++){
				ListaFotos.add(ArrayFotos[x]);
			}
			Modelo.getDenunciaActual().setListaImagenes(ListaFotos);
		}
		Modelo.getDenunciaActual().setIdCalle(datos[13]);
		Modelo.getDenunciaActual().setNombreCalle(datos[14]);
		Modelo.getDenunciaActual().setNumeroCalle(datos[15]);
		Modelo.getDenunciaActual().setTipoVia(datos[16]);
		Modelo.getDenunciaActual().setEstadoPos(Integer.valueOf(datos[17]));
		Modelo.getDenunciaActual().setEstadoId(Integer.valueOf(datos[18]));

		// An empty string means no measurement; any other value must parse as a double.
		if(!datos[19].equals("")){
			Modelo.getDenunciaActual().setEspesorAgujero(Double.parseDouble(datos[19]));
		}
		if(!datos[20].equals("")){
			Modelo.getDenunciaActual().setLongitudAgujero(Double.parseDouble(datos[20]));
		}
		if(!datos[21].equals("")){
			Modelo.getDenunciaActual().setAnchoAgujero(Double.parseDouble(datos[21]));

		}
		if(!datos[24].equals("")){
			Modelo.getDenunciaActual().setEntreCalles(datos[24]);

		}


		// The login goes over the network, so it runs off the UI thread, as in Splash.
		new Thread(new Runnable() {
			// Tipology is fetched only when the local store has none, and the store is closed
			// before control goes back to the UI thread.
			public void run() {
				Modelo.loginCiudadanoCompleto("0", usuarioClave[0], usuarioClave[1], getApplicationContext(), gestordb);

				if(!gestordb.hayTElemento()){
					Modelo.actualizarTipologia(getBaseContext());
				}
				Modelo.mapElementosIncidencias(LoginActivity.this);

				Modelo.setEstaregistrado("si");

				gestordb.cerrarBD();

				// startActivity and finish are posted to the UI thread because this code runs on
				// the worker thread.
				runOnUiThread(new Runnable() {
					public void run() {
						Intent inte = new Intent(getApplicationContext(), FormNuevaDenunciaActivity.class);
						startActivity(inte);
						finish();
					}
				});
			}
		}).start();

	}

	/**
	 * matches requires the whole string to fit the pattern, not just a substring.
	 */
	private boolean checkEmail(String email) {
		Matcher matcher = EMAIL_ADDRESS_PATTERN.matcher(email);
		return matcher.matches();
	}

	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");



	/**
	 * First returns the flipper to page 0 if another page is showing, then applies a two-press
	 * exit: a press more than 4000 ms after the last hint only shows the hint toast, while a press
	 * within that window closes the screen.
	 */
	@Override
	public void onBackPressed() {
		int vent = vf.getDisplayedChild();
		// Se prepara la animacion
		vf.setInAnimation (this, R.anim.slide_in_left);
		vf.setOutAnimation(this, R.anim.slide_out_right);

		if(vent==1){
			// Se cambia de segunda vista a primera
			vf.showPrevious();
		}
		// Page 2 needs two showPrevious calls to reach page 0.
		if(vent==2){
			// Se cambia de tercera vista a primera
			vf.showPrevious();
			vf.showPrevious();
		}

		// Diferencia de tiempo entre la ultima vez que se pulso y la actualidad.
		if (lastBackPressTime < System.currentTimeMillis() - 4000) {

			toast = Toast.makeText(this, getString(R.string.genericoCerrarAplicacion), Toast.LENGTH_LONG);
			toast.show();
			// The timestamp changes only when the hint is shown, so the window counts from that
			// press.
			lastBackPressTime = System.currentTimeMillis();

		}else {
			if (toast != null){
				toast.cancel();
			}

			super.onBackPressed();
			finish();

		}
	}

	/**
	 * Writes the saved value into the field when listado has a snapshot with that key; with no
	 * snapshot, the field keeps its layout default.
	 */
	private void comprobarLista(EditText campo, String nombre){
		if (listado.size() > 0 && listado.get(0).containsKey(nombre)){
			campo.setText(listado.get(0).get(nombre), TextView.BufferType.EDITABLE);
		}
	}

	/**
	 * Values other than "72" or "77" leave the group as it is.
	 */
	private void comprobarSexo(RadioGroup rBtn, String nombre){
		if (listado.size() > 0 && listado.get(0).containsKey(nombre)){

			if(listado.get(0).get(nombre).equals("72")){
				rBtn.check(R.id.radio0);
			}else if(listado.get(0).get(nombre).equals("77")){
				rBtn.check(R.id.radio1);
			}
		}
	}

	/**
	 * Splits the saved year-month-day string; for example "1990-2-5" gives updateDate(1990, 2, 5),
	 * keeping the month zero-based as it was stored.
	 */
	private void comprobarFecha(DatePicker data, String nombre){
		if (listado.size() > 0 && listado.get(0).containsKey(nombre)){

			String[] arrayFecha = listado.get(0).get(nombre).split("-");

			Integer ano= Integer.parseInt(arrayFecha[0].trim());
			Integer mes= Integer.parseInt(arrayFecha[1].trim());
			Integer dia= Integer.parseInt(arrayFecha[2].trim());

			data.updateDate(ano, mes, dia);
		}

	}

	/**
	 * The menu is inflated only when SMS activation or offline mode is on. With SMS on, the item
	 * at index 1 is hidden; with offline on, index 0 is hidden and index 1 takes its icon and
	 * checked state from the stored offline flag.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (getResources().getString(R.string.activarUsuarioSMS).equals("1") || getResources().getString(R.string.modoOffline).equals("1")) {
			getMenuInflater().inflate(R.menu.menu_loginactivity, menu);
			if (getResources().getString(R.string.activarUsuarioSMS).equals("1")) {
				menu.getItem(1).setVisible(false);
			}

			if (getResources().getString(R.string.modoOffline).equals("1")) {
				menu.getItem(0).setVisible(false);
				if (Modelo.getModoOfflineBBDD(this)) {
					menu.getItem(1).setIcon(android.R.drawable.checkbox_on_background);
					menu.getItem(1).setChecked(true);
				} else {
					menu.getItem(1).setIcon(android.R.drawable.checkbox_off_background);
					menu.getItem(1).setChecked(false);
				}

			}

			super.onCreateOptionsMenu(menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean todoOk = true;
		switch (item.getItemId()){
			case R.id.MenuLogin:
				 visualizarVentanaCodSMS("");
				 break;
			// Flips the offline flag in memory and in storage, and mirrors the change in the
			// item's icon and checked state.
			case R.id.MenuLoginModoOffline:
				if(item.isChecked()){
					Modelo.setModoOffline(false);
					Modelo.setModoOfflineBBDD(false,this);
					item.setIcon(android.R.drawable.checkbox_off_background);
					item.setChecked(false);
				}else {
					Modelo.setModoOffline(true);
					Modelo.setModoOfflineBBDD(true,this);
					item.setIcon(android.R.drawable.checkbox_on_background);
					item.setChecked(true);
				}

				break;
			default:
				todoOk = super.onOptionsItemSelected(item);
		}
		return todoOk;
	}

	/**
	 * Finishes the activity on every pause, so leaving for another screen ends it; form state that
	 * must survive is kept in the static fields.
	 */
	@Override
	protected void onPause() {
  	   	super.finish();
		super.onPause();
	}

	/**
	 * Runs the full login off the UI thread: fetches the legal text and active survey, logs in
	 * through Modelo, and caches states, tipology, element maps and optionally streets.
	 * doInBackground always returns OK; onPostExecute judges success afterwards from
	 * Modelo.getUsuarioRecuperado.
	 */
	private class LogeadorTask extends AsyncTask<Integer, Integer, Integer>{

		private int num;
		private String user;
		private String pass;
		private Activity actividad;

		public LogeadorTask(Activity activity, int num, String user, String pass){
			this.actividad=activity;
			this.num=num;
			this.user=user;
			this.pass=pass;
		}

		@Override
		protected void onPreExecute() {
			dialogoProgreso = ProgressDialog.show(LoginActivity.this, "",
					LoginActivity.this.getResources().getString(R.string.mensaje_cargandoAplicacion), true);
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);


		}

		@Override
		protected Integer doInBackground(Integer... params) {

			String idioma = "es";
			String EntidadId = getResources().getString(R.string.genericoEntidad);

			// The legal text and survey use the fixed language "es" whatever the device locale.
			String aviso = Modelo.AvisoLegal(idioma, EntidadId);
			Modelo.setAvisoLegal(aviso);

			//Guardamos la encuesta activa
			Modelo.getEncuestaActivaIdioma("es", EntidadId);


			gestordb.abrirBD();


			Modelo.loginCiudadanoCompleto(String.valueOf(num), user, pass, getApplicationContext(), gestordb);

			// States are cached locally only when the current user's aplicacion is "G" and the
			// table is still empty.
			if(Modelo.getUsuarioActual()!=null && Modelo.getUsuarioActual().getAplicacion().equals("G") && gestordb.consultaEstados().size() <= 0){
				ArrayList<Estado> arrayEstados = new ArrayList<Estado>(Modelo.getEstadosAviso());
				for (int x = 0; x < arrayEstados.size(); x++) {
					gestordb.insertarEstado(Integer.parseInt(arrayEstados.get(x).getEstadoID()),arrayEstados.get(x).getEstado());
				}
			}

			if(!gestordb.hayTElemento()){
				Modelo.actualizarTipologia(actividad.getBaseContext());
			}
			Modelo.mapElementosIncidencias(actividad.getBaseContext());

			// Streets and buildings load only when the usaCallejero resource is "1".
			if(getResources().getString(R.string.usaCallejero).equals("1")){
				Modelo.mapCalles(idioma, EntidadId);
				Modelo.mapEdificios(idioma, EntidadId);
			}
			gestordb.cerrarBD();

			return OK;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		/**
		 * With no network and offline mode off, the login counts as failed whatever the background
		 * result; otherwise a null recovered user means the credentials were rejected.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			dialogoProgreso.dismiss();
			if(!NetworkUtils.isNetworkAvailable(LoginActivity.this) && !Modelo.getModoOfflineBBDD(LoginActivity.this)) {
				UIUtils.showAlert(LoginActivity.this,R.string.genericoTitulo_aviso,	R.string.mensaje_fallo_network);
				progreso.setVisibility(View.INVISIBLE);
			} else {
				if(Modelo.getUsuarioRecuperado()==null){//falla login
					UIUtils.showAlert(actividad, R.string.genericoTitulo_aviso, R.string.mensaje_fallo_login);
					progreso.setVisibility(View.INVISIBLE);
				}else{ //login correcto
					gestordb.abrirBD();
					//Guardamos al usuario en la BBDD para que la proxima vez guarde los datos como login
					gestordb.insertarLogin(user,pass);
					String[] email=gestordb.consultaLogin();
					// With no finished reports the user goes to HomeActivity; otherwise an
					// in-progress report opens directly, and without one, mostrarAviso asks about
					// the finished ones.
					int TotalAvisos = gestordb.TotalAvisosTerminados(email[0]);
					if(TotalAvisos==0){
						Intent myIntent = new Intent(actividad.getBaseContext(), HomeActivity.class);
						startActivityForResult(myIntent, OK);
						finish();
					}else{
						boolean Aviso=gestordb.hayAviso(email[0]);
						if (Aviso){
							abrirAviso("En Curso");
						}else if(TotalAvisos != 0){
							mostrarAviso(TotalAvisos);
						}
					}

					gestordb.cerrarBD();

				}

				super.onPostExecute(result);
			}

		}


	}

	/**
	 * Sends eleven form values plus resource settings to Modelo.nuevoCiudadano. In onPostExecute,
	 * a result of -1 or -2 shows an alert, and any other value clears the saved form and opens
	 * RegistroNuevoUsuarioActivity.
	 */
	class RegistrarTask extends AsyncTask<String, Void, Integer> {

		protected void onPreExecute(){

			dialogoProgreso = ProgressDialog.show(LoginActivity.this, "",
					LoginActivity.this.getResources().getString(R.string.mensaje_cargandoAplicacion), true);

			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params)
		{
			String EntidadId = getResources().getString(R.string.genericoEntidad);
			String activarPorSMS = getResources().getString(R.string.activarUsuarioSMS);
			String ayuntamientoId=getResources().getString(R.string.genericoEntidadAyuntamiento);
			int usuarioLogin = Modelo.nuevoCiudadano(EntidadId, params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7], params[8], params[9],params[10], activarPorSMS,ayuntamientoId);

			// When SMS activation is on and the result is positive, the mobile and email are
			// stored locally so the code dialog can be offered again on a later launch.
			if(activarPorSMS.equals("1")&&(usuarioLogin>0)){
				//Guardar usuario en BBDD para el caso de que no se active con SMS
				gestordb.abrirBD();
				gestordb.insertarUsuario(params[6], params[2]);
				gestordb.cerrarBD();
			}
			return usuarioLogin;
		}

		@Override
		protected void onPostExecute(Integer result) {
			dialogoProgreso.dismiss();
			super.onPostExecute(result);

			if(result==-1){
				UIUtils.showAlert(LoginActivity.this, R.string.genericoTitulo_aviso, R.string.registroErrorYaRegistrado);
			}else if(result==-2){
				UIUtils.showAlert(LoginActivity.this, R.string.genericoTitulo_aviso, R.string.registroErrorRed);
			}else{
				// Clearing listado and VueltaAviso makes the next login screen start blank on page
				// 0.
				listado.clear();
				VueltaAviso=false;
				Intent registro = new Intent(LoginActivity.this, RegistroNuevoUsuarioActivity.class);
				startActivity(registro);
				finish();
			}
		}
	}

	/**
	 * Builds a local Usuario with id 0 and type "C" from the name, phone and email, saves the
	 * email with an empty password as the login, and loads tipology and element maps before
	 * opening HomeActivity.
	 */
	private class noregTask extends AsyncTask<Void, Void, Void>{

		private String nombre;
		private String  telf;
		private String email;
		private Activity actividad;
		private int ciudadanoid;

		public noregTask(Activity activity, String nombre, String telf, String email,int ciudadanoid){
			this.actividad=activity;
			this.nombre=nombre;
			this.telf=telf;
			this.email=email;
			this.ciudadanoid=ciudadanoid;


		}

		@Override
		protected Void doInBackground(Void... parametros) {


			// Opens its own DBManager on the given activity instead of using the activity's field.
			DBManager gestordb = new DBManager(actividad);
			gestordb.abrirBD();
			Modelo.setDenunciaActual(new DenunciaActual());

			usuario = new Usuario(0,nombre, telf, email, ciudadanoid, "C");
			gestordb.insertarLogin(email,"");
			Modelo.setUsuarioActual(usuario);

			if(!gestordb.hayTElemento()){
				Modelo.actualizarTipologia(actividad.getBaseContext());
			}
			Modelo.mapElementosIncidencias(actividad);
			gestordb.cerrarBD();

			return null;
		}



		@Override
		protected void onPostExecute(Void result) {
			// dialogoProgreso was set by this task's onPreExecute, which runs before
			// doInBackground.
			dialogoProgreso.dismiss();
			Intent intencion = new Intent(actividad.getBaseContext(), HomeActivity.class);
			startActivity(intencion);
			finish();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			dialogoProgreso = ProgressDialog.show(LoginActivity.this, "",
					LoginActivity.this.getResources().getString(R.string.mensaje_cargandoAplicacion), true);

			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);


		}

	}

	/**
	 * Shows the SMS code dialog, prefilled with tel when it is not empty. When the checkbox is
	 * ticked and a mobile was typed, both buttons hide the stored unactivated user for that
	 * mobile; Accept then starts CodigoSMSTask without closing the dialog.
	 */
	public void visualizarVentanaCodSMS(String tel){

		//ventana prederminada dialog en activity LOGIN
		dialogo = new Dialog(this);
		//puntero al xml
		dialogo.setContentView(R.layout.dialog_codigo_sms);

		//titulo ventana modal
		dialogo.setTitle(getString(R.string.loginTituloCodigo));

		TextView titulo_telefono = (TextView)dialogo.findViewById(R.id.cod_sms_titulo_telefono);
		// The labels reuse the registration strings for the mobile and password fields.
		titulo_telefono.setText(getString(R.string.registroMovil));
		final EditText telefono = (EditText)dialogo.findViewById(R.id.cod_sms_caja_telefono);
		if(!tel.equals("")){
			telefono.setText(tel);
		}

		TextView titulo_codigo = (TextView)dialogo.findViewById(R.id.cod_sms_titulo_codigo);
		titulo_codigo.setText(getString(R.string.registroPassword));
		final EditText codigo = (EditText)dialogo.findViewById(R.id.cod_sms_caja_codigo);

		final CheckBox checkNoMostrarMas = (CheckBox) dialogo.findViewById(R.id.checkNoMostrarMas);

		//boton Aceptar
		final Button btnAceptar=(Button) dialogo.findViewById(R.id.btnAceptarCodigo);
		//boton cancelar
		final Button btnCancelar=(Button) dialogo.findViewById(R.id.btnCancelarCodigo);

		btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String movil = telefono.getText().toString();
				String codigoSMS = codigo.getText().toString();

				if(checkNoMostrarMas.isChecked() && !movil.equals("")) {
					gestordb.abrirBD();
					gestordb.ocultarUsuarioNoActivado(movil);
					gestordb.cerrarBD();
				}

				CodigoSMSTask task = new CodigoSMSTask();
				task.execute(movil,codigoSMS);
			}
		});
		//boton cancelar de la ventana del codigo
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String movil = telefono.getText().toString();
				if(checkNoMostrarMas.isChecked() && !movil.equals("")) {
					gestordb.abrirBD();
					gestordb.ocultarUsuarioNoActivado(movil);
					gestordb.cerrarBD();
				}
				//cierre de la ventana modal
				dialogo.dismiss();

			}
		});

		//Visualizar ventana
		dialogo.show();
	}

	/**
	 * Checks the code on a background thread, stores the answer in SmsCorrecto and passes the
	 * mobile on to onPostExecute. On success it hides the stored unactivated user for that mobile
	 * and closes the dialog; on failure the dialog stays open for another try.
	 */
	private class CodigoSMSTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... valores) {

			String movil = valores[0];
			String codigoSMS = valores[1];

			SmsCorrecto=Modelo.activarPorSMS(movil,codigoSMS);

			return movil;
		}


		@Override
		protected void onPostExecute(String result) {
           // SmsCorrecto was assigned in doInBackground, which finishes before this method runs on
           // the UI thread.
           if(!SmsCorrecto){
				toast = Toast.makeText(LoginActivity.this, "¡Codigo erroneo!", Toast.LENGTH_LONG);
				toast.show();
            }else{

            	toast = Toast.makeText(LoginActivity.this, "¡Codigo correcto!, usuario registrado", Toast.LENGTH_LONG);
				toast.show();

				gestordb.abrirBD();
				gestordb.ocultarUsuarioNoActivado(result);
				gestordb.cerrarBD();
				dialogo.dismiss();
			}
			super.onPostExecute(result);
		}
	}
}
