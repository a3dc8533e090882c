package com.ralrerix.webapi;

import com.ralrerix.utils.log.Level;

/**
 * Encapsulates user privileges 
 *
 */
class CDSSUserPrivilege implements IDSSXMLUserPrivilege {

    /**
     * <p>
     * Privilege bit mask, one bit per privilege ID.
     * </p>
     */
    private byte[] privilegeMaskArray = null;
    
    private static final String CLASSNAME = "com.ralrerix.webapi.CDSSUserPrivilege";	

    /**
     * <p>
     * Check to see if the user has the privilege identified by <i>privID</i>.
     * </p>
     * 
     * @param privID
     *              The privilege ID to lookup.
     * 
     * @return <b>true</b> if the user has the privilege identified by
     *         <i>privID</i>, <b>false</b> otherwise.
     * 
     * @exception MSTRWebAPIException
     *                  Thrown when <i>privID</i> is not a valid privilege ID.
     */
    public boolean CheckPrivilege(int privID) throws MSTRWebAPIException {
    	
    	boolean returnValue = false;

        if (Log.logger.isLoggable (Level.FINER)) {
    		Log.logger.logp(Level.FINE, CLASSNAME, "CheckPrivilege", "ENTRY", String.valueOf(privID));		
    	}
    	
        try {
            if ((privID > 0x00) && (privID < 0x103)) {

                // First get which byte contains the bit we care about.
                int whichByte = (privID - 1) / 8;

                // Second, determine the bit marker
                int whichBit = 1 << (7 - (privID - 1) % 8);

                // Bit 7 yields 0x80, which is negative as a byte; the masked result is compared as
                // a byte too, so the equality test still holds.
                byte bBitMask = (byte) (whichBit);

                returnValue = (this.privilegeMaskArray[whichByte] & bBitMask) == bBitMask;
            } else {
                MSTRWebAPIException wex = new MSTRWebAPIException("Invalid argument passed to CheckPrivilege function.", -2147024809);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "CheckPrivilege", "EXCEPTION", wex);
                throw wex;
            }
        } catch(ArrayIndexOutOfBoundsException aioobe) {
            MSTRWebAPIException wex = new MSTRWebAPIException("Invalid argument passed to CheckPrivilege function.", -2147024809);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "CheckPrivilege", "EXCEPTION", wex);
            Log.logger.throwing (CLASSNAME, "CheckPrivilege", wex);
            throw wex;
        } catch (MSTRWebAPIException mex) {
            Log.logger.throwing (CLASSNAME, "CheckPrivilege", mex);
            throw mex;
        } catch (RuntimeException rex) {
            Log.logger.throwing (CLASSNAME, "CheckPrivilege", rex);
            throw rex;
        } finally {
        	if (Log.logger.isLoggable (Level.FINE)) {
        		Log.logger.logp(Level.FINER, CLASSNAME, "CheckPrivilege", "RETURN", String.valueOf(returnValue));
        	}
        }

        return returnValue;
    }

    /*
    * ------------------------------------------------------------------------
    * PACKAGE FRIENDLY PROPERTIES AND MEMBER METHODS
    * ------------------------------------------------------------------------
    */
    void SetPrivilegeMask(byte[] newPrivilegeMask, int privilegeMaskSize) {
    	if(Log.logger.isLoggable (Level.FINE)) {
    		Log.logger.logp(Level.FINE, CLASSNAME, "SetPrivilegeMask", "ENTRY", new Object[] { newPrivilegeMask, String.valueOf(privilegeMaskSize)});
    	}
    	
        this.privilegeMaskArray = null;

        if(privilegeMaskSize > 0) {
            this.privilegeMaskArray = new byte[privilegeMaskSize];
            System.arraycopy(newPrivilegeMask, 0, this.privilegeMaskArray, 0, privilegeMaskSize);
        }

    	if(Log.logger.isLoggable (Level.FINE)) {
    		Log.logger.logp(Level.FINE, CLASSNAME, "SetPrivilegeMask", "RETURN");
    	}
    }

} // END OF: CDSSUserPrivilege class definition
