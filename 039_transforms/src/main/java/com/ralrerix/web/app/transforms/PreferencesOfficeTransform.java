package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.EnumWebPreferences;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;

/**
 * Enhances the PreferencesGenericTransform with the Office export preferences and a link to the Office setup. If the "useOffice" feature isn't available,
 * the preferences aren't shown.
 * 
 * See also: PreferencesGenericTransform
 * 
 * @undocumented
 */
public class PreferencesOfficeTransform extends PreferencesGenericTransform implements EnumWebPreferences {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PreferencesOfficeTransform";

    /**
     * our implementation of transformBody
     * 
     * @param pMarkupOutput The place to render the body
     */
    @Override
    public void transformBody(MarkupOutput pMarkupOutput) {
        Object[] params = new Object[]{pMarkupOutput};
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "transformBody", params);

        TableTag table = this.getTagsFactory().newTableTag();
        table.setCssClass("preferenceList"); //$NON-NLS-1$
        RowTag inputRow = table.addRow();
        CellTag inputCell = inputRow.addCell();

        // Without the "useOffice" feature the table is still rendered, but with an empty cell.
        if (isFeatureAvailable("useOffice")) {
            // Both preferences go into the same cell, so the export check box comes before the
            // setup link.
            renderPreference("officeExportRefresh", inputCell.getContent());

            //Render our Setup Instructions link as the interface to the preference
            renderPreference("officeLocation", inputCell.getContent());
        }

        // render the table
        table.render(pMarkupOutput);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "transformBody");
    }

    /**
     * Renders the given preference: the export refresh check box or the setup link.
     * @param preferenceName
     * @param mo
     * @deprecated
     */
    @Override
    @Deprecated
    public void renderPreference(String preferenceName, MarkupOutput mo) {
        if (preferenceName.equals("officeExportRefresh")) {
            renderOfficeExport(mo);
        } else if (preferenceName.equals("officeLocation")) {
            renderOfficeSetupLink(mo);
        }
    }

    /**
     * Renders the check box for the Office export refresh preference, inside its own table.
     * 
     * @param out MarkupOutput writer to output our html
     * 
     */
    public void renderOfficeExport(MarkupOutput out) {
        Object[] params = new Object[]{out};
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderOfficeExport", params);

        //will contain the table with the checkbox
        TableTag table = getTagsFactory().newTableTag();

        //build the row and a cell
        RowTag rheader = table.addRow();
        CellTag cellh = rheader.addCell();

        //Set cell vertical alignment.
        cellh.setAttribute("valign", "top");

        //render both the inputcheck and its accompanying inputhidden field to guarantee post of the property.

        //build the inputcheck for the refresh property
        cellh.addChild(HTMLHelper.newInputCheck("officeExportRefresh", "1", "1".equals(getPreference("officeExportRefresh")),
                                                newNamespaceEncoder()));

        //Refresh property Input hidden
        cellh.addChild(HTMLHelper.newInputHidden("officeExportRefresh", "0", newNamespaceEncoder()));

        //pad a bit
        cellh.addTextChild(" ");
        //render the descriptor
        renderPreferenceBodyText("officeExportRefresh", getDescriptor(3735), cellh.getContent());

        //2nd col, for layout purpose only
        CellTag cell = rheader.addCell();

        //Set cell vertical alignment.
        cell.setAttribute("valign", "top");

        // render the table
        table.render(out);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderOfficeExport");
    }

    /**
     * Renders the check box for the default refresh setting of reports exported to Office, inside its own table.
     * 
     * @param out MarkupOutput writer to output our html
     * 
     */
    public void renderReportOfficeRefresh(MarkupOutput out) {
        Object[] params = new Object[]{out};
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderReportOfficeRefresh", params);

        //will contain the table with the checkbox
        TableTag table = getTagsFactory().newTableTag();

        //build the row and a cell
        RowTag rheader = table.addRow();
        CellTag cellh = rheader.addCell();

        //Set cell vertical alignment.
        cellh.setAttribute("valign", "top");

        //render both the inputcheck and its accompanying inputhidden field to guarantee post of the property.

        //build the inputcheck for the refresh property
        cellh.addChild(HTMLHelper.newInputCheck("exportReportOfficeRefresh", "1", "1".equals(getPreference("exportReportOfficeRefresh")),
                                                newNamespaceEncoder()));

        //Refresh property Input hidden
        cellh.addChild(HTMLHelper.newInputHidden("exportReportOfficeRefresh", "0", newNamespaceEncoder()));

        //pad a bit
        cellh.addTextChild(" ");

        //render the descriptor
        renderPreferenceBodyText("officeExportRefresh", getDescriptor(3987), cellh.getContent());

        //2nd col, for layout purpose only
        CellTag cell = rheader.addCell();

        //Set cell vertical alignment.
        cell.setAttribute("valign", "top");

        // render the table
        table.render(out);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderReportOfficeRefresh");
    }

    /**
     * Overrides generateAnchor from PreferencesGenericTransform: without an event, returns an anchor to the Office link opening in a new window.
     * 
     * @param pWebEvent
     */
    @Override
    protected AnchorTag generateAnchor(WebEvent pWebEvent) {
        AnchorTag anchor = null;
        // A null event is how renderOfficeSetupLink asks for the external Office link; any other
        // event falls back to the generic anchor.
        if (pWebEvent == null) {
            AppContext app = null;
            // app stays null when the bean context is not an AppContext, and is passed to
            // getOfficeLink as null.
            if (getPreferencesBean().getBeanContext() instanceof AppContext) {
                app = (AppContext) getPreferencesBean().getBeanContext();
            }
            anchor = getTagsFactory().newAnchorTag();
            String setupFile = HTMLHelper.getOfficeLink(app);
            anchor.setAttribute("target", "_blank");
            anchor.setAttribute("href", setupFile);

        } else {
            anchor = super.generateAnchor(pWebEvent);
        }
        return anchor;
    }

    /**
     * Renders the Office setup link, used for this preference in place of an editable element.
     */
    public void renderOfficeSetupLink(MarkupOutput out) {
        WebEvent event = null;
        AnchorTag anchor = null;
        AppContext app = null;

        // Retrieve the AppContext
        if (getPreferencesBean().getBeanContext() instanceof AppContext) {
            app = (AppContext) getPreferencesBean().getBeanContext();
        }

        //will contain the row with the rendered values
        TableTag table = getTagsFactory().newTableTag();

        //the row and cell
        RowTag row = table.addRow();
        CellTag cell = row.addCell();

        //Set cell vertical alignment.
        cell.setAttribute("valign", "top");

        String setupFile = HTMLHelper.getOfficeLink(app);

        // With no link, or an empty one, the table is rendered with an empty cell and no text.
        if (setupFile != null && setupFile.length() > 0) {
            //Adapter link
            MarkupOutput mo = WebBeanFactory.getInstance().newMarkupOutput();
            // event is always null here, so the overridden generateAnchor returns the new-window
            // Office anchor.
            anchor = this.generateAnchor(event);

            anchor.addTextChild(getDescriptor(3737));
            anchor.render(mo);

            //Add the string template version
            cell.addTextChild(StringUtils.replaceString(getDescriptor(3738), "##", mo.getCopyAsString()));
        }

        // render the table
        table.render(out);
    }
}
