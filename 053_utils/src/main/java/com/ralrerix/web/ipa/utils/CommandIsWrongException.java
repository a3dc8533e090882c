/*
 * Checked exception for a rejected command, which can carry an int descriptor id.
 */
package com.ralrerix.web.ipa.utils;

public class CommandIsWrongException extends Exception
{
    /**
     * Stays -1 unless the (int, String) constructor or setDescriptorId sets it; the constructors
     * that take a cause leave it at -1.
     */
    int mDescriptorId = -1;
    private static final long serialVersionUID = 1112087620016500482L;

    public int getDescriptorId()
    {
        return mDescriptorId;
    }

    public void setDescriptorId( int mDescriptor )
    {
        this.mDescriptorId = mDescriptor;
    }

    public CommandIsWrongException( int descriptorId, String message )
    {
        super( message );
        mDescriptorId = descriptorId;

    }

    public CommandIsWrongException( Throwable cause )
    {
        super( cause );
    }
    
    public CommandIsWrongException(String message, Throwable cause) {
        super(message, cause);
    }
}
