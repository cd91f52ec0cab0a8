package com.tallelio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tallelio.Actividades.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): launches SplashActivity as Android would, follows each activity
 * that the app starts, prints each screen that opens and, with Robolectric's native graphics
 * (-Drobolectric.graphicsMode=NATIVE, which has no library for Linux on Arm), saves a PNG of the last
 * one under target/.
 * Not part of the plain test run: its name doesn't end in Test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		stubserver.StubServer.ensureRunning();
		Activity activity = AppDriver.start(SplashActivity.class);
		print(activity);
		Intent siguiente;
		while ((siguiente = AppDriver.nextStarted(15000)) != null) {
			activity = AppDriver.start(siguiente);
			print(activity);
		}
		if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) return;
		View pantalla = activity.getWindow().getDecorView();
		Bitmap imagen = Bitmap.createBitmap(Math.max(1, pantalla.getWidth()), Math.max(1, pantalla.getHeight()), Bitmap.Config.ARGB_8888);
		pantalla.draw(new Canvas(imagen));
		File png = new File("target", "screen.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream salida = new FileOutputStream(png)) {
			imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
		System.out.println("Saved " + png.getPath());
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		for (String texto : AppDriver.texts(activity)) System.out.println("   " + texto);
	}
}
