package com.ralrerix.web.objects;

/**
 * @see WebMetric
 * @see WebAttribute 
 *  
 */
public interface WebMDXSource extends WebMDXDisplayUnit
{
    // Standard
    /**
     * Get the DB role associated with this source
     */
    public WebDBRole getDBRole();
    
    /**
     * Index-based access to the catalogs of this source, paired with size().
     */
    public WebMDXCatalog get(int index) throws WebObjectsException;
    public int size() throws WebObjectsException;
    
    public WebDisplayUnits getChildUnits() throws WebObjectsException;
}
