/*
 * Enumerates data types, each tied to a one-byte code that its constructor wraps in a GenUByte and
 * getValue returns. Every enum constant has a matching V_ short constant holding the same code.
 * Because those shorts are compile-time constants, code can compare or switch on a code read as a
 * plain number without going through the enum.
 */
package com.norrirex.server.sql.lang;

public enum DataType {
	NULLTYPE((byte) 0x1F),
	INT1TYPE((byte) 0x30),
	BITTYPE((byte) 0x32),
	INT2TYPE((byte) 0x34),
	INT4TYPE((byte) 0x38),
	DATETIME4TYPE((byte) 0x3A),
	FLT4TYPE((byte) 0x3B),
	MONEYTYPE((byte) 0x3C),
	DATETIMETYPE((byte) 0x3D),
	FLT8TYPE((byte) 0x3E),
	MONEY4TYPE((byte) 0x7A),
	INT8TYPE((byte) 0x7F),
	GUIDTYPE((byte) 0x24),
	INTNTYPE((byte) 0x26),
	DECIMALTYPE((byte) 0x37),				// legacy type
	NUMERICTYPE((byte) 0x3F),				// legacy type
	BITNTYPE((byte) 0x68), 
	DECIMALNTYPE((byte) 0x6A), 
	NUMERICNTYPE((byte) 0x6C),
	FLTNTYPE((byte) 0x6D),
	MONEYNTYPE((byte) 0x6E),
	DATETIMNTYPE((byte) 0x6F),
	DATENTYPE((byte) 0x28),
	TIMENTYPE((byte) 0x29), 
	DATETIME2NTYPE((byte) 0x2A), 
	DATETIMEOFFSETNTYPE((byte) 0x2B), 
	CHARTYPE((byte) 0x2F),					// legacy type
	VARCHARTYPE((byte) 0x27),				// legacy type
	BINARYTYPE((byte) 0x2D), 				// legacy type
	VARBINARYTYPE((byte) 0x25), 			// legacy type 
	/**
	 * The byte cast keeps the bit pattern, but Java reads codes of 0x80 and above as negative, so
	 * 0xA5 is stored here as -91; the matching V_ short holds it as 165.
	 */
	BIGVARBINARYTYPE((byte) 0xA5), 
	BIGVARCHARTYPE((byte) 0xA7),
	BIGBINARYTYPE((byte) 0xAD),
	BIGCHARTYPE((byte) 0xAF),
	NVARCHARTYPE((byte) 0xE7),
	NCHARTYPE((byte) 0xEF),
	XMLTYPE((byte) 0xF1),
	UDTTYPE((byte) 0xF0),
	TEXTTYPE((byte) 0x23),					// legacy type
	IMAGETYPE((byte) 0x22),					// legacy type
	NTEXTTYPE((byte) 0x63),				// legacy type
	SSVARIANTTYPE((byte) 0x62);
	
	/**
	 * These are shorts rather than bytes so that codes of 0x80 and above stay positive, for
	 * example 0xF1 = 241. Being static final constants, they can serve as switch case labels.
	 */
	public static final short V_NULLTYPE = 0x1F;
	public static final short V_INT1TYPE = 0x30;
	public static final short V_BITTYPE = 0x32;
	public static final short V_INT2TYPE = 0x34;
	public static final short V_INT4TYPE = 0x38;
	public static final short V_DATETIME4TYPE = 0x3A;
	public static final short V_FLT4TYPE = 0x3B;
	public static final short V_MONEYTYPE = 0x3C;
	public static final short V_DATETIMETYPE = 0x3D;
	public static final short V_FLT8TYPE = 0x3E;
	public static final short V_MONEY4TYPE = 0x7A;
	public static final short V_INT8TYPE = 0x7F;
	public static final short V_GUIDTYPE = 0x24;
	public static final short V_INTNTYPE = 0x26;
	public static final short V_DECIMALTYPE = 0x37;
	public static final short V_NUMERICTYPE = 0x3F;
	public static final short V_BITNTYPE = 0x68; 
	public static final short V_DECIMALNTYPE = 0x6A; 
	public static final short V_NUMERICNTYPE = 0x6C;
	public static final short V_FLTNTYPE = 0x6D;
	public static final short V_MONEYNTYPE = 0x6E;
	public static final short V_DATETIMNTYPE = 0x6F;
	public static final short V_DATENTYPE = 0x28;
	public static final short V_TIMENTYPE = 0x29; 
	public static final short V_DATETIME2NTYPE = 0x2A; 
	public static final short V_DATETIMEOFFSETNTYPE = 0x2B; 
	public static final short V_CHARTYPE = 0x2F;
	public static final short V_VARCHARTYPE = 0x27;
	public static final short V_BINARYTYPE = 0x2D; 
	public static final short V_VARBINARYTYPE = 0x25;  
	public static final short V_BIGVARBINARYTYPE = 0xA5; 
	public static final short V_BIGVARCHARTYPE = 0xA7;
	public static final short V_BIGBINARYTYPE = 0xAD;
	public static final short V_BIGCHARTYPE = 0xAF;
	public static final short V_NVARCHARTYPE = 0xE7;
	public static final short V_NCHARTYPE = 0xEF;
	public static final short V_XMLTYPE = 0xF1;
	public static final short V_UDTTYPE = 0xF0;
	public static final short V_TEXTTYPE = 0x23;
	public static final short V_IMAGETYPE = 0x22;
	public static final short V_NTEXTTYPE = 0x63;
	public static final short V_SSVARIANTTYPE = 0x62;
	
	/**
	 * Package-visible and final: the one code fixed for each constant when it is constructed.
	 */
	final GenUByte value;
	private GenUByte systemTypeId;
	private GenULong userTypeId;
	
	/**
	 * Enum constructors are implicitly private, so only the constant list above creates instances.
	 */
	DataType(byte v) {
		value = new GenUByte(v);
	}

	public GenUByte getValue() {
		return value;
	}
}
