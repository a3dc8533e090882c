/*
 * Describes a SQL data type as sent in TYPE_INFO and converts values to and from its wire form.
 * Instances are built by getTypeInfo for catalog type ids, by fromJdbcType for JDBC types, or by
 * read from a message. write sends the descriptor, and writeValue and readValue encode each value
 * from the same type, length and scale. Char types carry a collation: the bytes read with the
 * type, or a fixed default when none was read.
 */
package com.norrirex.server.sql.lang;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;

/**
 * TYPE_INFO of a column, parameter or return value: the data type byte, then, by type, a length,
 * precision and scale or a collation. Values of the type are written and read here too:
 * nullable types send a length (0, or 0xFFFF for 2-byte lengths, for NULL) before the value, and
 * a maximum length of 0xFFFF (MAX) sends the value as partially length-prefixed chunks.
 */
public class TypeInfo implements PacketDataWriter {
	/**
	 * A maximum length of 0xFFFF marks a MAX type, whose values are sent as PLP chunks.
	 */
	public static final int MAX = 0xFFFF;
	/**
	 * The PLP total length that means NULL, with all 64 bits set.
	 */
	private static final long PLP_NULL = 0xFFFFFFFFFFFFFFFFL;
	/**
	 * Day 0 of DATETIME values, and the date a Time is placed on.
	 */
	private static final LocalDate DAY_1900 = LocalDate.of(1900, 1, 1);
	private static final LocalDate DAY_1 = LocalDate.of(1, 1, 1);
	/**
	 * Collation for char types that have none of their own: English, with case, width and kana
	 * ignored, accents compared and sort id 52.
	 */
	private static final Collation DEFAULT_COLLATION = new Collation();
	static {
		DEFAULT_COLLATION.setLcid(LCID.English);
		DEFAULT_COLLATION.setIgnoreCase(true);
		DEFAULT_COLLATION.setIgnoreWidth(true);
		DEFAULT_COLLATION.setIgnoreKana(true);
		DEFAULT_COLLATION.setSortId(SortId.SQL_Latin1_General_Cp1_CI_AS);
	}

	private final DataType type;
	/**
	 * A length in bytes, or MAX; for DECIMALN it is the storage size including the sign byte.
	 */
	private int length;
	private int precision;
	private int scale;
	/**
	 * Five collation bytes, set only by read; null makes write use the default collation.
	 */
	private byte[] collation;

	public TypeInfo(DataType type, int length, int precision, int scale) {
		this.type = type;
		this.length = length;
		this.precision = precision;
		this.scale = scale;
	}

	public DataType getType() {
		return type;
	}

	public int getLength() {
		return length;
	}

	public int getPrecision() {
		return precision;
	}

	public int getScale() {
		return scale;
	}

	/**
	 * Bytes a decimal of this precision takes, sign byte included: 5, 9, 13 or 17.
	 */
	public static int getDecimalSize(byte precision) {
		// E.g. precision 18 falls between 10 and 19 and takes 9 bytes: one sign byte and an 8-byte
		// magnitude.
		if (precision <= 9)
			return 5;
		if (precision <= 19)
			return 9;
		if (precision <= 28)
			return 13;
		return 17;
	}

	private static boolean isCharType(DataType t) {
		return t == DataType.BIGVARCHARTYPE || t == DataType.BIGCHARTYPE || t == DataType.NVARCHARTYPE || t == DataType.NCHARTYPE;
	}

	private static boolean isUShortLenType(DataType t) {
		return isCharType(t) || t == DataType.BIGVARBINARYTYPE || t == DataType.BIGBINARYTYPE;
	}

	private boolean isPlp() {
		return isUShortLenType(type) && length == MAX;
	}

