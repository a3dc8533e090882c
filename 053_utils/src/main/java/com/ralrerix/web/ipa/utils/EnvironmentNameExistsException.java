/*
 * Checked exception with no state of its own; its three constructors pass a message, a cause or
 * both to Exception.
 */
package com.ralrerix.web.ipa.utils;

public class EnvironmentNameExistsException extends Exception {
    
    private static final long serialVersionUID = 1112087620016500452L;

    public EnvironmentNameExistsException( String message )
    {
        super( message );
        
    }
    
    public EnvironmentNameExistsException( Throwable cause )
    {
        super( cause );
    }
    
    public EnvironmentNameExistsException( String message, Throwable cause )
    {
        super( message, cause );
    }

}
