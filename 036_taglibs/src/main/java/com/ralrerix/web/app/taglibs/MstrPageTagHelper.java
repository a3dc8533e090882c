/*
 * Base helper that holds the page component a tag renders for and derives from it the container
 * services and parameter builders that subclasses use. setPageComponent must be called before
 * those methods are useful, and cleanState drops the page so the instance can be reused. Both
 * builders come pre-filled with the request's mstrwid value and, for sessionless requests, the
 * mstrSmgr session attribute. getContainerServices and both builder methods return null when the
 * page or its application context is missing, and the builders also when no container services are
 * found.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.ParameterBuilder;

/**
 * A superclass for all Mstr Tag helper
 */
public class MstrPageTagHelper extends CoreTagHelper {

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.MstrPageTagHelper";
	/**
	 * Set by setPageComponent and cleared by cleanState; subclasses read it directly and treat
	 * null as having nothing to render.
	 */
	protected PageComponent _mstrPage;
	
	public void setPageComponent(PageComponent mstrPage) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINER, CLASS_NAME, "setPageComponent", "Property value", mstrPage);
        }
        _mstrPage = mstrPage;
    }
	
    /**
     * Remove any accumulated state, to allow this Tag Helper instance
     * to be reused.
     */
    public void cleanState() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "cleanState");
        }
        // Parent state is cleared before the page reference is dropped.
        super.cleanState();
		_mstrPage = null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "cleanState");
        }
    }
    
    /**
     * @param attrValue A string value.
     * @return Integer value of this string.
     */
    protected int resolveNumericAttribute(String attrValue) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "resolveNumericAttribute", attrValue);
        }
        // The value is first read with HTTPHelper.fixInt using a fallback of 0; a zero result
        // triggers a second attempt through ReflectionHelper.getEnumerationValue, so a symbolic
        // name can stand in for the number, and a literal "0" also goes through that lookup.
        int value = HTTPHelper.fixInt(attrValue, 0);
        if (value == 0) {
            value = HTTPHelper.fixInt(ReflectionHelper.getEnumerationValue(attrValue), 0);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "resolveNumericAttribute", String.valueOf(value));
        }
        return value;
    }

    protected ContainerServices getContainerServices() {
    	if (_mstrPage == null) {
    		return null;
    	}
    	
    	AppContext appContext = _mstrPage.getAppContext();
    	if (appContext == null) {
    		return null;
    	}
    	
    	return appContext.getContainerServices();
    }
    
    /**
     * Return an uninitialized URI parameter builder object with global application-wide page state parameters pre-populated.
     */
    protected ParameterBuilder newURIBuilder() {
    	ContainerServices cs = getContainerServices();
    	if (cs == null || _mstrPage == null) {
    		return null;
    	}

    	// The container creates the builder, which then receives the global page-state parameters
    	// before it is returned.
    	ParameterBuilder uriBuilder = cs.newURIParameterBuilder();
    	insertGlobalPageStateParameters(_mstrPage.getAppContext(), cs, uriBuilder);
        return uriBuilder;
    }

    /**
     * Return an uninitialized HiddenInput parameter builder object with global application-wide page state parameters pre-populated.
     */
    protected ParameterBuilder newHiddenInputBuilder() {
    	ContainerServices cs = getContainerServices();
    	if (cs == null || _mstrPage == null) {
    		return null;
    	}

    	ParameterBuilder hiddenInputBuilder = cs.newHiddenInputParameterBuilder();
    	insertGlobalPageStateParameters(_mstrPage.getAppContext(), cs, hiddenInputBuilder);
        return hiddenInputBuilder;
    }

    private static void insertGlobalPageStateParameters(AppContext appContext, ContainerServices cs, ParameterBuilder builder) {
    	if (appContext == null || cs == null) {
    		return;
    	}
    	
    	RequestKeys rk = appContext.getRequestKeys();
    	// Parameters are added only when the request carries mstrwid, and only its first value is
    	// used; mstrSmgr is read from the session and added only for sessionless requests.
    	if (rk.getValueCount("mstrwid") > 0) {
    		builder.addParameter("mstrwid", rk.getValue("mstrwid", 0));
    		if (cs.isSessionlessRequest()) {
    			builder.addParameter("mstrSmgr", (String)cs.getSessionAttribute("mstrSmgr"));
    		}
    	}
    }
}
