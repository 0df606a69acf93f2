/*
 * Stand-in for the game's HTTP servers (terms, CDN, news, gift, anti-cheat list), which cannot be had.
 * One server on 127.0.0.1:80; the hosts that the code names reach it through -Djdk.net.hosts.file=stubs/hosts.
 * A request goes to the handler routed at the longest "host/path" prefix, else to the file
 * stubs/www/<host><path>, else 404.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class HttpStub {

	public static final File WWW = new File(System.getProperty("stubs.dir", "stubs"), "www");

	private static HttpServer server;
	private static final Map<String, HttpHandler> routes = new ConcurrentHashMap<String, HttpHandler>();

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		server.createContext("/", HttpStub::dispatch);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** Routes requests of "host/path..." (e.g. "news.example/news") to the handler; null removes the route. */
	public static void route(String hostAndPath, HttpHandler handler) {
		if (handler == null)
			routes.remove(hostAndPath);
		else
			routes.put(hostAndPath, handler);
	}

	private static void dispatch(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			String key = host + ex.getRequestURI().getPath();
			String best = null;
			for (String r : routes.keySet())
				if (key.startsWith(r) && (best == null || r.length() > best.length()))
					best = r;
			if (best != null) {
				routes.get(best).handle(ex);
				return;
			}
			File f = new File(WWW, key);
			if (f.isFile() && "GET".equals(ex.getRequestMethod()))
				sendFile(ex, f);
			else
				send(ex, 404, "not found");
		} finally {
			ex.close();
		}
	}

	private static void sendFile(HttpExchange ex, File f) throws IOException {
		byte[] body = Files.readAllBytes(f.toPath());
		long from = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			from = Long.parseLong(range.substring(6, range.indexOf('-')));
			if (from >= body.length) {
				send(ex, 416, "");
				return;
			}
			ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
		}
		byte[] part = java.util.Arrays.copyOfRange(body, (int) from, body.length);
		ex.sendResponseHeaders(from > 0 ? 206 : 200, part.length == 0 ? -1 : part.length);
		if (part.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(part);
			os.close();
		}
	}

	public static void send(HttpExchange ex, int status, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
	}

	/** The request's form fields: the query, then a url-encoded body. */
	public static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), m);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		in.transferTo(bo);
		parse(bo.toString(StandardCharsets.UTF_8), m);
		return m;
	}

	private static void parse(String s, Map<String, String> m) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			String v = i < 0 ? "" : kv.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}
}
