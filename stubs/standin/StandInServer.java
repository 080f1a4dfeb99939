/*
 * Stand-in for the maker's services server (more games, news, the analytics pixel) and for the
 * bundled ad SDK's ad server, neither of which can be had. A JDK HTTP server on 127.0.0.1 and a
 * free port: a GET (or a POST, whose body is ignored) is served from the files under stubs/www by
 * its path (the query is ignored); where that file is missing, the index file of the deepest
 * existing folder on the path is served; "{base}" in a text file becomes this server's base URL;
 * anything else is a 404. Each request line is recorded and logged.
 */
package standin;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StandInServer {
	private static StandInServer instance;

	private final HttpServer server;
	private final File root;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/** The one server of this process, started on first use. */
	public static synchronized StandInServer get() throws IOException {
		if (instance == null) {
			instance = new StandInServer(new File("stubs/www"));
		}
		return instance;
	}

	private StandInServer(File root) throws IOException {
		this.root = root.getAbsoluteFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The request lines seen so far, oldest first, e.g. "GET /cds/1x1.png?a=1 HTTP/1.1". */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String line = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getProtocol();
		requests.add(line);
		Log.i("StandInServer", line);
		String method = exchange.getRequestMethod();
		File file = "GET".equals(method) || "POST".equals(method) ? find(exchange.getRequestURI().getPath()) : null;
		byte[] body;
		if (file == null) {
			body = "not found".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(404, body.length);
		} else {
			body = Files.readAllBytes(file.toPath());
			String type = type(file.getName());
			if (type.startsWith("text/") || type.endsWith("json") || type.endsWith("xml")) {
				body = new String(body, StandardCharsets.UTF_8).replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8);
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
		}
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The file for a path, or the index file of the deepest existing folder on it. */
	private File find(String path) {
		File file = new File(root, path);
		if (file.isFile() && inside(file)) {
			return file;
		}
		File dir = file.isDirectory() ? file : file.getParentFile();
		while (dir != null && !(dir.isDirectory() && inside(dir))) {
			dir = dir.getParentFile();
		}
		File[] index = dir == null ? null : dir.listFiles((d, name) -> name.startsWith("index."));
		if (index != null && index.length > 0) {
			return index[0];
		}
		return null;
	}

	private boolean inside(File file) {
		try {
			return file.getCanonicalPath().startsWith(root.getCanonicalPath());
		} catch (IOException e) {
			return false;
		}
	}

	private static String type(String name) {
		if (name.endsWith(".png")) return "image/png";
		if (name.endsWith(".json")) return "application/json";
		if (name.endsWith(".xml")) return "text/xml";
		if (name.endsWith(".html")) return "text/html";
		if (name.endsWith(".mp4")) return "video/mp4";
		return "text/plain";
	}
}
