/*
 * Checks the exact bytes that ColMetaData and Row write into a PacketBuffer for an in-memory
 * HSQLDB query of one row with an integer, a null varchar and a decimal. The expected image is
 * written as ints and narrowed to bytes by the helper.
 */
package com.norrirex.server.sql.message;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrirex.server.sql.lang.PacketBuffer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

class RowTest {

	@Test
	void columnMetadataAndRowAreWrittenInTheirWireTypes() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:rowtest;shutdown=true");
				ResultSet rs = c.createStatement().executeQuery(
						"select cast(7 as integer) as n, cast(null as varchar(10)) as s, cast(12.5 as decimal(5,2)) as d from (values(0))")) {
			ColMetaData md = new ColMetaData(null, rs.getMetaData());
			assertTrue(rs.next());
			PacketBuffer b = new PacketBuffer();
			b.write(md);
			// The row is built only after rs.next() has moved the ResultSet onto its single row.
			b.write(new Row(null, md, rs, 1));

			// 12.50 at scale 2 is sent as the unscaled value 1250 = 0x04E2 after length 5 and sign
			// byte 1, so its four little-endian bytes are E2 04 00 00; the null varchar is the
			// two-byte length 0xFFFF with no data.
			assertArrayEquals(bytes(
					0x81, 3, 0,
					// int: user type, flags (nullable), INTN(4), name "N"
					0, 0, 0, 0, 0x09, 0, 0x26, 4, 1, 'N', 0,
					// varchar(10): NVARCHAR(20 bytes), collation 0x0409 case/width/kana-insensitive, sort id 52
					0, 0, 0, 0, 0x09, 0, 0xE7, 20, 0, 0x09, 0x04, 0xD0, 0x00, 52, 1, 'S', 0,
					// decimal(5,2): DECIMALN of 5 bytes, precision 5, scale 2
					0, 0, 0, 0, 0x09, 0, 0x6A, 5, 5, 2, 1, 'D', 0,
					// row: 7, NULL, +1250 (12.50) little-endian
					0xD1, 4, 7, 0, 0, 0, 0xFF, 0xFF, 5, 1, 0xE2, 0x04, 0, 0), b.toByteArray());
		}
	}

	/**
	 * Lets values above 127 such as 0xE7 be listed without casts; the narrowing keeps the low 8
	 * bits, so 0xFF becomes byte -1.
	 */
	private static byte[] bytes(int... v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++)
			b[i] = (byte) v[i];
		return b;
	}
}
