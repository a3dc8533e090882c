/*
 * Pairs each external table kind with a lowercase type string and an int code. The row through
 * calculation kinds take the DssExternTabTypeSAPHANA code plus 1 to 7, e.g. Calc is 262144000 + 7
 * = 262144007.
 */
package com.ralrerix.web.tasks.models;

public enum EnumExternalTableType {
	DssExternTabTypeUnknown("unknown", 0),
	DssExternTabTypeSAPHANA("sap_hana", 262144000),
	/**
	 * Constants are built in declaration order, so this reference works only while
	 * DssExternTabTypeSAPHANA is declared above it.
	 */
	DssExternTabTypeSAPHANARow("sap_hana_row", 1 +DssExternTabTypeSAPHANA.value),
	DssExternTabTypeSAPHANAColumn("sap_hana_column",2 + DssExternTabTypeSAPHANA.value),
	DssExternTabTypeSAPHANAHybrid( "sap_hana_hybrid",3 + DssExternTabTypeSAPHANA.value),
	DssExternTabTypeSAPHANAOLAP("sap_hana_oloap", 4 + DssExternTabTypeSAPHANA.value),
	DssExternTabTypeSAPHANAJoin("sap_hana_join",5+ DssExternTabTypeSAPHANA.value),
	DssExternTabTypeSAPHANAHier("sap_hana_hierarchy",6+ DssExternTabTypeSAPHANA.value),
	DssExternTabTypeSAPHANACalc("sap_hana_calculation",7+ DssExternTabTypeSAPHANA.value);
	
	
	private int value;
	private String type;
	
	EnumExternalTableType( String typeStr, int value)
    {
		this.type = typeStr;
        this.value = value;
    }
	
	public int getValue()
    {
        return this.value;
    }
	
	public String getType()
    {
        return this.type;
    }

	
	public static EnumExternalTableType getEnumConstantByValue(int value)
	{
		// Returns null for an unmatched code, while code 0 gives DssExternTabTypeUnknown.
		EnumExternalTableType ret = null;
		
	    for (EnumExternalTableType sVal : EnumExternalTableType.values())
		{
			if (sVal.getValue() == value)
			{
				ret = sVal;
				break;	
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns the type string, while valueOf still expects the constant name.
	 */
	public String toString() {
		return this.type;
	}
}
