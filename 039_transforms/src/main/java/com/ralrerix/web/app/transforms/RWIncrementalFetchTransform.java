/*
 * Renders the incremental fetch navigation control for a document bean.
 * transformForRequestSuccessful checks whether the instance's fetch settings report fetching as
 * available. If so, it builds the control through getIncrementalFetchComponent and renders it.
 * That method fills the control from the bean's block start, block size and total element count,
 * and from two formal parameters giving list size and navigation buttons. The transform is not
 * displayed while the bean has partial display enabled.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.IncrementalFetch;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.rw.RWIncrementalFetchSettings;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

public class RWIncrementalFetchTransform extends AbstractRWTransform {
    private static final String CLASS_NAME =
        "com.ralrerix.web.app.transforms.RWIncrementalFetchTransform";

    // these are the formal parameter members referencing the parameters.
    protected FormalParameter increFetchNavigationType              = addFormalParameter("increFetchNavigationType", 2, 5,
        "Formal parameter that specifies which type of incremental fetch navigation will be enabled.");
    /**
     * Passed to the control as listSize; it is registered with the same arguments as the
     * navigation-type parameter.
     */
    protected FormalParameter increFetchBlockCountOnRow              = addFormalParameter("increFetchBlockCountOnRow", 2, 5,
        "This is the incremental fetch step on row used in the transform");


    /**
     * Constructs new transform object.
     */
    public RWIncrementalFetchTransform() {
        super();

        // The annotations can be set here because field initializers, including both
        // addFormalParameter calls, run after super() and before this body.
        setAnnotation(increFetchNavigationType, FormalParameterAnnotation.USABLE);

        setAnnotation(increFetchBlockCountOnRow, FormalParameterAnnotation.USABLE);
    }


    public void transformForRequestSuccessful(MarkupOutput output) {

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", output);
        }

        // A WebBeanException while reading the settings makes shouldDisplayIncrementalFetch return
        // false, so nothing is rendered.
        if (shouldDisplayIncrementalFetch())
        {
                IncrementalFetch incrementalFetch = getIncrementalFetchComponent();
                incrementalFetch.renderElement(output);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
        }

    }

    public boolean shouldDisplayIncrementalFetch()
    {
        try 
        {   
            return getRWBean().getRWInstance().getIncrementalFetchSettings().isFetchAvailable();
        }
        catch (WebBeanException e)
        {
            return false;
        }
    }

    /**
     * Not displayed when partial display is enabled.
     */
    protected boolean shouldDisplay()
    {
        // Partial display is checked first, so the parent's checks run only when it is off.
        return !getRWBean().isPartialDisplayEnabled() && super.shouldDisplay();
    }

    protected IncrementalFetch getIncrementalFetchComponent()
    {
        // The control is created and initialised outside the try block, so a failed settings
        // lookup still returns it, only without the properties set below.
        IncrementalFetch incrementalFetch = GuiElementFactory.getInstance().newIncrementalFetch(getAppContext());
        incrementalFetch.initializeIncrementalFetch();

        try
        {
            RWBean rwBean = getRWBean();
            RWIncrementalFetchSettings settings = rwBean.getRWInstance().getIncrementalFetchSettings();
            
            // Formal parameter values read through getIntValue become listSize and navButtons on
            // the control.
            Integer increFetchBlockCountOnRowNum = getIntValue(increFetchBlockCountOnRow);
            Integer increFetchNavigationTypeValue = getIntValue(increFetchNavigationType);
            incrementalFetch.setWebComponent(rwBean);
            incrementalFetch.setUseIFrame(isIFrameEnabled());
            incrementalFetch.setProperty("blockBegin", settings.getBlockBegin());
            incrementalFetch.setProperty("blockCount", settings.getBlockCount());
            incrementalFetch.setProperty("totalCount", settings.getTotalElements());
            incrementalFetch.setProperty("listSize", increFetchBlockCountOnRowNum);
            incrementalFetch.setProperty("navButtons", increFetchNavigationTypeValue);
            incrementalFetch.setProperty("useForm", Boolean.FALSE);
            incrementalFetch.setProperty("elemDisplay", Boolean.FALSE);
            incrementalFetch.setProperty("showDisabled", Boolean.TRUE);

            // The fetch event comes from the bean for the given event code, and goToArgId is a
            // fixed code passed through unchanged.
            incrementalFetch.setProperty("fetchEvent", rwBean.getWebEvent(2048110));
            incrementalFetch.setProperty("goToArgId", 2048165);

        } catch (WebBeanException e) {
            // After this warning the partly configured control is still returned and rendered by
            // the caller.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getIncrementalFetchComponent", "Cannot render incremental fetch: couldn't retrieve pageInfo for links", e);
        }

        return incrementalFetch;
    }
    
        /**
         * Returns description of this transform.
         */
        public String getDescription() {
            // The description is a fixed string; the logging calls only bracket its return.
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASS_NAME, "getDescription");
            }
            String desc = "This is the Transform that renders a incremental fetch view of RW Bean.";
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASS_NAME, "getDescription", desc);
            }
            return desc;
        }
    
}
