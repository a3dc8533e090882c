package com.ralrerix.webapi;

// Wraps and String so it can be modifed within a called method.
// Likely used to return a result from a method.

public class StringWrapper
{
    /**
     * Starts as null, and toString then returns null.
     */
    protected String internal_str;

    public StringWrapper() 
    {
    }

    public StringWrapper( String data_val )
    {
        internal_str = data_val;
    }

    public String getString()
    {
        return internal_str;
    }

    public void setString( String data_val )
    {
        internal_str = data_val;
    }

    public String toString()
    {
        return this.getString();
    }

} // end class StringWrapper
