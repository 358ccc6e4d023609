/*
 * Stands in for the app's API server (https://api.appservice.example and its hosts api1, api2):
 * an HTTPS server on 127.0.0.1:443 with the certificate in stubs/appservice.p12, serving stubs/data.
 * GET /apps/<appKey>/setup -> data/apps/<appKey>/setup.json; GET /wrapper?destination=<url> -> that url's body;
 * GET /redirect?to=<url> -> 302 to it; POST /callback/... and /push/token -> recorded; other GET /<path> -> data/<path>.
 */
package com.lanmetra.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {

	private static final File DATA = new File("stubs/data");
	// Kept in the system properties so every class loader (Robolectric makes one per sandbox) sees one server.
	private static final String RECEIVED = "com.lanmetra.stubs.ApiServer.received";

	public static synchronized void start() {
		if (System.getProperties().get(RECEIVED) != null) return;
		try {
			char[] password = "changeit".toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream("stubs/appservice.p12")) {
				keys.load(in, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);

			HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "ApiServer");
				t.setDaemon(true);
				return t;
			}));
			server.createContext("/", ApiServer::handle);
			// Started from a daemon thread so its dispatcher thread is a daemon too and a run can end.
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			System.getProperties().put(RECEIVED, Collections.synchronizedMap(new HashMap<String, List<String>>()));
		}
		catch (Exception e) {
			throw new IllegalStateException("API stand-in failed to start", e);
		}
	}

	/** Bodies posted to this exact path (no query), oldest first. */
	public static List<String> received(String path) {
		List<String> bodies = received().get(path);
		if (bodies == null) return new ArrayList<String>();
		synchronized (bodies) {
			return new ArrayList<String>(bodies);
		}
	}

	public static void clearReceived() {
		received().clear();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, List<String>> received() {
		Map<String, List<String>> map = (Map<String, List<String>>)System.getProperties().get(RECEIVED);
		return map != null ? map : new HashMap<String, List<String>>();
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
			if (method.equals("POST") && (path.startsWith("/callback/") || path.equals("/push/token"))) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				received().computeIfAbsent(path, p -> Collections.synchronizedList(new ArrayList<String>())).add(body);
				send(ex, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
			}
			else if (!method.equals("GET") && !method.equals("HEAD")) {
				send(ex, 405, "text/plain", new byte[0]);
			}
			else if (path.equals("/redirect") && query.containsKey("to")) {
				ex.getResponseHeaders().set("Location", query.get("to"));
				ex.sendResponseHeaders(302, -1);
			}
			else if (path.equals("/wrapper") && query.containsKey("destination")) {
				wrap(ex, query.get("destination"));
			}
			else {
				String[] parts = path.split("/");
				File file = (parts.length == 4 && parts[1].equals("apps") && parts[3].equals("setup"))
						? new File(DATA, "apps/" + parts[2] + "/setup.json")
						: new File(DATA, path);
				if (file.isFile()) send(ex, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
				else send(ex, 404, "text/plain", new byte[0]);
			}
		}
		finally {
			ex.close();
		}
	}

	private static void wrap(HttpExchange ex, String destination) throws IOException {
		HttpURLConnection conn;
		int status;
		try {
			conn = (HttpURLConnection)new URL(destination).openConnection();
			status = conn.getResponseCode();
		}
		catch (IOException e) {
			send(ex, 502, "text/plain", new byte[0]);
			return;
		}
		if (status >= 400) send(ex, status, "text/plain", new byte[0]);
		else try (InputStream in = conn.getInputStream()) {
			send(ex, status, conn.getContentType(), in.readAllBytes());
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (type != null) ex.getResponseHeaders().set("Content-Type", type);
		boolean noBody = body.length == 0 || ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(status, noBody ? -1 : body.length);
		if (!noBody) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new HashMap<String, String>();
		if (raw == null) return query;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return query;
	}

	private static String contentType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
			case "json": return "application/json";
			case "xml": return "text/xml";
			case "html": return "text/html";
			case "png": return "image/png";
			case "jpg": case "jpeg": return "image/jpeg";
			case "mp3": return "audio/mpeg";
			case "mp4": return "video/mp4";
			case "txt": return "text/plain";
			default: return "application/octet-stream";
		}
	}
}
