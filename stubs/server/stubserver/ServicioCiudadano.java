// Replacement for the city's SOAP web service (ServicioCiudadano.svc, contracts IServicioCiudadano and
// IComunes, as WebServiceManager calls it), for runs and tests here. Answers in the WCF style: records as
// child elements, nil results as i:nil, faults as s:Fault with HTTP 500.
package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import stubserver.Datos.Aviso;
import stubserver.Datos.Calle;
import stubserver.Datos.Cercana;
import stubserver.Datos.Ciudadano;
import stubserver.Datos.Foto;

/**
 * Answers each SOAP operation by name from the shared Datos, returning the inner XML of its
 * Response as text that StubServer wraps in the envelope. Fallo, thrown for unknown operations,
 * non-integer parameters, bad photo data or a missing report, becomes a fault in StubServer.
 * Registering citizens, filing reports, adding photos, reviewing reports and recording survey
 * answers change Datos in place. New ids are one more than the largest citizen id or than the last
 * report's id. Photo, report-email and photo-list operations need a report that nuevaIncidencia
 * has already filed. Missing or nil parameters read as an empty string. Photo paths come from
 * rutaFoto, which StubServer also uses to check and serve the photo files.
 */
class ServicioCiudadano {
	static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** A request the service refuses: answered as a SOAP fault. */
	static class Fallo extends RuntimeException {
		Fallo(String mensaje) {
			super(mensaje);
		}
	}

	private final Datos d;
	private final Random azar = new Random();

	ServicioCiudadano(Datos datos) {
		d = datos;
	}

