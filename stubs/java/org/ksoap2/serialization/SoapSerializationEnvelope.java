// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: writes the SOAP 1.1 request
// and reads the response into SoapObjects (text leaves as String, empty elements as "anyType{}", nil as null).
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Serialises bodyOut into the request XML and turns a parsed reply into SoapObject trees, or a
 * SoapFault, held in bodyIn for getResponse.
 */
public class SoapSerializationEnvelope {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public boolean dotNet;
	public Object bodyIn;
	private SoapObject bodyOut;

	// Solo SOAP 1.1 (110), la unica version que usa la app.
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = (SoapObject) soapObject;
	}

	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		// An empty response element throws IndexOutOfBoundsException here, where ksoap2 returns
		// null.
		return ((SoapObject) bodyIn).getProperty(0);
	}

	public byte[] write() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI).append("\"><v:Body>");
		if (dotNet) {
			xml.append("<").append(bodyOut.name).append(" xmlns=\"").append(escapar(bodyOut.namespace)).append("\">");
		} else {
			xml.append("<n0:").append(bodyOut.name).append(" xmlns:n0=\"").append(escapar(bodyOut.namespace)).append("\">");
		}
		for (PropertyInfo propiedad : bodyOut.properties) {
			if (propiedad.value == null) {
				xml.append("<").append(propiedad.name).append(" i:nil=\"true\"/>");
			} else {
				xml.append("<").append(propiedad.name).append(">").append(escapar(String.valueOf(propiedad.value)))
						.append("</").append(propiedad.name).append(">");
			}
		}
		xml.append(dotNet ? "</" : "</n0:").append(bodyOut.name).append(">");
		xml.append("</v:Body></v:Envelope>");
		return xml.toString().getBytes(StandardCharsets.UTF_8);
	}

	public void parse(InputStream entrada) throws IOException {
		Element cuerpo;
		try {
			DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
			fabrica.setNamespaceAware(true);
			cuerpo = hijo(fabrica.newDocumentBuilder().parse(entrada).getDocumentElement(), "Body");
		} catch (Exception e) {
			throw new IOException("Respuesta SOAP ilegible", e);
		}
		Element respuesta = cuerpo == null ? null : hijo(cuerpo, null);
		if (respuesta == null) {
			throw new IOException("Respuesta SOAP sin Body");
		}
		if (respuesta.getLocalName().equals("Fault")) {
			Element texto = hijo(respuesta, "faultstring");
			bodyIn = new SoapFault(texto == null ? null : texto.getTextContent());
		} else {
			bodyIn = leerObjeto(respuesta, respuesta.getLocalName());
		}
	}

	// Primer hijo elemento con ese nombre local (o el primero de todos si nombre es null).
	private static Element hijo(Element padre, String nombre) {
		for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (nombre == null || nombre.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static SoapObject leerObjeto(Element elemento, String nombre) {
		SoapObject objeto = new SoapObject(elemento.getNamespaceURI(), nombre);
		for (Node n = elemento.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				PropertyInfo propiedad = new PropertyInfo();
				propiedad.setName(n.getLocalName());
				propiedad.setValue(leerValor((Element) n));
				objeto.addProperty(propiedad);
			}
		}
		return objeto;
	}

	private static Object leerValor(Element elemento) {
		if ("true".equals(elemento.getAttributeNS(XSI, "nil"))) {
			return null;
		}
		String texto = elemento.getTextContent();
		if (hijo(elemento, null) != null || texto.isEmpty()) {
			return leerObjeto(elemento, "anyType");
		}
		// Text comes back as a plain String, where ksoap2 gives a SoapPrimitive.
		return texto;
	}

	private static String escapar(String texto) {
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
