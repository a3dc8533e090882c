/*
 * Wraps the bundle descriptor text produced by the parent helper in a hidden HTML element, but
 * only when the page's debug flags allow it. setTemplateName picks one of two format templates, a
 * textarea or an input. getContent fills the chosen template with the tag name as id, a fixed CSS
 * class and the descriptor text. A template name other than those two leaves the current template
 * unchanged. With no page, getContent returns empty markup.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;

import java.io.IOException;

/**
 * Renders the bundle descriptor into a hidden textarea or input element when the page runs in debug mode.
 */
public class ShowBundleDescriptorTagHelper extends BundleDescriptorTagHelper
{
    /**
     * This value is joined into both templates' valueEncoded attribute when the class loads, so
     * the output always carries valueEncoded="false"; the descriptor text goes into the markup
     * without encoding.
     */
    private static final boolean encodeJsonString = false;
    
    private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ShowBundleDescriptorTagHelper";

    private static final String ATTR_CLASSNAME = "mstrJSON";
    private static final String DEFAULT_TEMPLATE_NAME = "textarea";
    private static final String TEMPLATE_FOR_TEXTAREA = "<textarea id=\"%s\" class=\"%s\" style=\"display:none;\" valueEncoded=\"" + encodeJsonString + "\">%s</textarea>";
    private static final String TEMPLATE_FOR_INPUT = "<input id=\"%s\" class=\"%s\" style=\"display:none;\" valueEncoded=\"" + encodeJsonString + "\" value=\"%s\" />";
    
    /**
     * Both fields start on the textarea template and change only together in setTemplateName, so
     * the name and the template always match.
     */
    private String templateName = DEFAULT_TEMPLATE_NAME;
    private String templateContent = TEMPLATE_FOR_TEXTAREA;

    /**
     * Create a new helper using the textarea template.
     */
    public ShowBundleDescriptorTagHelper()
    {
        super();
    }
    
    @Override
    public MarkupOutput getContent() throws IOException
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getContent");
        }
        MarkupOutput retVal = WebBeanFactory.getInstance().newMarkupOutput();

        // The check comes before the parent is asked for content, so no descriptor is built
        // outside debug mode.
        if (!isEnabled())
        {
            return retVal;
        }
        
        String bundleDescriptor = super.getContent().getCopyAsString();
        // The arguments fill the template's three %s slots in order: id from getName, class
        // mstrJSON, then the descriptor. For example, the name b1 gives <textarea id="b1"
        // class="mstrJSON" ...>descriptor</textarea>.
        retVal.append(String.format(templateContent, super.getName(), ATTR_CLASSNAME, bundleDescriptor));
        retVal.append(StringUtils.NEWLINE);

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getContent");
        }
        
        return retVal;
    }
    
    public void setTemplateName(String name)
    {
        // A null or empty name, or any name other than textarea or input, only logs and keeps the
        // previous template.
        if (StringUtils.isNotEmpty(name))
        {
            if (name.equals(DEFAULT_TEMPLATE_NAME))
            {
                templateName = name;
                templateContent = TEMPLATE_FOR_TEXTAREA;
            }
            else if (name.equals("input"))
            {
                templateName = name;
                templateContent = TEMPLATE_FOR_INPUT;
            }
            else
            {
                if (Log.logger.isLoggable(Level.WARNING))
                {
                    Log.logger.entering(CLASS_NAME, "setTemplateName", "templateName: " + name + " is incorrect. We currently supports input and texarea.");
                }
            }
        }
        else
        {
            if (Log.logger.isLoggable(Level.WARNING))
            {
                Log.logger.entering(CLASS_NAME, "setTemplateName", "templateName is null.");
            }
        }
    }
    
    private boolean isEnabled()
    {
        if (_mstrPage == null)       // If the page is not known, we can't tell
        {                            // if this is a debug situation
            return false;
        }
        int debugFlags = _mstrPage.getDebugFlags();
        // Only the 0x0008 bit counts. For example, flags 12 (0x000C) enable the output, while
        // flags 4 do not.
        return ((debugFlags & 0x0008) > 0);
    }
     
}