	/** The content of <op>Response for the operation op with the parameters p (null = nil). */
	String atender(String op, Map<String, String> p) {
		switch (op) {
		case "avisoLegal": {
			String[] aviso = Datos.porIdioma(d.avisosLegales, 0, texto(p, "idioma"));
			return resultado(op, aviso == null ? "" : aviso[1]);
		}
		case "getEncuestaActivaIdioma": {
			String[] e = Datos.porIdioma(d.encuestas, 1, texto(p, "idioma"));
			if (e == null) {
				return nulo(op);
			}
			return xml(op, e("EncuestaID", e[0]) + e("NotasAMostrar", e[2]) + e("Pregunta01", e[3]) + e("Pregunta02", e[4])
					+ e("Pregunta03", e[5]) + e("Pregunta04", e[6]) + e("Pregunta05", e[7]));
		}
		case "responderEncuestaCiudadano":
			d.respuestasEncuesta.add(new String[] { texto(p, "usuarioid"), texto(p, "ciudadanoid"), texto(p, "encuestaid"),
					texto(p, "incidenciaid"), texto(p, "r1"), texto(p, "r2"), texto(p, "r3"), texto(p, "r4"), texto(p, "r5") });
			return "";
		case "getDatosEntidad": {
			StringBuilder s = new StringBuilder();
			for (String[] campo : d.entidad) {
				s.append(e(campo[0], campo[0].equals("UsuarioID") ? "" + entero(p, "usuarioid") : campo[1]));
			}
			return xml(op, s.toString());
		}
		case "getEstados": {
			StringBuilder s = new StringBuilder();
			for (String[] estado : d.estados) {
				s.append("<Estado>").append(e("EstadoID", estado[0])).append(e("Nombre", estado[1])).append("</Estado>");
			}
			return xml(op, s.toString());
		}
		case "getFamilias": {
			StringBuilder s = new StringBuilder();
			for (String[] f : d.familias) {
				s.append("<FamiliaTiposElementos>").append(e("FamiliasTiposElementosID", f[0])).append(e("Icono", f[1]))
						.append(e("Familia", f[2])).append("</FamiliaTiposElementos>");
			}
			return xml(op, s.toString());
		}
		case "getTiposElementosPorFamilia": {
			StringBuilder s = new StringBuilder();
			for (String[] el : d.elementos) {
				s.append("<TipoElemento>").append(e("FamiliaTipoElementoID", el[0])).append(e("tipoElementoID", el[1]))
						.append(e("tipoElemento", el[2])).append("</TipoElemento>");
			}
			return xml(op, s.toString());
		}
		case "getTiposIncidenciasPorFamilia": {
			StringBuilder s = new StringBuilder();
			for (String[] i : d.incidencias) {
				s.append("<TipoIncidencia>").append(e("FamiliaTipoElementoID", i[0])).append(e("tipoElementoID", i[1]))
						.append(e("TipoIncID", i[2])).append(e("TipoInc", i[3])).append("</TipoIncidencia>");
			}
			return xml(op, s.toString());
		}
		case "getListadoCalles": {
			StringBuilder s = new StringBuilder();
			for (Calle c : d.calles) {
				s.append("<KeyValueOfintCalle>").append(e("Key", c.id)).append("<Value>").append(e("DescCalle", c.nombre))
						.append(e("TipoVia", c.tipoVia)).append("</Value></KeyValueOfintCalle>");
			}
			return xml(op, s.length() == 0 ? e("string", "null") : s.toString());
		}
		case "getEdificios": {
			StringBuilder s = new StringBuilder();
			for (String[] ed : d.edificios) {
				Calle c = d.calle(ed[2]);
				s.append("<KeyValueOfintEdificio>").append(e("Key", ed[0])).append("<Value>").append(e("NombreEdificio", ed[1]))
						.append(e("CalleId", ed[2])).append(e("DescCalle", c == null ? "" : c.nombre)).append(e("NumCalle", ed[3]))
						.append("</Value></KeyValueOfintEdificio>");
			}
			return xml(op, s.length() == 0 ? e("string", "null") : s.toString());
		}
		case "getDatosDireccionDiccionario": {
			StringBuilder s = new StringBuilder();
			for (Cercana c : d.cercanas(decimal(p, "latitud"), decimal(p, "longitud"), 150, 3)) {
				s.append("<KeyValueOfintCalle>").append(e("Key", c.calle.id)).append("<Value>").append(e("CalleId", c.calle.id))
						.append(e("Nombre", c.calle.nombre)).append(e("Numero", c.numero)).append(e("TipoVia", c.calle.tipoVia))
						.append("</Value></KeyValueOfintCalle>");
			}
			return xml(op, s.toString());
		}
		case "mismaEntidad":
			return resultado(op, "" + (entero(p, "usuarioid1") == entero(p, "usuarioid2")));
		case "nuevoCiudadano":
			return resultado(op, "" + nuevoCiudadano(p));
		case "activarCiudadanoSMS": {
			for (Ciudadano u : d.ciudadanos) {
				if (!u.activo && u.movil.equals(texto(p, "telefono").trim()) && u.codigoSMS.equals(texto(p, "codigoActivacion").trim())) {
					u.activo = true;
					u.codigoSMS = null;
					return resultado(op, "true");
				}
			}
			return resultado(op, "false");
		}
		case "loginCompletoCiudadano": {
			// The app always sends usuarioid "0": the citizen is looked for in every entity.
			Ciudadano u = d.ciudadanoPorEmail(texto(p, "email"));
			if (u == null || !u.activo || !u.password.equals(texto(p, "password"))) {
				return nulo(op);
			}
			return xml(op, e("CiudadanoID", u.id) + e("Nombre", u.nombre) + e("Apellidos", u.apellidos) + e("NIF", u.nif)
					+ e("Sexo", u.sexo) + e("FechaNacimiento", u.fechaNacimiento) + e("Direccion", u.direccion) + e("CP", u.cp)
					+ e("Email", u.email) + e("Telefono", u.telefono) + e("Movil", u.movil) + e("UsuarioID", u.usuarioId)
					+ e("Aplicacion", u.aplicacion));
		}
		case "enviarEmailCiudadanoRestaurarPassword": {
			Ciudadano u = d.ciudadanoPorEmail(texto(p, "email"));
			if (u != null) {
				Datos.enviarCorreo(u.email, "Recuperación de contraseña",
						"Hola " + u.nombre + ", su contraseña de acceso es: " + u.password);
			}
			return "";
		}
		case "nuevaIncidencia":
		case "nuevaIncidenciaCompleto":
		case "nuevaIncidenciaG":
		case "nuevaIncidenciaGCompleto":
			return resultado(op, "" + nuevaIncidencia(op.startsWith("nuevaIncidenciaG") ? 'G' : 'C', p));
		case "getCodigoIncidencia":
		case "getCodigoIncidenciaGecor": {
			Aviso a = d.aviso(texto(p, "avisociudadanoid", "avisoid"));
			return resultado(op, a == null ? "" : a.codigo);
		}
		case "nuevaFoto":
		case "nuevaFotoGecor":
		case "nuevaFotoGecorRevisado": {
			Aviso a = avisoExistente(p);
			Foto f = new Foto();
			f.nombre = texto(p, "nomFoto");
			f.revisado = op.equals("nuevaFotoGecorRevisado");
			try {
				f.datos = Base64.getDecoder().decode(texto(p, "sFoto").replaceAll("\\s", ""));
			} catch (IllegalArgumentException ex) {
				throw new Fallo("sFoto no es Base64: " + ex.getMessage());
			}
			if (f.datos.length == 0) {
				throw new Fallo("Foto vacía");
			}
			a.fotos.add(f);
			return resultado(op, rutaFoto(a, a.fotos.size()));
		}
		case "getIncidencia": {
			Aviso a = d.aviso(texto(p, "avisoid"));
			if (a == null) {
				return nulo(op);
			}
			return xml(op, e("CodAviso", a.codigo) + e("TipoElementoID", entero(a.campos.get("tipoelementoid")))
					+ e("TipoIncidenciaID", entero(a.campos.get("tipoincidenciaid"))) + e("DesAveria", texto(a.campos, "desaveria"))
					+ e("DesUbicacion", a.desUbicacion) + e("Latitud", coordenada(a.campos.get("lat")))
					+ e("Longitud", coordenada(a.campos.get("lng"))) + e("FechaRegistro", a.fecha.format(FECHA_DIA_MES))
					+ e("NumFotos", a.fotos.size()) + e("EstadoAvisoID", a.estado)
					+ e("Comentario", a.solucion.isEmpty() ? "-" : a.solucion));
		}
		case "getFotosIncidencia":
		case "getFotosIncidenciaG": {
			Aviso a = avisoExistente(p);
			StringBuilder s = new StringBuilder();
			for (int n = 1; n <= a.fotos.size(); n++) {
				s.append(e("string", StubServer.URL_FICHEROS + rutaFoto(a, n)));
			}
			return xml(op, s.toString());
		}
		case "getMisIncidencias":
		case "getResumenMisIncidenciasA":
			return xml(op, misIncidencias(p, op.equals("getMisIncidencias") ? FECHA_MES_DIA : FECHA_DIA_MES));
		case "revisarIncidenciaG": {
			Aviso a = d.aviso(texto(p, "avisoid"));
			Integer estado = estado(texto(p, "estado"));
			if (a == null || estado == null) {
				return resultado(op, "0");
			}
			a.estado = estado;
			a.solucion = texto(p, "dessolucion");
			return resultado(op, "" + a.id);
		}
		case "enviarEmailCiudadanoNuevoAviso": {
			Aviso a = avisoExistente(p);
			Datos.enviarCorreo(texto(p, "toUser"), "Aviso " + a.codigo + " registrado",
					"Su aviso " + a.codigo + " (" + elementoIncidencia(a) + ") en " + a.desUbicacion + " se registró el "
							+ a.fecha.format(FECHA_DIA_MES) + ". Gracias por su colaboración.");
			return "";
		}
		case "enviarEmailGecorNuevoAviso": {
			Aviso a = avisoExistente(p);
			Datos.enviarCorreo(d.campoEntidad("Email"), "Nuevo aviso " + a.codigo,
					"Aviso " + a.codigo + " (" + elementoIncidencia(a) + ") en " + a.desUbicacion + ", registrado el "
							+ a.fecha.format(FECHA_DIA_MES) + " por " + texto(a.campos, "nombrepeticionario") + " ("
							+ texto(a.campos, "emailpeticionario") + "): " + texto(a.campos, "desaveria"));
			return "";
		}
		default:
			throw new Fallo("La operación " + op + " no existe en este servicio");
		}
	}

