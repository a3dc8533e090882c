/*
 * Writes quick links for a report by building a QuickLinks element from the report's AppContext.
 * It copies the extraUrl and extraInput parameters, picks a shortcut list by name from the page
 * template, and appends the rendered markup.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.QuickLinks;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * The Transform display the quick links for the ReportBean
 * 
 *  <b>NOTE:</b>  ReportQuickLinksTransform is deprecated.
 */
@Deprecated
public class ReportQuickLinksTransform extends AbstractReportTransform
{
    /**
     * Its value is the key passed to getShortcutList, and it defaults to quick-links.
     */
    protected FormalParameter shortCutListName = addFormalParameter("shortCutListName", 1, "quick-links", "This is the name of short cut list in pageConfig.xml.");

    public ReportQuickLinksTransform()
    {
        super();
        setAnnotation(shortCutListName, FormalParameterAnnotation.USABLE);
    }

    /* (non-Javadoc)
    * @see com.ralrerix.web.transform.CompoundElementTransform#transformForRequestSuccessful(com.ralrerix.web.beans.MarkupOutput)
    */
    public void transformForRequestSuccessful(MarkupOutput out)
    {
        ReportBean report = getReportBean();
        // When the bean context is not an AppContext, nothing is written to the output.
        if (report.getBeanContext() instanceof AppContext)
        {
            AppContext appContext = (AppContext) report.getBeanContext();
            String quickLinksName = (String) shortCutListName.getValue();
            QuickLinks quickLinks = GuiElementFactory.getInstance().newQuickLinks(appContext);
            quickLinks.setExtraUrl((String) extraUrl.getValue());
            quickLinks.setExtraInput((String) extraInput.getValue());

            // This requires the report root's first child to be a PageComponent, because the cast
            // throws ClassCastException for any other type.
            quickLinks.setShortcutList(((PageComponent) report.getRoot().getChild(0)).getTemplateInfo().getShortcutListSet().getShortcutList(quickLinksName));
            quickLinks.setWebComponent(report);

            // The markup from renderElement is appended unchanged.
            out.append(quickLinks.renderElement());
        }
    }

    public String getDescription()
    {
        return "This is the Transform that displays the quick links in the right-up corner of the report page";
    }
}
