/*
 * Checked exception with no state of its own; each constructor passes its message or cause
 * straight to the superclass.
 */
package com.ralrerix.web.ipa.utils;

import com.ralrerix.utils.MSTRCheckedException;

public class DuplicateIPAServerException extends MSTRCheckedException {
    
    public DuplicateIPAServerException(){
    	super();
    }
    
    public DuplicateIPAServerException(String message){
    	super(message);
    }
    
    public DuplicateIPAServerException(Throwable cause){
    	super(cause);
    }
    
}
