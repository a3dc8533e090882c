package com.ralrerix.web.app.addons;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.app.beans.RWFrameBean;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

/**
 * This add on prevents design mode RW bean execution in html mode environments.
 */
public class RWDesignModeAddOn extends AbstractAppAddOn
{

    private static final String CLASS_NAME = "com.ralrerix.web.app.addons.RWDesignModeAddOn";

    // bean name of the rw bean that will be used for pre collect data functionality
    private String _beanName = "";

    /**
     * If the frame bean is in html output format and in design mode, this sends it an event
     * that switches design mode off before data is collected.
     *
     */
    @Override
    public void preCollectData(PageComponent root)
    {

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "preCollectData", new Object[] {root});
        }

        // The cast assumes the bean found under _beanName is an RWFrameBean; with the default
        // empty name, the result depends entirely on searchChild.
        RWFrameBean frameBean = (RWFrameBean) root.getRoot().searchChild(_beanName);

        // Both values must equal 1 at the same time; any other combination leaves the bean
        // untouched.
        if ((frameBean.getOutputFormat() == 1) && (frameBean.getDesignMode() == 1))
        {
            // The event is sent to the bean directly before collectData, so the data is collected
            // in the mode set by this event.
            WebEvent event = frameBean.getWebEvent(55001);
            event.setArgumentValue(3017, String.valueOf(0));

            try
            {
                // On failure the error is only logged and collection goes on with the bean's mode
                // unchanged.
                frameBean.handleRequest(new StringRequestKeys(event, 352));
            }
            catch (WebException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "preCollectData", "Cannot change the execution mode for document: " + frameBean.getName(), e);
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "preCollectData");
        }
    }

    /**
     * Set the name of the RWFrameBean whose design mode is checked.
     *
     * @param beanName String The name of the RWFrameBean to perform the functionality on.
     */
    public void setBeanName(String beanName)
    {

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "setBeanName", new Object[] {beanName});
        }

        _beanName = beanName;

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "setBeanName");
        }
    }

    /**
     * Describe the add on.
     *
     * @return String The description of the add on.
     */
    @Override
    public String getAddOnDescription()
    {

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getAddOnDescription");
        }

        String rc = "This add on prevents design mode RW bean execution in html mode environments.";

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getAddOnDescription", rc);
        }

        return rc;
    }

}
