/*
 * Tells whether a user holds a privilege by testing one bit of a byte mask set by
 * SetPrivilegeMask. Privilege n is stored in byte (n-1)/8, most significant bit first. IDs outside
 * 1 to 105, or past the end of the mask, raise an invalid-argument error with code 0x80070057.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.log.MSTRLog;

class CDSSUserPrivilege
    implements IDSSXMLUserPrivilege
{

    public CDSSUserPrivilege()
    {
        privilegeMaskArray = null;
    }

    public boolean CheckPrivilege(int privilegeID)
        throws MSTRWebAPIException
    {
        MSTRLog.logTrace("IDSSUserPrivilege.CheckPrivilege", "function entered");
        if(0 >= privilegeID || privilegeID >= 106)
        {
            MSTRLog.logError("IDSSXMLUserPrivilege.CheckPrivilege", "Invalid argument passed to CheckPrivilege function.");
            MSTRLog.logTrace("IDSSXMLUserPrivilege.CheckPrivilege", "function exited");
            throw new MSTRWebAPIException("Invalid argument passed to CheckPrivilege function.", 0x80070057);
        }
        // privileges are packed eight per byte, most significant bit first
        int byteIndex = (privilegeID - 1) / 8;
        // For privilegeID 10: byteIndex is 9/8 = 1, the shift is 7 - 9%8 = 6, and the mask is
        // 0x40.
        byte mask = (byte)(1 << 7 - (privilegeID - 1) % 8);
        boolean result;
        try
        {
            // Both bytes widen to int with the same sign extension, so the test also holds for bit
            // 7, whose mask is -128. An index past the mask is turned into the same
            // invalid-argument error.
            result = (privilegeMaskArray[byteIndex] & mask) == mask;
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            throw new MSTRWebAPIException("Invalid argument passed to CheckPrivilege function.", 0x80070057);
        }
        MSTRLog.logTrace("IDSSXMLUserPrivilege.CheckPrivilege", "function exited");
        return result;
    }

    /**
     * numPrivileges is the number of bytes copied from the start of privilegeMask, and the old
     * mask is dropped first.
     */
    void SetPrivilegeMask(byte privilegeMask[], int numPrivileges)
    {
        privilegeMaskArray = null;
        if(numPrivileges > 0)
            privilegeMaskArray = new byte[numPrivileges];
        System.arraycopy(privilegeMask, 0, privilegeMaskArray, 0, numPrivileges);
    }

    private byte privilegeMaskArray[];
}
