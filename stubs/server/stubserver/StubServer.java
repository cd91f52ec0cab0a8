// Replacement for the city's servers (the SOAP service ServicioCiudadano.svc at service1/service2.example,
// the family icons and report photos at files.example) and for Google's geocoding JSON API
// (maps.googleapis.com), for runs and tests here. Listens on port 80 of the address that stubs/hosts gives
// those hosts (127.0.0.1), and serves the SOAP service only on port 443 of it, over TLS with the self-signed
// certificate for service1/service2.example in stubs/server/stubserver.p12 (password "stubserver"), which the
// tests and the start command trust (pom.xml's argLine).
// Alone: javac -d target/stubserver $(find stubs/server -name '*.java') && java -cp target/stubserver stubserver.StubServer
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import stubserver.Datos.Aviso;
import stubserver.Datos.Calle;
import stubserver.Datos.Cercana;

public class StubServer {
	static final String URL_FICHEROS = "http://files.example/";
	private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

	private static HttpServer servidor;
	private static Datos datos;
	private static ServicioCiudadano servicio;

	public static void main(String[] args) throws InterruptedException {
		ensureRunning();
		if (servidor == null) {
			System.err.println("El puerto 80 o el 443 ya está en uso");
			System.exit(1);
		}
		System.out.println("StubServer escuchando en " + servidor.getAddress() + " (datos " + Datos.ficheroDatos() + ", correos "
				+ Datos.ficheroSalida() + ")");
		new CountDownLatch(1).await();
	}

