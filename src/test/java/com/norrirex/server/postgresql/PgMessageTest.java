/*
 * Tests PostgreSQL wire messages. Error and notice responses are compared byte for byte against
 * messages built by hand. Front-end type bytes and format codes are decoded. Column types are
 * converted both ways between catalog data types and row-description fields.
 */
package com.norrirex.server.postgresql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norrirex.jdbc.JdbcDataType;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Types;

import org.junit.jupiter.api.Test;

/**
 * Wire-protocol 3.0 messages as the server writes and reads them.
 */
class PgMessageTest {

	@Test
	void errorAndNoticeResponsesCountTheirBytesAndEndEachFieldWithZero() throws Exception {
		// The UTF-8 body holds severity S, SQLSTATE C, message M and detail D, each ending in a
		// zero byte, then one final zero; é takes two bytes, so the length counts bytes, not
		// chars.
		assertArrayEquals(message('E', "SERROR\0C42601\0Mbad \u00e9\0Dnear x\0\0"),
				new PgError(PgSeverity.ERROR, PgCode.syntax_error, "bad \u00e9", "near x")
						.toMessage(PgBackEndMessage.ERROR, StandardCharsets.UTF_8));
		// With a null message and detail, M becomes Undefined and the D field is left out
		// entirely.
		assertArrayEquals(message('N', "SNOTICE\0C58030\0MUndefined\0\0"),
				new PgError(PgSeverity.NOTICE, PgCode.io_error, null, null)
						.toMessage(PgBackEndMessage.NOTICE, StandardCharsets.UTF_8));
	}

	@Test
	void frontEndTypeAndFormatCodesDecode() {
		assertEquals(PgFrontEndMessage.QUERY, PgFrontEndMessage.fromType('Q'));
		assertEquals(PgFrontEndMessage.PARSE, PgFrontEndMessage.fromType('P'));
		assertEquals(PgFrontEndMessage.PASSWORD, PgFrontEndMessage.fromType('p'));
		assertEquals(PgFrontEndMessage.TERMINATE, PgFrontEndMessage.fromType('X'));
		// Type bytes are case-sensitive, as P and p show; lower-case q and a zero byte both fall
		// back to UNKNOWN instead of throwing.
		assertEquals(PgFrontEndMessage.UNKNOWN, PgFrontEndMessage.fromType('q'));
		assertEquals(PgFrontEndMessage.UNKNOWN, PgFrontEndMessage.fromType('\0'));
		assertEquals(PgFormat.TEXT, PgFormat.fromShortValue((short) 0));
		assertEquals(PgFormat.BINARY, PgFormat.fromShortValue((short) 1));
		// Format codes have no fallback: any value other than 0 or 1 throws.
		assertThrows(IllegalArgumentException.class, () -> PgFormat.fromShortValue((short) 2));
	}

	/**
	 * A row description gives each column's type oid, byte length (-1 when variable) and type
	 * modifier (4 + length, or 4 + (precision << 16 | scale)); a catalog column is rebuilt from
	 * the modifier.
	 */
	@Test
	void rowDescriptionTypeFieldsFollowTheColumnTypeAndBack() throws Exception {
		PgColumn name = new PgColumn(null, "name", JdbcDataType.createDataType(Types.VARCHAR, 20), (short) 1);
		assertEquals(1043, name.getPgType().getOid());
		assertEquals(-1, name.getPgType().getLen());
		// varchar(20) gives a modifier of 4 + 20 = 24.
		assertEquals(24, name.getMod());
		PgColumn amount = new PgColumn(null, "amount", JdbcDataType.createDataType(Types.DECIMAL, 10, 2), (short) 2);
		assertEquals(1700, amount.getPgType().getOid());
		// 10 << 16 is 655360; OR 2 gives 655362, and adding 4 gives 655366.
		assertEquals(4 + (10 << 16 | 2), amount.getMod());
		PgColumn id = new PgColumn(null, "id", JdbcDataType.createDataType(Types.INTEGER), (short) 3);
		assertEquals(23, id.getPgType().getOid());
		assertEquals(4, id.getPgType().getLen());
		// A fixed 4-byte integer carries no modifier, which is sent as -1.
		assertEquals(-1, id.getMod());

		// Going back, the modifier minus 4 is 327682, whose high 16 bits give precision 5 and
		// whose low bits give scale 2.
		JdbcDataType price = new PgColumn(null, "price", PgType.NUMERIC, (short) 4, 4 + (5 << 16 | 2)).getDataType();
		assertEquals(5, price.getPrecision());
		assertEquals(2, price.getScale());
		// For varchar, 24 minus 4 gives back the length 20 as the precision.
		assertEquals(20, new PgColumn(null, "name", PgType.VARCHAR, (short) 1, 24).getDataType().getPrecision());
	}

	/**
	 * Builds a backend message: one type byte, then a big-endian int length that counts its own 4
	 * bytes plus the body bytes but not the type byte.
	 */
	private static byte[] message(char type, String body) throws Exception {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(type);
		out.writeInt(4 + b.length);
		out.write(b);
		return bytes.toByteArray();
	}
}
