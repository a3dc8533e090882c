package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;

/**
 * Implementation of the AppBean powering GUI editors for setting formatting (see
 * WebFormattingEditorBean) which may then be used downstream for custom display of filters in report views.
 */
public class FilterDetailsFormattingEditorBeanImpl extends AbstractPersistableAppComponent implements FilterDetailsFormattingEditorBean
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.FilterDetailsFormattingEditorBeanImpl";//$NON-NLS-1$

    /*
     * This bean behaves similar to a string wrapper. It stores the object types in a single
     * delimited string.
     */
    private String _selectedTypes = ""; //$NON-NLS-1$

    /**
     * Sets the selected filterDetailsFormattedObjectTypes for persistence.
     * 
     * @param str The selected Object ID's as a delimited single String.
     */
    public void setSelectedObjectID(String str)
    {
        // The string is stored as given, with no null check or parsing. Its delimiter format is
        // left to callers.
        this._selectedTypes = str;

        // Children are invalidated on every set, even when the value is unchanged, so dependent
        // state is rebuilt.
        this.invalidateChildrenState();
    }
    
    /**
     * Gets the filterDetailsFormattedObjectTypes selected so far.
     * 
     * @return Selected Object ID's as a delimited single String.
     */
    public String getSelectedObjectID()
    {
        // The level check means the logging call is skipped when FINE is off.
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSelectedObjectID", "Property value", _selectedTypes);//$NON-NLS-1$ //$NON-NLS-2$
        return _selectedTypes;
    }
}
