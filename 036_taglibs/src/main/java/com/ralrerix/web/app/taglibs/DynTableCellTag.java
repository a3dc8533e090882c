package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

import javax.servlet.jsp.JspException;

/**
 * The class responsible for rendering a cell of a dynamic table on a web page.
 * The DynTableTag element should be considered the parent element for the
 * DynTableCell.
 * 
 * 
 */
public class DynTableCellTag extends AbstractBodyTag {
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.DynTableCellTag"; //$NON-NLS-1$
	
	private static final long serialVersionUID = 1L;
    // instance of the helper object that this tag encapsulates
	transient DynTableCellTagHelper _helper;

	// Default constructor
	public DynTableCellTag() {
		_helper = new DynTableCellTagHelper();
	}

	public AbstractBodyTagHelper getHelper() {
		if (Log.logger.isLoggable(Level.FINE)) {
	        Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
	    }
		
		if (_helper == null) {
			_helper = new DynTableCellTagHelper();
		}
		
		return _helper;
	}

	public int doStartTag() throws JspException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "doStartTag"); //$NON-NLS-1$
		}

		// This tag must be nested inside a DynTableTag; without one, parentTag is null and the
		// getHelper call throws.
		DynTableTag parentTag = (DynTableTag) findAncestorWithClass(this,
				DynTableTag.class);
		
		DynTableTagHelper parentHelper = (DynTableTagHelper) parentTag.getHelper();
		// The parent helper is set before super.doStartTag so the cell helper can use the table
		// state as soon as it starts.
		_helper.setParentHelper(parentHelper);
				
		int result = super.doStartTag();
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "doStartTag", String.valueOf(result)); //$NON-NLS-1$
		}
		
		return result;
	}

	/**
	 * Sets the state of the feature required to display the cell.
	 * 
	 * @param aFeature
	 *            The state of the feature required to display the cell.
	 * 
	 * @deprecated
	 */
	@Deprecated
public void setFeature(String aFeature) {
        if ( Log.logger.isLoggable( Level.FINE ) ) {
            Log.logger.entering(CLASS_NAME, "setFeature", aFeature); //$NON-NLS-1$
        }
		
		// The setters use _helper directly rather than getHelper, so they assume the field is
		// still set.
		_helper.setFeature( aFeature );
		
		if ( Log.logger.isLoggable( Level.FINE ) ) {
            Log.logger.exiting(CLASS_NAME, "setFeature"); //$NON-NLS-1$
        }
	}

	/**
	 * Sets the state of the feature required to enable the cell.
	 * 
	 * @param aEnableFeature
	 *            The state of the feature required to enable the cell.
	 * 
	 * @deprecated
	 */
	@Deprecated
public void setEnableFeature(String aEnableFeature) {
        if ( Log.logger.isLoggable( Level.FINE ) ) {
            Log.logger.entering(CLASS_NAME, "setEnableFeature", aEnableFeature); //$NON-NLS-1$
        }
		
		_helper.setEnableFeature( aEnableFeature ); 
		
		if ( Log.logger.isLoggable( Level.FINE ) ) {
            Log.logger.exiting(CLASS_NAME, "setEnableFeature"); //$NON-NLS-1$
        }
	}
		
	/**
	 * Sets the valign attribute of this tag's HTML table cell counterpart.
	 * 
	 * @param aValign The valign attribute of this tag's HTML table cell counterpart.
	 */
	public void setValign(String aValign) {
        if ( Log.logger.isLoggable( Level.FINE ) ) {
            Log.logger.entering(CLASS_NAME, "setValign", aValign); //$NON-NLS-1$
        }
		
		_helper.setValign( aValign );
		
		if ( Log.logger.isLoggable( Level.FINE ) ) {
            Log.logger.exiting(CLASS_NAME, "setValign"); //$NON-NLS-1$
        }
	}	
}