	private static final DateTimeFormatter FECHA_DIA_MES = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
	private static final DateTimeFormatter FECHA_MES_DIA = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");

	private int nuevoCiudadano(Map<String, String> p) {
		if (d.ciudadanoPorEmail(texto(p, "email")) != null) {
			return -1;
		}
		Ciudadano u = new Ciudadano();
		u.id = 1;
		for (Ciudadano otro : d.ciudadanos) {
			u.id = Math.max(u.id, otro.id + 1);
		}
		u.usuarioId = entero(p, "usuarioid");
		u.aplicacion = "C";
		u.nombre = texto(p, "nombre");
		u.apellidos = texto(p, "apellidos");
		u.nif = texto(p, "nif");
		// The app sends the character code of H or M ("72"/"77").
		String sexo = texto(p, "sexo");
		u.sexo = sexo.matches("\\d+") ? String.valueOf((char) Integer.parseInt(sexo)) : sexo.isEmpty() ? "H" : sexo.substring(0, 1);
		u.fechaNacimiento = texto(p, "fechanacimiento");
		u.direccion = texto(p, "direccion");
		u.cp = texto(p, "cp");
		u.email = texto(p, "email");
		u.telefono = texto(p, "telefono");
		u.movil = texto(p, "movil");
		u.password = texto(p, "password");
		if (texto(p, "activacionSMS").equals("1")) {
			u.activo = false;
			u.codigoSMS = String.format("%06d", azar.nextInt(1_000_000));
			Datos.enviarCorreo(u.movil + " (SMS)", "Código de activación", "Su código de activación es " + u.codigoSMS);
		}
		d.ciudadanos.add(u);
		return u.id;
	}

