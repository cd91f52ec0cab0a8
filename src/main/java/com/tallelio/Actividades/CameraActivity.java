/*
 * Shows a full-screen camera preview, takes one picture on request, writes it to a folder on
 * external storage and passes the saved path back to one of two form screens. The surface
 * callbacks own the camera: it opens when the surface is created, is set up and previewed when the
 * surface changes, and is released when the surface is destroyed. A tap on the shutter button
 * starts the capture, and jpegCallback later writes the file and sets rutaFichero. The save button
 * works only once rutaFichero is set. It adds the path to the current report in Modelo and reopens
 * the form chosen by Modelo.getVengoDeNuevaIncidencia().
 */
package com.tallelio.Actividades;

import Utilidades.NetworkUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelio.Controlador.Controlador;
import com.tallelio.Manejadores.DBManager;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CameraActivity extends Activity implements SurfaceHolder.Callback {
	private TextView adj;
	private ImageButton foto;
	private ImageButton save;
	/**
	 * Base folder for saved pictures; rutaFichero is built from it, so it must name the same
	 * folder that jpegCallback creates and writes into.
	 */
	private static final String ruta = Environment
			.getExternalStorageDirectory() + "/GecorAndroid";
	private String rutaFichero;

	private SurfaceHolder soporte;
	private static final String TAG = "CameraActivity";
	private SurfaceView superficie;
	private Camera camara;
	/**
	 * Records whether the preview is running, so surfaceChanged stops it only when it was started.
	 */
	private boolean previaEjecutando;

	@SuppressWarnings("deprecation")
	public void surfaceChanged(SurfaceHolder holder, int Formato, int Ancho,
			int Alto) {
		// surfaceChanged can run more than once, so the preview is stopped before the parameters
		// and the display are changed.
		if (previaEjecutando) {
			camara.stopPreview();
		}
		Camera.Parameters p = camara.getParameters();
		// Every picture is requested at 640x480, whatever the surface size.
		p.setPictureSize(640, 480);
		camara.setParameters(p);
		try {
			camara.setPreviewDisplay(holder);
		} catch (IOException excepcionE) {
			Log.e(TAG, "Error clase CameraActivity: ", excepcionE);
		}
		camara.startPreview();
		previaEjecutando = true;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the default camera; every later call in this class uses this instance until
		// surfaceDestroyed releases it.
		camara = Camera.open();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		camara.stopPreview();
		previaEjecutando = false;
		camara.release();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// The window feature must be requested before setContentView, or the call fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.camera);
		Controlador.setDenunciaNueva(false);

		foto = (ImageButton) findViewById(R.id.foto);
		save = (ImageButton) findViewById(R.id.next);
		adj = (TextView) findViewById(R.id.adjuntar_foto);
		
		
		// Cuando se pulse el botón del centro se hará la foto
		foto.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// The file is written later by jpegCallback, so rutaFichero stays null until that
				// callback finishes, and when it fails to write the file.
				camara.takePicture(shutterCallback, rawCallback, jpegCallback);
				// Hides the shutter button after one tap and shows save and its label, so only one
				// capture is started from this screen.
				foto.setVisibility(View.INVISIBLE);
				save.setVisibility(View.VISIBLE);
				adj.setVisibility(View.VISIBLE);
			}
		});
		
		// Cuando se pulse en guardar se volverá a la clase de la cual
		// venimos(FormNuevaDenunciaActivity o FormRevisarAvisoActivity)
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				 //TODO poner un cuadro de dialogo con OK o ELIMINAR FOTO sólo cuando el usuario de ok se guarda la imagen
				
				if(rutaFichero!=null){
				Intent returnIntent = new Intent();
				returnIntent.putExtra("rutaFichero", rutaFichero);
				setResult(RESULT_OK, returnIntent);

				// Path lists differ by flow: a new report stores it in getListaImagenes, a report
				// under review in getListaImagenesRevision.
				if(Modelo.getVengoDeNuevaIncidencia()){
					Modelo.getDenunciaActual().getListaImagenes().add(rutaFichero);
					Intent itent = new Intent(getApplicationContext(), FormNuevaDenunciaActivity.class);
					startActivity(itent);
				}else{
					Modelo.getDenunciaActual().getListaImagenesRevision().add(rutaFichero);
					Intent intent = new Intent(getApplicationContext(), FormRevisarAvisoActivity.class);
					startActivity(intent);
				}
				finish();
				}
				
			}
		});

		superficie = (SurfaceView) findViewById(R.id.superficie);
		soporte = superficie.getHolder();
		soporte.addCallback(this);
		// Push-buffer type is set for the camera preview on older platform versions.
		soporte.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	ShutterCallback shutterCallback = new ShutterCallback() {
		public void onShutter() {

		}
	};

	PictureCallback rawCallback = new PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	PictureCallback jpegCallback = new PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			// The name starts with "gecor" and the current time in milliseconds. The formatted
			// timestamp and the state id are appended below.
			String fotoName = "gecor" + System.currentTimeMillis();
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;

			// COMPROBAMOS LA EXISTENCIA DE LA RUTA, SI NO EXISTE SE CREA
			File carpeta = new File(Environment.getExternalStorageDirectory(),
					"/GecorAndroid");
			// mkdir creates only the last folder level, and the external storage root is expected
			// to exist.
			if (!carpeta.exists()) {
				carpeta.mkdir();
			}
			
				try {
					//TODO CONTROLAR QUE LA FOTO SE SOBREESCRIBE SI SE HACEN DOS CLICKS AL MISMO TIEMPO
					DBManager dbmanager = new DBManager(CameraActivity.this);
					int estadoId;
					Calendar cal = new GregorianCalendar();
					Date date = cal.getTime();
					SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmmss");
					String formatteDate = df.format(date);
					
					// The state id is read from the database between opening and closing it. For
					// example, with state id 3 the name ends in "_3.png".
					dbmanager.abrirBD();
					estadoId = dbmanager.consultaEstadoId(Modelo.getEstado());
					formatteDate += "_" + estadoId;
					dbmanager.cerrarBD();

					// The path is set before the stream is opened. Each catch below resets it to
					// null, so a failed write leaves no path for the save button.
					rutaFichero = ruta + "/" + fotoName + formatteDate + ".png";
					// Ruta donde guardaremos la foto y nombre del archivo
					fos = new FileOutputStream(
							Environment.getExternalStorageDirectory()
									+ "/GecorAndroid/" + fotoName
									+ formatteDate + ".png");

					bos = new BufferedOutputStream(fos);
					// The bytes are written exactly as the camera callback delivered them, with no
					// decoding.
					bos.write(data);
					bos.flush();
					Log.d(TAG, "onPictureTaken - wrote bytes: " + data.length);
				} catch (FileNotFoundException e1) {
					rutaFichero = null;
					e1.printStackTrace();
				} catch (IOException e) {
					rutaFichero = null;
					e.printStackTrace();
				} catch (Exception e) {
					rutaFichero = null;
					e.printStackTrace();
				} finally {
					try {
						// The buffered stream is closed first so that its buffer is flushed into
						// fos. Then fos is closed, and an exception from either is only printed.
						if (bos != null) {
							bos.close();
						}
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			
		}
	};

	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@SuppressWarnings("deprecation")
		public void onPictureTaken(byte[] data, Camera c) {
			Log.v(TAG, "PICTURE CALLBACK: data.length = " + data.length);

			// Restarts the preview, since taking a picture stops it.
			camara.startPreview();
		}
	};

	public void onBackPressed() {
		
		// Ends this screen and returns to the form chosen by the same flag that the save button
		// uses.
		finish();
		if(Modelo.getVengoDeNuevaIncidencia()){
			Intent itent = new Intent(getApplicationContext(), FormNuevaDenunciaActivity.class);
			startActivity(itent);
		}else{
			Intent itent = new Intent(getApplicationContext(), FormRevisarAvisoActivity.class);
			startActivity(itent);
		}
	}

	@Override
	protected void onPause() {
		// Finishing on pause means that leaving the screen ends it. Destroying the surface then
		// releases the camera.
		super.finish();
		super.onPause();
	}

	public String getRutaFichero() {
		return rutaFichero;
	}

	public void setRutaFichero(String rutaFichero) {
		this.rutaFichero = rutaFichero;
	}
	
	/**
	 * Loads the saved picture off the main thread, then adds it to the review lists and opens the
	 * review form.
	 */
	private class guardarFotoTask extends AsyncTask<Void, ImageView, ImageView> {

		@Override
		protected ImageView doInBackground(Void... params) {
			// Runs in the background and reads the image at rutaFichero through NetworkUtils.
			Bitmap bmp = NetworkUtils.downloadImage(rutaFichero);
			ImageView imageView = new ImageView(CameraActivity.this);
			imageView.setImageBitmap(bmp);
			return imageView;
		}

		@Override
		protected void onPostExecute(ImageView imageView) {

			// Runs on the UI thread. It adds the path to the current report and the view to the
			// review image list in Modelo before the review form opens.
			Modelo.getDenunciaActual().getListaImagenesRevision().add(rutaFichero);
			Modelo.getListaImagenesRevision().add(imageView);
			Intent itent = new Intent(getApplicationContext(), FormRevisarAvisoActivity.class);
			startActivity(itent);

			super.onPostExecute(imageView);
		}
	}
}
