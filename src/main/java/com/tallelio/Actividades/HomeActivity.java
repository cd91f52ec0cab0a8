/*
 * Builds the home screen: custom font on the title and two buttons, four external link icons shown
 * only when their URL string resource is not empty, a legal notice link, default preferences, a
 * disabled second button for unregistered users and a fresh current incident when Controlador
 * reports a new one. Any exception during setup finishes the screen and restarts the splash
 * screen. Link clicks set the static flag ActivarUrl so that the next onPause keeps the activity
 * while the browser is open; any other pause finishes it. Back must be pressed twice within four
 * seconds to close, and the options menu toggles offline mode or logs out by clearing local
 * tables.
 */
package com.tallelio.Actividades;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelio.Controlador.Controlador;
import com.tallelio.Manejadores.DBManager;
import com.tallelio.Modelo.Entidades.DenunciaActual;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

/**
 * Actividad principal.
 */
public class HomeActivity extends DashboardActivity {
	private static final String NOMBRE_PREFS = "com.tallelio.datos";
	private DBManager dbmanager;
	private Button home_btn1;
	private Button home_btn2;
	/**
	 * Static flag set by the link clicks and cleared by the next onPause.
	 */
	private static boolean ActivarUrl = false;
	private ImageView twitter_boton;
	private ImageView face_boton;
	private ImageView radio_boton;
	private ImageView www_boton;
	private Toast toast;
	private TextView titulo;
	/**
	 * Time in milliseconds of the last back press; starting at zero makes the first press always
	 * show the warning toast.
	 */
	private long lastBackPressTime = 0l;
	private TextView AvisoLegal;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	try{
	        
	    	Typeface fuente = Typeface.createFromAsset(getAssets(), "fonts/framdcn.tff");
	        
	        setContentView(R.layout.form_inicio);
	        
	        titulo = (TextView) findViewById(R.id.titulo);
	        titulo.setTypeface(fuente);
	        // The title text is set and shown only when this resource differs from "43"; otherwise
	        // the layout's own visibility stays.
	        if(!(getResources().getString(R.string.genericoEntidadAyuntamiento).equals("43"))){
		        titulo.setText(R.string.app_name);
		        titulo.setVisibility(View.VISIBLE);
			}
	        
	        home_btn1 = (Button) findViewById(R.id.home_btn1);
	        home_btn1.setTypeface(fuente);
	        home_btn2 = (Button) findViewById(R.id.home_btn2);
	        home_btn2.setTypeface(fuente);
	        twitter_boton = (ImageView) findViewById(R.id.twiter_icon);

			//Los enlaces se muestran en función de los strings.xml
	        if(getResources().getString(R.string.url_enlace_twitter).equals("")) 
	        	twitter_boton.setVisibility(View.GONE);
	        else
	        	twitter_boton.setOnClickListener(new View.OnClickListener() 
		        {
					public void onClick(View v) 
					{
						// Setting the flag before startActivity keeps the following onPause from
						// finishing this screen; ACTION_VIEW with the browsable category opens the
						// URL in whichever app handles it.
						ActivarUrl = true;
						Intent intent = new Intent();
			    		intent.setAction(android.content.Intent.ACTION_VIEW);
			    		intent.addCategory(Intent.CATEGORY_BROWSABLE);
			    		intent.setData(Uri.parse(getResources().getString(R.string.url_enlace_twitter)));
			    		startActivity(intent);
					}
				});
	        
	        face_boton = (ImageView) findViewById(R.id.face_icon);
	        if(getResources().getString(R.string.url_enlace_fecebook).equals("")) 
	        	face_boton.setVisibility(View.GONE);
	        else
	        	face_boton.setOnClickListener(new View.OnClickListener() {
	        		public void onClick(View v) {
						// Same pattern as the first link: flag first, then a browsable view intent
						// for this link's URL resource.
						ActivarUrl = true;
	        			Intent intent = new Intent();
	        			intent.setAction(android.content.Intent.ACTION_VIEW);
	        			intent.addCategory(Intent.CATEGORY_BROWSABLE);
	        			intent.setData(Uri.parse(getResources().getString(R.string.url_enlace_fecebook)));
	        			startActivity(intent);
	        		}
	        	});

	        radio_boton = (ImageView) findViewById(R.id.radio_icon);
	        if(getResources().getString(R.string.url_enlace_radio).equals("")) 
	        	radio_boton.setVisibility(View.GONE);
	        else
	        	radio_boton.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
					// Same pattern for the third link, using its own URL resource.
					ActivarUrl = true;
	        		Intent intent = new Intent();
	        		intent.setAction(android.content.Intent.ACTION_VIEW);
	        		intent.addCategory(Intent.CATEGORY_BROWSABLE);
        			intent.setData(Uri.parse(getResources().getString(R.string.url_enlace_radio)));
	        		startActivity(intent);
	        		}
				});

	        www_boton = (ImageView) findViewById(R.id.www_icon);
	        if(getResources().getString(R.string.url_enlace_web).equals("")) 
	        	www_boton.setVisibility(View.GONE);
	        else
	    		www_boton.setOnClickListener(new View.OnClickListener() {
	        		public void onClick(View v) {
						// Same pattern for the web link, using its own URL resource.
						ActivarUrl = true;
	        			Intent intent = new Intent();
	        			intent.setAction(android.content.Intent.ACTION_VIEW);
	        			intent.addCategory(Intent.CATEGORY_BROWSABLE);
	        			intent.setData(Uri.parse(getResources().getString(R.string.url_enlace_web)));
	        			startActivity(intent);
	        		}
	        	});
		
	/*=====================================================Avisolegal================================================================*/	
			AvisoLegal = (TextView) findViewById(R.id.TextoAvisoLegal);
			
			AvisoLegal.setOnClickListener (new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					// The text is turned white on click before the legal notice screen opens.
					AvisoLegal.setTextColor(Color.WHITE);
					Intent intent = new Intent(getApplicationContext(), AvisoLegalHome.class);
					startActivity(intent);
				}
			});

	/*=====================================================Fin Avisolegal============================================================*/
		
	/*=====================================================PREFERENCIAS VALORES_POR_DEFECTO==========================================*/	    	
			PreferenceManager.setDefaultValues(this, R.xml.valores_por_defecto_app, false);
