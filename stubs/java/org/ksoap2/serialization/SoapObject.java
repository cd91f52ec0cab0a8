// Stand-in for ksoap2's org.ksoap2.serialization.SoapObject: an XML element with its children as ordered, named properties.
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {
	String namespace;
	String name;
	ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public void addProperty(PropertyInfo propiedad) {
		properties.add(propiedad);
	}

	public int getPropertyCount() {
		return properties.size();
	}

	// Lanza IndexOutOfBoundsException fuera de rango (los llamantes cuentan con ello).
	public Object getProperty(int indice) {
		return properties.get(indice).value;
	}

	public Object getProperty(String nombre) {
		for (PropertyInfo propiedad : properties) {
			if (propiedad.name.equals(nombre)) {
				return propiedad.value;
			}
		}
		throw new RuntimeException("illegal property: " + nombre);
	}

	// nombre{hijo=valor; ...}; un elemento vacio da "anyType{}".
	public String toString() {
		StringBuilder texto = new StringBuilder(name).append("{");
		for (PropertyInfo propiedad : properties) {
			texto.append(propiedad.name).append("=").append(propiedad.value).append("; ");
		}
		return texto.append("}").toString();
	}
}