	/**
	 * TYPE_INFO for a column of sys.types id, e.g. 56 (int) gives INTN of length 4, or INT4 when
	 * not nullable; 231 (nvarchar) with max_length -1 gives NVARCHAR(MAX).
	 */
	public static TypeInfo getTypeInfo(int systemTypeId, int maxLength, int precision, int scale, boolean nullable)
			throws EnumValueLookupException {
		// A negative max_length maps to MAX; other lengths pass through unchanged.
		int len = (maxLength < 0) ? MAX : maxLength;
		switch (systemTypeId) {
		case 48:
			// Nullable columns get the INTN form with a length byte, and non-nullable ones the
			// fixed type with none.
			return nullable ? new TypeInfo(DataType.INTNTYPE, 1, 0, 0) : new TypeInfo(DataType.INT1TYPE, 1, 0, 0);
		case 52:
			return nullable ? new TypeInfo(DataType.INTNTYPE, 2, 0, 0) : new TypeInfo(DataType.INT2TYPE, 2, 0, 0);
		case 56:
			return nullable ? new TypeInfo(DataType.INTNTYPE, 4, 0, 0) : new TypeInfo(DataType.INT4TYPE, 4, 0, 0);
		case 127:
			return nullable ? new TypeInfo(DataType.INTNTYPE, 8, 0, 0) : new TypeInfo(DataType.INT8TYPE, 8, 0, 0);
		case 104:
			return nullable ? new TypeInfo(DataType.BITNTYPE, 1, 0, 0) : new TypeInfo(DataType.BITTYPE, 1, 0, 0);
		// From here on, nullable is ignored: every remaining case returns a nullable or
		// length-prefixed type.
		case 59:
			return new TypeInfo(DataType.FLTNTYPE, 4, 0, 0);
		case 62:
			return new TypeInfo(DataType.FLTNTYPE, 8, 0, 0);
		case 106:
		case 108:
			// The storage size follows the precision, e.g. precision 10 gives length 9.
			return new TypeInfo(systemTypeId == 106 ? DataType.DECIMALNTYPE : DataType.NUMERICNTYPE, getDecimalSize((byte) precision),
					precision, scale);
		case 40:
			return new TypeInfo(DataType.DATENTYPE, 3, 0, 0);
		case 41:
			// Scale 7 makes writeTime count 100-nanosecond units.
			return new TypeInfo(DataType.TIMENTYPE, 5, 0, 7);
		case 42:
			return new TypeInfo(DataType.DATETIME2NTYPE, 8, 0, 7);
		case 61:
			return new TypeInfo(DataType.DATETIMNTYPE, 8, 0, 0);
		case 167:
			return new TypeInfo(DataType.BIGVARCHARTYPE, len, 0, 0);
		case 175:
			return new TypeInfo(DataType.BIGCHARTYPE, len, 0, 0);
		case 231:
			return new TypeInfo(DataType.NVARCHARTYPE, len, 0, 0);
		case 239:
			return new TypeInfo(DataType.NCHARTYPE, len, 0, 0);
		case 165:
			return new TypeInfo(DataType.BIGVARBINARYTYPE, len, 0, 0);
		case 173:
			return new TypeInfo(DataType.BIGBINARYTYPE, len, 0, 0);
		default:
			// Any other type id fails rather than being given a guessed type.
			throw new EnumValueLookupException("Unsupported system type id %d.", systemTypeId);
		}
	}

	/**
	 * TYPE_INFO for a JDBC type; strings up to 4000 characters become NVARCHAR of twice as many
	 * bytes, longer ones NVARCHAR(MAX). Types with no match are sent as NVARCHAR(MAX) text.
	 */
	public static TypeInfo fromJdbcType(int jdbcType, int precision, int scale) {
		switch (jdbcType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return new TypeInfo(DataType.BITNTYPE, 1, 0, 0);
		case Types.TINYINT:
			return new TypeInfo(DataType.INTNTYPE, 1, 0, 0);
		case Types.SMALLINT:
			return new TypeInfo(DataType.INTNTYPE, 2, 0, 0);
		case Types.INTEGER:
			return new TypeInfo(DataType.INTNTYPE, 4, 0, 0);
		case Types.BIGINT:
			return new TypeInfo(DataType.INTNTYPE, 8, 0, 0);
		case Types.REAL:
			return new TypeInfo(DataType.FLTNTYPE, 4, 0, 0);
		case Types.FLOAT:
		case Types.DOUBLE:
			return new TypeInfo(DataType.FLTNTYPE, 8, 0, 0);
		case Types.DECIMAL:
		case Types.NUMERIC:
			// Precision outside 1 to 38 becomes 38, and scale is clamped to 0..p; e.g. precision 0
			// with scale 5 gives decimal(38,5) of 17 bytes.
			int p = (precision <= 0 || precision > 38) ? 38 : precision;
			int s = Math.max(0, Math.min(scale, p));
			return new TypeInfo(DataType.DECIMALNTYPE, getDecimalSize((byte) p), p, s);
		case Types.DATE:
			return new TypeInfo(DataType.DATENTYPE, 3, 0, 0);
		case Types.TIME:
			return new TypeInfo(DataType.TIMENTYPE, 5, 0, 7);
		case Types.TIMESTAMP:
			return new TypeInfo(DataType.DATETIME2NTYPE, 8, 0, 7);
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			// Binary lengths from 1 to 8000 are kept; anything else, including 0, becomes MAX.
			return new TypeInfo(DataType.BIGVARBINARYTYPE, (precision > 0 && precision <= 8000) ? precision : MAX, 0, 0);
		default:
			// Precision counts characters, so 100 gives NVARCHAR of 200 bytes, while 0 or anything
			// over 4000 gives MAX.
			return new TypeInfo(DataType.NVARCHARTYPE, (precision > 0 && precision <= 4000) ? precision * 2 : MAX, 0, 0);
		}
	}

