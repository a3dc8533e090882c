package com.norrirex.server.postgresql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Without a Norrirex.key in the driver home the JDBC driver refuses to load, so no session can
 * be opened and the client must get the refusal as a FATAL error response.
 */
class PgServerTest {

	static {
		try {
			if (System.getProperty("norrirex.jdbc_home") == null && System.getProperty("norrirex.server_home") == null)
				System.setProperty("norrirex.jdbc_home", Files.createTempDirectory("norrirex-home").toString());
		} catch (java.io.IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Test
	void sessionWithoutKeyIsRefusedWithTheLicenceError() throws Exception {
		InetAddress lo = InetAddress.getLoopbackAddress();
		int port;
		try (ServerSocket free = new ServerSocket(0, 1, lo)) {
			port = free.getLocalPort();
		}
		PgServer.getInstance().start(port);

		try (Socket client = connect(lo, port)) {
			client.setSoTimeout(20000);
			DataOutputStream out = new DataOutputStream(client.getOutputStream());
			DataInputStream in = new DataInputStream(client.getInputStream());
			// an SSL request first is declined with 'N' before the startup message is read
			out.writeInt(8);
			out.writeInt(1234 << 16 | 5679);
			out.flush();
			assertEquals('N', in.readByte());
			byte[] params = "user\0alice\0database\0sales\0\0".getBytes(StandardCharsets.UTF_8);
			out.writeInt(8 + params.length);
			out.writeInt(3 << 16);
			out.write(params);
			out.flush();

			assertEquals('E', in.readByte());
			byte[] body = new byte[in.readInt() - 4];
			in.readFully(body);
			Map<Character, String> fields = errorFields(body);
			assertEquals("FATAL", fields.get('S'));
			assertEquals("28000", fields.get('C'));
			String msg = fields.get('M');
			assertTrue(msg.startsWith("Norrirex JDBC driver is not available: "), msg);
			assertTrue(msg.contains("license") || msg.contains("driver home"), msg);
			assertEquals(-1, in.read(), "connection closed after the error");
		}
	}

	private static Socket connect(InetAddress lo, int port) throws Exception {
		for (int i = 0;; i++) {
			try {
				return new Socket(lo, port);
			} catch (java.net.ConnectException e) {
				if (i == 50)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	/**
	 * Each field is a code byte and a zero-terminated string; a zero byte closes the fields.
	 */
	private static Map<Character, String> errorFields(byte[] body) {
		assertEquals(0, body[body.length - 1], "fields end with a zero byte");
		Map<Character, String> fields = new HashMap<>();
		int i = 0;
		while (body[i] != 0) {
			char code = (char) body[i++];
			int start = i;
			while (body[i] != 0)
				i++;
			fields.put(code, new String(body, start, i - start, StandardCharsets.UTF_8));
			i++;
		}
		assertEquals(body.length - 1, i, "nothing after the closing zero byte");
		return fields;
	}
}
