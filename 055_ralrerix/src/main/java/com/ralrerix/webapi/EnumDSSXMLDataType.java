package com.ralrerix.webapi;

/**
 * Integer type codes for data values. The numbers are exchanged with the server, so an existing
 * value must never be renumbered or reused.
 */
public interface EnumDSSXMLDataType {
	
	/**
	 * Negative, so it can never collide with a real type code.
	 */
	public static final int DssXmlDataTypeUnknown    = -1; // Placeholder for uninitialized or unknown values
	public static final int DssXmlDataTypeReserved   = 0; // Reserved for future use
	public static final int DssXmlDataTypeInteger    = 1; // signed normalized integer  - always 4 bytes in 32-bit Win/Unix, or whatever native int is on platform
	public static final int DssXmlDataTypeUnsigned   = 2; // unsigned normalized integer - always 4 bytes in 32-bit Win/Unix, or whatever native unsigned int is on platform
	public static final int DssXmlDataTypeNumeric    = 3; // signed normalized integer  - can be any size from 1 byte to several bytes, PE will use
														  // the natural internal data type when using this, for operations such as sum - can use
														  // reserved registers (nr) to indicate size - when used from another vendor manager, the PS Column
														  // nr field may indicate the size
	public static final int DssXmlDataTypeDecimal    = 4; // signed fixed point number as described by NUMERIC declaration
	public static final int DssXmlDataTypeReal       = 5; // IEEE 4 byte float
	public static final int DssXmlDataTypeDouble     = 6; // IEEE 8 byte float
	public static final int DssXmlDataTypeFloat      = 7; // may be 4 byte or 8 byte float depending on platform
	public static final int DssXmlDataTypeChar       = 8; // fixed length character string - is null padded up to the size allocated
														  // if no more than that length, with a single terminating null
	public static final int DssXmlDataTypeVarChar    = 9; // varying length character string
	/**
	 * Codes 17 to 20 are not defined here. Start any new type code after the highest value in use,
	 * not after the last gap.
	 */
	public static final int DssXmlDataTypeLongVarChar    = 10; // varying length character string with very large size defined    
	public static final int DssXmlDataTypeBinary     = 11; // fixed length binary data - is zero filled up to size allocated
														   // if no more than that length
	public static final int DssXmlDataTypeVarBin     = 12; // varying length binary data
	public static final int DssXmlDataTypeLongVarBin = 13; // varying length binary data with very large size defined
	/**
	 * For example, a stored value of 1 is one day after the epoch day that the server counts from.
	 */
	public static final int DssXmlDataTypeDate       = 14; // signed normalized integer in julian date format (meaning days elapsed - can warp julian in GUI if want)
														   // scaling factor (sf) should be set to 1
	public static final int DssXmlDataTypeTime       = 15; // signed normalized integer in milliseconds since midnight
	/**
	 * The scaling factor is a count of digits to drop. For example, a factor of 3 on a value in
	 * milliseconds keeps whole seconds only.
	 */
	public static final int DssXmlDataTypeTimeStamp  = 16; // signed date and time following ISO 9075-2 spec - scaling factor indicates
														   // number of least sig digits to ignore (like for fractional seconds, etc. - value of mils in this case is 3 - or 0 if want whole seconds)
	
	public static final int DssXmlDataTypeShort      = 21;
	public static final int DssXmlDataTypeLong       = 22; 
	public static final int DssXmlDataTypeMBChar     = 23; 
	public static final int DssXmlDataTypeBool       = 24; 
	public static final int DssXmlDataTypePattern    = 25; 

	/**
	 * The integer, fixed point and floating point types.
	 */
	static boolean isNumericDataType(int dataType)
	{
		switch (dataType)
		{
		case DssXmlDataTypeInteger:
		case DssXmlDataTypeUnsigned:
		case DssXmlDataTypeNumeric:
		case DssXmlDataTypeDecimal:
		case DssXmlDataTypeReal:
		case DssXmlDataTypeDouble:
		case DssXmlDataTypeFloat:
		case DssXmlDataTypeShort:
		case DssXmlDataTypeLong:
			return true;
		default:
			return false;
		}
	}

	static boolean isDateTimeType(int dataType)
	{
		return dataType == DssXmlDataTypeDate || dataType == DssXmlDataTypeTime || dataType == DssXmlDataTypeTimeStamp;
	}
}