	private int nuevaIncidencia(char procedencia, Map<String, String> p) {
		Aviso a = new Aviso();
		a.id = d.avisos.isEmpty() ? 1 : d.avisos.get(d.avisos.size() - 1).id + 1;
		a.procedencia = procedencia;
		a.usuarioId = entero(p, "usuarioid");
		a.ciudadanoId = entero(p.get("ciudadanoid"));
		a.campos = new LinkedHashMap<>(p);
		a.estado = entero(p.get("EstadoAvisoID"));
		a.fecha = LocalDateTime.now().withNano(0);
		a.codigo = String.format("%c-%d-%05d", procedencia, a.fecha.getYear(), a.id);
		// Without coordinates (none, or 0/0), the point of the street and number chosen.
		Calle calle = d.calle(texto(p, "IdCalle", "CalleID"));
		if (calle != null && (!esNumero(p.get("lat")) || !esNumero(p.get("lng"))
				|| Double.parseDouble(p.get("lat").trim()) == 0 && Double.parseDouble(p.get("lng").trim()) == 0)) {
			double[] punto = Datos.punto(calle, entero(texto(p, "NumeroCalle", "NumCalle").replaceAll("\\D.*", "")));
			a.campos.put("lat", "" + punto[0]);
			a.campos.put("lng", "" + punto[1]);
		}
		if (!texto(p, "DesUbicacionCalle").isEmpty()) {
			a.desUbicacion = texto(p, "DesUbicacionCalle");
		} else if (calle != null) {
			a.desUbicacion = calle.tipoVia + " " + calle.nombre + ", " + texto(p, "NumeroCalle", "NumCalle");
		} else if (!texto(p, "NombreCalle", "NomCalle").isEmpty()) {
			a.desUbicacion = (texto(p, "TipoVia") + " " + texto(p, "NombreCalle", "NomCalle") + ", " + texto(p, "NumeroCalle", "NumCalle")).trim();
		} else if (esNumero(a.campos.get("lat")) && esNumero(a.campos.get("lng"))) {
			a.desUbicacion = d.direccion(Double.parseDouble(a.campos.get("lat")), Double.parseDouble(a.campos.get("lng")));
		} else {
			a.desUbicacion = "";
		}
		d.avisos.add(a);
		return a.id;
	}

