package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.sql.Timestamp;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ErrorInfoList extends AbstractConfigurationElementList
{
    public static final String NODE_ERRORS = "errors";
    public static final int DEFAULT_OVERRIDEN_MESSAGE_ERROR_CODE = -12345; // arbitrary error code for default mstr error messages
    public static Preferences _prefs = null;
	public static AppContext _appContext = null;

    /**
     * Reads <errors> with one <error> child per ErrorInfo.
     */
    public ErrorInfoList()
    {
        super();
        setNodeName(NODE_ERRORS);
        registerElementInList("error", ErrorInfo.class);
    }
    
    /**
     * A null node leaves the list empty.
     */
    public ErrorInfoList(Node node)
    {
        this();
        if(node != null)
        {
            initFromXML(node);
        }
    }

    /**
     * A null document leaves the list empty; otherwise its root element is read.
     */
    public ErrorInfoList(Document doc)
    {
        this();
        if(doc != null)
        {
            Node ele = doc.getDocumentElement();
            initFromXML(ele);
        }
    }
    
    /**
     * Entries are keyed by the code's decimal string, such as "-123". A built-in message is made
     * only for negative codes with no entry, when the system preference
     * overrideIServerErrorMessage is "1". Without preferences, the result is null.
     */
    public ErrorInfo getErrorInfo(int errorCode)
    {
		Preferences prefs = null;
		try
		{
			prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
		}
		catch(PreferencesException e)
		{
			// without preferences no default message is built
		}
        ErrorInfo info = (ErrorInfo)get(Integer.toString(errorCode));
        if(prefs != null && info == null && errorCode < 0 && "1".equals(prefs.getValue("overrideIServerErrorMessage")))
        {
            ErrorInfo defaultErrorInfo = new ErrorInfo();
            
            // The result carries the fixed code -12345, not the code that was requested.
            defaultErrorInfo.setErrorCode(DEFAULT_OVERRIDEN_MESSAGE_ERROR_CODE);
            ErrorInfo.ErrorMessage message = new ErrorInfo.ErrorMessage();
            
			String customMessage = prefs.getValue("customErrorMessage");
			if(prefs != null && "1".equals(prefs.getValue("includeTimeStamp")))
			{
				// The timestamp follows a blank line after the custom message.
				customMessage = customMessage + "\n\n" + new Timestamp(System.currentTimeMillis());
			}
            message.setDescriptor(customMessage);
            
            defaultErrorInfo.setMessageElement("1", message);
            info = defaultErrorInfo;
        }
        
        return info;
    }
}
