/*
 * Checked exception with no state of its own; its three constructors pass a message, a cause or
 * both to Exception.
 */
package com.ralrerix.web.ipa.utils;

public class FileIsChangedException extends Exception {
    
    private static final long serialVersionUID = 1112087620016500481L;

    public FileIsChangedException( String message )
    {
        super( message );
        
    }
    
    public FileIsChangedException( Throwable cause )
    {
        super( cause );
    }
    
    public FileIsChangedException( String message, Throwable cause )
    {
        super( message, cause );
    }

}
