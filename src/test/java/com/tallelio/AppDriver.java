package com.tallelio;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallelio.Escuchadores.GPSListener;
import com.tallelio.Modelo.Modelo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app's activities in Robolectric as Android would: starts them, runs their tasks and follows what they start. */
public final class AppDriver {
	private AppDriver() {}

	private static final Map<Activity, ActivityController<? extends Activity>> controladores = new WeakHashMap<>();
	private static final Map<Activity, Integer> destrucciones = new WeakHashMap<>();

	/**
	 * The state a new process of the app starts with, for each test's @Before: Robolectric keeps the app's statics from
	 * the tests before (made on their application). The service replacement runs; Modelo has no context, GPS, user, fix
	 * or report just sent, is online, takes its service on this test's application as SplashActivity does, and holds an
	 * empty report.
	 */
	public static void nuevoProceso() {
		stubserver.StubServer.ensureRunning();
		vaciar(Modelo.class, "servicioWeb", "contexto", "gestorGPS", "escuchadorGPS");
		vaciar(GPSListener.class, "posicion");
		Modelo.tomarServicio(RuntimeEnvironment.getApplication());
		Modelo.setUsuarioActual(null);
		// A report id left by a send makes the next FormNuevaDenunciaActivity restart itself (its onResume).
		Modelo.setMiavisoid(0);
		Modelo.setModoOffline(false);
		Modelo.setLastPosition(null);
		// The report's fields are static, kept by the new DenunciaActual: cleared as the app clears them.
		Modelo.getDenunciaActual().reset();
		Modelo.getDenunciaActual().setListaImagenes(new ArrayList<String>());
		Modelo.getDenunciaActual().setEsCalle(-1);
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) { destrucciones.merge(a, 1, Integer::sum); }
		});
	}

	private static void vaciar(Class<?> clase, String... campos) {
		try {
			for (String campo : campos) {
				Field f = clase.getDeclaredField(campo);
				f.setAccessible(true);
				f.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Creates, starts and resumes the activity that the intent names. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controlador = Robolectric.buildActivity(clase, intent).setup();
			Activity activity = controlador.get();
			controladores.put(activity, controlador);
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Activity start(Class<? extends Activity> clase) {
		return start(new Intent(RuntimeEnvironment.getApplication(), clase));
	}

	/**
	 * Leaves a started screen as Android does when another comes in front: pauses and stops it, then destroys it when it
	 * finished. Returns how many times the app reported it destroyed.
	 */
	public static int leave(Activity activity) {
		ActivityController<? extends Activity> controlador = controladores.get(activity);
		controlador.pause().stop();
		if (activity.isFinishing()) controlador.destroy();
		idle();
		return destrucciones.getOrDefault(activity, 0);
	}

	/** Runs the main looper and lets background tasks post back until the condition holds or the time is up. */
	public static boolean waitFor(BooleanSupplier condicion, long millis) {
		long fin = System.currentTimeMillis() + millis;
		while (true) {
			idle();
			if (condicion.getAsBoolean()) return true;
			if (System.currentTimeMillis() > fin) return false;
			try { Thread.sleep(50); } catch (InterruptedException e) { return false; }
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity that the app started, waiting for it; null when none is started in time. */
	public static Intent nextStarted(long millis) {
		Intent[] siguiente = new Intent[1];
		waitFor(() -> (siguiente[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
		return siguiente[0];
	}

	/** Starts the next activity that the app started, or fails. */
	public static Activity follow(long millis) {
		Intent siguiente = nextStarted(millis);
		if (siguiente == null) throw new AssertionError("no activity was started");
		return start(siguiente);
	}

	/** The texts that the screen shows, with those of a dialog that is showing. */
	public static List<String> texts(Activity activity) {
		List<String> textos = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), textos);
		Dialog dialogo = ShadowDialog.getLatestDialog();
		if (dialogo != null && dialogo.isShowing()) collect(dialogo.getWindow().getDecorView(), textos);
		return textos;
	}

	private static void collect(View vista, List<String> textos) {
		if (vista.getVisibility() != View.VISIBLE) return;
		if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) textos.add(((TextView) vista).getText().toString());
		if (vista instanceof ViewGroup) {
			ViewGroup grupo = (ViewGroup) vista;
			for (int i = 0; i < grupo.getChildCount(); i++) collect(grupo.getChildAt(i), textos);
		}
	}
}
