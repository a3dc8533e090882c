/*
 * JSP tag that hands its bean-names and template-name attributes to a ShowJsonBlocksTagHelper,
 * which produces the markup; each setter only forwards the value and logs entry and exit at FINE.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

public class ShowJsonBlocksTag extends DisplayBeanTag {
    private static final long   serialVersionUID           = -5264397459926592695L;
    private static final String CLASS_NAME                 = "com.ralrerix.web.app.taglibs.ShowJsonBlocksTag";
    /**
     * Transient, so it is absent after deserialization until getHelper recreates it.
     */
    private transient ShowJsonBlocksTagHelper _helper      = new ShowJsonBlocksTagHelper();

    @Override
    public AbstractNoBodyTagHelper getHelper() {
        if (Log.logger.isLoggable(Level.FINE))
          Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
        if (_helper == null)
          _helper = new ShowJsonBlocksTagHelper();
        return _helper;
    }

    /**
     * Takes a comma-separated list, which the helper splits and trims.
     */
    public void setBeanNames(String beanNames) {
        if (Log.logger.isLoggable(Level.FINE))
          Log.logger.entering(CLASS_NAME, "setBeanNames", beanNames);
        _helper.setBeanNames(beanNames);
        if (Log.logger.isLoggable(Level.FINE))
          Log.logger.exiting(CLASS_NAME, "setBeanNames");
    }

    public void setTemplateName(String templateName) {
        if (Log.logger.isLoggable(Level.FINE))
          Log.logger.entering(CLASS_NAME, "setTemplateName", templateName);
        _helper.setTemplateName(templateName);
        if (Log.logger.isLoggable(Level.FINE))
          Log.logger.exiting(CLASS_NAME, "setTemplateName");
    }
}