	public static TypeInfo read(PacketReader r) throws PacketRWException {
		int code = r.readUByte();
		DataType t = null;
		for (DataType d : DataType.values()) {
			if (d.getValue().intValue() == code)
				t = d;
		}
		if (t == null)
			throw new PacketRWException("Unknown data type 0x%02X.", code);
		TypeInfo ti;
		switch (t) {
		case INT1TYPE:
		case BITTYPE:
			// Fixed-length types send no length, so it is implied by the type.
			ti = new TypeInfo(t, 1, 0, 0);
			break;
		case INT2TYPE:
			ti = new TypeInfo(t, 2, 0, 0);
			break;
		case INT4TYPE:
		case FLT4TYPE:
			ti = new TypeInfo(t, 4, 0, 0);
			break;
		case INT8TYPE:
		case FLT8TYPE:
			ti = new TypeInfo(t, 8, 0, 0);
			break;
		case INTNTYPE:
		case BITNTYPE:
		case FLTNTYPE:
		case DATETIMNTYPE:
			ti = new TypeInfo(t, r.readUByte(), 0, 0);
			break;
		case DECIMALNTYPE:
		case NUMERICNTYPE:
			// Length, precision and scale follow in that order, one byte each.
			ti = new TypeInfo(t, r.readUByte(), 0, 0);
			ti.precision = r.readUByte();
			ti.scale = r.readUByte();
			break;
		case DATENTYPE:
			ti = new TypeInfo(t, 3, 0, 0);
			break;
		case TIMENTYPE:
		case DATETIME2NTYPE:
			// Only the scale is sent, so length stays 0 here.
			ti = new TypeInfo(t, 0, 0, r.readUByte());
			break;
		case BIGVARCHARTYPE:
		case BIGCHARTYPE:
		case NVARCHARTYPE:
		case NCHARTYPE:
			ti = new TypeInfo(t, r.readUShort(), 0, 0);
			// Char types keep their five collation bytes so that write can send them back.
			ti.collation = r.readBytes(5);
			break;
		case BIGVARBINARYTYPE:
		case BIGBINARYTYPE:
			ti = new TypeInfo(t, r.readUShort(), 0, 0);
			break;
		default:
			throw new PacketRWException("Unsupported data type %s.", t);
		}
		return ti;
	}

	@Override
	public void write(PacketDataOutput out) throws PacketRWException, IOException {
		out.write(type.getValue());
		switch (type) {
		case INTNTYPE:
		case BITNTYPE:
		case FLTNTYPE:
		case DATETIMNTYPE:
			out.writeByte(length);
			break;
		case DECIMALNTYPE:
		case NUMERICNTYPE:
			out.writeByte(length);
			out.writeByte(precision);
			out.writeByte(scale);
			break;
		case TIMENTYPE:
		case DATETIME2NTYPE:
			out.writeByte(scale);
			break;
		// Fixed types such as INT4 or DATE send nothing after the type byte. Char and binary types
		// send a two-byte length, and char types then send a collation.
		default:
			if (isUShortLenType(type)) {
				out.writeShort(length);
				if (isCharType(type)) {
					if (collation != null)
						out.writeBytes(collation);
					else
						out.write(DEFAULT_COLLATION);
				}
			}
			break;
		}
	}

