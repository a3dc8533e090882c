/*
 * Builds a message key from a fixed prefix and the numeric ID, looks it up in the app context's
 * messages, and returns an empty string when the context or its messages are null.
 */
package com.ralrerix.web.ipa;

import com.ralrerix.web.app.beans.AppContext;

public class IPAUtilsII {

    static public String getDescriptor(int descriptorID, AppContext appContext){
        
        String descriptor = "";
        
        if (appContext!=null && appContext.getMessages()!=null) {
            
            descriptor = appContext.getMessages().getString("mstrWeb."+descriptorID);
            
        }
        
        return descriptor;
        
    }

}
