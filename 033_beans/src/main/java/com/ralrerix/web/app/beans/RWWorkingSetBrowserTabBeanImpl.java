/*
 * Supplies an object-browser tab whose contents are the data sets read from the definition of a
 * target RWBean. prepareTabContentsList fills the cached _dataSets field only when the target is
 * an RWBean whose XML status equals 3. getContents fills that cache lazily, while generateOutput
 * reloads it every time before handing this bean to its transform. Object filters are ignored and
 * come back as empty arrays, and hasAttributeLinks consults the attribute links of the same
 * definition. An attribute remapping error can be stored and queried, and failures while reading
 * the definition or transforming are logged as warnings rather than thrown.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.rw.RWAttributeLinks;
import com.ralrerix.web.objects.rw.RWDataSets;

class RWWorkingSetBrowserTabBeanImpl extends AbstractObjectBrowserTabBean implements RWWorkingSetBrowserTabBean, FrameElement {
	private static final String           CLASS_NAME = "com.ralrerix.web.app.beans.RWWorkingSetBrowserTabBeanImpl";
	/**
	 * Cached data sets; null until a prepare succeeds. A prepare that is skipped or throws does
	 * not reassign it, so it keeps whatever an earlier call loaded.
	 */
	private RWDataSets            _dataSets;
	/**
	 * Set only through setAttributeRemappingErrorInfo; any non-null value makes
	 * hasAttributeRemappingError return true, and passing null clears it.
	 */
	private AttributeRemappingError remappingError;
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.beans.ObjectBrowserTabBean#setObjectFilter(java.lang.String)
	 */
	@Override
	public void setObjectFilter(String filter) {
		// The filter is only logged at FINE and is not stored, so both getObjectFilter variants
		// keep returning empty arrays.
		if (Log.logger.isLoggable(Level.FINE))
		    Log.logger.logp(Level.FINE, CLASS_NAME, "setObjectFilter", "Property value", filter);

	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.beans.ObjectBrowserTabBean#getObjectFilter()
	 */
	@Override
	public int[] getObjectFilter() {
		if (Log.logger.isLoggable(Level.FINE))
		    Log.logger.logp(Level.FINE, CLASS_NAME, "getObjectFilter", "Property value");

		// Object filters are not supported for a RWWorkingSetBrowserTabBean.
		return new int[0];
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.beans.ObjectBrowserTabBean#getObjectFilter(int)
	 */
	@Override
	public int[] getObjectFilter(int index) {
		// The index takes no part in the result; it is only logged.
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getObjectFilter", "Property value", String.valueOf(index));

		// Object filters are not supported for a RWWorkingSetBrowserTabBean.
		return new int[0];
	}

	 /**
     * Prepares the tab contents from the data sets of the target document bean.
     */
    @Override
    public void prepareTabContentsList() {
    	if ( Log.logger.isLoggable(Level.FINE) ) {
    		Log.logger.entering(CLASS_NAME, "prepareTabContentsList");
    	}

    	WebComponent targetBean = getTargetBean();
    	// The instanceof test also rejects a null target, and the status check gates reading the
    	// definition.
    	if (targetBean instanceof RWBean 
    		&& (targetBean).getXMLStatus() == 3) {
    		RWBean rwBean = (RWBean) targetBean;
    		try {
    			// Any exception in this chain, including a null instance or definition, is caught
    			// and logged, leaving _dataSets at its previous value.
    			_dataSets = rwBean.getRWInstance().getDefinition().getDataSets();
    		} catch (Exception e) {
    			Log.logger.logp(Level.WARNING, CLASS_NAME, "prepareTabContentsList",
   					"Error retrieving data elements: " + e.getMessage());
    		}
    	}
    	
    	if ( Log.logger.isLoggable(Level.FINE) ) {
    		Log.logger.exiting(CLASS_NAME, "prepareTabContentsList");
    	}
    }
    
	@Override
	public Object getContents() {
		if ( Log.logger.isLoggable(Level.FINE) ) {
    		Log.logger.entering(CLASS_NAME, "getContents");
    	}
		
		// Loads only while the cache is null; if loading fails, null is returned and the next call
		// tries again.
		if (_dataSets == null) {
			prepareTabContentsList();
		}
		
    	if ( Log.logger.isLoggable(Level.FINE) ) {
    		Log.logger.exiting(CLASS_NAME, "getContents", _dataSets);
    	}
		return _dataSets;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.beans.ObjectBrowserTabBean#getContentsType()
	 */
	@Override
	public int getContentsType() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "getContentsType", "Property value", String.valueOf(2));
		
		// Fixed value, independent of the target bean and of the loaded data sets.
		return 2;
	}

   /**
    * Gets the HTML output from this bean.  As a subclass of
    * transformable bean, a transform is used to generate the output.
    **/
   @Override
   public MarkupOutput generateOutput() {
    	if ( Log.logger.isLoggable(Level.FINE) ) {
    		Log.logger.entering(CLASS_NAME, "generateOutput");
    	}
    	
    	MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
    	
    	// Refresh the data sets based on the target bean.
        prepareTabContentsList();
    	try {
    		MarkupOutput toAppend = null;
    		TransformInstance ti = getTransformInstance();
    		// The transform must accept this bean; otherwise a warning is logged and the returned
    		// markup stays empty.
    		if ((ti != null) && ti.getTransform().canTransform(this)) {
	    		// Transform the given object
	    		toAppend = transform(ti);
	    		// If a markup output was returned, append it to the return value
				output.append(toAppend);
			} else {
				// Exceptions thrown by transform are caught below, so callers receive the empty
				// markup output instead of an error.
				Log.logger.logp(Level.WARNING, 
						CLASS_NAME,
						"generateOutput",
						"No transform was found to use with RWWorkingSetBrowserTab.");
			}

	    } catch (Exception e) {
			// Log
	    	Log.logger.logp(Level.WARNING, 
	    		CLASS_NAME,
	    		"generateOutput",
	    		"Error while transforming RWWorkingSetBrowserTab: " + e.getMessage());
	    }    	
    	if ( Log.logger.isLoggable(Level.FINE) ) {
    		Log.logger.exiting(CLASS_NAME, "generateOutput", output);
    	}
    	return output;
    }
   
   @Override
   public boolean hasAttributeLinks(WebObjectInfo object) {
       if ( Log.logger.isLoggable(Level.FINE) ) {
           Log.logger.entering(CLASS_NAME, "hasAttributeLinks");
       }
       // Stays false when the target is not a qualifying RWBean, when the definition has no
       // attribute links, or when the lookup throws.
       boolean hasAttrLinks = false;
       WebComponent targetBean = getTargetBean();
       if (targetBean instanceof RWBean 
           && (targetBean).getXMLStatus() == 3) {
           RWBean rwBean = (RWBean) targetBean;
           try {
        	   RWAttributeLinks attributeLinks = rwBean.getRWInstance().getDefinition().getAttributeLinks();
        	   if (attributeLinks != null) {
        		   hasAttrLinks = attributeLinks.hasAttributeLinks(object);
        	   }
           } catch (Exception e) {
               Log.logger.logp(Level.WARNING, CLASS_NAME, "hasAttributeLinks",
                   "Error retrieving attribute links: " + e.getMessage());
           }
       }
       if ( Log.logger.isLoggable(Level.FINE) ) {
           Log.logger.exiting(CLASS_NAME, "hasAttributeLinks");
       }
       return hasAttrLinks;
   }
    
    @Override
    protected void doFlatState(FlatStateSerializer s, int flags,
                               FlatStateTokenizer t) {
    	if ( Log.logger.isLoggable(Level.FINE) ) {
    		Log.logger.entering(CLASS_NAME, "doFlatState", new Object[]{s, String.valueOf(flags), t});
    	}
        // Adds nothing of its own to the flat state, so the private _dataSets and remappingError
        // fields are not serialized here.
        super.doFlatState(s, flags, t);
        if ( Log.logger.isLoggable(Level.FINE) ) {
    		Log.logger.exiting(CLASS_NAME, "doFlatState");
    	}
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.beans.WebBeanImpl#newDefaultEventHandler()
     */
    @Override
    protected WebEventHandler newDefaultEventHandler() {
        // No default event handler is created for this tab.
        return null;
    }

    @Override
    public boolean isEnabled() {
        // Always enabled.
        return true;
    }

	@Override
	public void setAttributeRemappingErrorInfo(AttributeRemappingError remappingError){
		this.remappingError = remappingError;
	}

	@Override
	public AttributeRemappingError getAttributeRemappingError(){
		return remappingError;
	}
	
	@Override
	public boolean hasAttributeRemappingError() {
		return (remappingError != null);
	}
}