	/** The reports of the citizen, or all the entity's reports for a staff user asking as aplicacion G. */
	private String misIncidencias(Map<String, String> p, DateTimeFormatter formato) {
		int usuarioId = entero(p, "usuarioid");
		int ciudadanoId = entero(p, "ciudadanoid");
		boolean gecor = false;
		for (Ciudadano u : d.ciudadanos) {
			gecor |= u.id == ciudadanoId && u.aplicacion.equals("G") && texto(p, "aplicacion").equals("" + (int) 'G');
		}
		StringBuilder s = new StringBuilder();
		for (int i = d.avisos.size() - 1; i >= 0; i--) {
			Aviso a = d.avisos.get(i);
			if (gecor ? a.usuarioId != usuarioId : a.ciudadanoId != ciudadanoId) {
				continue;
			}
			s.append("<AvisoResumen>").append(e("AvisoID", a.id)).append(e("Latitud", coordenada(a.campos.get("lat"))))
					.append(e("Longitud", coordenada(a.campos.get("lng")))).append(e("Procedencia", a.procedencia))
					.append(e("EstadoAvisoID", a.estado)).append(e("DesUbicacion", a.desUbicacion)).append(e("CodAviso", a.codigo))
					.append(e("FechaRegistro", a.fecha.format(formato))).append(e("ElementoIncidencia", elementoIncidencia(a)))
					.append(e("TipoElementoID", entero(a.campos.get("tipoelementoid"))))
					.append(e("TipoIncidenciaID", entero(a.campos.get("tipoincidenciaid"))))
					.append(e("DesAveria", texto(a.campos, "desaveria"))).append(e("NumFotos", a.fotos.size()))
					.append(e("DesSolucion", a.solucion)).append("</AvisoResumen>");
		}
		return s.toString();
	}

	/** The state id sent, or the id of the state with that name (the offline path sends names). */
	private Integer estado(String estado) {
		if (estado.matches("\\d+")) {
			return Integer.valueOf(estado);
		}
		for (String[] e : d.estados) {
			if (!estado.isEmpty() && (e[1].equalsIgnoreCase(estado) || e[1].startsWith(estado))) {
				return Integer.valueOf(e[0]);
			}
		}
		return null;
	}

	private Aviso avisoExistente(Map<String, String> p) {
		Aviso a = d.aviso(texto(p, "avisociudadanoid", "avisoid"));
		if (a == null) {
			throw new Fallo("No existe el aviso " + texto(p, "avisociudadanoid", "avisoid"));
		}
		return a;
	}

	private String elementoIncidencia(Aviso a) {
		return d.nombreElemento(texto(a.campos, "tipoelementoid")) + " - " + d.nombreIncidencia(texto(a.campos, "tipoincidenciaid"));
	}

	/** Path of photo n (from 1) of the report, under the files host. */
	static String rutaFoto(Aviso a, int n) {
		byte[] b = a.fotos.get(n - 1).datos;
		boolean png = b.length > 3 && b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
		return "fotos/" + a.id + "/" + n + (png ? ".png" : ".jpg");
	}

	// Parameters: missing and nil ones read as "".

	static String texto(Map<String, String> p, String... nombres) {
		for (String nombre : nombres) {
			if (p.get(nombre) != null) {
				return p.get(nombre);
			}
		}
		return "";
	}

	private static int entero(Map<String, String> p, String nombre) {
		try {
			return Integer.parseInt(texto(p, nombre).trim());
		} catch (NumberFormatException ex) {
			throw new Fallo("El parámetro " + nombre + " no es un entero: '" + texto(p, nombre) + "'");
		}
	}

	private static double decimal(Map<String, String> p, String nombre) {
		if (!esNumero(p.get(nombre))) {
			throw new Fallo("El parámetro " + nombre + " no es un número: '" + texto(p, nombre) + "'");
		}
		return Double.parseDouble(p.get(nombre).trim());
	}

	private static int entero(String valor) {
		return valor != null && valor.trim().matches("-?\\d+") ? Integer.parseInt(valor.trim()) : 0;
	}

	private static boolean esNumero(String valor) {
		try {
			Double.parseDouble(valor.trim());
			return true;
		} catch (RuntimeException ex) {
			return false;
		}
	}

	private static String coordenada(String valor) {
		return esNumero(valor) ? valor.trim() : "0";
	}

	// Response pieces.

	static String e(String nombre, Object valor) {
		return "<" + nombre + ">" + escapar(String.valueOf(valor)) + "</" + nombre + ">";
	}

	private static String resultado(String op, String texto) {
		return e(op + "Result", texto);
	}

	private static String xml(String op, String contenido) {
		return "<" + op + "Result>" + contenido + "</" + op + "Result>";
	}

	private static String nulo(String op) {
		return "<" + op + "Result i:nil=\"true\" xmlns:i=\"" + XSI + "\"/>";
	}

	static String escapar(String texto) {
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
