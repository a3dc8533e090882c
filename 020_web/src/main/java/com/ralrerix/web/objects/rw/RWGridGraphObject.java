package com.ralrerix.web.objects.rw;

public interface RWGridGraphObject extends RWObject {

    /**
     * Return the slice id associated with the grid object
     * 
     * @return the slice id
     */
    public int getSliceID();

    /**
     * @see com.ralrerix.web.objects.rw.RWGridGraphObject#getIfSettings()
     * 
     * @return the RWGridIfSettings object for this grid/graph.
     */
    public RWGridIfSettings getIfSettings();
}
