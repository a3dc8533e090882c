package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebResultSettings;

public interface RWGridGraphSettings extends WebResultSettings {

    /**
     * Turn on / turn off Grid requests for this object
     * 
     * @param isEnabled true to enable processing on the grid, false to disable
     */
    public void setEnabled(boolean isEnabled);

    /**
     * Return whether grid processing is enabled or not for this object.
     * 
     * @return true if grid processing is enabled, false if processing is disabled
     */
    public boolean isEnabled();

    /**
     * Set the result flags used by the server.
     * 
     * @param resultFlags int value that contains all result flags as bit values
     */
    public void setResultFlags(int resultFlags);

    /**
     * Get the result flags used by the server.
     * 
     * @return int containing bit values
     */
    public int getResultFlags();

    /**
     * Get the flag indicating whether the mstr generated Grid Server code
     * should do multiple block requests when retrieving data for graphs
     */
    public boolean getRetrieveMultipleRowsForGraphs();

    /**
     * Set the flag indicating whether the mstr generated Grid Server code
     * should do multiple block requests when retrieving data for graphs.
     * Default value for this flag is false
     */
    public void setRetrieveMultipleRowsForGraphs(boolean retrieveAllRows);
}
