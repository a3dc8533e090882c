package com.norrirex.server.sql.message;

import com.norrirex.server.sql.SqlSession;
import com.norrirex.server.sql.lang.GenUByte;
import com.norrirex.server.sql.lang.GenULong;
import com.norrirex.server.sql.lang.PacketDataReader;
import com.norrirex.server.sql.lang.PacketRWException;
import com.norrirex.server.sql.lang.PacketReader;

import java.nio.charset.StandardCharsets;

/**
 * LOGIN7 message: fixed fields, then offset/length pairs (offsets from the start of the message,
 * lengths in characters) pointing at the strings. The password is scrambled by swapping the
 * nibbles of each byte and XOR-ing it with 0xA5; reading undoes both.
 */
public class Login7 implements PacketDataReader {
	private static final int F_INT_SECURITY = 0x80;

	private final SqlSession session;
	private GenULong packetSize;
	private int optionFlags2;
	private int typeFlags;
	private String hostName;
	private String userName;
	private char[] password;
	private String appName;
	private String serverName;
	private String language;
	private String initDatabase;
	private byte[] sspi;

	public Login7(SqlSession session) {
		this.session = session;
	}

	@Override
	public void read(PacketReader r) throws PacketRWException {
		int start = r.getPosition();
		long length = r.readInt() & 0xffffffffL;
		if (length != r.getPayloadLength() - start)
			throw new PacketRWException("%s: LOGIN7 length %d does not match message length %d.", session, length,
					r.getPayloadLength() - start);
		r.readInt(); // TDS version
		packetSize = new GenULong(r.readInt());
		r.readInt(); // client program version
		r.readInt(); // client process id
		r.readInt(); // connection id
		r.readUByte(); // option flags 1
		optionFlags2 = r.readUByte();
		typeFlags = r.readUByte();
		r.readUByte(); // option flags 3
		r.readInt(); // client time zone
		r.readInt(); // client LCID
		hostName = readString(r, start);
		userName = readString(r, start);
		int pwOffset = r.readUShort();
		int pwLength = r.readUShort();
		appName = readString(r, start);
		serverName = readString(r, start);
		r.readUShort(); // extension offset
		r.readUShort(); // extension length
		readString(r, start); // client interface name
		language = readString(r, start);
		initDatabase = readString(r, start);
		r.readBytes(6); // client id
		int sspiOffset = r.readUShort();
		int sspiLength = r.readUShort();
		readString(r, start); // attach db file
		readString(r, start); // change password
		if (sspiLength == 0xFFFF && r.remaining() >= 4)
			sspiLength = r.readInt();

		r.setPosition(start + pwOffset);
		byte[] b = r.readBytes(pwLength * 2);
		for (int i = 0; i < b.length; i++) {
			int x = (b[i] ^ 0xA5) & 0xff;
			b[i] = (byte) (((x << 4) & 0xf0) | ((x >> 4) & 0x0f));
		}
		password = new String(b, StandardCharsets.UTF_16LE).toCharArray();
		if (sspiLength > 0) {
			r.setPosition(start + sspiOffset);
			sspi = r.readBytes(sspiLength);
		}
	}

	private static String readString(PacketReader r, int start) throws PacketRWException {
		int offset = r.readUShort();
		int length = r.readUShort();
		int next = r.getPosition();
		r.setPosition(start + offset);
		String s = r.readUnicode(length);
		r.setPosition(next);
		return s;
	}

	public GenULong getPacketSize() {
		return packetSize;
	}

	public boolean intSecurity() {
		return (optionFlags2 & F_INT_SECURITY) != 0;
	}

	/**
	 * The SQL type flag: 0 for the default interface, 1 for T-SQL.
	 */
	public GenUByte getSqlInterface() {
		return new GenUByte((byte) (typeFlags & 0x0f));
	}

	public String getHostName() {
		return hostName;
	}

	public String getUserName() {
		return userName;
	}

	public char[] getPassword() {
		return password;
	}

	public String getAppName() {
		return appName;
	}

	public String getServerName() {
		return serverName;
	}

	public String getLanguage() {
		return language;
	}

	public String getInitDatabase() {
		return initDatabase;
	}

	public byte[] getSSPI() {
		return sspi;
	}
}
