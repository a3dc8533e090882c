package com.ralrerix.web.app.beans;

/**
 * Encapsulates delivery subscription data collection and validation.
 */
public class SubscriptionEditorNCCacheBean extends SubscriptionEditorDefaultBean
{  
    int getTypeCode() {
        // Type code 9, mapped to delivery code 64 in handleApply.
        return 9;
    }
    
}
