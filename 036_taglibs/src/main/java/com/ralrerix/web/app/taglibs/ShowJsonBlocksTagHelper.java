/*
 * Emits, for each named bean, a hidden textarea or input whose body or value holds the bean's root
 * block regenerated under the jsond content type. getContent runs only when the page's debug flags
 * include bit 8. It reuses the inherited single-bean rendering by setting each name in turn, then
 * fills the chosen template. setBeanNames and setTemplateName must be called before getContent,
 * and the template defaults to the textarea form.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.blocks.BlockContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShowJsonBlocksTagHelper extends DisplayBeanTagHelper {
    private static final boolean encodeJsonString          = false;

    private static final String CLASS_NAME                 = "com.ralrerix.web.app.taglibs.ShowJsonBlocksTagHelper";
    private static final String ATTR_CLASSNAME             = "mstrJSON";

    private static final String DEFAULT_TEMPLATE_NAME       = "textarea";
    /**
     * The three %s slots take, in order, the bean name as id, the class attribute value and the
     * generated text; the encode flag is fixed into the markup as valueEncoded="false".
     */
    private static final String TEMPLATE_FOR_TEXTAREA       = "<textarea id=\"%s\" class=\"%s\" style=\"display:none;\" valueEncoded=\"" + encodeJsonString + "\">%s</textarea>";
    private static final String TEMPLATE_FOR_INPUT          = "<input id=\"%s\" class=\"%s\" style=\"display:none;\" valueEncoded=\"" + encodeJsonString + "\" value=\"%s\" />";

    private List<String>        beanNames                  = new ArrayList<String>();
    private String              templateName               = "textarea";
    private String              templateContent            = TEMPLATE_FOR_TEXTAREA;

    @Override
    public MarkupOutput getContent()
            throws IOException {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getContent");

        MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
        if (isEnabled() == false)
            return output;

        // Stops at the first bean that yields no output or no blocks, so the names after it
        // produce nothing. For bean "grid" with the textarea template, the result is a textarea
        // with id "grid" and class "mstrJSON" holding the generated text.
        for (int i = 0; i < beanNames.size(); i++) {
            String beanName = beanNames.get(i);
            // Sets the inherited bean name, which stays set to the last processed name after the
            // loop.
            super.setBeanName(beanName);

            MarkupOutput beanOutput = super.getContent();
            if (beanOutput == null || beanOutput.getBlockCount() == 0)
                break;

            BlockContext blockContext = beanOutput.getBlockContext();
            // Clearing the renderer and forcing the jsond content type makes block 0 regenerate
            // under that type instead of through its normal renderer.
            blockContext.setRenderer(null);
            blockContext.setUnconditionalContentType("jsond");

            try {
                // If generation throws, the warning is logged and beanOutput still holds the
                // bean's own output, which is then used as the text.
                beanOutput = beanOutput.getBlock(0).generateMarkup(blockContext);
            } catch (Exception ex) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getContent", "Exception encountered when getting the root block from the MarkupOutput");
            }

            if (beanOutput == null)
                break;

            String jsonStr = beanOutput.getCopyAsString();
            String block = String.format(templateContent, beanName, ATTR_CLASSNAME, jsonStr);
            output.append(block);
            output.append(StringUtils.NEWLINE);
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getContent");

        return output;
    }

    public void setBeanNames(String beans) {
        this.beanNames.clear();
        if (StringUtils.isEmpty(beans))
            return; // must be a blank...

        String[] rawParts = beans.split(",");
        for (int ii = 0; ii < rawParts.length; ii++)
            this.beanNames.add(rawParts[ii].trim());
    }

    /**
     * Only "textarea" and "input" are accepted; any other value, or an empty one, leaves the
     * current template in place and is only logged.
     */
    public void setTemplateName(String templateName) {
        if (StringUtils.isNotEmpty(templateName)) {
            if (templateName.equals(DEFAULT_TEMPLATE_NAME)) {
                this.templateName = templateName;
                templateContent = TEMPLATE_FOR_TEXTAREA;
            } else if (templateName.equals("input")) {
                this.templateName = templateName;
                templateContent = TEMPLATE_FOR_INPUT;
            } else {
                if (Log.logger.isLoggable(Level.WARNING))
                    Log.logger.entering(CLASS_NAME, "setTemplateName", "templateName: "
                            + templateName + " is incorrect. We currently supports input and texarea.");
            }
        } else {
            if (Log.logger.isLoggable(Level.WARNING))
                Log.logger.entering(CLASS_NAME, "setTemplateName", "templateName is null.");
        }
    }

    /**
     * False without a page; otherwise true when bit 8 of the debug flags is set.
     */
    private boolean isEnabled() {
        if (_mstrPage == null)
            return false;

        int debugFlags = _mstrPage.getDebugFlags();
        return (debugFlags & 8) > 0;
    }
}