/*=====================================================FIN PREFERENCIAS VALORES_POR_DEFECTO======================================*/

        if (Modelo.getEstaregistrado().equals("no")){
        	// For an unregistered user the second button gets the disabled icon and stops being
        	// clickable.
        	Drawable top = getResources().getDrawable(R.drawable.boton2_desactivado);
			home_btn2.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
			home_btn2.setClickable(false);
	  	}
/*------------------------------------------------%PARTE AVISO LEGAL--------------------------------------------------------------*/ 
		 if(	Modelo.getAvisoLegal().equals(""))
			 	AvisoLegal.setVisibility(View.GONE);
		 else
			 	AvisoLegal.setText(R.string.genericoAvisoLegal);
		 
        // A new DenunciaActual replaces the current one and is reset before any form uses it.
        if (Controlador.isDenunciaNueva()) {
        	Modelo.setDenunciaActual(new DenunciaActual());
        	Modelo.getDenunciaActual().reset();
        }

    	}catch(Exception e){
    		//Si hay error al iniciar la home, se cierra y se vuelve a la pantalla de inicio
    		e.printStackTrace();
    		// On any setup failure this screen finishes and the splash screen is started again.
    		finish();
    		startActivity(new Intent(getApplicationContext(), SplashActivity.class));
    	}
    }
    
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() 
	{
		// After a link click the pause only clears the flag; any other pause finishes the activity
		// before calling super.onPause.
		if (ActivarUrl)
		{
			super.onPause();
			ActivarUrl = false;
		}
		else
		{
			super.finish();
			super.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// A press more than 4000 ms after the last one only shows the warning and records the
		// time; a second press within that window cancels the toast and closes. E.g. presses at
		// 10000 and 12500: 10000 < 8500 is false, so the app closes.
		if (this.lastBackPressTime < (System.currentTimeMillis() - 4000)) {
			toast = Toast.makeText(this, this.getString(R.string.genericoCerrarAplicacion), Toast.LENGTH_LONG);
            toast.show();
			this.lastBackPressTime = System.currentTimeMillis();
		} else {
			if (toast != null) {
				toast.cancel();
			}
			finish();
			super.onBackPressed();
		}
	}
	
	@Override	
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_homeactivity, menu);
		MenuItem ite=menu.findItem(R.id.CheckModoOffline);
		// The checkbox state and icon come from the persisted offline flag each time the menu is
		// built.
		if(Modelo.getModoOfflineBBDD(this)){
			ite.setChecked(true);
			ite.setIcon(android.R.drawable.checkbox_on_background);
		}else{
			ite.setChecked(false);
			ite.setIcon(android.R.drawable.checkbox_off_background);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){			
			case R.id.CheckModoOffline:
				// Each toggle updates both the in-memory and the persisted offline flag, and the
				// icon is swapped by hand to match the checked state.
				if(item.isChecked()){					
					Modelo.setModoOffline(false);
					Modelo.setModoOfflineBBDD(false,this);
					item.setIcon(android.R.drawable.checkbox_off_background);
					item.setChecked(false);
				}
				else{
					Modelo.setModoOffline(true);
					Modelo.setModoOfflineBBDD(true,this);
					item.setIcon(android.R.drawable.checkbox_on_background);
					item.setChecked(true);
				}
				break;
			case R.id.MenDesconectar:
				// Logout clears six local tables between abrirBD and cerrarBD, forgets the
				// recovered user, opens the login screen and finishes this one.
				dbmanager=new DBManager(this);
		        dbmanager.abrirBD();
		        dbmanager.borrarLogin();
		        dbmanager.borrarCalleEdificio();
		        dbmanager.borrarLoginOffline();
		        dbmanager.borrarLocalizacion();
		        dbmanager.borrarTipologia();
		        dbmanager.borrarUrl();		        
		        dbmanager.cerrarBD();

		        Modelo.setUsuarioRecuperado(null); // Ya sabemos que el usuario no esta recuperado
		        Intent inte = new Intent (this, LoginActivity.class);
				startActivity(inte);
				finish();
				break;
			default:
				// Any other item is left to the parent class.
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
