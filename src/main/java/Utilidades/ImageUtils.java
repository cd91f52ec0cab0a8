/*
 * Converts between Bitmap objects and PNG bytes, and loads image bytes either from a drawable
 * resource or from a file through FileUtils.readBinaryFile.
 */
package Utilidades;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Collection of utilities for images management.
 */
public class ImageUtils {
	
	private static final Bitmap.CompressFormat formatoPNG = Bitmap.CompressFormat.PNG;

	
	public static byte[] Bitmap2Bytes(Bitmap bmp){  
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	    // PNG is lossless, so the quality argument of 100 does not change the output.
	    bmp.compress(formatoPNG, 100, baos);  
	    return baos.toByteArray();  
	}
	
	public static Bitmap Bytes2Bitmap(byte[] arraybytes){
		// decodeByteArray returns null when the bytes are not a decodable image.
		Bitmap bmp = BitmapFactory.decodeByteArray(arraybytes, 0, arraybytes.length);
		return bmp;
	}
	
	/**
	 * Instance method, unlike the static converters; returns null when isdrawable is false.
	 */
	public byte[] getImageResources(Context contexto,int Rname,boolean isdrawable){

		byte[] output = null;
		if(isdrawable){
			
			Resources res = contexto.getResources();
		    Bitmap bmp = BitmapFactory.decodeResource(res, Rname);
		    output=Bitmap2Bytes(bmp);
		    
		}
				
		return output;
	}

	public byte[] getImage(String resource){
		return FileUtils.readBinaryFile(resource);
	}
	
}
