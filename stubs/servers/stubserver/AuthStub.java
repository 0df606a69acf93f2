/*
 * Stand-in for the publisher's auth server (GvProfileSender's TCP peer), which cannot be had.
 * It listens on 127.0.0.1 on every port GvProfileSender picks (AWS 26381-26384, IDC 11041-11044, by company);
 * its hosts (auth*.example) reach it through -Djdk.net.hosts.file=stubs/hosts.
 * It reads what GvProfileSender.flush writes, plain (2-byte LE length incl. itself, command, body) or
 * encrypted (0x02, LE length of the Base64 text, command, Base64 body, 03 03 04; a plain frame never starts
 * with 2 for the packets in use), and answers plain, as readPacket reads:
 * 276 -> 277 (ack, isSms: 0 asks the SMS question), 514 -> 515, 1280 -> 1281 (ack 1, force_kill, message).
 * A run sets ack, sms, forceKill and message, and split (each answer in two writes, 200 ms apart: its length and
 * command, then the rest); every command it got is kept in commands, its body in lastBody.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public class AuthStub {

	public static final int[] PORTS = {26381, 26382, 26383, 26384, 11041, 11042, 11043, 11044};

	// the answer to 276: ack (> 0 ok, -1 error, <= -50 exception) and isSms (0: the app asks the SMS question)
	public static volatile int ack = 1;
	public static volatile int sms = 1;
	// the answer to 1280
	public static volatile int forceKill = 0;
	public static volatile String message = "Service check";
	public static volatile boolean split;

	public static final List<Integer> commands = Collections.synchronizedList(new ArrayList<Integer>());
	public static volatile byte[] lastBody;

	private static final List<ServerSocket> servers = new ArrayList<ServerSocket>();

	public static synchronized void start() throws IOException {
		if (!servers.isEmpty())
			return;
		for (int port : PORTS) {
			final ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
			servers.add(ss);
			daemon(new Runnable() {
				public void run() {
					try {
						while (true) {
							final Socket s = ss.accept();
							daemon(new Runnable() {
								public void run() {
									serve(s);
								}
							});
						}
					} catch (IOException e) {
						// closed by stop()
					}
				}
			});
		}
	}

	/** The server goes down: nothing listens until start() again. */
	public static synchronized void stop() throws IOException {
		for (ServerSocket ss : servers)
			ss.close();
		servers.clear();
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "AuthStub");
		t.setDaemon(true);
		t.start();
	}

	private static void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				int b0 = in.read();
				if (b0 < 0)
					break;
				int command;
				byte[] body;
				if (b0 == 2) {
					int len = in.readUnsignedByte() | in.readUnsignedByte() << 8;
					command = in.readUnsignedByte() | in.readUnsignedByte() << 8;
					byte[] text = new byte[len];
					in.readFully(text);
					in.readFully(new byte[3]); // 03 03 04
					body = Base64.getDecoder().decode(new String(text, StandardCharsets.US_ASCII));
				} else {
					int len = b0 | in.readUnsignedByte() << 8;
					command = in.readUnsignedByte() | in.readUnsignedByte() << 8;
					body = new byte[len - 4];
					in.readFully(body);
				}
				lastBody = body;
				commands.add(command);
				ByteArrayOutputStream a = new ByteArrayOutputStream();
				if (command == 276) {
					short16(a, 277);
					a.write(ack);
					a.write(sms);
				} else if (command == 514) {
					short16(a, 515);
					a.write(1);
				} else if (command == 1280) {
					short16(a, 1281);
					a.write(1);
					a.write(forceKill);
					byte[] m = message.getBytes(StandardCharsets.UTF_8);
					a.write(m, 0, Math.min(m.length, 500));
					a.write(new byte[500 - Math.min(m.length, 500)]);
				} else {
					continue;
				}
				ByteArrayOutputStream f = new ByteArrayOutputStream();
				short16(f, a.size() + 2);
				a.writeTo(f);
				byte[] reply = f.toByteArray();
				int first = split ? 4 : 0;
				out.write(reply, 0, first);
				out.flush();
				if (split)
					pause(200);
				out.write(reply, first, reply.length - first);
				out.flush();
			}
		} catch (IOException e) {
			// the app closed the connection
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	private static void short16(ByteArrayOutputStream o, int v) {
		o.write(v & 0xFF);
		o.write(v >>> 8 & 0xFF);
	}
}
