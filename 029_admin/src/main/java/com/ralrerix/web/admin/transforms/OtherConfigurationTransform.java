/*
 * Builds the admin page for a set of server preferences as HTML table rows written to a
 * MarkupOutput. The sections are browser compatibility, office link options, HTTP proxy, help
 * location and fencing. Each control takes its starting state from a string in prefs. Each control
 * is named by an argument name of the event returned by getSaveConnectEvent, so the submit button
 * rendered for that event posts all of them together. When the mobile-server feature is available,
 * the browser-compatibility and office sections are left out and the inherited button bar is used.
 * Every row spans or fills two columns, so the enclosing table is expected to have two columns.
 */
package com.ralrerix.web.admin.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;

public class OtherConfigurationTransform extends AbstractServerPropertiesTransform
{

    /**
     * Passed as the source class to every entering, exiting and logp call here; it repeats the
     * qualified class name by hand.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.admin.transforms.OtherConfigurationTransform";

    /**
     * Five non-breaking spaces; renderHelpOptions adds it twice, giving ten spaces before the help
     * URL field.
     */
    private String spacerIndent = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";

    /**
     * Sections are emitted in a fixed order, with showHR between each pair; no rule follows the
     * last (fencing) section.
     */
    protected void transformBody(MarkupOutput out)
    {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "transformBody", out);
        }

        // With mobile-server available, both the first two sections and their rules are skipped,
        // so the page starts with the HTTP proxy section.
        if (!isFeatureAvailable("mobile-server"))
        {
            renderBrowserCompatibility(out);
            showHR(out);
            renderOfficeOptions(out);
            showHR(out);

        }

        renderHttpProxyOptions(out);
        showHR(out);
        renderHelpOptions(out);
        showHR(out);
        renderFencing(out);


        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting(CLASS_NAME, "transformBody");
        }
    }


    public String getDescription()
    {
        // The same fixed text on every call, logged at FINE each time it is read.
        String resultStr = "Transforms an Admin Bean into its Other configuration view mode.";
        if (Log.logger.isLoggable(Level.FINE))
        {
          Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value", resultStr);
        }
        return resultStr;
    }


    protected String getTitle()
    {
        // The title comes from a descriptor lookup rather than literal text.
        String resultStr = getDescriptor(12192);
        if (Log.logger.isLoggable(Level.FINER))
        {
          Log.logger.logp(Level.FINER, CLASS_NAME, "getTitle", "Property value", resultStr);
        }
        return resultStr;
    }

    protected WebEvent getSaveConnectEvent()
    {
        // Every field name on this page and the save button come from this event, fetched from
        // _adminBean on each call. The render methods call getArgumentName on it directly, so they
        // need it to be non-null; only showSubmitButtons tests for null.
        return _adminBean.getWebEvent(60020);
    }


    protected void showSubmitButtons(MarkupOutput out)
    {
        // On the mobile path the inherited button bar is rendered unchanged, and the FINER entry
        // and exit logging below is never reached.
        if(isFeatureAvailable("mobile-server"))
        {
            super.showSubmitButtons(out);
            return;
        }
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "showSubmitButtons", new Object[] {out});
        }
        // start the table row
        out.append("<TR>\n");


        // display the submit buttons
        out.append("<TD COLSPAN=2 ALIGN=\"CENTER\"  class=\"adminButtonBar\" ");
        out.append(" >\n");
        // The buttons sit as cells of one row in a nested table, which is placed inside the
        // two-column cell.
        out.append("<TABLE BORDER=\"0\" CELLSPACING=\"5\" WIDTH=10%>\n");
        out.append("<TR>\n");



        // The save button and its hidden inputs appear only when the save event exists; the button
        // is built from the event's numeric id turned into a string.
        if (getSaveConnectEvent() != null) {
            out.append("<TD>\n");
            InputTag button = HTMLHelper.newInputSubmit(String.valueOf(getSaveConnectEvent()
                                                                                              .getID()),
                                                                                    getDescriptor(118),
                                                                                    newNamespaceEncoder());
            updateStyleForButtons(button);
            button.setCssClass("mstrButton");
            button.render(out);
            out.append("</TD>\n");

            out.append("<TD>\n");
            // add any hidden fields that are needed
            HTMLHelper.generateHiddenInputsForEvent(out,
                                                                                                newHiddenInputBuilder(),
                                                                                                0,
                                                                                                getSaveConnectEvent());
            out.append("</TD>\n");
        }

        //
        // add a 'cancel' button.
        //
        WebEvent cancelEvent = _adminBean.getWebEvent(60021);

        if (cancelEvent != null) {
            out.append("<TD>\n");
            // Hidden inputs for the cancel event are written twice: in the cell before the button
            // with an extra true argument, and again in a cell after it without that argument.
            HTMLHelper.generateHiddenInputsForEvent(out,
                                                                                                newHiddenInputBuilder(),
                                                                                                0,
                                                                                                cancelEvent, true);
            InputTag button = HTMLHelper.newInputSubmit(String.valueOf(cancelEvent.getID()),
                                                                                    getDescriptor(2714),
                                                                                    newNamespaceEncoder());
            button.setCssClass("mstrButton");
            updateStyleForButtons(button);
            button.render(out);
            out.append("</TD>\n");

            out.append("<TD>\n");
            // add any hidden fields that are needed
            HTMLHelper.generateHiddenInputsForEvent(out,
                                                                                                newHiddenInputBuilder(),
                                                                                                0,
                                                                                                cancelEvent);
            out.append("</TD>\n");
        }


        // add a space <TD> to fill out the table to where we want it.
        out.append("<TD>\n");
        out.append("</TD>\n");

        // close up the table
        out.append("</TR>\n");
        out.append("</TABLE>\n");
        out.append("</TD>\n");
        out.append("</TR>\n");

        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting(CLASS_NAME, "showSubmitButtons");
        }
    }


    /**
     * Draws a section separator as a full-width row whose only content is a 1x1 blank image.
     */
    protected void showHR(MarkupOutput markup)
    {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "showHR", markup);
        }

        // start the table row
        markup.append("<TR>\n");

        // display a horizontal rule in the next table cell
        markup.append("<TD COLSPAN=2 ");
        // cssHR is appended verbatim inside the opening TD tag, so it must hold valid attribute
        // text.
        markup.append(cssHR);
        markup.append(" >");
        ImageTag image = getTagsFactory().newImageTag();
        image.setSrc(_imgBlank);
        image.setWidth("1");
        image.setHeight("1");
        image.render(markup);
        markup.append("</TD>\n");

        // end the table row
        markup.append("</TR>\n");

        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting(CLASS_NAME, "showHR");
        }
    }


    public void renderBrowserCompatibility(MarkupOutput markup)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderBrowserCompatibility", markup);
        }


        // start the table row
        markup.append("<TR>\n");

        String useIEEdgeModeStr = prefs.getValue("useIEEdgeMode");
        // Prefs hold strings. Only "1", compared case-insensitively, turns the box on; null, "0"
        // or any other value leaves it unchecked.
        boolean useIEEdgeMode = useIEEdgeModeStr != null && useIEEdgeModeStr.equalsIgnoreCase("1");

        // Named by argument 60058 of the save event, so its state is posted with the save button.
        showCheckBoxOption(markup,
                                   getDescriptor(11512) + ":",   // the prompt
                                   getDescriptor(11513), // the label
                                   getSaveConnectEvent().getArgumentName(60058), useIEEdgeMode);

        // end the table row
        markup.append("</TR>\n");

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderBrowserCompatibility");
        }
        return;
    }

    private void renderHelpOptions(MarkupOutput markup)

    {
               // Both radio buttons use this one name, so the browser treats them as a single
               // group that posts either "0" or "1".
               String optionName = getSaveConnectEvent().getArgumentName(60052);

        // Compared below against the literals "0" and "1"; a null or any other stored value leaves
        // both radio buttons unchecked.
        String selectedOption = prefs.getValue("helpLocation");

        // add a radio button for the first option, "Use the default help"
        markup.append("<TR>\n");
        String prompt = getDescriptor(9758);
        // String.replace swaps every "#" in the descriptor text for the help resources folder; for
        // example, "see #" with folder "/h" becomes "see /h".
        String label = getDescriptor(9760).replace("#", this.getAppContext().getResourcesFolder("Help"));
        showRadioButtonOption(markup, prompt, label, optionName, "0", "0".equals(selectedOption));
        markup.append("</TR>\n");

        // add a radio button for the second option, "Use the custom online help"
        String spacer = "";
        markup.append("<TR>\n");
        // An empty prompt leaves the prompt column blank, so the second radio button lines up
        // under the first.
        prompt = spacer;
        label = getDescriptor(9759);
        showRadioButtonOption(markup, prompt, label, optionName, "1", "1".equals(selectedOption));
        markup.append("</TR>\n");

        // add a text field for the help location
        markup.append("<TR>\n");
        prompt = "";
        Tag helpUrlDiv = getTagsFactory().newDivTag();

        // Two indents, ten non-breaking spaces in all, place the URL field under the radio labels.
        helpUrlDiv.addTextChild(spacerIndent);
        helpUrlDiv.addTextChild(spacerIndent);
        // The field is prefilled with the helpUrl preference, is named by argument 60051, and has
        // size "70".
        helpUrlDiv.addChild( HTMLHelper.newInputText(getSaveConnectEvent().getArgumentName(60051),
                 prefs.getValue("helpUrl"), "70", "", newNamespaceEncoder()) );
        showOption(markup, prompt, helpUrlDiv);
        markup.append("</TR>\n");

    }

    public void renderOfficeOptions(MarkupOutput markup)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderOfficeOptions", markup);
        }


        // appContext stays null when the bean context is not an AppContext, and is passed to
        // getOfficeLink as it is.
        AppContext appContext = null;
        if (_adminBean.getBeanContext() instanceof AppContext) {
            appContext = (AppContext)_adminBean.getBeanContext();
        }

        // start on the first row of the next table section (WebOffice Server)
        markup.append("<TR>\n");

        // add the Office Server prompt
        TableTag officeTableTag = getTagsFactory().newTableTag();                                                // <table>
        // A nested one-cell table holds the label, a line break, the office link field and the
        // Open button together.
        CellTag officeCellTag1 = officeTableTag.addRow().addCell();    // <tr><td>
        officeCellTag1.setAttribute("valign", "top");
        officeCellTag1.addTextChild(getDescriptor(3736));
        officeCellTag1.addChild(getTagsFactory().newTag("br"));
        officeCellTag1.addChild(HTMLHelper.newInputText(getSaveConnectEvent().getArgumentName(60028),  HTMLHelper.getOfficeLink(appContext),
                                             "70", "", newNamespaceEncoder()));
        officeCellTag1.addTextChild("&nbsp;");                  // &nbsp;
        InputTag checkLinkInputButton = getTagsFactory().newInputButtonTag();
        checkLinkInputButton.setValue(getDescriptor(110)); // Open
        // navigates to the URL typed into the office link field
        String onClickScript = "window.location=document.getElementById('" + getSaveConnectEvent().getArgumentName(60028) + "').value";
        checkLinkInputButton.setAttribute("onclick", onClickScript);
        officeCellTag1.addChild(checkLinkInputButton);
        showOption(markup,             // markup
                           getDescriptor(3845), // "Web Office Server: "
                           officeTableTag);
        markup.append("</TR>\n");

        markup.append("<TR>\n");
        int paramLocalePathLabel = 0;
        boolean paramLocalePath = false;
        // The null test runs before equalsIgnoreCase, so a missing preference gives false instead
        // of a NullPointerException; only "1" checks the box.
        if(!(prefs.getValue("appendLocalePath") == null)&&prefs.getValue("appendLocalePath").equalsIgnoreCase("1"))
        	paramLocalePath = true;
        showCheckBoxOption(markup,
                                   " ",   // the prompt
                                   getDescriptor(5574), // the label
                                   getSaveConnectEvent().getArgumentName(60041), paramLocalePath);

        markup.append("</TR>\n");

        // start on the first row of the next table section (Microsoft Web Office)
        markup.append("<TR>\n");
        int rowOfficeOptions = 0;
        // The same rule again: the preference is read twice, tested for null, and only "1" shows
        // the box as checked.
        boolean showOfficeOptions = (prefs.getValue("showOfficeLink") != null && prefs.getValue("showOfficeLink").equalsIgnoreCase("1"));
        showCheckBoxOption(markup,
                                   " ",       // the next prompt
                                   getDescriptor(3846),           // the next label
                                   getSaveConnectEvent().getArgumentName(60029), showOfficeOptions);
        markup.append("</TR>\n");

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderOfficeOptions");
        }
    }

    private void renderHttpProxyOptions(MarkupOutput markup){
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderHttpProxyOptions", markup);
        }

        int rowHttpLabel = 0;
        // Address and port are read as raw strings and may be null when handed to newInputText.
        String address = prefs.getValue("httpProxyServerAddress");
        String port = prefs.getValue("httpProxyServerPort");
        boolean useProxy = (prefs.getValue("enableHttpProxy") != null && prefs.getValue("enableHttpProxy").equalsIgnoreCase("1"));
        markup.append("<TR>\n");
        showCheckBoxOption(markup,
                getDescriptor(12950),   // the prompt
                getDescriptor(14134), // the label
                getSaveConnectEvent().getArgumentName(60059), useProxy);
        // Closes the checkbox row and opens the row for the address and port fields in one append.
        markup.append("</TR><TR>\n");

        TableTag httpProxyTableTag = getTagsFactory().newTableTag();

        // The nested table has two rows, each with a label cell and an input cell: address first,
        // then port.
        RowTag addressRow = httpProxyTableTag.addRow();
        CellTag addressCell = addressRow.addCell();
        addressCell.setAttribute("valign", "middle");
        String prompt = getDescriptor(12952);
        addressCell.addTextChild(prompt);
        CellTag valueCell = addressRow.addCell();
        InputTag httpServerAddressTextField = HTMLHelper.newInputText(getSaveConnectEvent().getArgumentName(60060), address,
                "70", "", newNamespaceEncoder());
        valueCell.addChild(httpServerAddressTextField);

        RowTag portRow = httpProxyTableTag.addRow();
        CellTag portCell = portRow.addCell();
        portCell.setAttribute( "valign", "middle");
        // When _adminBean reports the port preference as invalid, the port label cell gets the
        // highlighted class, so the failing field stands out.
        if (!_adminBean.isValidPreference("httpProxyServerPort")) portCell.setCssClass("mstrStandardHighlighted");
        prompt = getDescriptor(12953);
        portCell.addTextChild(prompt);
        valueCell = portRow.addCell();
        InputTag httpServerPortTextField = HTMLHelper.newInputText(getSaveConnectEvent().getArgumentName(60061), port,
                "70", "", newNamespaceEncoder());
        valueCell.addChild(httpServerPortTextField);
        // Passed with an empty prompt, since the checkbox row above already carries the section
        // prompt.
        showOption(markup,             // markup
                "",
                httpProxyTableTag);
        markup.append("</TR>\n");


        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderHttpProxyOptions");
        }
    }

    private void renderFencing(MarkupOutput markup) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderFencing", markup);
        }
        markup.append("<TR>\n");

        String trustedApplicationSupport = prefs.getValue("enableFencing");
        // The same rule as the other flags: only "1", in any case, checks the box.
        boolean useTrustedApplicationSupport = trustedApplicationSupport != null && trustedApplicationSupport.equalsIgnoreCase("1");

        // The prompt gets a ":" appended, in the same way as the browser-compatibility prompt.
        showCheckBoxOption(markup, getDescriptor(15330) + ":", getDescriptor(15329),getSaveConnectEvent().getArgumentName(60072), useTrustedApplicationSupport);
        markup.append("</TR>\n");

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderFencing");
        }
    }
}
