/*
 * Wraps a client's TCP socket and adds TLS driven by SSLEngine. startTlsTunnel must run first.
 * tlsExchange is then called with each batch of handshake bytes, and setTlsEnabled(true) switches
 * the returned streams to inner ones that unwrap and wrap records over the raw socket. netIn and
 * appIn are shared between the handshake and the TLS input stream, so client bytes left over after
 * the handshake are read as records later.
 */
package com.norrirex.server.sql;

import com.norrirex.server.Server;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;

import org.apache.log4j.Logger;

/**
 * The client socket of a TDS session. TLS is negotiated inside PRELOGIN packets, so the
 * handshake bytes are passed in and out through tlsExchange; once TLS is enabled, the streams
 * read and write TLS records on the plain socket.
 */
public class SqlSocket {
	private static final Logger LOG = Logger.getLogger(SqlSocket.class);

	private final SqlSession session;
	private final Socket socket;
	/**
	 * Buffered so peekFirstByte can mark and reset; the TLS input stream also reads from it, so a
	 * peeked byte is not lost.
	 */
	private final BufferedInputStream rawIn;
	private final OutputStream rawOut;
	private SSLEngine engine;
	private boolean tlsEnabled = false;
	private ByteBuffer netIn;
	private ByteBuffer appIn;
	private final InputStream tlsIn = new TlsInputStream();
	private final OutputStream tlsOut = new TlsOutputStream();

	public SqlSocket(SqlSession session, Socket socket) throws IOException {
		this.session = session;
		this.socket = socket;
		this.rawIn = new BufferedInputStream(socket.getInputStream());
		this.rawOut = socket.getOutputStream();
	}

	public Socket getSocket() {
		return socket;
	}

	public InputStream getInputStream() {
		return tlsEnabled ? tlsIn : rawIn;
	}

	public OutputStream getOutputStream() {
		return tlsEnabled ? tlsOut : rawOut;
	}

	/**
	 * The next byte from the client without consuming it, or -1 at end of stream.
	 */
	public int peekFirstByte() throws IOException {
		// mark(1) lets reset put back the one byte read; at end of stream read gives -1 and
		// nothing is consumed.
		rawIn.mark(1);
		int b = rawIn.read();
		rawIn.reset();
		return b;
	}

	public boolean isAlive() {
		return !socket.isClosed() && socket.isConnected() && !socket.isInputShutdown();
	}

	public boolean isClosed() {
		return socket.isClosed();
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException ex) {
			LOG.warn(String.format("%s: Failed closing socket.", session), ex);
		}
	}

	public void startTlsTunnel() throws IOException {
		SSLContext ctx = Server.getInstance().getSslContext();
		if (ctx == null)
			throw new SSLException("SSL is not configured.");
		engine = ctx.createSSLEngine();
		engine.setUseClientMode(false);
		engine.beginHandshake();
		// netIn starts empty in write mode to collect client bytes; appIn is flipped so it reads
		// as empty, and the first TLS read then unwraps.
		netIn = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
		appIn = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
		appIn.flip();
	}

	/**
	 * Feeds the client's handshake bytes to the engine and returns the bytes the server sends
	 * back, which may be none.
	 */
	public byte[] tlsExchange(byte[] clientData) throws IOException {
		netIn = ensure(netIn, clientData.length);
		netIn.put(clientData);
		ByteBuffer netOut = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
		ByteBuffer empty = ByteBuffer.allocate(0);
		// Steps the engine until it needs more client bytes (underflow) or has nothing left to do.
		// Output from several NEED_WRAP steps piles up in netOut and goes back as one reply.
		loop: for (;;) {
			switch (engine.getHandshakeStatus()) {
			case NEED_TASK:
				Runnable task;
				while ((task = engine.getDelegatedTask()) != null)
					task.run();
				break;
			case NEED_UNWRAP:
				netIn.flip();
				ByteBuffer dst = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
				SSLEngineResult res = engine.unwrap(netIn, dst);
				// compact keeps a partial record at the front of netIn for the next call.
				netIn.compact();
				if (res.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW)
					break loop;
				if (res.getStatus() == SSLEngineResult.Status.CLOSED)
					throw new SSLException("TLS closed during handshake.");
				break;
			case NEED_WRAP:
				SSLEngineResult wres = engine.wrap(empty, netOut);
				if (wres.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW) {
					netOut = ensure(netOut, engine.getSession().getPacketBufferSize());
				}
				break;
			default:
				break loop;
			}
		}
		netOut.flip();
		byte[] b = new byte[netOut.remaining()];
		netOut.get(b);
		return b;
	}

	public void setTlsEnabled(boolean tlsEnabled) {
		// Only later calls of getInputStream and getOutputStream see the change; streams already
		// handed out stay as they were.
		this.tlsEnabled = tlsEnabled;
	}

	private static ByteBuffer ensure(ByteBuffer b, int more) {
		if (b.remaining() >= more)
			return b;
		// For example, 5000 bytes written with 300 free and 1000 needed gives a new buffer of 5000
		// + 1000 + 1024 = 7024 bytes holding the 5000.
		ByteBuffer n = ByteBuffer.allocate(b.position() + more + 1024);
		b.flip();
		n.put(b);
		return n;
	}

	private class TlsInputStream extends InputStream {
		@Override
		public int read() throws IOException {
			byte[] b = new byte[1];
			int n = read(b, 0, 1);
			return n < 0 ? -1 : (b[0] & 0xff);
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			while (!appIn.hasRemaining()) {
				// appIn stays in read mode between calls; clear and flip around unwrap switch it
				// to write mode and back.
				appIn.clear();
				netIn.flip();
				SSLEngineResult res = engine.unwrap(netIn, appIn);
				netIn.compact();
				appIn.flip();
				switch (res.getStatus()) {
				case CLOSED:
					return -1;
				case BUFFER_OVERFLOW:
					appIn = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
					appIn.flip();
					break;
				case BUFFER_UNDERFLOW:
					netIn = ensure(netIn, engine.getSession().getPacketBufferSize());
					// Reads at most the free room in netIn, blocking on the socket until some
					// bytes arrive.
					byte[] chunk = new byte[netIn.remaining()];
					int c = rawIn.read(chunk);
					if (c < 0)
						throw new EOFException("Socket closed inside a TLS record.");
					netIn.put(chunk, 0, c);
					break;
				default:
					break;
				}
			}
			// May return fewer bytes than asked, so callers must loop for a full amount.
			int n = Math.min(len, appIn.remaining());
			appIn.get(b, off, n);
			return n;
		}
	}

	private class TlsOutputStream extends OutputStream {
		@Override
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			ByteBuffer src = ByteBuffer.wrap(b, off, len);
			while (src.hasRemaining()) {
				// Each pass wraps part of src into one fresh record buffer and sends it straight
				// to the socket, so nothing waits for flush.
				ByteBuffer net = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
				engine.wrap(src, net);
				net.flip();
				rawOut.write(net.array(), 0, net.limit());
			}
		}

		@Override
		public void flush() throws IOException {
			rawOut.flush();
		}
	}
}
