/*
 * Names column data types by fixed int codes and maps a code back to its constant with a linear
 * scan. Declaration order differs from code order: Unknown comes first with -1, and NChar (17)
 * sits after Missing (32). So ordinal() cannot stand in for getValue().
 */
package com.ralrerix.web.tasks.models;

public enum EnumColumnDataType {
	DssDataTypeUnknown(-1),
    DssDataTypeReserved(0),
    DssDataTypeInteger(1), // 32bit signed integer
    DssDataTypeUnsigned(2),
    DssDataTypeNumeric(3),
    DssDataTypeDecimal(4),
    DssDataTypeReal(5),
    DssDataTypeDouble(6),
    DssDataTypeFloat(7),
    DssDataTypeChar(8),
    DssDataTypeVarChar(9),
    DssDataTypeLongVarChar(10),
    DssDataTypeBinary(11),
    DssDataTypeVarBin(12),
    DssDataTypeLongVarBin(13),
    DssDataTypeDate(14),
    DssDataTypeTime(15),            // 24 Hour clock time
    DssDataTypeTimeStamp(16),
    DssDataTypeShort(21),           // 16bit signed integer
    DssDataTypeLong(22),            // 64bit signed integer
    DssDataTypeMBChar(23),
    DssDataTypeBool(24),
    DssDataTypePattern(25),     // for pattern
    DssDataTypeBigDecimal(30),
    DssDataTypeCellFormatData (31),
    DssDataTypeMissing(32),
    DssDataTypeNChar(17),
    DssDataTypeNVarChar(18),
	DssDataTypeNPattern(29),     // for ndc pattern
	DssDataTypeUTF8Char(33),
	DssDataTypeInt64(34),
	DssDataTypeGuid(35),
	DssDataTypeDoubleDouble(36),
    DssDataTypeLastOne(37);
	
	private int value; 
	
	EnumColumnDataType( int value)
    {
        this.value = value;
    }
	
	public int getValue()
    {
        return this.value;
    }
	
	public static EnumColumnDataType getEnumConstantByValue(int value)
	{
		// Starts from DssDataTypeUnknown, so a code with no constant, such as 19 or 26, returns
		// Unknown instead of null. Codes are unique, so the first match is the only one.
		EnumColumnDataType ret = DssDataTypeUnknown;
		
	    for (EnumColumnDataType sVal : EnumColumnDataType.values())
		{
			if (sVal.getValue() == value)
			{
				ret = sVal;
				break;	
			}
		}
		
		return ret;
	}

}
