package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.rw.RWGridGraphObject;
import com.ralrerix.web.objects.rw.RWGridIfSettings;

/**
 * Implements a RWGridGraph
 * 
 *
 */
class RWGridGraphObjectImpl extends RWObjectImpl implements RWGridGraphObject
{
    /**
     * Slice Id used by this Grid Object - defaults to 1
     */
    private int sliceID = 1;
    
    private final static String CLASSNAME = "com.ralrerix.web.objects.RWGridGraphObjectImpl";
    /**
     * Constructor for grid / graph object
     * 
     * @param unitImpl unit implementation owning the grid graph
     */
    RWGridGraphObjectImpl(RWUnitDefImpl unitImpl)
    {
        super(unitImpl);
    }
    
    /**
     * Set the slice ID for this grid/graph object
     * @param id
     */
    void setSliceID(int id)
    {
        sliceID = id;
    }
    
    /**
     * Return the slice id associated with the grid object
     * 
     * @return the slice id
     */
    public int getSliceID()
    {
    	// The level check avoids building the log string when FINE logging is off.
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.logp(Level.FINE, CLASSNAME, "getSliceID", "Property value", String.valueOf(sliceID));
    	}
        return sliceID;
    }
    
    /**
	 * Return the slice ID associated with the grid object
	 * (This method does not log.)
	 * 
	 * @return the slice ID
	 */
    int getSliceIDImpl()
    {
	// This gives internal callers the slice ID without the logging done by getSliceID.
	return sliceID;
    }

    /**
     * @see com.ralrerix.web.objects.rw.RWGridGraphObject#getIfSettings()
     * 
     * @return the RWGridIfSettings object for this grid/graph.
     */
    public RWGridIfSettings getIfSettings()
    {
        // This assumes the definition behind this object is a RWGridGraphDefImpl.
        return ((RWGridGraphDefImpl)getDefImpl()).getIfSettings();
    }
}
