// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE: posts a SOAP 1.1 envelope with HttpURLConnection.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Posts the written envelope with the given connect and read timeout, and parses the reply, or the
 * error body on status 400 or above.
 */
public class HttpTransportSE {
	private String url;
	private int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	// Deja la respuesta (o el SoapFault) en envelope.bodyIn.
	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		byte[] peticion = envelope.write();
		HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
		try {
			conexion.setConnectTimeout(timeout);
			conexion.setReadTimeout(timeout);
			conexion.setRequestMethod("POST");
			conexion.setDoOutput(true);
			conexion.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conexion.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			conexion.setFixedLengthStreamingMode(peticion.length);
			OutputStream salida = conexion.getOutputStream();
			salida.write(peticion);
			salida.close();
			int codigo = conexion.getResponseCode();
			InputStream entrada = codigo >= 400 ? conexion.getErrorStream() : conexion.getInputStream();
			if (entrada == null) {
				throw new IOException("HTTP " + codigo);
			}
			try {
				envelope.parse(entrada);
			} finally {
				entrada.close();
			}
		} finally {
			conexion.disconnect();
		}
	}
}
