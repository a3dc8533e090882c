package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.transform.Transform;

/**
 * This is an interface for AppTransforms.
 */
public interface AppTransform extends Transform{

    /**
     * Initializes the transform with the given bean.
     * @param bean
     */
    public void initializeTransform(Transformable bean);
    
    /**
     * Initializes the per bean data used by the transform.
     * @param bean
     */
    public void initializeWebComponent(Transformable bean);
    
    /**
     * Sets whether the transform is dormant.
     */
    public void setIsDormant(boolean isDormant);
    
    /**
     * Counterpart of setIsDormant.
     */
    public boolean isDormant();
    
    /**
     * Sets whether the IFRAME display mode is used.
     */
    public void setIFrameDisplayMode(boolean frameless);
    
    /**
     * Counterpart of setIFrameDisplayMode.
     */
    public boolean isIFrameDisplayMode();
    
    /**
     * Set the current display mode
     */
    public void setDisplayMode(String displayMode);
    
    /**
     * @return the current display mode
     */
    public String getDisplayMode();

}
