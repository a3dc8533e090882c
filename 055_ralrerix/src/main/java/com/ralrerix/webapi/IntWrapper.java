package com.ralrerix.webapi;

// Wraps and int so it can be modifed within a called method.
// Likely used to return a result from a method.

public class IntWrapper
{
    private int internal_data;

    /**
     * A fresh holder reads 0 until a method writes into it.
     */
    public IntWrapper() 
    {
        internal_data = 0;
    }

    public IntWrapper( int data_val )
    {
        internal_data = data_val;
    }

    /**
     * Text that is null or not a valid int gives 0, so a value of 0 can also mean the input could
     * not be parsed.
     */
    public IntWrapper( String data_ref )
    {
        try
        {
            internal_data = Integer.parseInt(data_ref);
        }
        catch ( NumberFormatException nfe )
        {
            internal_data = 0;
        }
    }

    public int getInt()
    {
        return internal_data;
    }

    public String getString()
    {
        return String.valueOf(internal_data);
    }

    public void setInt( int data_val )
    {
        internal_data = data_val;
    }

    /**
     * Same parse rule as the String constructor: bad input silently becomes 0 instead of throwing.
     */
    public void setString( String data_ref )
    {
        try
        {
            internal_data = Integer.parseInt(data_ref);
        }
        catch ( NumberFormatException nfe )
        {
            internal_data = 0;
        }
    }

    public String toString()
    {
        return this.getString();
    }

} // end class IntWrapper
