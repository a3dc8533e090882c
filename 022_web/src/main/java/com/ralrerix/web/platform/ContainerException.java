package com.ralrerix.web.platform;

import com.ralrerix.utils.LocalizableMessage;
import com.ralrerix.utils.MSTRUncheckedException;

import java.util.Locale;

/**
 * Unchecked exception; the int-based constructors take message keys resolved through resource
 * bundles, with the locale choosing the translation.
 */
@Deprecated
public class ContainerException extends MSTRUncheckedException
{

    public ContainerException(LocalizableMessage aLocalizableMessage)
    {
        super(aLocalizableMessage);
    }

    public ContainerException(LocalizableMessage aLocalizableMessage, Throwable cause)
    {
        super(aLocalizableMessage, cause);
    }
    
    public ContainerException(int key, Object[] args, Locale locale){
        super(key, args, locale);
    }
    
    public ContainerException(int key, Object[] args, Throwable aCause, Locale locale){
        super(key, args, aCause, locale);
    }
    
    /**
     * Creates new <code>ContainerException</code> without detail message.
     */
    public ContainerException() {
    }
    
    /**
     * Constructs an <code>ContainerException</code> with the specified detail message.
     * @param msg the detail message.
     */
    public ContainerException(String msg) {
        super(msg);
    }
    
    /**
     * Constructs an <code>ContainerException</code> with the specified message key.
     * @param errCode The message key, which can be translated to a string by looking it up in a resource bundle
     */
    public ContainerException(int errCode) {
        super(errCode);
    }
    
    /**
     * Constructs an <code>ContainerException</code> with the specified message key and detail message.
     * @param msg the detail message.
     * @param errCode The message key, which can be translated to a string by looking it up in a resource bundle
     */
    public ContainerException(String msg, int errCode) {
        super(msg, errCode);
    }
    
}
