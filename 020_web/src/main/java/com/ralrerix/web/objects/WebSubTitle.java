package com.ralrerix.web.objects;

/**
 * WebSubTitle object is the sub title of a report grid title
 * 
 */
public abstract interface WebSubTitle extends WebTitleUnit {
    /**
     * Returns the title name if the subtitle refers to title name (in case
     * custom group).
     * 
     */
    public abstract String getName();
    
    /**
     * Retrieves the target of WebObject associated with a WebSubTitle objects
     *
     * @return target of associated WebObject
     **/
    public abstract WebObjectInfo getTarget() throws WebObjectsException;
    /**
     * Returns the instance of WebSubTitles object. A WebSubTitles object is a
     * collection of WebSubTitle objects
     */
    public abstract WebSubTitles getSubTitles(); 
    
    /**
     * Returns the index of this sub title unit in its parent title field.  Index starts from 1.
     */
    public int getIndex();
    
    /** 
     * Returns the high order base form ID.
     */
    public int getBaseFormID(); 
}