	/**
	 * Writes a value of this type; null is written as the type's NULL.
	 */
	public void writeValue(PacketDataOutput out, Object v) throws PacketRWException, IOException {
		if (v instanceof SqlValue)
			v = ((SqlValue) v).getObject();
		switch (type) {
		case INT1TYPE:
		case INT2TYPE:
		case INT4TYPE:
		case INT8TYPE:
		case INTNTYPE:
			if (v == null) {
				nullValue(out);
				return;
			}
			// Booleans map to 1 or 0; any other value must be a Number, or the cast fails.
			long l = (v instanceof Boolean) ? (((Boolean) v) ? 1 : 0) : ((Number) v).longValue();
			// Only INTN sends a length byte; the fixed INT types send just the value.
			if (type == DataType.INTNTYPE)
				out.writeByte(length);
			// The value is truncated to the length, e.g. 300 written with length 1 sends 0x2C.
			if (length == 1)
				out.writeByte((int) l);
			else if (length == 2)
				out.writeShort((int) l);
			else if (length == 4)
				out.writeInt((int) l);
			else
				out.writeLong(l);
			return;
		case BITTYPE:
		case BITNTYPE:
			if (v == null) {
				nullValue(out);
				return;
			}
			if (type == DataType.BITNTYPE)
				out.writeByte(1);
			out.writeByte((v instanceof Boolean) ? (((Boolean) v) ? 1 : 0) : (((Number) v).intValue() != 0 ? 1 : 0));
			return;
		case FLTNTYPE:
			if (v == null) {
				nullValue(out);
				return;
			}
			// The length picks the format: 4 sends the float bits, and any other length sends the
			// double bits.
			out.writeByte(length);
			if (length == 4)
				out.writeInt(Float.floatToIntBits(((Number) v).floatValue()));
			else
				out.writeLong(Double.doubleToLongBits(((Number) v).doubleValue()));
			return;
		case DECIMALNTYPE:
		case NUMERICNTYPE:
			if (v == null) {
				nullValue(out);
				return;
			}
			// Input that is not a BigDecimal goes through its text, e.g. the Double 1.5 becomes
			// 1.5.
			BigDecimal bd = (v instanceof BigDecimal) ? (BigDecimal) v : new BigDecimal(v.toString());
			// Rounds half up to the column scale, e.g. 12.345 at scale 2 gives the unscaled value
			// 1235.
			BigInteger unscaled = bd.setScale(scale, RoundingMode.HALF_UP).unscaledValue();
			out.writeByte(length);
			// Sign byte 0 means negative and 1 means zero or positive; the magnitude follows in
			// length - 1 bytes.
			out.writeByte(unscaled.signum() < 0 ? 0 : 1);
			out.writeBytes(littleEndian(unscaled.abs(), length - 1));
			return;
		case DATENTYPE:
			if (v == null) {
				nullValue(out);
				return;
			}
			out.writeByte(3);
			// DATE sends its length 3, then the day count from DAY_1 in three bytes.
			writeDays(out, toDateTime(v).toLocalDate());
			return;
		case TIMENTYPE:
			if (v == null) {
				nullValue(out);
				return;
			}
			out.writeByte(5);
			writeTime(out, toDateTime(v).toLocalTime());
			return;
		case DATETIME2NTYPE:
			if (v == null) {
				nullValue(out);
				return;
			}
			LocalDateTime ldt = toDateTime(v);
			out.writeByte(8);
			// DATETIME2 puts the time before the date: 5 time bytes, then 3 day bytes, 8 in all.
			writeTime(out, ldt.toLocalTime());
			writeDays(out, ldt.toLocalDate());
			return;
		case DATETIMNTYPE:
			if (v == null) {
				nullValue(out);
				return;
			}
			LocalDateTime dt = toDateTime(v);
			out.writeByte(8);
			// DATETIME sends the days from DAY_1900, then the time of day in units of 1/300
			// second.
			out.writeInt((int) ChronoUnit.DAYS.between(DAY_1900, dt.toLocalDate()));
			// E.g. noon is 43200 seconds, which gives 12960000 ticks.
			out.writeInt((int) Math.round(dt.toLocalTime().toNanoOfDay() * 300.0 / 1_000_000_000L));
			return;
		default:
			if (isUShortLenType(type)) {
				// Byte arrays are sent as they are, N types encode text as UTF-16LE, and all other
				// types, binary ones included, as ISO-8859-1, where characters above 255 become
				// '?'.
				byte[] b = null;
				if (v != null) {
					if (v instanceof byte[])
						b = (byte[]) v;
					else if (type == DataType.NVARCHARTYPE || type == DataType.NCHARTYPE)
						b = v.toString().getBytes(StandardCharsets.UTF_16LE);
					else
						b = v.toString().getBytes(StandardCharsets.ISO_8859_1);
				}
				// A MAX value sends the 8-byte total length, one chunk holding all the bytes, then
				// a zero terminator; NULL is the 8-byte all-ones marker alone.
				if (isPlp()) {
					if (b == null) {
						out.writeLong(PLP_NULL);
					} else {
						out.writeLong(b.length);
						// An empty value sends no chunk, only a total of 0 and the terminator.
						if (b.length > 0) {
							out.writeInt(b.length);
							out.writeBytes(b);
						}
						out.writeInt(0);
					}
				} else if (b == null) {
					// NULL for a non-MAX value is the two-byte length 0xFFFF.
					out.writeShort(0xFFFF);
				} else {
					// Checks against the declared length in bytes, e.g. 60 bytes do not fit a
					// length of 50.
					if (b.length > length)
						throw new PacketRWException("Value of %d bytes does not fit %s(%d).", b.length, type, length);
					out.writeShort(b.length);
					out.writeBytes(b);
				}
				return;
			}
			// Types with no case above, such as FLT4 and FLT8, cannot be written.
			throw new PacketRWException("Writing %s values is not supported.", type);
		}
	}

