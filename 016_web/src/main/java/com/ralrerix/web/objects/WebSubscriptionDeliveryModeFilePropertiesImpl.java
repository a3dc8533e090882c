/*
 * Holds file delivery settings: a file name, a backup location, and flags for using the backup
 * location, creating folders and overwriting files. Only the file name is saved, as flat tokens:
 * saveState writes the mode number 2 and the file name, and restoreState reads them in that order,
 * discarding the number. clone copies all five fields, so a clone keeps the flags while a saved
 * string loses them. Expiration, zip, compression, delimiter, burst sub-folder and execution-flag
 * properties return a fixed null, false or 0, and their setters ignore the argument.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.Attributes;

/**
 * @exclude
 * Implementation of File delivery Mode Propperties.
 * 
 */
class WebSubscriptionDeliveryModeFilePropertiesImpl implements WebSubscriptionDeliveryModeFileProperties, Cloneable {
    /**
     * Only getBackupLocation reads this field and only clone copies it; this class has no setter
     * for it.
     */
    private String _backupLocation;
    /**
     * These three flags can be set and read and are copied by clone, but saveState does not write
     * them, so restoreState leaves them as they were.
     */
    private boolean _useBackupLocation;
    private boolean _createFolders;
    private boolean _overwriteFiles;
	private String _fileName;
    
    private final static String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionDeliveryModeFilePropertiesImpl";
    
    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    public Object clone() {
        // Copies all five fields into a fresh instance; the copy's flags can then change without
        // affecting this object.
        WebSubscriptionDeliveryModeFilePropertiesImpl fileProps = new WebSubscriptionDeliveryModeFilePropertiesImpl();
        fileProps._backupLocation = this._backupLocation;
        fileProps._useBackupLocation = this._useBackupLocation;
        fileProps._createFolders = this._createFolders;
        fileProps._overwriteFiles = this._overwriteFiles;
        fileProps._fileName = this._fileName;;

        return fileProps;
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
        // Must match the first int written by saveState, which restoreState skips.
        return 2;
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
        
        // The mode number has to stay the first token, because restoreState reads one int and
        // drops it before reading the file name.
        fss.addInt(2);
        // For a file name of out.pdf the state holds two tokens, the mode number and out.pdf; the
        // backup and folder settings are not written.
        fss.addStr( getFileName() );
        return fss.getState();
    }

    /* (non-Javadoc)
     * @see com.ralrerix.utils.serialization.Persistable#restoreState(java.lang.String)
     */
    public boolean restoreState(String strState) {
    	// If constructing the tokenizer or either read throws, the error is logged at WARNING with
    	// the raw state and false is returned; the file name is set only after both reads succeed.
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
	 * These expiration, contact-security and zip properties are fixed values, and their setters
	 * drop the arguments.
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
	/**
	 * Returns a fixed null, and the setter below ignores its value.
	 */
	public String getBurstSubFolder(){
		return null;
	}
	public void setBurstSubFolder(String burstSubFolder){
	}
}
