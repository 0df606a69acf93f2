/*
 * Stand-in for the CPI gift / offerwall server (gift-service.example, offer page on offers.example), which
 * cannot be had. A request is "?put=<hex>&k=<ivhex>|<keyhex>": the url-encoded JSON, space-padded,
 * AES-128-CBC without padding bytes, iv and key the 16 bytes that the hex spells.
 * Answers as GiftNet reads them: gv_connect "<enable>?<hours>", gv_request_gift "<hex>|<ivhex>|<keyhex>"
 * (the JSON of giftJson encrypted the same way; giftJson null: "error"), gv_confirm "OK";
 * the offer page (gv_offerwall) is a small HTML page with the /B (close) and /R (reload) links.
 * Each request's decrypted JSON is kept in received (path -> list) for a run to read.
 * The app sends the "|" of k unencoded, which the JDK's HttpServer (HttpStub) refuses with 400, so this is
 * its own small HTTP/1.0 server on 127.0.0.2:80 (stubs/hosts points both hosts there).
 */
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class GiftStub {

	public static volatile String connectAnswer = "1?24";
	public static volatile String giftJson = "{\"gift\":[{\"idx\":7,\"item\":\"gold\",\"count\":100}]}";
	public static final Map<String, List<String>> received = new ConcurrentHashMap<String, List<String>>();

	private static boolean started;

	public static synchronized void start() throws IOException {
		if (started)
			return;
		final ServerSocket server = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.2"));
		started = true;
		Thread t = new Thread(() -> {
			while (true) {
				try {
					final Socket s = server.accept();
					Thread c = new Thread(() -> serve(s));
					c.setDaemon(true);
					c.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "GiftStub");
		t.setDaemon(true);
		t.start();
	}

	public static List<String> received(String path) {
		return received.computeIfAbsent(path, p -> new ArrayList<String>());
	}

	private static void serve(Socket s) {
		try (Socket sock = s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.ISO_8859_1));
			String[] line = in.readLine().split(" ");
			for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine())
				;
			String target = line[1];
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q);
			Map<String, String> form = new HashMap<String, String>();
			for (String kv : (q < 0 ? "" : target.substring(q + 1)).split("&"))
				if (kv.indexOf('=') > 0)
					form.put(kv.substring(0, kv.indexOf('=')), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
			String text;
			int status = 200;
			try {
				String json = decrypt(form.get("put"), form.get("k"));
				synchronized (received) {
					received(path).add(json);
				}
				if (path.equals("/gv_connect"))
					text = connectAnswer;
				else if (path.equals("/gv_request_gift"))
					text = giftAnswer();
				else if (path.equals("/gv_offerwall"))
					text = "<html><body><a href=\"http://gift-service.example/B\">close</a>"
							+ " <a href=\"http://gift-service.example/R\">reload</a></body></html>";
				else
					text = "OK";
			} catch (Exception e) {
				status = 400;
				text = "bad request";
			}
			byte[] body = text.getBytes(StandardCharsets.UTF_8);
			OutputStream out = sock.getOutputStream();
			out.write(("HTTP/1.0 " + status + " X\r\nContent-Length: " + body.length
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(body);
			out.flush();
		} catch (Exception e) {
			// a broken request: nothing to answer
		}
	}

	private static String giftAnswer() {
		if (giftJson == null)
			return "error";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			String iv = hex(md.digest(String.valueOf(System.nanoTime()).getBytes(StandardCharsets.UTF_8)));
			String key = hex(md.digest("gift-service".getBytes(StandardCharsets.UTF_8)));
			byte[] plain = giftJson.getBytes(StandardCharsets.UTF_8);
			byte[] padded = new byte[(plain.length + 15) / 16 * 16];
			java.util.Arrays.fill(padded, (byte) ' ');
			System.arraycopy(plain, 0, padded, 0, plain.length);
			return hex(cipher(Cipher.ENCRYPT_MODE, iv, key, padded)) + "|" + iv + "|" + key;
		} catch (Exception e) {
			return "error";
		}
	}

	/** The JSON of an encrypted request "put" with its "k", as this server reads it. */
	public static String decrypt(String put, String k) throws Exception {
		String[] ik = k.split("\\|");
		return URLDecoder.decode(new String(cipher(Cipher.DECRYPT_MODE, ik[0], ik[1], hex(put)),
				StandardCharsets.UTF_8).trim(), "UTF-8");
	}

	private static byte[] cipher(int mode, String iv, String key, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
		c.init(mode, new SecretKeySpec(hex(key), "AES"), new IvParameterSpec(hex(iv)));
		return c.doFinal(data);
	}

	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		return b;
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}
}
