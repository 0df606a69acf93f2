/*
 * Stand-in for the news banner server (news.example), which cannot be had. On the shared HttpStub:
 * POST /news/connect answers stubs/www/news.example/news/connect.json with IS_UPDATE and LAST_UPDATE set
 * from the fields below; POST /news/request answers request.json (the banner addresses). The banner
 * images are static files (img/banner.png, a plain placeholder). down: both posts fail (503).
 * The form of each post is kept in connects / requests.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class NewsStub {

	public static volatile String isUpdate = "0";
	public static volatile String lastUpdate = "1";
	public static volatile boolean down;
	public static final List<Map<String, String>> connects = new CopyOnWriteArrayList<Map<String, String>>();
	public static final List<Map<String, String>> requests = new CopyOnWriteArrayList<Map<String, String>>();

	private static final File DIR = new File(HttpStub.WWW, "news.example/news");

	public static synchronized void start() throws IOException {
		HttpStub.start();
		HttpStub.route("news.example/news/connect", ex -> answer(ex, connects, "connect.json"));
		HttpStub.route("news.example/news/request", ex -> answer(ex, requests, "request.json"));
	}

	public static void reset() {
		isUpdate = "0";
		lastUpdate = "1";
		down = false;
		connects.clear();
		requests.clear();
	}

	private static void answer(HttpExchange ex, List<Map<String, String>> log, String file) throws IOException {
		log.add(HttpStub.form(ex));
		if (down) {
			HttpStub.send(ex, 503, "down");
			return;
		}
		String body = new String(Files.readAllBytes(new File(DIR, file).toPath()), "UTF-8");
		if (file.equals("connect.json")) {
			try {
				body = new JSONObject(body).put("IS_UPDATE", isUpdate).put("LAST_UPDATE", lastUpdate).toString();
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		HttpStub.send(ex, 200, body);
	}
}