	/** Starts the server in this JVM with the initial data, unless port 80 or 443 is already served. */
	public static synchronized void ensureRunning() {
		if (servidor != null) {
			return;
		}
		HttpServer s;
		HttpsServer tls;
		try {
			s = HttpServer.create(new InetSocketAddress(direccion(), 80), 0);
			tls = HttpsServer.create(new InetSocketAddress(direccion(), 443), 0);
			tls.setHttpsConfigurator(new HttpsConfigurator(contextoTls()));
		} catch (BindException e) {
			return;
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		cargar();
		for (HttpServer servidorHttp : new HttpServer[] { s, tls }) {
			servidorHttp.createContext("/", StubServer::atender);
			servidorHttp.setExecutor(Executors.newCachedThreadPool(tarea -> {
				Thread hilo = new Thread(tarea, "StubServer");
				hilo.setDaemon(true);
				return hilo;
			}));
			// Started from a daemon thread, whose daemon status the server's dispatcher thread inherits:
			// the server does not keep the JVM of the tests or of the launcher alive.
			Thread arranque = new Thread(servidorHttp::start);
			arranque.setDaemon(true);
			arranque.start();
			try {
				arranque.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		servidor = s;
	}

	/** TLS with the key and self-signed certificate of stubs/server/stubserver.p12. */
	private static SSLContext contextoTls() throws IOException, GeneralSecurityException {
		char[] clave = "stubserver".toCharArray();
		KeyStore almacen = KeyStore.getInstance("PKCS12");
		try (InputStream entrada = Files.newInputStream(Paths.get("stubs/server/stubserver.p12"))) {
			almacen.load(entrada, clave);
		}
		KeyManagerFactory claves = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		claves.init(almacen, clave);
		SSLContext contexto = SSLContext.getInstance("TLS");
		contexto.init(claves.getKeyManagers(), null, null);
		return contexto;
	}

	/** Where service1.example points by the JVM's hosts file (stubs/hosts); 127.0.0.1 without one. */
	private static InetAddress direccion() throws IOException {
		try {
			return InetAddress.getByName("service1.example");
		} catch (UnknownHostException e) {
			return InetAddress.getByName("127.0.0.1");
		}
	}

	/** Restores the initial data (and empties the outbox) of the server that serves port 80. */
	public static void reset() {
		synchronized (StubServer.class) {
			if (servidor != null) {
				cargar();
				return;
			}
		}
		// Served by another copy of this class (another class loader or process): it is asked to.
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://service1.example/stubserver/reset").openConnection();
			c.setRequestMethod("POST");
			if (c.getResponseCode() != 200) {
				throw new IOException("reset: HTTP " + c.getResponseCode());
			}
			c.disconnect();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void cargar() {
		try {
			datos = Datos.cargar();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		servicio = new ServicioCiudadano(datos);
	}

	private static void atender(HttpExchange h) throws IOException {
		try {
			String ruta = h.getRequestURI().getPath();
			boolean post = h.getRequestMethod().equals("POST");
			synchronized (StubServer.class) {
				if (post && ruta.equals("/stubserver/reset")) {
					cargar();
					responder(h, 200, "text/plain", new byte[0]);
				} else if (post && h instanceof HttpsExchange) {
					soap(h);
				} else if (ruta.startsWith("/public/") && datos.iconos.containsKey(ruta.substring(8))) {
					responder(h, 200, "image/png", datos.iconos.get(ruta.substring(8)));
				} else if (ruta.equals("/stubserver/encuestas")) {
					// The survey answers received, one a line, fields separated by '|' (for tests).
					StringBuilder r = new StringBuilder();
					for (String[] respuesta : datos.respuestasEncuesta) {
						r.append(String.join("|", respuesta)).append('\n');
					}
					responder(h, 200, "text/plain; charset=UTF-8", r.toString().getBytes(StandardCharsets.UTF_8));
				} else if (ruta.startsWith("/fotos/")) {
					foto(h, ruta.split("/"));
				} else if (ruta.equals("/maps/api/geocode/json")) {
					responder(h, 200, "application/json; charset=UTF-8",
							geocodificar(h.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8));
				} else {
					responder(h, 404, "text/plain", ("No existe " + ruta).getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			throw e;
		} finally {
			h.close();
		}
	}

	private static void responder(HttpExchange h, int codigo, String tipo, byte[] cuerpo) throws IOException {
		h.getResponseHeaders().set("Content-Type", tipo);
		h.sendResponseHeaders(codigo, cuerpo.length == 0 ? -1 : cuerpo.length);
		try (OutputStream salida = h.getResponseBody()) {
			salida.write(cuerpo);
		}
	}

	/** A SOAP 1.1 call: the operation is the first element of the Body, its children the parameters. */
	private static void soap(HttpExchange h) throws IOException {
		String op = null;
		int codigo = 200;
		String cuerpo;
		try (InputStream entrada = h.getRequestBody()) {
			DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
			fabrica.setNamespaceAware(true);
			Element peticion = hijo(hijo(fabrica.newDocumentBuilder().parse(entrada).getDocumentElement(), "Body"), null);
			op = peticion.getLocalName();
			Map<String, String> p = new LinkedHashMap<>();
			for (Node n = peticion.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && !p.containsKey(n.getLocalName())) {
					Element parametro = (Element) n;
					boolean nulo = parametro.getAttributeNS(ServicioCiudadano.XSI, "nil").equals("true");
					p.put(n.getLocalName(), nulo ? null : parametro.getTextContent());
				}
			}
			cuerpo = "<" + op + "Response xmlns=\"http://ws.example/\">" + servicio.atender(op, p) + "</" + op + "Response>";
		} catch (ServicioCiudadano.Fallo e) {
			codigo = 500;
			cuerpo = fallo("s:Client", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			codigo = 500;
			cuerpo = fallo(op == null ? "s:Client" : "s:Server", e.toString());
		}
		String sobre = "<s:Envelope xmlns:s=\"" + SOAP + "\"><s:Body>" + cuerpo + "</s:Body></s:Envelope>";
		responder(h, codigo, "text/xml; charset=utf-8", sobre.getBytes(StandardCharsets.UTF_8));
	}

	private static String fallo(String codigo, String mensaje) {
		return "<s:Fault>" + ServicioCiudadano.e("faultcode", codigo) + ServicioCiudadano.e("faultstring", mensaje) + "</s:Fault>";
	}

	private static Element hijo(Element padre, String nombre) {
		for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (nombre == null || nombre.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("Falta el elemento " + (nombre == null ? "de la operación" : nombre));
	}

	/** GET /fotos/<aviso>/<n>.<ext>: photo n (from 1) of the report. */
	private static void foto(HttpExchange h, String[] partes) throws IOException {
		Aviso a = partes.length == 4 ? datos.aviso(partes[2]) : null;
		String n = partes.length == 4 ? partes[3].replaceAll("\\..*", "") : "";
		if (a == null || !n.matches("\\d+") || Integer.parseInt(n) < 1 || Integer.parseInt(n) > a.fotos.size()
				|| !("/" + ServicioCiudadano.rutaFoto(a, Integer.parseInt(n))).equals(h.getRequestURI().getPath())) {
			responder(h, 404, "text/plain", new byte[0]);
			return;
		}
		responder(h, 200, partes[3].endsWith(".png") ? "image/png" : "image/jpeg", a.fotos.get(Integer.parseInt(n) - 1).datos);
	}

	/** Google's geocoding: ?latlng=lat,lng (nearest street) or ?address=text (street named in the text). */
	private static String geocodificar(String consulta) {
		Map<String, String> q = new LinkedHashMap<>();
		// The request line is read as ISO-8859-1: unescaped UTF-8 bytes are put back together.
		consulta = new String((consulta == null ? "" : consulta).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		for (String par : consulta.split("&")) {
			String[] kv = par.split("=", 2);
			q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		Calle calle = null;
		int numero = 0;
		if (q.containsKey("latlng")) {
			try {
				String[] ll = q.get("latlng").split(",");
				List<Cercana> cercanas = datos.cercanas(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()), 1000, 1);
				if (!cercanas.isEmpty()) {
					calle = cercanas.get(0).calle;
					numero = cercanas.get(0).numero;
				}
			} catch (RuntimeException e) {
				return "{\n   \"results\" : [],\n   \"status\" : \"INVALID_REQUEST\"\n}\n";
			}
		} else {
			// The street with most words (of 4 letters or more) in the text; the number is the first one in it.
			String texto = normalizar(q.getOrDefault("address", ""));
			Set<String> palabras = new HashSet<>(Arrays.asList(texto.split("[^\\p{L}\\p{N}]+")));
			int mejor = 0;
			for (Calle c : datos.calles) {
				int aciertos = 0;
				for (String palabra : normalizar(c.nombre).split("[^\\p{L}\\p{N}]+")) {
					aciertos += palabra.length() >= 4 && palabras.contains(palabra) ? 1 : 0;
				}
				if (aciertos > mejor) {
					mejor = aciertos;
					calle = c;
				}
			}
			if (calle != null) {
				Matcher cifras = Pattern.compile("\\d+").matcher(texto);
				numero = !cifras.find() ? calle.desde : Math.max(calle.desde, Math.min(calle.hasta, Integer.parseInt(cifras.group())));
			}
		}
		if (calle == null) {
			return "{\n   \"results\" : [],\n   \"status\" : \"ZERO_RESULTS\"\n}\n";
		}
		String direccion = (Datos.direccion(calle, numero) + ", " + datos.campoEntidad("Ciudad") + ", " + datos.campoEntidad("Pais"))
				.replace("\\", "\\\\").replace("\"", "\\\"");
		double[] punto = Datos.punto(calle, numero);
		return "{\n   \"results\" : [\n      {\n"
				+ "         \"formatted_address\" : \"" + direccion + "\",\n"
				+ "         \"geometry\" : {\n"
				+ "            \"location\" : {\n"
				+ String.format(Locale.ROOT, "               \"lat\" : %.7f ,\n", punto[0])
				+ String.format(Locale.ROOT, "               \"lng\" : %.7f\n", punto[1])
				+ "            },\n"
				+ "            \"location_type\" : \"RANGE_INTERPOLATED\"\n"
				+ "         },\n"
				+ "         \"types\" : [ \"street_address\" ]\n"
				+ "      }\n"
				+ "   ],\n"
				+ "   \"status\" : \"OK\"\n"
				+ "}\n";
	}

	private static String normalizar(String texto) {
		return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
	}
}
