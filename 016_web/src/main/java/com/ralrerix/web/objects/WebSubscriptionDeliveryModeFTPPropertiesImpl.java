/*
 * Holds FTP delivery settings: a file name, three boolean flags and a backup location. Only the
 * file name is saved: saveState writes the mode number 8192 and then the file name as flat tokens,
 * and restoreState reads them back in that order and discards the number. clone copies all five
 * fields, so a copy carries settings that a save-and-restore round trip would lose. The remaining
 * delivery-mode properties return a fixed null, false or 0, and their setters ignore the argument.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.Attributes;

/**
 * @exclude
 * Implementation of FTP delivery Mode Propperties.
 * 
 */
class WebSubscriptionDeliveryModeFTPPropertiesImpl implements WebSubscriptionDeliveryModeFTPProperties, Cloneable {
    /**
     * Only getBackupLocation reads this field and only clone copies it; this class has no setter
     * for it.
     */
    private String _backupLocation;
    /**
     * These three flags have getters and setters and are copied by clone, but they are not part of
     * the saved string, so restoreState never sets them.
     */
    private boolean _useBackupLocation;
    private boolean _createFolders;
    private boolean _overwriteFiles;
	private String _fileName;
    
    private final static String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionDeliveryModeFTPPropertiesImpl";
    
    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    public Object clone() {
        // Booleans are copied by value and strings by reference, which is enough because strings
        // cannot change; changing a flag on the copy leaves this object as it was.
        WebSubscriptionDeliveryModeFTPPropertiesImpl ftpProps = new WebSubscriptionDeliveryModeFTPPropertiesImpl();
        ftpProps._backupLocation = this._backupLocation;
        ftpProps._useBackupLocation = this._useBackupLocation;
        ftpProps._createFolders = this._createFolders;
        ftpProps._overwriteFiles = this._overwriteFiles;
        ftpProps._fileName = this._fileName;

        return ftpProps;
    }

    public String getFileName() {
    	return _fileName;
    }
    
    public void setFileName(String fileName) {
    	_fileName = fileName;
    }
    
   public String getBackupLocation() {
        return _backupLocation;
    }

    public boolean useBackupLocation() {
        return _useBackupLocation;
    }

    public void setUseBackupLocation(boolean bool) {
        _useBackupLocation = bool;
    }

    public boolean createFolders() {
        return _createFolders;
    }

    public void setCreateFolders(boolean bool) {
        _createFolders = bool;
    }

    public boolean overwriteFiles() {
        return _overwriteFiles;
    }

    public void setOverwriteFiles(boolean bool) {
        _overwriteFiles = bool;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebSubscriptionDeliveryModeProperties#getMode()
     */
    public int getMode() {
        // Must match the first token written by saveState.
        return 8192;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.utils.serialization.Persistable#restoreState(com.ralrerix.utils.xml.SAXSupport, java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    public boolean restoreState(SAXSupport support, String arg1, String arg2,
        String arg3, Attributes arg4) {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see com.ralrerix.utils.serialization.Persistable#saveState(int)
     */
    public String saveState(int iFlags) {
        // The flags are ignored; this gives the same string as saveState().
        return saveState();
    }

    /* (non-Javadoc)
     * @see com.ralrerix.utils.serialization.Persistable#saveState(java.lang.StringBuffer, int, int)
     */
    public void saveState(StringBuffer sb, int flags, int depth)
        throws UnsupportedOperationException {
        // The depth is ignored and the call goes to the two-argument form.
        saveState(sb, flags);
    }

    /* (non-Javadoc)
     * @see com.ralrerix.utils.serialization.Persistable#saveState(java.lang.StringBuffer, int)
     */
    public void saveState(StringBuffer sb, int flags)
        throws UnsupportedOperationException {
        // The flags are ignored; a null buffer raises a NullPointerException from append.
        sb.append(saveState());
    }

    /* (non-Javadoc)
     * @see com.ralrerix.utils.serialization.Persistable#saveState()
     */
    public String saveState() {
        FlatStateSerializer fss = new FlatStateSerializer();
        
        // The mode number comes first, and restoreState reads and drops it, so these two tokens
        // must keep this order.
        fss.addInt(8192);
        // The file name is the only setting written; for example, a file named report.csv gives
        // the mode token followed by report.csv.
        fss.addStr( getFileName() );
        return fss.getState();
    }

    /* (non-Javadoc)
     * @see com.ralrerix.utils.serialization.Persistable#restoreState(java.lang.String)
     */
    public boolean restoreState(String strState) {
    	// Any exception from the tokenizer is logged at WARNING with the raw state and returns
    	// false; the file name stays as it was because setFileName runs only after both reads
    	// succeed.
    	try {
	        FlatStateTokenizer fst = new FlatStateTokenizer(strState);
	        fst.nextInt(); // not used
	        String strFileName = fst.nextStr();
	        setFileName( strFileName );
    	} catch (Exception e) {
    		Log.logger.logp(Level.WARNING, CLASSNAME, "restoreState", "Could not restore string state: " + strState, e);
    		return false;
    	}
        return true;
    }

	/**
	 * Expiration, contact security, zip, compression, execution flags and space delimiter are
	 * fixed values here, and their setters ignore the arguments.
	 */
	public String getExpiration(){
		return null;
	}

	public void setExpiration(String time){
	}
	public String getExpirationTimeZone(){
		return null;
	}
	public void setExpirationTimeZone(String time,String id){
	}
	public String getContactSecurity(){
		return null;
	}
	public void setContactSecurity(String option){
	}
	public String getZipFileName(){
	    return null;
	}
	public boolean isCompressed(){
	    return false;
	}
	public void setCompression(boolean bIsCompressed){
	}

	public void setZipFileName(String zipFileName){
	}

	public void setZipFilePassword(String zipPassword){
	}

	public String getZipFilePassword(){
		return null;
	}
	public int getExecutionFlags()
	{
		return 0;
	}
	
	public void setExecutionFlags(int iExeceFlags){
	}

	public boolean isZipFileProtected(){
		return false;
	}
	
	public void setProtectZipFile( boolean bProtectZip)
	{
	}
	public String getSpaceDelimiter ()
	{
	    return null;
	}
	public void setSpaceDelimiter(String spaceDelimiter)
	{
	}
}
