package Utilidades;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Utilities for files management.
 */
public class FileUtils {

    //----- Static methods -----

	
	 public static void writeFileBinary(String fileName, byte[] array) throws IOException {
		 	
		    // Any existing file is overwritten. Open and write errors go to the caller; close
		    // errors are only printed.
		    File archivo = new File(fileName);
		    FileOutputStream fos = null;
			BufferedOutputStream bos = null;
	    	
			try {
				fos = new FileOutputStream(archivo);
				bos = new BufferedOutputStream(fos);
				bos.write(array);
				bos.flush();
			} catch (IOException e) {
				throw e;
			} finally {
				try {
					// Closing bos also closes fos; closing fos again has no effect.
					if (bos != null) bos.close();
					if (fos != null) fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	 
	    /**
	     * Load a Bitmap from a file.
	     *
	     * @param fileName The name of the file.
	     * @return A Bitmap for the file with the name.
	     */
	    public static Bitmap loadBitmap(String fileName) throws IOException {
	        // Open file
	        FileInputStream fileInput = null;
			BufferedInputStream bufInput = null;
			Bitmap resultBitmap = null;
	        // A missing file throws FileNotFoundException to the caller, while data BitmapFactory
	        // cannot decode gives a null Bitmap.
	        try {
	            fileInput = new FileInputStream(fileName);

	            // Create buffer to read in
	            bufInput = new BufferedInputStream(fileInput);

	            // Load image
	            resultBitmap = BitmapFactory.decodeStream(bufInput);
	        } finally {
	            // Close the input stream
	            if (fileInput != null) {
	                try {
	                    fileInput.close();
	                } catch (IOException e) {
	                }
	            }

	            // Close the buffer
	            if (bufInput != null) {
	                try {
	                    bufInput.close();
	                } catch (IOException e) {
	                }
	            }
	        }

	        return resultBitmap;
	    }

	    /**
	     * Read binary file into byte array.
	     *
	     * @param fileName The name of the file.
	     * @return The binary file as typed array.
	     */
		public static byte[] readBinaryFile(String fileName){
	    	// Returns null when the file does not exist. If opening or reading fails, the
	    	// zero-filled array sized to the file length is still returned.
	    	byte[] array=null;
	    	File archivo = new File(fileName);
	    	if(archivo.exists())
	    	{
	    		int lengthOfContent = (int) archivo.length();
	    		array= new byte[lengthOfContent];
	    		InputStreamReader isr = null;
	    		FileInputStream fis = null;
	    		BufferedReader bis = null;
	    	
	    	try {
				fis = new FileInputStream(archivo);
				if (fis != null){
					isr= new InputStreamReader(fis);
					bis=new BufferedReader(isr);
					fis.read(array);
				}
			} catch (FileNotFoundException e1) {
				
			} catch (IOException e) {
				
			} finally {
				try {
					if (bis != null) bis.close();
					if (isr != null) isr.close();
					if (fis != null) fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	    }
	    	
			return array;
	        
	    }

	    public static String readTextFile(String fileName) {
	    	
	    	// Returns null when the file is missing or has no lines. Each line read is followed by
	    	// the ";;;" separator.
	    	String texto=null;
	    	InputStreamReader isr = null;
    		BufferedReader bis = null;
		    FileInputStream fis = null;
	    	
		    try {
				fis = new FileInputStream(fileName);
				if (fis != null){
					isr= new InputStreamReader(fis);
					bis=new BufferedReader(isr);
					String line;
					while((line=bis.readLine())!=null){
						texto = (texto == null ? "" : texto) + line+";;;";
					}
				}
			} catch (FileNotFoundException e) {
				 
			} catch (IOException e) {
				
			} finally {
				try {
					if (bis != null) bis.close();
					if (isr != null) isr.close();
					if (fis != null) fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return texto;
		}
	    
	    /**
	     * Base64.DEFAULT wraps the output into lines of 76 characters and ends it with a newline.
	     */
	    public static String code64(byte[] imageDenuncia) {
	    	return Base64.encodeToString(imageDenuncia, Base64.DEFAULT);
		}
}
