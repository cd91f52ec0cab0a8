package com.tallelio;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * Robolectric's legacy ImageDecoder (the graphics mode that runs on Arm and x86) lacks Android 15's
 * native nCreate(FileDescriptor, long, boolean, Source), so ImageView.setImageURI of a photo file
 * gets no decoder. This reads the file as the same shadow reads a stream; the app's own ImageView
 * and the framework's ImageDecoder run as they are.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class DecodificadorDeImagen extends ShadowImageDecoder {

	@Implementation(minSdk = 35)
	protected static ImageDecoder nCreate(FileDescriptor fd, long longitud, boolean animar, ImageDecoder.Source origen) {
		return nCreate(new FileInputStream(fd), new byte[16 * 1024], animar, origen);
	}
}
