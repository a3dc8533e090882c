/*
 * Names value kinds by int codes 0 to 5.
 */
package com.ralrerix.web.tasks.models;

public enum EnumDSSHANAVValType {
		DSSHANAVValTypeDefault(0),
		DSSHANAVValTypeAttributeVal(1),
		DSSHANAVValTypeCurrency(2),
		DSSHANAVValTypeDate(3),
		DSSHANAVValTypeStaticList(4),
		DSSHANAVValTypeEmpty(5);
		
		private final int value;
	    
	    private EnumDSSHANAVValType(int value) {
	        this.value = value;
	    }
	    
	    public int getValue() {
	        return value;
	    }
	    
	    /**
	     * Scans all constants and returns null for an unmatched code such as 6, unlike
	     * EnumColumnDataType, which falls back to an Unknown constant.
	     */
	    public static EnumDSSHANAVValType fromValue(int value) {
	        for (EnumDSSHANAVValType o : EnumDSSHANAVValType.values()) {
	            if (o.getValue() == value) {
	                return o;
	            }
	        }
	        
	        return null;
	    }

}
