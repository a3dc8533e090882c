package com.ralrerix.web.objects;

import com.ralrerix.web.objects.rw.RWGridGraphSettings;

/*
 * Implements the result settings for a grid/graph.
 * 
 *
 */
class RWGridGraphSettingsImpl extends WebResultSettingsImpl
        implements
            RWGridGraphSettings
{
    /**
     * Constructor
     */
    public RWGridGraphSettingsImpl()
    {
    }

    /**
     * Turn on / turn off Grid requests for this object
     * 
     * @param isEnabled true to enable processing on the grid, false to disable
     */
    public void setEnabled(boolean isEnabled)
    {
        this.isEnabled = isEnabled;
    }
    
    /**
     * Return whether grid processing is enabled or not for this object.
     * 
     * @return true if grid processing is enabled, false if processing is disabled
     */
    public boolean isEnabled()
    {
        return isEnabled;
    }    

    /**
     * Set the result flags used by the server.
     * 
     * @param resultFlags int value that contains all result flags as bit values
     */
    public void setResultFlags(int resultFlags)
    {
        this.resultFlags = resultFlags;
    }

    /**
     * Get the result flags used by the server.
     * 
     * @return int containing bit values
     */
    public int getResultFlags()
    {
        return resultFlags;
    }

    /**
     * Get the flag indicating whether the mstr generated Grid Server code
     * should do multiple block requests when retrieving data for graphs
     */
    public boolean getRetrieveMultipleRowsForGraphs()
    {
        return retrieveAllRows;
    }

    /**
     * Set the flag indicating whether the mstr generated Grid Server code
     * should do multiple block requests when retrieving data for graphs.
     * Default value for this flag is false
     */
    public void setRetrieveMultipleRowsForGraphs(boolean retrieveAllRows)
    {
        this.retrieveAllRows = retrieveAllRows;
    }

    /**
     * Get the second half of RW-specific result flags
     */
    int getResultFlags2()
    {
        // Bits set by the base class are kept, and the multiple-block request bit is only added on
        // top of them.
        int resultFlags2 = super.getResultFlags2();
        if (this.retrieveAllRows)
        {
            // For example, if the base returns 0x1 and retrieveAllRows is true, the result is
            // 0x2000001.
            resultFlags2 |= 0x2000000;
        }
        return resultFlags2;
    }

    /**
     * Result flags indicate how to get the data
     * 
     * @see #getResultFlags()
     * 
     * @see #setResultFlags
     */
    private int resultFlags = 0;

    /**
     * Boolean indicating whether the mstr generated Grid Server code
     * should do multiple block requests when retrieving data
     */
    private boolean retrieveAllRows = false;

    /**
     * Indicating whether this grid object is enabled for grid
     * service processing.
     */
    private boolean isEnabled = false;
}
