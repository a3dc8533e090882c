package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebException;

/**
 * Handles apply events for the page setup HTML editor.
 */
public class PageSetupHTMLEditorEventHandler extends AbstractEditorEventHandler {

    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.PageSetupHTMLEditorEventHandler";

    /**
     * the bean whose properties are saved when "apply" is clicked
     */
    private PageSetupHTMLEditorBean _bean;

    /**
     * Constructor
     */
    public PageSetupHTMLEditorEventHandler() {
        super();
        setHandlerType(105);
    }

    /**
     * Sets the web component
     *
     * @param webComponent the web component
     */
    public void setWebComponent(WebComponent webComponent) {
        super.setWebComponent(webComponent);
        // The cast fails if the component is not a PageSetupHTMLEditorBean.
        _bean = (PageSetupHTMLEditorBean) webComponent;
    }

    /**
     * Handles apply submits from the client by saving all properties of the bean.
     *
     * @param rk               the request keys
     * @return boolean the result of the operation
     * @throws WebException exception encountered when handling submit
     */
    public boolean handleApply(RequestKeys rk) throws WebException {
        boolean result = false;

        // With no bean set, nothing is saved and false is returned.
        if (_bean != null) {
            // Saving does not check validation errors first, and invalid properties are skipped
            // individually inside save().
            _bean.saveAllProperties();
            result = true;
        }
        return result;
    }
}
