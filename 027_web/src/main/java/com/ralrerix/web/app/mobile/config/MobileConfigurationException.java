package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.LocalizableMessage;
import com.ralrerix.utils.MSTRCheckedException;

import java.util.Locale;

/**
 * Checked exception for failures in building mobile configurations, such as unparsable XML.
 */
public class MobileConfigurationException
extends MSTRCheckedException
{
    public MobileConfigurationException( String msg )
    {
        super(msg);
    }

    public MobileConfigurationException(String msg, int id)
    {
        super(msg, id);
    }

    public MobileConfigurationException(Throwable cause)
    {
        super(cause);
    }

    public MobileConfigurationException(String msg, Throwable cause){
    	// Uses 0 as the message id when a cause is given.
    	super( msg, 0, cause);
    }

    public MobileConfigurationException(LocalizableMessage locMsg){
    	super(locMsg);
    }

    /**
     * Sets the locale the localizable message of this exception is given in; a plain message
     * stays as it is.
     */
    public void setDefaultLocale(Locale locale) {
        if (getLocalizableMessage() != null) {
            getLocalizableMessage().setDefaultLocale(locale);
        }
    }
}