	private void nullValue(PacketDataOutput out) throws PacketRWException, IOException {
		// Fixed-length types have no NULL form, so null is refused; the nullable types send a zero
		// length byte.
		if (type == DataType.INT1TYPE || type == DataType.INT2TYPE || type == DataType.INT4TYPE || type == DataType.INT8TYPE
				|| type == DataType.BITTYPE)
			throw new PacketRWException("NULL value for not nullable type %s.", type);
		out.writeByte(0);
	}

	/**
	 * Reads a value of this type; NULL gives null.
	 */
	public SqlValue readValue(PacketReader r) throws PacketRWException {
		// Each case reads the layout that writeValue sends. The fixed types always give a value,
		// and the nullable ones give null for a zero length.
		switch (type) {
		case INT1TYPE:
			return new SqlValue(Long.valueOf(r.readUByte()));
		case INT2TYPE:
			// The cast keeps the sign, so 0xFFFF reads as -1, while INT1 reads unsigned as 0 to
			// 255.
			return new SqlValue(Long.valueOf((short) r.readUShort()));
		case INT4TYPE:
			// Four-byte ints come back as SqlInt, the other sizes as Long values.
			return new SqlInt(r.readInt());
		case INT8TYPE:
			return new SqlValue(Long.valueOf(r.readLong()));
		case BITTYPE:
			return new SqlBit(r.readUByte() != 0);
		case INTNTYPE: {
			int len = r.readUByte();
			switch (len) {
			case 0:
				return null;
			case 1:
				return new SqlValue(Long.valueOf(r.readUByte()));
			case 2:
				return new SqlValue(Long.valueOf((short) r.readUShort()));
			case 4:
				return new SqlInt(r.readInt());
			case 8:
				return new SqlValue(Long.valueOf(r.readLong()));
			default:
				throw new PacketRWException("Invalid INTN length %d.", len);
			}
		}
		case BITNTYPE: {
			int len = r.readUByte();
			return len == 0 ? null : new SqlBit(r.readBytes(len)[0] != 0);
		}
		case FLTNTYPE: {
			int len = r.readUByte();
			if (len == 0)
				return null;
			// A 4-byte float is widened, so both sizes give a Double.
			if (len == 4)
				return new SqlValue(Double.valueOf(Float.intBitsToFloat(r.readInt())));
			return new SqlValue(Double.valueOf(Double.longBitsToDouble(r.readLong())));
		}
		case DECIMALNTYPE:
		case NUMERICNTYPE: {
			int len = r.readUByte();
			if (len == 0)
				return null;
			int sign = r.readUByte();
			// The magnitude is little-endian, so it is reversed before it becomes a positive
			// BigInteger; e.g. sign 1 and bytes 39 30 00 00 at scale 2 give 123.45.
			byte[] b = r.readBytes(len - 1);
			byte[] be = new byte[b.length];
			for (int i = 0; i < b.length; i++)
				be[i] = b[b.length - 1 - i];
			BigInteger unscaled = new BigInteger(1, be);
			// Sign byte 0 negates the value; any other sign byte reads as positive.
			return new SqlValue(new BigDecimal(sign == 0 ? unscaled.negate() : unscaled, scale));
		}
		case DATENTYPE: {
			int len = r.readUByte();
			return len == 0 ? null : new SqlValue(Date.valueOf(DAY_1.plusDays(readUInt3(r))));
		}
		case DATETIMNTYPE: {
			int len = r.readUByte();
			if (len == 0)
				return null;
			int days = r.readInt();
			long ticks = r.readInt() & 0xffffffffL;
			// Ticks are 1/300 second, converted to nanoseconds by integer division, e.g. 150 ticks
			// give half a second.
			return new SqlValue(Timestamp.valueOf(DAY_1900.plusDays(days).atStartOfDay().plusNanos(ticks * 1_000_000_000L / 300)));
		}
		default:
			if (isUShortLenType(type)) {
				byte[] b;
				if (isPlp()) {
					// PLP: an 8-byte total, then chunks, each led by a 4-byte size, joined until a
					// size of 0.
					long total = r.readLong();
					if (total == PLP_NULL)
						return null;
					java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
					for (int chunk = r.readInt(); chunk != 0; chunk = r.readInt())
						bos.write(r.readBytes(chunk), 0, chunk);
					b = bos.toByteArray();
				} else {
					int len = r.readUShort();
					if (len == 0xFFFF)
						return null;
					b = r.readBytes(len);
				}
				// The charset follows the type: N types decode as UTF-16LE, other char types as
				// ISO-8859-1, and binary types stay bytes.
				if (type == DataType.NVARCHARTYPE || type == DataType.NCHARTYPE)
					return new SqlValue(new String(b, StandardCharsets.UTF_16LE));
				if (type == DataType.BIGVARCHARTYPE || type == DataType.BIGCHARTYPE)
					return new SqlValue(new String(b, StandardCharsets.ISO_8859_1));
				return new SqlValue(b);
			}
			throw new PacketRWException("Reading %s values is not supported.", type);
		}
	}

