package com.norrirex.server.sql.message;

import com.norrirex.server.sql.SqlSession;
import com.norrirex.server.sql.lang.GenUSVarChar;
import com.norrirex.server.sql.lang.PacketDataReader;
import com.norrirex.server.sql.lang.PacketRWException;
import com.norrirex.server.sql.lang.PacketReader;

/**
 * SQL batch request: ALL_HEADERS, then the SQL text in UTF-16LE up to the end of the message.
 */
public class SqlBatch implements PacketDataReader {
	private final SqlSession session;
	private GenUSVarChar sqlText;

	public SqlBatch(SqlSession session) {
		this.session = session;
	}

	public GenUSVarChar getSqlText() {
		return sqlText;
	}

	@Override
	public void read(PacketReader r) throws PacketRWException {
		AllHeaders.skip(r);
		if (r.remaining() % 2 != 0)
			throw new PacketRWException("%s: Odd length %d of SQL text.", session, r.remaining());
		sqlText = new GenUSVarChar(r.readUnicode(r.remaining() / 2));
	}
}
