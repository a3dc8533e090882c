/*
 * Implements a browser tab that exposes the working set of the report shown by its target bean.
 * prepareTabContentsList reads the working set from a ReportBean target whose XML status is 3 and
 * caches it in _currentWorkingSet. getContents reads that cache and fills it on first use, while
 * generateOutput refreshes it before rendering through the configured transform. Availability
 * depends on the report-objects-window feature of both this bean and its target. Requests go to a
 * ReportWorkingSetTabBeanEventHandler created as the default event handler.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebWorkingSet;

class ReportWorkingSetBrowserTabBeanImpl extends AbstractObjectBrowserTabBean
         implements ReportWorkingSetBrowserTabBean
{

	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ReportWorkingSetBrowserTabBeanImpl";
	/**
	 * Working set last read from the target report. Only prepareTabContentsList sets it and never
	 * clears it, so an earlier value survives when a later read finds none.
	 */
	private WebWorkingSet _currentWorkingSet;
	
    //
    // com.ralrerix.web.app.beans.AbstractObjectBrowserTabBean implementation
    //
    
    /**
     * The filter is only logged; this tab does not filter its objects.
     */
    public void setObjectFilter(String filter)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "setObjectFilter", "Property value",  filter); //$NON-NLS-1$
        
    }

    /**
     * Always returns an empty array, matching setObjectFilter, which stores nothing.
     */
    public int[] getObjectFilter()
    {
    	if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "getObjectFilter", "Property value");  //$NON-NLS-1$ //$NON-NLS-2$
        return new int[0];
    }

    /**
     * The index is only logged, and the result is an empty array for any index, including negative
     * ones.
     */
    public int[] getObjectFilter(int index)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "getObjectFilter", "Property value", String.valueOf(index));  //$NON-NLS-1$ //$NON-NLS-2$
        return new int[0];
    }  

    public boolean isAvailable()
    {
    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.entering(CLASS_NAME, "isAvailable"); //$NON-NLS-1$
    	boolean isAvailable;
    	
    	 //check our feature first
    	isAvailable = isFeatureAvailable("report-objects-window");
    	
    	 //if TargetBean is defined arbitrate availability with it
    	if (getTargetBean() != null)	
        {
        	// Both this tab and a present target must allow the feature; with no target, only this
        	// bean's own feature decides.
        	isAvailable = isAvailable && getTargetBean().isFeatureAvailable("report-objects-window");
        }
    	
    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASS_NAME, "isAvailable", String.valueOf(isAvailable)); //$NON-NLS-1$ 
    	return isAvailable;
    }
    
    @Override
	public void prepareTabContentsList() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "prepareTabContentsList"); //$NON-NLS-1$
		
		// A target that is not a ReportBean, including null, leaves the cached working set
		// untouched.
		WebComponent comp = getTargetBean();
		
		if (comp instanceof ReportBean) {
			ReportBean targetBean = (ReportBean)comp;
			
			try {
				// The report instance is consulted only when getXMLStatus returns 3; any other
				// status keeps the current cache.
				if (targetBean.getXMLStatus() == 3) {
					WebReportInstance reportInstance = targetBean.getReportInstance();
					
					if (reportInstance != null) {
						if (reportInstance.getWorkingSet() != null) {
							_currentWorkingSet = reportInstance.getWorkingSet();
						}
					}
				}
			} catch (WebObjectsException e) {
				// Failures are logged as warnings and swallowed, so generateOutput still goes on
				// to render with whatever working set was cached.
				Log.logger.logp(Level.WARNING, CLASS_NAME, "prepareTabContentsList", e.getMessage());
			} catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "prepareTabContentsList", e.getMessage());
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "prepareTabContentsList"); //$NON-NLS-1$
	}
    
    public Object getContents()
    {
    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.entering(CLASS_NAME, "getContents"); //$NON-NLS-1$
    	
    	// Lazy fill: the target is read only while nothing is cached, so a cached set is returned
    	// without rechecking the report. The result can still be null if preparation finds no
    	// working set.
    	if (_currentWorkingSet == null) {
    		prepareTabContentsList();
    	}
    	
    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASS_NAME, "getContents", _currentWorkingSet); //$NON-NLS-1$
    	
    	return (_currentWorkingSet);
    }    
    
    public int getContentsType()
    {         
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "getContentsType", "Property value", String.valueOf(3));  //$NON-NLS-1$ //$NON-NLS-2$
        // The same constant 3 is returned on every call and logged as the property value.
        return 3;
    }    
    
     

    public MarkupOutput generateOutput()
    {
    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.entering(CLASS_NAME, "generateOutput"); //$NON-NLS-1$
    	
        MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
        
        // Refreshes the cache on every render, unlike getContents, so the output reflects the
        // target's current working set.
        prepareTabContentsList();
        
        try {
        	MarkupOutput result = null;
        	
        	TransformInstance ti = getTransformInstance();
        	
        	// Transforms only when a transform instance exists and its transform accepts this
        	// bean. Otherwise the output stays empty and a warning is logged.
        	if ((ti != null) && (ti.getTransform().canTransform(this))) {
        		result = transform(ti); 
        		output.append(result);
        	} else {
        		Log.logger.logp(Level.WARNING, CLASS_NAME, "generateOutput", "No transform was found to use with ReportWorkingSetBrowserTab.");
        	}
		} catch (Exception e) {
			// Any exception from the transform is logged and the output is still returned, so
			// callers never see the error.
			Log.logger.logp(Level.WARNING, CLASS_NAME, "generateOutput", "Error while transforming ReportWorkingSetBrowserTab: " + e.getMessage());
		}
        
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "generateOutput", output); //$NON-NLS-1$
		
        return output;
    }

    protected void doFlatState(FlatStateSerializer serializer, int iVersion, FlatStateTokenizer tokenizer)
    {
    	if (Log.logger.isLoggable(Level.FINE))	
    		Log.logger.entering(CLASS_NAME, "doFlatState", new Object[] {serializer, String.valueOf(iVersion), tokenizer}); //$NON-NLS-1$
        // Adds no state of its own; _currentWorkingSet is not written here and is refilled by
        // prepareTabContentsList when next needed.
        super.doFlatState(serializer, iVersion, tokenizer);
        if (Log.logger.isLoggable(Level.FINE))
        	Log.logger.exiting(CLASS_NAME, "doFlatState"); //$NON-NLS-1$
    }

    protected WebEventHandler newDefaultEventHandler()
    {
        // Pairs this tab with the handler that forwards working-set manipulations to the target
        // report.
        return new ReportWorkingSetTabBeanEventHandler();
    }
    
    public WebFeatures getFeaturesManager()
    {
        // Created on the first call and then reused from the inherited _features field.
        if (_features == null) {
            _features = new ReportWorkingSetBrowserTabBeanFeaturesImpl(this);
        }
        return _features;
    }
}
