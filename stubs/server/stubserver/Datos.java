// Replacement for the city's servers' data (entity, catalogue, streets, users, reports, photos, outbox),
// for runs and tests here. Loaded from stubs/server/data.txt (system property stubserver.data); mails and
// SMS codes are appended to the outbox file (system property stubserver.outbox, default target/outbox.txt)
// as "To: ...", "Subject: ...", a blank line, the body and a blank line.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class Datos {

	static class Calle {
		int id, desde, hasta;
		String tipoVia, nombre;
		double lat1, lng1, lat2, lng2;
	}

	static class Ciudadano {
		int id, usuarioId;
		String aplicacion, nombre, apellidos, nif, sexo, fechaNacimiento, direccion, cp, email, telefono, movil, password;
		boolean activo = true;
		String codigoSMS;
	}

	static class Foto {
		String nombre;
		byte[] datos;
		boolean revisado;
	}

	static class Aviso {
		int id, usuarioId, ciudadanoId, estado;
		char procedencia;
		String codigo, desUbicacion, solucion = "";
		LocalDateTime fecha;
		Map<String, String> campos;
		List<Foto> fotos = new ArrayList<>();
	}

	/** Street found near a point: the street, the distance in metres and the house number there. */
	static class Cercana {
		Calle calle;
		double distancia;
		int numero;
	}

	List<String[]> entidad = new ArrayList<>();
	List<String[]> avisosLegales = new ArrayList<>();
	List<String[]> encuestas = new ArrayList<>();
	List<String[]> estados = new ArrayList<>();
	List<String[]> familias = new ArrayList<>();
	List<String[]> elementos = new ArrayList<>();
	List<String[]> incidencias = new ArrayList<>();
	List<Calle> calles = new ArrayList<>();
	List<String[]> edificios = new ArrayList<>();
	List<Ciudadano> ciudadanos = new ArrayList<>();
	List<Aviso> avisos = new ArrayList<>();
	List<String[]> respuestasEncuesta = new ArrayList<>();
	Map<String, byte[]> iconos = new LinkedHashMap<>();

	static Path ficheroDatos() {
		return Paths.get(System.getProperty("stubserver.data", "stubs/server/data.txt"));
	}

	static Path ficheroSalida() {
		return Paths.get(System.getProperty("stubserver.outbox", "target/outbox.txt"));
	}

	/** Reads the data file and empties the outbox. */
	static Datos cargar() throws IOException {
		Datos d = new Datos();
		for (String linea : Files.readAllLines(ficheroDatos(), StandardCharsets.UTF_8)) {
			if (linea.isBlank() || linea.startsWith("#")) {
				continue;
			}
			String[] c = linea.split("\\|", -1);
			String[] resto = Arrays.copyOfRange(c, 1, c.length);
			switch (c[0]) {
			case "entidad": d.entidad.add(resto); break;
			case "avisolegal": d.avisosLegales.add(resto); break;
			case "encuesta": d.encuestas.add(resto); break;
			case "estado": d.estados.add(resto); break;
			case "familia": d.familias.add(resto); d.iconos.put(c[2], icono(c[4])); break;
			case "elemento": d.elementos.add(resto); break;
			case "incidencia": d.incidencias.add(resto); break;
			case "edificio": d.edificios.add(resto); break;
			case "calle":
				Calle calle = new Calle();
				calle.id = Integer.parseInt(c[1]);
				calle.tipoVia = c[2];
				calle.nombre = c[3];
				calle.lat1 = Double.parseDouble(c[4]);
				calle.lng1 = Double.parseDouble(c[5]);
				calle.lat2 = Double.parseDouble(c[6]);
				calle.lng2 = Double.parseDouble(c[7]);
				calle.desde = Integer.parseInt(c[8]);
				calle.hasta = Integer.parseInt(c[9]);
				d.calles.add(calle);
				break;
			case "ciudadano":
				Ciudadano u = new Ciudadano();
				u.id = Integer.parseInt(c[1]);
				u.usuarioId = Integer.parseInt(c[2]);
				u.aplicacion = c[3];
				u.nombre = c[4];
				u.apellidos = c[5];
				u.nif = c[6];
				u.sexo = c[7];
				u.fechaNacimiento = c[8];
				u.direccion = c[9];
				u.cp = c[10];
				u.email = c[11];
				u.telefono = c[12];
				u.movil = c[13];
				u.password = c[14];
				d.ciudadanos.add(u);
				break;
			default:
				throw new IOException("Línea desconocida en " + ficheroDatos() + ": " + linea);
			}
		}
		Path salida = ficheroSalida();
		if (salida.getParent() != null) {
			Files.createDirectories(salida.getParent());
		}
		Files.write(salida, new byte[0]);
		return d;
	}

	/** A solid-colour 48x48 PNG of the colour given as RRGGBB. */
	private static byte[] icono(String color) throws IOException {
		BufferedImage imagen = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(Integer.parseInt(color, 16)).getRGB();
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				imagen.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(imagen, "png", png);
		return png.toByteArray();
	}

	String campoEntidad(String nombre) {
		for (String[] campo : entidad) {
			if (campo[0].equals(nombre)) {
				return campo[1];
			}
		}
		return "";
	}

	/** The record of this language, or else the first one. */
	static String[] porIdioma(List<String[]> registros, int columnaIdioma, String idioma) {
		for (String[] r : registros) {
			if (r[columnaIdioma].equalsIgnoreCase(idioma)) {
				return r;
			}
		}
		return registros.isEmpty() ? null : registros.get(0);
	}

	Ciudadano ciudadanoPorEmail(String email) {
		for (Ciudadano u : ciudadanos) {
			if (u.email.equalsIgnoreCase(email)) {
				return u;
			}
		}
		return null;
	}

	Aviso aviso(String id) {
		for (Aviso a : avisos) {
			if (String.valueOf(a.id).equals(id)) {
				return a;
			}
		}
		return null;
	}

	String nombreElemento(String id) {
		for (String[] e : elementos) {
			if (e[1].equals(id)) {
				return e[2];
			}
		}
		return "";
	}

	String nombreIncidencia(String id) {
		for (String[] i : incidencias) {
			if (i[2].equals(id)) {
				return i[3];
			}
		}
		return "";
	}

	Calle calle(String id) {
		for (Calle c : calles) {
			if (String.valueOf(c.id).equals(id)) {
				return c;
			}
		}
		return null;
	}

	// Geometry on a local flat projection: good enough within a city.

	/** The streets within radio metres of the point, nearest first, at most max of them. */
	List<Cercana> cercanas(double lat, double lng, double radio, int max) {
		List<Cercana> lista = new ArrayList<>();
		double k = Math.cos(Math.toRadians(lat));
		for (Calle c : calles) {
			double ax = c.lng1 * k, ay = c.lat1, dx = c.lng2 * k - ax, dy = c.lat2 - ay;
			double px = lng * k - ax, py = lat - ay;
			double t = Math.max(0, Math.min(1, (px * dx + py * dy) / (dx * dx + dy * dy)));
			Cercana cercana = new Cercana();
			cercana.calle = c;
			cercana.distancia = Math.hypot(t * dx - px, t * dy - py) * 111_200;
			cercana.numero = (int) Math.round(c.desde + t * (c.hasta - c.desde));
			if (cercana.distancia <= radio) {
				lista.add(cercana);
			}
		}
		lista.sort(Comparator.comparingDouble(c -> c.distancia));
		return lista.size() > max ? lista.subList(0, max) : lista;
	}

	/** {lat, lng} of a house number of the street. */
	static double[] punto(Calle c, int numero) {
		double t = c.hasta == c.desde ? 0 : (double) (numero - c.desde) / (c.hasta - c.desde);
		t = Math.max(0, Math.min(1, t));
		return new double[] { c.lat1 + t * (c.lat2 - c.lat1), c.lng1 + t * (c.lng2 - c.lng1) };
	}

	/** Address text of a house number: "C/ Granada, 10". */
	static String direccion(Calle c, int numero) {
		return c.tipoVia + " " + c.nombre + ", " + numero;
	}

	/** Address of the nearest street within 1 km, or "" when there is none. */
	String direccion(double lat, double lng) {
		List<Cercana> lista = cercanas(lat, lng, 1000, 1);
		return lista.isEmpty() ? "" : direccion(lista.get(0).calle, lista.get(0).numero);
	}

	static void enviarCorreo(String para, String asunto, String cuerpo) {
		try (Writer salida = new FileWriter(ficheroSalida().toFile(), StandardCharsets.UTF_8, true)) {
			salida.write("To: " + para + "\nSubject: " + asunto + "\n\n" + cuerpo + "\n\n");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
