/*
 * Renders the drill filter editor for DrillFilterEditorBean. It reports that bean type and a
 * description, logging each at FINE level. It configures the editor frame and renders the contents
 * inside a wrapping div. When no layout renders, it writes an incremental-fetch checkbox script
 * and descriptor text instead. The client script dependency is registered before the parent
 * renders its JavaScript.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.DrillFilterEditorBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.LayoutTransform;

public class DrillFilterEditorTransform extends AbstractEditorTransform implements LayoutTransform
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.DrillFilterEditorTransform";

    /**
     * @see com.ralrerix.web.beans.Transform#getSupportedBeanType()
     */
    @Override
    public Class getSupportedBeanType() 
    {
        Class beanType = DrillFilterEditorBean.class;
        // The guard only avoids building the log record when FINE is off; the bean type is
        // returned either way.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType",
                    "Property value", beanType);
        }
        return beanType;
    }

    /**
     * @see com.ralrerix.web.beans.Transform#getDescription()
     */
    public String getDescription() 
    {
        String descript = "This transform used by the drill filter editor bean, " +
            "will allow the user to perform drill filter on selections for reports and " +
            "report writer documents.";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription",
                    "Property value", descript);
        }
        return descript;
    }

    /* Renders the editor contents inside the surrounding div tag, falling
     * back to the default markup when no layout is rendered.
     */
    @Override
    public void renderEditorContents(MarkupOutput out) 
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderEditorContents", out);
        }

        Tag divTag = getDivTagAroundContents();

        // renderLayout writes into the div's content. Only when it returns false are the script
        // and descriptor 2393 written, and they go straight to out, so they appear before the div
        // rendered below.
        if (!renderLayout(divTag.getContent())) {
            HTMLHelper.generateDynamicScript(out, this.getAppContext(), "IncrementalFetchCheckBoxes.js", "incrementalFetchCheckBoxesScript");
            out.append(getDescriptor(2393));
        }
        
        // The div is rendered in both cases, whether or not a layout filled it.
        divTag.render(out);
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderEditorContents");
        }
    }

    @Override
    protected void initEditor(Editor ed)
    {
        // The parent setup runs first, so the settings below override whatever it set for these
        // properties.
        super.initEditor(ed);
        ed.setUseDHTMLForEditorClose(false);
        ed.setSpaceAfterEditor(false);
        ed.setName(_bean.getName());
        ed.getActionButtonsBar().setAttribute("atFos", "1");
        ed.setHelpToolTip(getDescriptor(3793));
    }

    @Override
    protected void renderJavascript(MarkupOutput out)
    {
        // The dependency is added before the parent call renders the page's JavaScript.
        getClientSideHelper().addScriptDependency("incrementalFetchCheckBoxes.js", "incrementalFetchCheckBoxesScript");
        super.renderJavascript(out);
    }
}
