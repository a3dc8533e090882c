/*
 * Holds per-user delivery settings: email subject and message text, whether a link or the data is
 * included, whether the result goes to the inbox, and whether a data-set cache may be reused.
 * Setters store values without checks; booleans start false and strings start null.
 */
package com.ralrerix.web.objects;

public class WebInstancePersonalizationTransformation {

    /**
	 * This class specifies the transformation for constraining data for a specific user
	 */
    
    private String mSubject;
    private String mMessage;
    private boolean mIsLinkIncluded;
    private boolean mIsDataIncluded;
    private boolean mIsSentToInbox;
    private boolean _isReuseDataSetCache;
    
 
    public void setReuseDataSetCache(boolean isReuseDataSetCache) {
    	this._isReuseDataSetCache = isReuseDataSetCache;
    }
    
    public boolean isReuseDataSetCache() {
    	return this._isReuseDataSetCache;
    }
    
    /**
     * Subject and message come back as stored, so they are null until set.
     */
    public String getEmailSubject() {
        return mSubject;
    }
    
    public void setEmailSubject(String subject) {
        this.mSubject = subject;
    }
    
    public String getEmailMessage() {
        return mMessage;
    }
    
    public void setEmailMessage(String message) {
        this.mMessage = message;
    }
    
    public boolean isLinkIncluded() {
        return mIsLinkIncluded;
    }
    
    /**
     * Pairs with isLinkIncluded, although the setter and getter names differ.
     */
    public void setIncludeLink(boolean isLinkIncluded) {
        this.mIsLinkIncluded = isLinkIncluded;
    }
    
    public boolean isDataIncluded() {
        return mIsDataIncluded;
    }
    
    public void setIncludeData(boolean isDataIncluded) {
        this.mIsDataIncluded = isDataIncluded;
    }
    
    public boolean isSendToInbox() {
        return mIsSentToInbox;
    }
    
    /**
     * Pairs with isSendToInbox; both use mIsSentToInbox.
     */
    public void setSendToInbox(boolean isSentToInbox) {
        this.mIsSentToInbox = isSentToInbox;
    }
}
