package com.ralrerix.web.app.beans;

public interface DerivedElementFormatEditorBean extends TabManagerBean
{

    /*
     * sets the selected format index
     */
    public abstract void setSelectedFormatIdx( int index );

    /**
     * return the selected format index
     */
    public abstract int getSelectedFormatIdx();

}
