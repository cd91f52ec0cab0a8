/*
 * Runs the survey held in Modelo on a ViewFlipper: an intro step, then steps that each pair a
 * question text with a rating bar, then a send button. Each rating bar's listener stores its value
 * as an int in r1 to r5, and each step's button moves the flipper one step on. Sending needs a
 * network connection; it reads the survey id and Modelo's incident id, posts the five ratings from
 * a background thread and finishes, opening HomeActivity first when the "CrearHomeActivity" extra
 * was true. With no survey, the start button becomes an exit to HomeActivity instead.
 */
package com.tallelio.Actividades;

import Utilidades.NetworkUtils;
import Utilidades.UIUtils;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tallelio.Modelo.Entidades.Encuesta;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

import java.util.Locale;

public class EncuestasActivity extends DashboardActivity{
	
	private TextView titulo,frase1,frase2,frase3,pregunta1,pregunta2,pregunta3,pregunta4,pregunta5;
	private Encuesta encuesta;
	private ViewFlipper vf;
	/**
	 * The ratings start at 0, so a question never rated is sent as 0; the two ids are filled only
	 * when the user sends.
	 */
	private int r1,r2,r3,r4,r5,incidenciaid,encuestaid;
	private Boolean crearHomeActivity = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_encuesta);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null){
			// getBoolean returns false when the key is absent, so without the extra, finishing
			// returns to whichever screen opened this one.
			crearHomeActivity = extras.getBoolean("CrearHomeActivity");
		}
		
		Typeface fuente = Typeface.createFromAsset(getAssets(), "fonts/framdcn.tff");
		titulo = (TextView) findViewById(R.id.titulo);
		titulo.setTypeface(fuente);	
		// For any value of this resource other than "43", the layout's title is replaced by the
		// app name.
		if (!getResources().getString(R.string.genericoEntidadAyuntamiento).equals("43")){
			titulo.setText(R.string.app_name);	
		}
		if(Locale.getDefault().getLanguage().equalsIgnoreCase("ca")){
		}
		encuesta = Modelo.getEncuesta();
		vf = (ViewFlipper)findViewById(R.id.ViewFlipperEncuesta);
		frase1 = (TextView) findViewById(R.id.frase1);
		frase2 = (TextView) findViewById(R.id.frase2);
		frase3 = (TextView) findViewById(R.id.frase3);	
		
		// Each question and the notes are trimmed, so all five questions and the notes must be
		// non-null, or trim throws and onCreate fails.
		if(encuesta != null){
			pregunta1 = (TextView)findViewById(R.id.pregunta01);
			pregunta1.setText(encuesta.getPregunta01().trim());
			pregunta2 = (TextView)findViewById(R.id.pregunta02);
			pregunta2.setText(encuesta.getPregunta02().trim());
			pregunta3 = (TextView)findViewById(R.id.pregunta03);
			pregunta3.setText(encuesta.getPregunta03().trim());
			pregunta4 = (TextView)findViewById(R.id.pregunta04);
			pregunta4.setText(encuesta.getPregunta04().trim());
			pregunta5 = (TextView)findViewById(R.id.pregunta05);
			pregunta5.setText(encuesta.getPregunta05().trim());
			frase1.setTextSize(16);
			frase1.setText(R.string.encuesta_conencuestas);
			frase2.setText(encuesta.getNotasAmostrar().trim());
			frase3.setVisibility(View.VISIBLE);
			frase3.setText(R.string.encuesta_rango);
		}	
		// encuesta == null
		if(encuesta == null){
			Button empezar = (Button)findViewById(R.id.btnempezarEncuesta);
			empezar.setText("Salir");
			empezar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(EncuestasActivity.this, HomeActivity.class);
					startActivity(intent);
					finish();
				}
			});
		// encuesta != null
		}else{
			Button empezar = (Button)findViewById(R.id.btnempezarEncuesta);
			// Leaves the intro for the first question; every step uses the same left-sliding
			// animations.
			empezar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vf.setInAnimation(EncuestasActivity.this, R.anim.view_transition_in_left);
				vf.setOutAnimation(EncuestasActivity.this, R.anim.view_transition_out_left);
				vf.showNext();
				} 
			});
			
			RatingBar ratingBar1 = (RatingBar)findViewById(R.id.ratingbar1);
			ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					// The float rating is truncated, so 3.5 stars becomes 3; fromUser is ignored,
					// so changes made in code are stored too.
					r1 = (int) rating;
				} 
			});
			
			Button btnencuesta1 = (Button)findViewById(R.id.btnEncuesta1);
			// Each btnEncuesta button advances exactly one step, so the order of the questions
			// comes from the layout's child order.
			btnencuesta1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					vf.setInAnimation(EncuestasActivity.this, R.anim.view_transition_in_left);
					vf.setOutAnimation(EncuestasActivity.this, R.anim.view_transition_out_left);
					vf.showNext();
				} 
			});
			
			RatingBar ratingBar2 = (RatingBar)findViewById(R.id.ratingbar2);
			ratingBar2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					r2 = (int) rating;
				} 
			});
			
			Button btnencuesta2 = (Button)findViewById(R.id.btnEncuesta2);
			btnencuesta2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					vf.setInAnimation(EncuestasActivity.this, R.anim.view_transition_in_left);
					vf.setOutAnimation(EncuestasActivity.this, R.anim.view_transition_out_left);
					vf.showNext();
				} 
			});
			
			RatingBar ratingBar3 = (RatingBar)findViewById(R.id.ratingbar3);
			ratingBar3.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					r3 = (int) rating;
				} 
			});
			
			Button btnencuesta3 = (Button)findViewById(R.id.btnEncuesta3);
			btnencuesta3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					vf.setInAnimation(EncuestasActivity.this, R.anim.view_transition_in_left);
					vf.setOutAnimation(EncuestasActivity.this, R.anim.view_transition_out_left);
					vf.showNext();
				} 
			});
			
			RatingBar ratingBar4 = (RatingBar)findViewById(R.id.ratingbar4);
			ratingBar4.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					r4 = (int) rating;
				} 
			});
			
			Button btnencuesta4 = (Button)findViewById(R.id.btnEncuesta4);
			btnencuesta4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					vf.setInAnimation(EncuestasActivity.this, R.anim.view_transition_in_left);
					vf.setOutAnimation(EncuestasActivity.this, R.anim.view_transition_out_left);
					vf.showNext();
				} 
			});
			
			RatingBar ratingBar5 = (RatingBar)findViewById(R.id.ratingbar5);
			ratingBar5.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					r5 = (int) rating;
				} 
			});
			
			Button btnencuesta5 = (Button)findViewById(R.id.btnEncuesta5);
			btnencuesta5.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					vf.setInAnimation(EncuestasActivity.this, R.anim.view_transition_in_left);
					vf.setOutAnimation(EncuestasActivity.this, R.anim.view_transition_out_left);
					vf.showNext();
				} 
			});
			
			Button btnenviarEncuesta = (Button)findViewById(R.id.btnTerminarEncuesta);
			btnenviarEncuesta.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// When offline, only an alert appears; the activity stays open and the ratings
					// are kept for another try.
					if (!NetworkUtils.isNetworkAvailable(EncuestasActivity.this)){
						UIUtils.showAlert(EncuestasActivity.this,R.string.genericoTitulo_aviso,R.string.mensaje_fallo_network);
					}else{
						// Both ids are read on the UI thread into fields before the thread starts,
						// and the thread reads them together with r1 to r5.
						encuestaid = encuesta.getEncuestaid();
						incidenciaid = Modelo.getIncidenciaIdEncuesta();
						// Sent from its own thread: Android refuses network calls on the UI thread.
						new Thread(new Runnable() {
							public void run() {
								// The thread is not joined and the call's result is not checked;
								// the activity finishes right after starting it.
								Modelo.responderEncuesta(encuestaid, incidenciaid, r1, r2, r3, r4, r5);
							}
						}).start();
						if (crearHomeActivity){
							Intent intent = new Intent(EncuestasActivity.this, HomeActivity.class);
							startActivity(intent);
						}
						finish();
					}
				} 
			});
		}
	}
		
	@Override
	public void onBackPressed() {
		// Back always opens HomeActivity, whatever the extra said, and sends nothing.
		finish();
		Intent itent = new Intent(getApplicationContext(), HomeActivity.class);
		startActivity(itent);
	}
}
