package com.ralrerix.web.app.addons;

import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;

/**
 * Base class for add-ons. The collect data hooks do nothing by default and collect data is always required.
 */
public abstract class AbstractAppAddOn implements AppAddOns {
    
    /**
     * Cached per add-on instance; null means not computed yet, so the first non-null RequestKeys
     * decides the answer for every later call.
     */
    private Boolean _isIframeRequest;
    
    @Override
    public void preCollectData(PageComponent page) {
    }
    
    @Override
    public void postCollectData(PageComponent page) {
    }
    
    @Override
    public boolean isCollectDataRequired(PageComponent page, WebComponent component) {
        return true;
    }
    
    /**
     * Returns null when the page has no app context, so callers must handle a null result.
     */
    protected RequestKeys getRequestKeys(PageComponent page) {
        
        if (page.getAppContext() == null) {
            return null;
        }
        
        return page.getAppContext().getRequestKeys();
    }
    
    protected boolean isIFrameRequest(RequestKeys rk) {
        // the result is computed once and cached
        if (_isIframeRequest == null && rk != null) {
            String isIframe = rk.getValue("iframe");
            _isIframeRequest = isIframe != null && isIframe.equalsIgnoreCase("true") ? Boolean.TRUE : Boolean.FALSE;
        }
        
        // With no RequestKeys ever seen, the answer is false and nothing is cached, so a later
        // call with keys can still compute it.
        return _isIframeRequest != null ? _isIframeRequest : false;
    }
    
}
