/*
 * Stand-in for the game's push server (push.example / push-test.example), which cannot be had. C2DM, TCP port 33444:
 * it reads what GvProfileSender.sendPutRegistration / sendPutUnregistration write (0xFF, short length of the
 * whole packet, byte 0, short command, short 8, then the fields up to that length; strings are a short length and
 * the bytes, all little-endian) and answers as readC2dmPacket reads: short command + 1, short ack 1.
 * Each request is put in `requests`: "7004 <registration id>" or "7010".
 * The GCM report (GvGCMServer: POST /gcm/register of the same hosts, on HttpStub) is answered from its form:
 * its regId is kept in `gcmIds` and answered "registered <regId>"; a form without a regId is refused (400).
 * gcmDown: the report fails (503).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PushStub {

	public static final int PORT = 33444;
	public static final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
	public static final BlockingQueue<String> gcmIds = new LinkedBlockingQueue<String>();
	public static volatile boolean gcmDown;

	private static boolean started;

	public static synchronized void start() throws IOException {
		if (started)
			return;
		HttpStub.start();
		HttpStub.route("push.example/gcm/register", PushStub::gcmRegister);
		HttpStub.route("push-test.example/gcm/register", PushStub::gcmRegister);
		final ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Socket s = server.accept();
					Thread c = new Thread(() -> serve(s));
					c.setDaemon(true);
					c.start();
				} catch (IOException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
		started = true;
	}

	private static void gcmRegister(HttpExchange ex) throws IOException {
		String regId = HttpStub.form(ex).get("regId");
		if (gcmDown) {
			HttpStub.send(ex, 503, "down");
		} else if (regId == null || regId.isEmpty()) {
			HttpStub.send(ex, 400, "no regId");
		} else {
			gcmIds.add(regId);
			HttpStub.send(ex, 200, "registered " + regId);
		}
	}

	private static void serve(Socket s) {
		try (Socket socket = s) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] head = new byte[8];
			in.readFully(head);
			int command = (head[4] & 0xFF) | (head[5] & 0xFF) << 8;
			byte[] rest = new byte[((head[1] & 0xFF) | (head[2] & 0xFF) << 8) - head.length];
			in.readFully(rest);
			in = new DataInputStream(new ByteArrayInputStream(rest));
			String entry = String.valueOf(command);
			if (command == 7004) {
				// phone, device id, mac, registration id, model, os, app ver; gid, sale_cd; language; company; uuid; gmt
				String regId = null;
				for (int i = 0; i < 7; i++) {
					String v = string(in);
					if (i == 3)
						regId = v;
				}
				in.readFully(new byte[8]);
				string(in);
				in.readFully(new byte[2]);
				string(in);
				string(in);
				entry += " " + regId;
			} else if (command == 7010) {
				// phone, device id; gid, sale_cd; uuid, app ver
				string(in);
				string(in);
				in.readFully(new byte[8]);
				string(in);
				string(in);
			} else {
				return;
			}
			requests.add(entry);
			int answer = command + 1;
			OutputStream out = socket.getOutputStream();
			out.write(new byte[] { (byte) answer, (byte) (answer >> 8), 1, 0 });
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String string(DataInputStream in) throws IOException {
		byte[] b = new byte[(in.readUnsignedByte() | in.readUnsignedByte() << 8)];
		in.readFully(b);
		return new String(b);
	}
}
