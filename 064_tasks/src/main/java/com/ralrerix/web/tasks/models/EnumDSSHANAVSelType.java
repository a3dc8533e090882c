/*
 * Names selection kinds by int codes 0 to 3.
 */
package com.ralrerix.web.tasks.models;

public enum EnumDSSHANAVSelType {
	DSSHANAVSelTypeDefault(0),
	DSSHANAVSelTypeSingleValue(1),
	DSSHANAVSelTypeInterval(2),
	DSSHANAVSelTypeRange(3);
	
	private final int value;
    
    private EnumDSSHANAVSelType(int value) {
        this.value = value;
    }
    
    public int getValue() {
        return value;
    }
    
    /**
     * Scans all constants and returns null for an unmatched code such as 4, so callers must check
     * the result before using it.
     */
    public static EnumDSSHANAVSelType fromValue(int value) {
        for (EnumDSSHANAVSelType o : EnumDSSHANAVSelType.values()) {
            if (o.getValue() == value) {
                return o;
            }
        }
        
        return null;
    }

}
