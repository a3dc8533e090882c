package com.ralrerix.workbench.common.interfaces;

/**
 * Defines the interface for GUI setting
 * 
 * 
 */
public interface IGUISetting {
    /**
     * Sets the parent's caption
     * 
     * 
     */
    public void setParentCaption(String newName);

    /**
     * returns parent's caption
     * 
     * 
     */
    public String getParentCaption();
}
