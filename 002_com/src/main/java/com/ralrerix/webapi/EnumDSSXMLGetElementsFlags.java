package com.ralrerix.webapi;

/**
 *  Flags to be used with the get elements API.
 */
public interface EnumDSSXMLGetElementsFlags{
	/**
	 * Zero means no flags are set.
	 */
	public static final int DssXmlGetElementsDefault = 0;
    /**
     * Flags are single bits and can be combined with OR. For example 0x1 | 0x2 = 3 sets both.
     */
    public static final int DssXmlGetElementTerseIds= 0x1;                  // internal use only
    /**
     * Separate bit from 0x1, so either flag can be set alone or together with the other.
     */
    public static final int DssXmlGetElementLeafElements = 0x2;   // only return leaf elements; internal use only
}
