/*
 * Holds the subject and message for e-mail delivery, and saves only the subject as a flat token
 * string. The string starts with the mode number 1, the same value getMode returns. saveState
 * writes that number and then the subject, and restoreState reads the tokens back in the same
 * order and discards the number. Every other property of the e-mail and delivery-mode interfaces
 * returns a fixed false, null or 0, and its setter drops the argument, so zip, link, inbox,
 * file-name, expiration and flag settings cannot be stored on this type.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.Attributes;

/**
 * @exclude
 * 
 */
public class WebSubscriptionDeliveryModeEmailPropertiesImpl implements WebSubscriptionDeliveryModeEmailProperties {
    /**
     * Both strings start null; clone copies both, but only _subject takes part in saveState and
     * restoreState, so a restore leaves _message as it was.
     */
    private String _subject;
    private String _message;
    
    private final static String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionDeliveryModeEmailPropertiesImpl";
    
    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    public Object clone() {
        // Copies just the two string references into a fresh instance; the remaining properties
        // are fixed values, so there is nothing else to copy.
        WebSubscriptionDeliveryModeEmailPropertiesImpl emailProps = new WebSubscriptionDeliveryModeEmailPropertiesImpl();
        emailProps._subject = this._subject;
        emailProps._message = this._message;
        return emailProps;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebSubscriptionDeliveryModeEmailProperties#getEmailSubject()
     */
    public String getEmailSubject() {
        return _subject;
    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebSubscriptionDeliveryModeEmailProperties#setEmailSubject(java.lang.String)
     */
    public void setEmailSubject(String subject) {
        _subject = subject;
    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebSubscriptionDeliveryModeEmailProperties#getEmailMessage()
     */
    public String getEmailMessage() {
        return _message;
    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebSubscriptionDeliveryModeEmailProperties#setEmailMessage(java.lang.String)
     */
    public void setEmailMessage(String message) {
        _message = message;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebSubscriptionDeliveryModeProperties#getMode()
     */
    public int getMode() {
        // The isLoggable check avoids building the log message when FINE logging is off; the
        // returned value must match the first token that saveState writes.
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME, "getMode", "Property value", String.valueOf(1));
        
        return 1;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebSubscriptionDeliveryModeProperties#saveState(int)
     */
    public String saveState(int iFlags) {
        // The flags are ignored, so this gives exactly the same string as saveState().
        return saveState();
    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebSubscriptionDeliveryModeProperties#saveState()
     */
    public String saveState() {
        FlatStateSerializer ss = new FlatStateSerializer();
        
        // The mode number must stay the first token and stay an int, because restoreState reads an
        // int first and throws it away before reading the subject.
        ss.addInt(1);
        // For a subject of Weekly report the state holds two tokens, the mode number and that
        // string; the message is not written.
        ss.addStr(getEmailSubject());
        
        return ss.getState();
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebSubscriptionDeliveryModeProperties#restoreState(java.lang.String)
     */
    public boolean restoreState(String strState) {
    
        try {
            FlatStateTokenizer st = new FlatStateTokenizer(strState);
            
            // This token must still be consumed so that the next read lands on the subject.
            st.nextInt();   // not used.
            setEmailSubject(st.nextStr());
        } catch (Exception e) {
        	// Any failure while tokenizing, such as a truncated or malformed string, is logged at
        	// WARNING with the raw state and reported as false; the subject changes only if both
        	// reads succeed.
        	Log.logger.logp(Level.WARNING, CLASSNAME, "restoreState", "Could not restore string state: " + strState, e);
            return false;
        }
        
        return true;
    }

	/* (non-Javadoc)
	 * @see com.ralrerix.utils.serialization.Persistable#restoreState(com.ralrerix.utils.xml.SAXSupport, java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public boolean restoreState(SAXSupport serializer, String ns, String tag, String name, Attributes attributes) {
		// Restoring from SAX XML always throws, so this type can only be restored from its flat
		// string form.
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.utils.serialization.Persistable#saveState(java.lang.StringBuffer, int, int)
	 */
	public void saveState(StringBuffer out, int flags, int depth) throws UnsupportedOperationException {
		// The depth is ignored and the call goes to the two-argument form.
		saveState(out, flags);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.utils.serialization.Persistable#saveState(java.lang.StringBuffer, int)
	 */
	public void saveState(StringBuffer out, int flags) throws UnsupportedOperationException {
		// The flags are ignored and the flat state is appended; a null buffer raises a
		// NullPointerException from append.
		out.append(saveState());
	}

	/**
	 * Returns a fixed false, and the setter below drops its value; the same pattern covers every
	 * remaining property in this class, whose getters return false, null or 0.
	 */
	public boolean isLinkIncluded() {
		return false;
	}
	public void setIncludeLink(boolean includeLink) {
	}
	
	public boolean isDataIncluded() {
		return false;
	}
	public void setIncludeData(boolean includeData) {
	}
	
	public boolean isSendToInbox() {
		return false;
	}
	public void setSendToInbox(boolean sendToInbox) {
	}
	
	public String getZipFileName() {
		return null;
	}
	
	public void setZipFileName(String zipFileName) {
	}
	public String getFileName() {
		return null;
	}
	
	public void setFileName(String fileName) {
	}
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
	public boolean isCompressed(){
		return false;
	}
	public void setCompression(boolean bIsCompressed){
	}

	public void setZipFilePassword(String zipPassword){
	}

	public String getZipFilePassword(){
		return null;
	}

	/**
	 * Always 0, whatever was passed to setExecutionFlags.
	 */
	public int getExecutionFlags()
	{
		return 0;
	}
	
	public void setExecutionFlags(int iExeceFlags)
	{	
	}
	
	public void setHistoryLinkURL( String historyURLString)
	{
	}
	
	public void setHistoryLinkWebServer( String historyWebServerString)
	{
	}

	public void setProtectZipFile( boolean bProtectZip)
	{
	}

	public boolean isZipFileProtected()
	{
		return false;
	}
	
	
	public void setOverwriteOlderVersion( boolean bOverwriteOlderVersion)
	{
	}

	public boolean isOverwriteOlderVersion()
	{
		return false;
	}
	public void setContactSecurity(String contactSecurity)
	{
	}
	public String getContactSecurity(){
	    return null;
	}
	public String getSpaceDelimiter ()
	{
	    return null;
	}
	public void setSpaceDelimiter(String spaceDelimiter)
	{
	}
}
