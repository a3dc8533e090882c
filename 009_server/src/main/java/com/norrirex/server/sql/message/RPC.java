/*
 * Parses an RPC request body into the procedure reference, the option flags and the parameter
 * list; the getters return these once read has run. read skips the headers and then sets either
 * procID or procName, leaving the other null. Parameters are appended in wire order and the list
 * is never cleared, so each call to read adds to it.
 */
package com.norrirex.server.sql.message;

import com.norrirex.server.sql.SqlSession;
import com.norrirex.server.sql.lang.GenBVarChar;
import com.norrirex.server.sql.lang.GenUSVarChar;
import com.norrirex.server.sql.lang.PacketDataReader;
import com.norrirex.server.sql.lang.PacketRWException;
import com.norrirex.server.sql.lang.PacketReader;
import com.norrirex.server.sql.lang.SqlValue;
import com.norrirex.server.sql.lang.TypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * RPC request: ALL_HEADERS, the procedure as a name or as a well-known id (name length 0xFFFF),
 * option flags, then the parameters, each a B_VARCHAR name, a status byte, TYPE_INFO and a value.
 * Only the first call of a batch is read.
 */
public class RPC implements PacketDataReader {

	/**
	 * Well-known procedure ids that are sent in place of a name. For example, id 10 gives
	 * Sp_ExecuteSql.
	 */
	public enum ProcID {
		Sp_Cursor(1),
		Sp_CursorOpen(2),
		Sp_CursorPrepare(3),
		Sp_CursorExecute(4),
		Sp_CursorPrepExec(5),
		Sp_CursorUnprepare(6),
		Sp_CursorFetch(7),
		Sp_CursorOption(8),
		Sp_CursorClose(9),
		Sp_ExecuteSql(10),
		Sp_Prepare(11),
		Sp_Execute(12),
		Sp_PrepExec(13),
		Sp_PrepExecRpc(14),
		Sp_Unprepare(15);

		private final int value;

		private ProcID(int value) {
			this.value = value;
		}

		/**
		 * Searches the constants in order. An id outside 1 to 15, such as 0 or 16, throws
		 * PacketRWException.
		 */
		static ProcID fromValue(int value) throws PacketRWException {
			for (ProcID p : values()) {
				if (p.value == value)
					return p;
			}
			throw new PacketRWException("Unknown ProcID %d.", value);
		}
	}

	public static class ParameterData {
		private final GenBVarChar name;
		private final int status;
		private final TypeInfo typeInfo;
		private final SqlValue value;

		ParameterData(GenBVarChar name, int status, TypeInfo typeInfo, SqlValue value) {
			this.name = name;
			this.status = status;
			this.typeInfo = typeInfo;
			this.value = value;
		}

		public GenBVarChar getName() {
			return name;
		}

		/**
		 * True for an output (by reference) parameter.
		 */
		public boolean isOutput() {
			// Only bit 0 is tested, so status 0x03 gives true and 0x02 gives false.
			return (status & 0x01) != 0;
		}

		public TypeInfo getTypeInfo() {
			return typeInfo;
		}

		public SqlValue getValue() {
			return value;
		}
	}

	private final SqlSession session;
	private ProcID procID;
	private GenUSVarChar procName;
	private int optionFlags;
	private final List<ParameterData> parameters = new ArrayList<>();

	public RPC(SqlSession session) {
		this.session = session;
	}

	@Override
	public void read(PacketReader r) throws PacketRWException {
		AllHeaders.skip(r);
		// A name length counts UTF-16 characters, so 3 reads 6 bytes of name. 0xFFFF means a
		// two-byte procedure id follows instead.
		int nameLen = r.readUShort();
		if (nameLen == 0xFFFF)
			procID = ProcID.fromValue(r.readUShort());
		else
			procName = new GenUSVarChar(r.readUnicode(nameLen));
		optionFlags = r.readUShort();
		// Stops at the end of the message or at a batch flag, so any later calls of the batch are
		// left unread.
		while (r.remaining() > 0) {
			int next = r.readUByte();
			// A batch flag starts the next call of the batch.
			if (next == 0x80 || next == 0xFF)
				break;
			// Steps back one byte because the byte just peeked is the first byte of the parameter
			// name, which GenBVarChar.read must consume itself.
			r.setPosition(r.getPosition() - 1);
			GenBVarChar name = GenBVarChar.read(r);
			int status = r.readUByte();
			TypeInfo ti = TypeInfo.read(r);
			// The value is decoded by the TypeInfo just read, so TYPE_INFO must precede the value.
			parameters.add(new ParameterData(name, status, ti, ti.readValue(r)));
		}
	}

	public ProcID getProcID() {
		return procID;
	}

	public GenUSVarChar getProcName() {
		return procName;
	}

	public int getOptionFlags() {
		return optionFlags;
	}

	public List<ParameterData> getParameters() {
		return parameters;
	}

	@Override
	public String toString() {
		return String.format("%s{procID = %s, procName = %s, parameters = %d}", getClass().getSimpleName(), procID, procName,
				parameters.size());
	}
}
