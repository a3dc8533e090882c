/*
 * Renders the header and footer editing form of an options page: a text area per panel, a macro
 * drop-down, apply and cancel buttons, and hidden inputs that carry the form's events. Each
 * panel's text comes from the options bean, falling back to report settings or preferences. Plain
 * HTML pairs each text area with a radio button and submits macros through an image input, while
 * DHTML wires text areas and the drop-down to client-side script. The populate-text, apply and
 * cancel events are fetched lazily and cached, and initializeTransform clears that cache, so it
 * must run before rendering for each bean.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.preferences.PreferenceAllowableValue;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractHeaderFooterTransform extends AbstractOptionsTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractHeaderFooterTransform";

    /**
     * Names the preference group to return to on cancel; defaults to "pdf".
     */
    protected FormalParameter prevGroupName = addFormalParameter("prevGroupName", 1, "pdf",
            "Specifies the name of the previous group preferences. We will go to this group if the button \"Cancel\" is clicked on the form.");

    /**
     * Panel identifiers, passed as strings; subclasses use them to name the text areas they
     * render.
     */
    public static final String HEADER_LEFT_PANEL = "1";
    public static final String HEADER_CENTER_PANEL = "2";
    public static final String HEADER_RIGHT_PANEL = "3";
    public static final String FOOTER_LEFT_PANEL = "4";
    public static final String FOOTER_CENTER_PANEL = "5";
    public static final String FOOTER_RIGHT_PANEL = "6";
    public static final String EXCEL_HEADER_PANEL = "7";
    public static final String EXCEL_FOOTER_PANEL = "8";
    public static final String PDF_REPORT_HEADER_PANEL = "9";

    /**
     * Besides exposing prevGroupName, the constructor marks the inherited extraInput, extraUrl and
     * formID parameters as not used by this form.
     */
    public AbstractHeaderFooterTransform() {
        setAnnotation(prevGroupName, FormalParameterAnnotation.USABLE);
        setAnnotation(extraInput, FormalParameterAnnotation.NOT_USED);
        setAnnotation(extraUrl, FormalParameterAnnotation.NOT_USED);
        setAnnotation(formID, FormalParameterAnnotation.NOT_USED);
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.ralrerix.web.app.transforms.AbstractOptionsTransform#initializeTransform(com.ralrerix.web.beans.Transformable)
     */
    @Override
    public void initializeTransform(Transformable bean) {
        super.initializeTransform(bean);

        // The cached events belong to the previous bean, so they are dropped here and rebuilt on
        // first use from the new options bean.
        _populateTextEvent = null;
        _applyEvent = null;
        _cancelEvent = null;
    }

    private WebEvent _populateTextEvent = null;

    private WebEvent _applyEvent = null;

    private WebEvent _cancelEvent = null;

    /**
     * A value already stored on the options bean wins; only an empty or null one falls through to
     * report settings or preferences.
     */
    protected String getHeaderFooterPropertyValue(String propertyName, String dhtmlPropertyName, String dhtmlDocumentObjectName) {
        String headerFooterPropertyValue;
        headerFooterPropertyValue = getOptionsBean().getHeaderFooterPropValue(propertyName);
        if (StringUtils.isEmpty(headerFooterPropertyValue)) {
            headerFooterPropertyValue = getPreferenceProperty(propertyName, dhtmlPropertyName, dhtmlDocumentObjectName);
        }
        return headerFooterPropertyValue;

    }

    protected void renderHeaderFooterTextArea(MarkupOutput output, String propertyName, String headerFooterText) {
        renderHeaderFooterTextArea(output, propertyName, headerFooterText, false);
    }

    /**
     * The section key is the name plus "_section", e.g. name "1" gives "1_section". Outside output
     * format 2 this renders a radio plus text area, and the radio is checked when the bean's
     * current section equals that key, otherwise it takes isUsingExport. In format 2 a DHTML text
     * area is written, plus, for export, a script that points oPanel at it from the start.
     */
    protected void renderHeaderFooterTextArea(MarkupOutput output, String name, String headerFooterText, boolean isUsingExport) {
        String pdfSection = name + "_section";
        if (getOptionsBean().getOutputFormat() != 2) {
            boolean selected = true;
            if (!getOptionsBean().getHeaderFooterSectionName().equals(pdfSection)) {
                selected = isUsingExport;
            }
            generateHTMLTextAreaAndRadio(output, getPopulateTextEvent().getArgumentName(25017), pdfSection, selected, name, headerFooterText);
        } else {
            generateDHTMLTextArea(output, name, headerFooterText);
            if (isUsingExport) {
                Tag jsTag = getTagsFactory().newScriptTag();
                String curObjJsVariable = "var oPanel; oPanel=getObj(document." + getFormID() + "." + name + ");";
                jsTag.getContent().append(curObjJsVariable);
                jsTag.render(output);
            }
        }
    }

    /**
     * Report settings are used only while showing options and only if the report actually carries
     * the property; otherwise the stored preference is read, so an absent report property never
     * yields an empty panel by itself.
     */
    private String getPreferenceProperty(String propertyName, String dhtmlPropertyName, String dhtmlDocumentObjectName) {
        // Read the value from the report if its settings are present there,
        // otherwise from the preferences.
        String headerFooterText = "";
        if (isShowingOptions() && checkPropertiesPresent(dhtmlPropertyName)) {
            headerFooterText = ReportTransformHelper.ReadReportSettings(getOptionsBean().getReportBean(), dhtmlPropertyName, dhtmlDocumentObjectName);
        } else {
            headerFooterText = getPreference(propertyName);
        }
        return headerFooterText;
    }

    protected boolean checkPropertiesPresent(String dhtmlPropertyName) {
        return OptionsHelper.checkPropertiesPresent(getOptionsBean().getReportBean(), dhtmlPropertyName);
    }

    /**
     * The fourth argument is the radio's checked state; the radio shares the populate-text event's
     * argument name, so all panels form one group and the submitted value identifies the chosen
     * section key.
     */
    private void generateHTMLTextAreaAndRadio(MarkupOutput output, String populateTextEventName, String pdfSection, boolean isUsingExport, String propertyName, String headerFooterText) {
        // radio button selecting this section
        InputTag selRB = HTMLHelper.newInputRadio(populateTextEventName, pdfSection, isUsingExport, newNamespaceEncoder());
        selRB.render(output);
        output.append("<textarea class=\"prefs-textarea\" rows=\"3\" style=\"width:90%\" name=\"");
        output.append(propertyName);
        output.append("\" >");
        // A null text leaves the area empty; other text is HTML-encoded so markup in a header
        // cannot break the page.
        if (headerFooterText != null)
            output.append(HTMLHelper.encode(headerFooterText));
        output.append("</textarea>\n");
    }

    private void generateDHTMLTextArea(MarkupOutput output, String name, String headerFooterText) {
        output.append("<textarea class=\"prefs-textarea\" rows=\"3\" style=\"width:90%\" name=\"");
        output.append(name);
        // Clicking the area makes it the current panel in script, so a macro picked from the
        // drop-down is inserted into the last clicked area.
        output.append("\" onclick=\"javascript: oPanel=getObj(document.");
        output.append(getFormID());
        output.append(".");
        output.append(name);
        output.append(");\" >");
        if (headerFooterText != null)
            output.append(HTMLHelper.encode(headerFooterText));
        output.append("</textarea>\n");

    }

    /**
     * In HTML mode a label precedes the list and a 1x1 image input with the populate-text event's
     * ID submits the choice; in DHTML mode a placeholder option with value "--" comes first and
     * onchange calls addMacro with the bean's macro prefix and suffix.
     */
    public void renderMacroPulldown(MarkupOutput output) {
        WebEvent ev = getPopulateTextEvent();

        if (!isDhtml()) {
            output.append(getDescriptor(5103));
            output.append("&nbsp;");
        }

        // Code to render the macro combo box

        SelectTag cboMacro = TagsFactory.getInstance().newSelectTag();
        cboMacro.setId(ev.getArgumentName(25041));
        Tag tag;
        String macroDescription = null;

        List macros = getMacros();
        // add an empty <option>
        if (isDhtml()) {
            tag = cboMacro.addOption();
            tag.addTextChild(getDescriptor(5190));
            tag.setAttribute("value", "--");
        }
        for (int i = 0; i < macros.size(); i++) {
            PreferenceAllowableValue curValue = (PreferenceAllowableValue) macros.get(i);
            tag = cboMacro.addOption();
            macroDescription = getDescriptor(curValue.getDescriptionID(), curValue.getDescription());
            tag.addTextChild(macroDescription);
            tag.setAttribute("value", curValue.getValue());
        }
        if (isDhtml()) {
            String addMacroFn = "return addMacro('" + getOptionsBean().getHeaderFooterMacroPrefix() + "','" + getOptionsBean().getHeaderFooterMacroSuffix() + "');";
            cboMacro.setAttribute("onchange", addMacroFn);
        }
        cboMacro.render(output);
        output.append("&nbsp;");
        // Add an image for the "Add Macro" dropdown
        if (!isDhtml()) {
            InputTag addMacroImg = getTagsFactory().newInputImageTag();
            addMacroImg.setId(String.valueOf(ev.getID()));
            addMacroImg.setAttribute("width", "1");
            addMacroImg.setAttribute("height", "1");
            addMacroImg.setAttribute("src", _imgBlank);
            addMacroImg.setAttribute("alt", getDescriptor(2222));
            addMacroImg.setCssClass("mstrIcon-ls mstrIconApply");
            addMacroImg.render(output);
        }
    }

    /**
     * Print use gets a short list, with the details macro only when canHaveFilterDetailsMacro
     * allows it; otherwise the longer report list is built, leaving out page number and page count
     * for export. The list is then sorted by PreferenceAllowableValue's natural ordering, so the
     * order here is not the display order.
     */
    protected List getMacros() {
        List macros = new ArrayList();
        if (getOptionsBean().getUseForPrint()) {
            macros.add(getPreferenceAllowableValue("Page", getDescriptor(2925)));
            macros.add(getPreferenceAllowableValue("NPages", getDescriptor(5132)));

            macros.add(getPreferenceAllowableValue("Date", getDescriptor(2052)));
            macros.add(getPreferenceAllowableValue("Time", getDescriptor(487)));

            macros.add(getPreferenceAllowableValue("Project", getDescriptor(2930)));
            macros.add(getPreferenceAllowableValue("Report", getDescriptor(5124)));
            macros.add(getPreferenceAllowableValue("Template", getDescriptor(5133)));
            macros.add(getPreferenceAllowableValue("Filter", getDescriptor(5134)));

            if (canHaveFilterDetailsMacro()) {
                macros.add(getPreferenceAllowableValue("Details", getDescriptor(3093)));
            }
            macros.add(getPreferenceAllowableValue("UID", getDescriptor(5135)));
        } else {
            macros.add(getPreferenceAllowableValue("ExecutionDate", getDescriptor(5122)));
            macros.add(getPreferenceAllowableValue("ExecutionTime", getDescriptor(5123)));
            macros.add(getPreferenceAllowableValue("Report", getDescriptor(5124)));
            macros.add(getPreferenceAllowableValue("ReportDescription", getDescriptor(5125)));
            macros.add(getPreferenceAllowableValue("Notes", getDescriptor(5126)));
            macros.add(getPreferenceAllowableValue("ReportDetails", getDescriptor(1924)));
            macros.add(getPreferenceAllowableValue("PromptDetails", getDescriptor(3950)));
            macros.add(getPreferenceAllowableValue("Prompt#&", getDescriptor(5127)));
            macros.add(getPreferenceAllowableValue("FilterDetails", getDescriptor(3093)));
            macros.add(getPreferenceAllowableValue("ReportFilterDetails", getDescriptor(1997)));
            macros.add(getPreferenceAllowableValue("ViewFilterDetails", getDescriptor(5128)));
            macros.add(getPreferenceAllowableValue("ReportLimitDetails", getDescriptor(5129)));
            macros.add(getPreferenceAllowableValue("UserFilterDetails", getDescriptor(5130)));
            macros.add(getPreferenceAllowableValue("TemplateDetails", getDescriptor(5131)));
            if (!getOptionsBean().getUseForExport()) {
                macros.add(getPreferenceAllowableValue("Page", getDescriptor(2925)));
            }
            if (!getOptionsBean().getUseForExport()) {
                macros.add(getPreferenceAllowableValue("Npages", getDescriptor(5132)));
            }
            macros.add(getPreferenceAllowableValue("Date", getDescriptor(2052)));
            macros.add(getPreferenceAllowableValue("Time", getDescriptor(487)));
            macros.add(getPreferenceAllowableValue("Project", getDescriptor(2930)));
            macros.add(getPreferenceAllowableValue("Template", getDescriptor(5133)));
            macros.add(getPreferenceAllowableValue("Filter", getDescriptor(5134)));
            macros.add(getPreferenceAllowableValue("User", getDescriptor(5135)));
            macros.add(getPreferenceAllowableValue("PageBy", getDescriptor(5136)));
        }
        Collections.sort(macros);
        return macros;

    }

    private PreferenceAllowableValue getPreferenceAllowableValue(String value, String descriptor) {
        PreferenceAllowableValue allowableValue = new PreferenceAllowableValue();
        allowableValue.setValue(value);
        allowableValue.setDescription(descriptor);
        return allowableValue;
    }

    /**
     * Hides the "Details" macro if this is an archived report.
     */
    public boolean canHaveFilterDetailsMacro() {
        try {
            return !isShowingOptions() || (isShowingOptions() && !getOptionsBean().getReportBean().getReportInstance().getMessage().isArchivedMessage());
        } catch (MSTRCheckedException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "canHaveFilterDetailsMacro", e.getMessage());
        }
        return false;
    }

    public void renderCancelButton(MarkupOutput output) {
        WebEvent ev = getCancelEvent();
        if (ev != null) {
            InputTag btn = HTMLHelper.newInputSubmit(String.valueOf(ev.getID()), getDescriptor(221), newNamespaceEncoder());
            btn.setCssClass("mstrButton");
            btn.render(output);
        }
    }

    /**
     * The apply-changes combobox appears only when not showing options; the apply button is
     * rendered in both cases.
     */
    public void renderApplyChanges(MarkupOutput output) {
        if (!isShowingOptions()) {
            output.append("&nbsp;&nbsp;");
            renderApplyChangesCombobox(output);
        }
        renderApplyChangesButton(output);
    }

    public void renderApplyChangesButton(MarkupOutput output) {
        WebEvent ev = getApplyEvent();
        if (ev != null) {
            InputTag btn = HTMLHelper.newInputSubmit(String.valueOf(ev.getID()), getDescriptor(134), newNamespaceEncoder());
            btn.setCssClass("mstrButton");
            btn.render(output);
        }
    }

    /**
     * Created on first call and cached until initializeTransform; if the bean returns an event,
     * argument 25002 is set to the current level's label. A null event is not cached, so later
     * calls ask the bean again.
     */
    public WebEvent getPopulateTextEvent() {
        if (_populateTextEvent == null) {
            _populateTextEvent = getOptionsBean().getWebEvent(25005);
            if (_populateTextEvent != null) {
                _populateTextEvent.setArgumentValue(25002, "" + getOptionsBean().getCurrentLevel().getLabel());
            }

        }
        return _populateTextEvent;
    }

    public WebEvent getApplyEvent() {
        if (_applyEvent == null) {
            _applyEvent = getOptionsBean().getWebEvent(25014);
            if (_applyEvent != null) {
                _applyEvent.setArgumentValue(25002, "" + getOptionsBean().getCurrentLevel().getLabel());
            }
        }
        return _applyEvent;
    }

    /**
     * Unlike the populate and apply events, the cancel event gets no level argument.
     */
    public WebEvent getCancelEvent() {
        if (_cancelEvent == null) {
            _cancelEvent = getOptionsBean().getWebEvent(25015);
        }
        return _cancelEvent;
    }

    /**
     * Hidden inputs for the select-group, populate-text, apply and cancel events are written
     * before delegating to the superclass, and null events are skipped by
     * renderHiddenInputsForEvent.
     */
    public void renderFormEnd(MarkupOutput output, WebEvent event) {
        renderSelectGroupHiddenInputs(output);
        renderHiddenInputsForEvent(output, getPopulateTextEvent());
        renderHiddenInputsForEvent(output, getApplyEvent());
        renderHiddenInputsForEvent(output, getCancelEvent());

        super.renderFormEnd(output, event);
    }

    protected void renderSelectGroupHiddenInputs(MarkupOutput output) {
        WebEvent ev = getSelectGroupEvent();
        if (ev != null) {
            // Argument 25028 is set to "1" on the freshly fetched event before its hidden inputs
            // are built, so the value travels with the form.
            ev.setArgumentValue(25028, "1");
            renderHiddenInputsForEvent(output, ev);
        }
    }

    private void renderHiddenInputsForEvent(MarkupOutput output, WebEvent event) {
        if (event != null) {
            ParameterBuilder pb = newHiddenInputBuilder();
            pb.addEventInfo(event, 352, 0);
            output.append(pb.toString());
        }
    }

    /**
     * Not cached: each call asks the options bean for the event again.
     */
    public WebEvent getSelectGroupEvent() {
        return getOptionsBean().getWebEvent(25002);
    }

    /**
     * Lays the footer out as a two-cell table, apply controls in the left 70% and the cancel
     * button right-aligned in the remaining 30%.
     */
    protected void transformFooter(MarkupOutput output) {

        output.append("      <TABLE WIDTH=100% BORDER=0 CELLSPACING=0 CELLPADDING=0>\n");
        output.append("        <TR>\n");
        output.append("          <TD WIDTH=70%>\n");
        renderApplyChanges(output);
        output.append("          </TD>\n");
        output.append("          <TD WIDTH=30% ALIGN=RIGHT VALIGN=TOP>\n");
        renderCancelButton(output);
        output.append("          </TD>\n");
        output.append("        </TR>\n");
        output.append("      </TABLE>");

    }

    public String getTitle() {
        return getDescriptor(1931);
    }

}