	/**
	 * Converts a non-negative magnitude to exactly len little-endian bytes, zero padded; any
	 * big-endian bytes beyond len, such as a leading zero sign byte, must be zero or the value
	 * does not fit. E.g. 1235 is 04 D3 big-endian and becomes D3 04 00 00 for len 4.
	 */
	private static byte[] littleEndian(BigInteger v, int len) throws PacketRWException {
		byte[] be = v.toByteArray();
		byte[] le = new byte[len];
		for (int i = 0; i < be.length; i++) {
			if (i < len)
				le[i] = be[be.length - 1 - i];
			else if (be[be.length - 1 - i] != 0)
				throw new PacketRWException("Decimal value %s does not fit %d bytes.", v, len);
		}
		return le;
	}

	private static int readUInt3(PacketReader r) throws PacketRWException {
		byte[] b = r.readBytes(3);
		// Little-endian and unsigned: the bytes 01 00 01 give 65537.
		return (b[0] & 0xff) | ((b[1] & 0xff) << 8) | ((b[2] & 0xff) << 16);
	}

	private static void writeDays(PacketDataOutput out, LocalDate d) throws PacketRWException, IOException {
		// The day count from DAY_1; only its low three bytes are sent.
		int days = (int) ChronoUnit.DAYS.between(DAY_1, d);
		out.writeBytes(new byte[] { (byte) days, (byte) (days >> 8), (byte) (days >> 16) });
	}

	/**
	 * Time in units of 10^-scale seconds, in 5 bytes for scale 7.
	 */
	private void writeTime(PacketDataOutput out, LocalTime t) throws PacketRWException, IOException {
		// Scale 7 divides the nanoseconds by 100, e.g. 00:00:01 gives 10000000 units, and a whole
		// day at scale 7, 864000000000, fits in the five bytes.
		long units = t.toNanoOfDay() / (long) Math.pow(10, 9 - scale);
		out.writeBytes(new byte[] { (byte) units, (byte) (units >> 8), (byte) (units >> 16), (byte) (units >> 24), (byte) (units >> 32) });
	}

	private static LocalDateTime toDateTime(Object v) throws PacketRWException {
		// A Time is placed on DAY_1900 and a date alone at midnight. The java.sql classes are
		// tested before java.util.Date, which would otherwise catch them all.
		if (v instanceof Timestamp)
			return ((Timestamp) v).toLocalDateTime();
		if (v instanceof Date)
			return ((Date) v).toLocalDate().atStartOfDay();
		if (v instanceof Time)
			return ((Time) v).toLocalTime().atDate(DAY_1900);
		if (v instanceof java.util.Date)
			return new Timestamp(((java.util.Date) v).getTime()).toLocalDateTime();
		if (v instanceof LocalDateTime)
			return (LocalDateTime) v;
		if (v instanceof LocalDate)
			return ((LocalDate) v).atStartOfDay();
		// Any other class, such as a String, fails here.
		throw new PacketRWException("Cannot send %s as a date or time.", v.getClass().getName());
	}

	@Override
	public String toString() {
		return String.format("%s(%d, %d, %d)", type, length, precision, scale);
	}
}
