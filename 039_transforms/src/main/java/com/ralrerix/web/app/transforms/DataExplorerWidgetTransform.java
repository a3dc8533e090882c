package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.DataExplorerBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebDisplayUnits;

/**
 * The DataExplorerWidgetTransform renders the DataExplorerBean for a widget.
 */
public class DataExplorerWidgetTransform extends AbstractAppWidgetTransform
{
    /**
     * A string containing the class name. This is used by <code>Log.logp()</code> method to
     * label all logged messages from this class.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.DataExplorerWidgetTransform";

    /**
     * The associated data explorer bean.
     */
    DataExplorerBean _deb;
    
    /**
     * The associated data explorer display units.
     */
    WebDisplayUnits _units;

    /**
     * Gets the description for the DataExplorerWidget transform, as it will appear in
     * the descriptor dictionary.
     * 
     * @return String the description.
     */
    public String getDescription()
    {
        return "Transform for rendering the objects/elements collection in DataExplorerBean for Widget";
    }

    /**
     * Gets the supported bean type use when looking up the associated bean in the
     * descriptor dictionary. This is only needed for the transform to render its
     * descriptors.
     * 
     * @return Class the supported bean type.
     */
    public Class getSupportedBeanType()
    {
        if (Log.logger.isLoggable(Level.FINE)) 
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", DataExplorerBean.class);
        }
        return DataExplorerBean.class;        
    }

    /**
     * Initializes the web Transform.
     * @param paramTransformable The associated component.
     */
    public void initializeWebComponent(Transformable paramTransformable)
    {
        super.initializeWebComponent(paramTransformable);

        // The cast assumes the component set up by the superclass is a DataExplorerBean; any other
        // bean type fails here with a ClassCastException.
        this._deb = ((DataExplorerBean)this._bean);
        
        try 
        {
			// If elements() throws, the warning is logged and _units stays null, so
			// isElementList() then answers false instead of failing.
			this._units = this._deb.elements();
		} 
        catch (WebBeanException e) 
        {
        	Log.logger.logp(Level.WARNING, "DataExplorerWidgetTransform", "initializeWebComponent", e.getMessage());
		}
    }

    /**
     * Returns true if the first display unit is of the element display unit type (1048576).
     */
    public boolean isElementList ()
    {
        // An empty or missing unit collection counts as not an element list; only the first unit's
        // type is checked, so a mixed collection is judged by its head.
        if (_units != null && _units.size() > 0)
        {
            return (_units.get(0).getDisplayUnitType() == 1048576);
        }
       return false;
    }
}
