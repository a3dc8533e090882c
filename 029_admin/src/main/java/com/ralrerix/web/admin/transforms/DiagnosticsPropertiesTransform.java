/*
 * Renders the admin page's diagnostics properties form as HTML markup, and reads the current
 * logging settings that the form shows. renderDiagnosticOutput opens a POST form for the apply
 * event. renderDiagnosticSetupOptions then writes the internal section (level, path, size limit,
 * file count, Flash profiler and the advanced logger block) and after it the custom section, all
 * as rows of one table, followed by the submit buttons and hidden inputs. Values come from the
 * DiagnosticsBean, from its default and advanced editable loggers, and from the system default
 * preferences. When the bean's output format is 2, labels and text inputs are classed by whether
 * their section is the selected one, and the selected section's toggle script, kept in a field
 * while rendering, is added inline after the panel.
 */
package com.ralrerix.web.admin.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.editor.EditableHandler;
import com.ralrerix.utils.log.editor.EditableLogger;
import com.ralrerix.web.admin.beans.DiagnosticsBean;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.io.IOException;
import java.util.List;

/**
 * This transform is responsible for rendering the UI components and capturing 
 * the settings for the diagnostics file.
 */
public class DiagnosticsPropertiesTransform extends
    AbstractDiagnosticsTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.admin.transforms.DiagnosticsPropertiesTransform";
    /**
     * Toggle script of the section whose diagnostic type is currently selected.
     * renderInternalSetup or renderCustomSetup assign it while the rows are built, and
     * renderDiagnosticOutput reads it only after renderDiagnosticSetupOptions has run. Because it
     * is instance state, a bean type other than 0 or 1 leaves whatever an earlier render stored,
     * starting from the empty string.
     */
    private String _enableDisableString = "";
    
    /**
     * CSS class style for table cells containing titles
     */
    private String cssHeader = "";

    /**
     * CSS class style for table cells containing subtitles
     */
    private String cssSubHeader = "";

    /**
     * CSS class style for the table cells of the wrong settings section
     */
    private String cssError = "";

    /**
     * CSS class style for cells that are part of a note
     */
    private String cssNote = "";

    /**
     * CSS class style for the table containing the diagnostic values
     */
    private String cssValuesTable = "";
    /**
     * CSS class style for the table containing the diagnostic property names
     */
    private String cssPropertyName = "";
    /**
     * Advanced logger names, fetched from the DiagnosticsBean by getAdvancedLoggerNames and then
     * reused for the rest of this transform's life. A null result is not kept, so the bean is
     * asked again on the next call.
     */
    private List<String> _advancedLoggers;
    /**
     * Holds the result of the latest getAdvancedEditableLogger call, which clears and refills it
     * each time, so no value carries over from one lookup to the next.
     */
    private EditableLogger _advancedEditableLogger;
    

    /**
     * Marks the cssFile and cssPrefix formal parameters as USABLE. renderDiagnosticOutput later
     * reads cssFile to decide whether to link an extra style sheet.
     */
    public DiagnosticsPropertiesTransform() {

        setAnnotation(cssFile, FormalParameterAnnotation.USABLE);
        setAnnotation(cssPrefix,
            FormalParameterAnnotation.USABLE);
    }

    /**
     * This method provides the brief description of the Diagnostics Properties
     * transform.
     *
     * @return a String with the description of the Diagnostic Properties
     * transform.
     */
    public String getDescription() {
        // The fixed description text is logged at FINE, only when that level is enabled, and
        // returned unchanged.
        final String s = "This transform is used to show and allow changing "
            + "the diagnostic configuration files to be used for logging.";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,CLASS_NAME,"getDescription",
                "Property value",s);
        }

        return s;
    }
    
    /**
     * Initialize the CSS class styles used by this transform.
     */
    @Override
    public void initializeCss() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeCss");
        }
        // The parent's CSS setup runs first. The six fields are then set to complete attribute
        // strings with leading and trailing spaces, so callers can append them directly after "<TD
        // " or inside "<TABLE ...". Until this runs, each of them is the empty string and cells
        // render with no class.
        super.initializeCss();
        this.cssHeader = " CLASS=\"mstrAdminPropertiesName mstrTitle\" ";
        this.cssSubHeader = " CLASS=\"mstrHighlighted\" ";
        this.cssError = " CLASS=\"mstrTitle mstrStandardHighlighted\" ";
        this.cssNote = " CLASS=\"mstrAdminPropertiesNote\" ";
        this.cssValuesTable = " CLASS=\"mstrAdminProperties\" ";
        this.cssPropertyName = " CLASS=\"mstrAdminPropertiesName\" ";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeCss");
        }
    }

    /**
     * Renders the complete form that allows the user to configure the Diagnostics
     * Properties.
     *
     * @param output A MarkupOutput object.
     */
    @Override
    public void renderDiagnosticOutput(final MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderDiagnosticOutput", output);
        }

        WebEvent defaultEvent = null;
        WebEvent displayDefaultsEvent = null;

        // The apply event is the target of the form and of the type radios' names. The
        // load-defaults event backs the second submit button. Both are derived from the same bean.
        DiagnosticsBean diagnosticsBean = getDiagnosticsBean();
        defaultEvent = getApplyDiagnosticsEvent(diagnosticsBean);
        displayDefaultsEvent = getLoadDefaultsEvent(diagnosticsBean);
        // An optional style sheet from the cssFile parameter is linked before the panel. Its path
        // is the application's Style resources folder with the parameter value appended directly,
        // with no separator added here.
        if (StringUtils.isNotEmpty(getStringValue(cssFile))) {
            HTMLHelper.appendStyleLinkTag(output, diagnosticsBean.getAppContext(), diagnosticsBean.getAppContext().getResourcesFolder("Style") + cssFile.getValue());
            output.append("\n");
        }

        // Without an apply event the form has no target, so the else branch logs a warning and
        // renders an error box instead of the form.
        if (defaultEvent != null) {
            final Tag tag = getTagsFactory().newDivTag();
            tag.setCssClass("mstrPanelPortrait");
            renderDialogHeader(tag.getContent());

            // The form goes into a child div of class body, inside the portrait panel div that
            // also holds the dialog header. Nothing reaches output until tag.render below, so
            // everything appended to mo ends up inside that panel.
            Tag content = tag.addChild("div");
            content.setCssClass("body");

            final MarkupOutput mo = content.getContent();
            // Between this call and the closing FORM tag, the table receives the setup rows, then
            // the submit buttons, then the hidden inputs. The closing TABLE and FORM tags must
            // follow in this order.
            diagnosticsBean.getEventManager().generateOpenFormForEvent(mo, 0,
                defaultEvent, "", "POST");
            mo.append("<TABLE CELLSPACING=\"0\" CELLPADDING=\"0\" "
                + cssValuesTable + " >");
            renderDiagnosticSetupOptions(mo);
            // The first button submits the apply event and the second the load-defaults event,
            // each labelled by a descriptor.
            renderSubmitButtons(mo, defaultEvent, displayDefaultsEvent,
                getDescriptor(118), getDescriptor(507));
            renderFormHiddenInputs(mo, defaultEvent, displayDefaultsEvent);
            mo.append("</TABLE>");
            mo.append("</FORM>");
            tag.render(output);
            // The active section's script is added after the panel only for output format 2, which
            // is also the only format for which getSetupJavascript builds non-empty text. This
            // depends on renderDiagnosticSetupOptions having already set _enableDisableString
            // above.
            if (_enableDisableString != null && _enableDisableString.length() > 0 &&
                diagnosticsBean.getOutputFormat() == 2) {
                ClientSideHelper.addInlineScript(output, getAppContext(), 
                    new StringBuilder(_enableDisableString));
            }
        } else {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderDiagnosticOutput",
                "Cannot render form: applyEvent is null.");    
            displayError(output, CLASS_NAME, "renderDiagnosticOutput", null, getErrorTitle(null),getErrorMessage(null));
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderDiagnosticOutput");
        }
    }
    
    /**
     * This method renders the hidden parameters of the form.
     * 
     * @param output A MarkupOutput object.
     * @param defaultEvent A WebEvent that indicates the URL to which the form
     * should be submitted.
     * @param displayDefaultsEvent A WebEvent that indicates the URL to which the
     * form should be submitted in case the user wants to load the default values
     * for the settings.
     */
    public void renderFormHiddenInputs(final MarkupOutput output, final WebEvent defaultEvent,
        final WebEvent displayDefaultsEvent) {

        if (Log.logger.isLoggable(Level.FINE)) {
            final Object[] args = {
                output, defaultEvent, displayDefaultsEvent
            };
            Log.logger.entering(CLASS_NAME, "renderFormHiddenInputs", args);
        }
        
        // Three namespaced hidden fields go with every submit: showConfiguration is fixed to true,
        // and showStatistics and showViewLogs to false, whichever button is pressed.
        HTMLHelper.newInputHidden("showConfiguration", "true", newNamespaceEncoder()).render(output);
        HTMLHelper.newInputHidden("showStatistics", "false", newNamespaceEncoder()).render(output);
        HTMLHelper.newInputHidden("showViewLogs", "false", newNamespaceEncoder()).render(output);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderFormHiddenInputs");
        }
    }

    /**
     * This method renders each of the tables and inputs available to set up the
     * configuration of the diagnostics file.
     *
     * @param output A MarkupOutput object.
     */
    public void renderDiagnosticSetupOptions(final MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderDiagnosticSetupOptions",
                output);
        }

        // The internal section is written first and the custom section second, both into the same
        // table. Each may assign _enableDisableString, but only the one whose type matches the
        // bean's does so.
        renderInternalSetup(output);
        renderCustomSetup(output);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderDiagnosticSetupOptions");
        }
    }
    
    /**
     * Delegates to the overload that takes the MarkupOutput as its first
     * parameter.
     *
     * @param diagnosticsBean A DiagnosticsBean object.
     * @param applyEvent A WebEvent indicating the URL that should be called when
     * the form is submitted.
     * @param output A MarkupOutput object.
     * @param diagnosticOption An integer with the id of the requested option.
     * @param javaScript A String with the JavaScript that should be triggered to
     * enable/disable the settings when a radio button is selected or unselected.
     */
    public void renderDiagnosticTypeOptionSection(
        final DiagnosticsBean diagnosticsBean, final WebEvent applyEvent,
        final MarkupOutput output, final int diagnosticOption,
        final String javaScript) {
        
        // Only reorders the arguments. Rendering and logging happen in the overload below.
        renderDiagnosticTypeOptionSection(output, diagnosticsBean, applyEvent, diagnosticOption, javaScript);
    }
    
    
    /**
     * This method renders the radio button that allows the user to select the 
     * Default option and the Custom option, as well as the label next to each 
     * radio button.
     *
     * @param output A MarkupOutput object.
     * @param diagnosticsBean A DiagnosticsBean object.
     * @param applyEvent A WebEvent indicating the URL that should be called when
     * the form is submitted.
     * @param diagnosticOption An integer with the id of the requested option.
     * @param javaScript A String with the JavaScript that should be triggered to
     * enable/disable the settings when a radio button is selected or unselected.
     */
    public void renderDiagnosticTypeOptionSection(final MarkupOutput output, 
        final DiagnosticsBean diagnosticsBean, final WebEvent applyEvent,
        final int diagnosticOption,  final String javaScript) {

        if (Log.logger.isLoggable(Level.FINE)) {
            final Object[] args = {
                diagnosticsBean, applyEvent, output,
                String.valueOf(diagnosticOption), javaScript
            };
            Log.logger.entering(CLASS_NAME, "renderDiagnosticTypeOptionSection",
                args);
        }

        // A null script is turned into an empty string, so the onclick attribute is always set.
        String script = javaScript;
        boolean isChecked = false;
        if (script == null) {
            script = "";
        }

        // The radio whose value equals the bean's current type is checked. For example, with type
        // 1 the custom radio (value "1") is checked and the internal radio (value "0") is not.
        if (diagnosticsBean.getDiagnosticType() == diagnosticOption) {
            isChecked = true;
        }
     
        // Both section radios get the name derived from argument 62001 of the apply event. Under
        // the HTML radio-group rule they are therefore mutually exclusive, and the form posts the
        // chosen type as that argument's value.
        InputTag inputTag = HTMLHelper.newInputRadio(getArgumentName(applyEvent, 62001),
                String.valueOf(diagnosticOption), isChecked, newNamespaceEncoder());
        inputTag.setAttribute("onclick", script);
        inputTag.render(output);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderDiagnosticTypeOptionSection");
        }
    }
    
    /**
     * This method renders the setup section for the file with the Internal
     * diagnostics log setup.  Includes the label that indicates the title for
     * this section, the radio button next to the title to enable/disable the
     * settings, and invokes subsequent methods to render each available
     * setting.
     *
     * @param output A MarkupOutput object.
     */
    public void renderInternalSetup(final MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderInternalSetup", output);
        }

        final DiagnosticsBean diagnosticsBean = getDiagnosticsBean();
        WebEvent applyEvent = getApplyDiagnosticsEvent(diagnosticsBean);
        boolean isSetupEnabled = false;

        // Type 0 marks the internal section as active. Only then does its script become the one
        // that renderDiagnosticOutput adds inline.
        if (diagnosticsBean.getDiagnosticType() == 0) {
            isSetupEnabled = true;
        }
     
        output.append("<TR>");
        output.append("<TD COLSPAN=2 ");
        output.append(cssHeader);
        output.append(">");
        // The script is built even when this section is inactive, because it also serves as this
        // radio's onclick handler and applies this section's toggles when the radio is clicked.
        String javaScript = getSetupJavascript(diagnosticsBean, applyEvent, 0);
        if (isSetupEnabled) {
            _enableDisableString = javaScript;
        }
        renderDiagnosticTypeOptionSection(diagnosticsBean, applyEvent, output, 0, javaScript);
        output.append("&nbsp;");
        output.append(getDescriptor(2658));
        output.append("</TD>");
        output.append("</TR>");

        // Rows follow the section header in this fixed order: level, path, size limit, file count,
        // Flash profiler, and then the advanced logger block.
        renderInternalLevelOptionsRow(output, applyEvent, diagnosticsBean);
        renderInternalPathRow(output, applyEvent, diagnosticsBean);
        renderInternalLimit(output, applyEvent, diagnosticsBean);
        renderInternalCount(output, applyEvent, diagnosticsBean);
        renderInternalFlashProfilerOptionsRow(output, applyEvent, diagnosticsBean);

        renderInternalAdvancedLoggerOptions(output);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderInternalSetup");
        }
    }

    /**
     * Size-limit row. Its value is the fileH.limit property of the bean's default logger, it posts
     * under argument 62023, and a descriptor note follows the input.
     */
    private void renderInternalLimit(MarkupOutput output, WebEvent applyEvent, DiagnosticsBean diagnosticsBean) {
        renderStandardProperty(output, diagnosticsBean, getArgumentName(applyEvent, 62023),
                diagnosticsBean.getDefaultLogger().getProperty("fileH.limit"), getDescriptor(5812), getDescriptor(6075));
    }

    /**
     * File-count row, with the same layout as the limit row. It reads fileH.count and posts under
     * argument 62022. The empty note means no note span is written.
     */
    private void renderInternalCount(MarkupOutput output, WebEvent applyEvent, DiagnosticsBean diagnosticsBean) {
        renderStandardProperty(output, diagnosticsBean, getArgumentName(applyEvent, 62022),
                diagnosticsBean.getDefaultLogger().getProperty("fileH.count"), getDescriptor(5813), "");
    }

    /**
     * Writes one two-cell row for an internal text property. The first cell holds a label span
     * whose id and name are the argument plus _label. The second holds a text input named by the
     * argument, size 50, limited to 255 characters. These ids must match those built in
     * getSetupJavascript so the client-side toggles can find the elements.
     */
    private void renderStandardProperty(MarkupOutput output, DiagnosticsBean diagnosticsBean, String argument, String data, String descriptor, String note) {
        output.append("<TR>");

        output.append("<TD ");
        // The label cell gets the error class when this argument is the bean's current error
        // field, or when the bean reports the field as not valid. Otherwise no class is added at
        // this point.
        boolean isWrongParameter = !(!diagnosticsBean.getErrorField().equals(argument) && diagnosticsBean.isValidField(argument));
        String rowValue = data;
        if (isWrongParameter) {
            output.append(cssError);
        }
        // A failed-validation value, when present, replaces the stored property, so the input
        // shows the rejected text, and the label cell also gets the property-name class. With no
        // failed value, the input shows data.
        String err = diagnosticsBean.getValidationFailureValue(argument);
        if (err == null) {
            err = rowValue;
        } else {
            output.append(cssPropertyName);
        }
        output.append(">");
        renderSpace(output, "25");
        output.append("<SPAN ID=\"");
        output.append(argument + "_label");
        output.append("\" NAME=\"");
        output.append(argument + "_label");
        // Toggle classes apply only for output format 2. The label gets diag-global when the
        // internal type (0) is selected and diag-disabled otherwise. For any other format, the
        // label and input get no toggle class.
        boolean _isSetupEnabled_internal = diagnosticsBean.getDiagnosticType() == 0;
        boolean _isJavaScriptEnabled = diagnosticsBean.getOutputFormat() == 2;
        if (_isJavaScriptEnabled) {
            if (_isSetupEnabled_internal) {
                output.append("\" CLASS=\"diag-global");
            } else {
                output.append("\" CLASS=\"diag-disabled");
            }
        }
        output.append("\">");
        output.append(descriptor);
        output.append("</SPAN>");
        output.append("</TD>");

        output.append("<TD ");
        output.append(cssGlobal);
        output.append(">");
        InputTag it = HTMLHelper.newInputText(argument, err, "50", "255", newNamespaceEncoder());

        // When the section is inactive, the input also gets the disabled attribute. Under the HTML
        // form rules a disabled control is not submitted, so only the active section's text inputs
        // post values.
        if (_isJavaScriptEnabled) {
            if (_isSetupEnabled_internal) {
                it.setCssClass("diag-global");
            } else {
                it.setCssClass("diag-disabled");
                it.setAttribute("disabled", "true");
            }
        }
        it.render(output);
        // The note is appended as raw markup after a non-breaking space, and left out entirely
        // when it is empty.
        if (StringUtils.isNotEmpty(note)) {
            output.append("&nbsp;<span class=\"diag-global\">");
            output.append(note);
            output.append("</span>");
        }
        output.append("</TD>");

        output.append("</TR>");
    }

    /**
     * This method renders the advanced logger section: its title, the radio
     * buttons for each advanced logger mode and the inputs for its settings.
     * 
     * @param output A MarkupOutput object.
     */        
    protected void renderInternalAdvancedLoggerOptions(MarkupOutput output) {
        // Methods are called in on-screen order: the title, then the four advLogger radios, with
        // the inputs that belong to each mode placed right after its radio. The session radio
        // comes last and has no inputs.
        renderInternalAdvancedTitle(output);
        renderInternalAdvancedDisabledRadioButton(output);
        renderInternalAdvancedXMLAPIRadioButton(output);
        renderInternalAdvancedXMLAPIUser(output);
        renderInternalAdvancedOthersRadioButton(output);
        renderInternalAdvancedPackage(output);
        renderInternalAdvancedUser(output);
        renderInternalAdvancedPattern(output);
        renderInternalAdvancedLevel(output);
        renderInternalAdvancedSessionRadioButton(output);
    }
    
    protected void renderInternalAdvancedTitle(MarkupOutput output) {
        output.append("<TR>");
        // Subtitle row spanning both columns, indented 25 pixels like the section rows.
        output.append("<TD COLSPAN=2 " + cssSubHeader + ">");
        renderSpace(output, "25");
        output.append(getDescriptor(3997));
        output.append("</TD>");
        output.append("</TR>");
    }
    
    protected void renderInternalAdvancedDisabledRadioButton(MarkupOutput output) {
        String value = "0";
        // Each radio is checked when the stored advLogger preference equals its value. The four
        // radio methods use the distinct values "0" to "3", so at most one is checked. When system
        // preferences cannot be obtained, the preference reads as "0" and this radio is checked.
        boolean checked = getAdvancedLoggerPreference().equals(value);
        String text = getDescriptor(3989);
        
        renderInternalAdvancedRadioButton(output, value, checked, text);
    }
    
    protected void renderInternalAdvancedXMLAPIRadioButton(MarkupOutput output) {
        String value = "1";
        boolean checked = getAdvancedLoggerPreference().equals(value);
        String text = getDescriptor(3990);
        
        renderInternalAdvancedRadioButton(output, value, checked, text);
    }
    
    protected void renderInternalAdvancedXMLAPIUser(MarkupOutput output) {
        // The user field for mode "1" posts under argument 62019. It is filled from the advanced
        // logger's userNames filter only when the preference is "1", and is empty otherwise.
        String argument = getArgumentName(getApplyDiagnosticsEvent(getDiagnosticsBean()), 62019);
        String text = getDescriptor(1161);
        String value = getAdvancedLoggerXMLAPIUser();
        
        renderInternalAdvancedTextInput(output, argument, text, value);
    }
    
    protected void renderInternalAdvancedSessionRadioButton(MarkupOutput output) {
        String value = "3";
        boolean checked = getAdvancedLoggerPreference().equals(value);
        String text = getDescriptor(15133);
        
        renderInternalAdvancedRadioButton(output, value, checked, text);
    }
    
    protected void renderInternalAdvancedOthersRadioButton(MarkupOutput output) {
        String value = "2";
        boolean checked = getAdvancedLoggerPreference().equals(value);
        String text = getDescriptor(3991);
        
        renderInternalAdvancedRadioButton(output, value, checked, text);
    }
    
    protected void renderInternalAdvancedPackage(MarkupOutput output) {
        // The package field posts under argument 62017. It shows the advanced logger names without
        // their .Log suffix, but only in mode "2".
        String argument = getArgumentName(getApplyDiagnosticsEvent(getDiagnosticsBean()), 62017);
        String text = getDescriptor(3992);
        String value = getAdvancedLoggerPackage();
        
        renderInternalAdvancedTextInput(output, argument, text, value);
        renderInternalAdvancedExampleNote(output, "com.ralrerix.webapi, com.ralrerix.subscription");
    }
    
    protected void renderInternalAdvancedUser(MarkupOutput output) {
        // The user field for mode "2" posts under argument 62016. It reads the same userNames
        // filter property as the mode "1" field, but is filled only in mode "2".
        String argument = getArgumentName(getApplyDiagnosticsEvent(getDiagnosticsBean()), 62016);
        String text = getDescriptor(1161);
        String value = getAdvancedLoggerUser();
        
        renderInternalAdvancedTextInput(output, argument, text, value);
    }
    
    protected void renderInternalAdvancedPattern(MarkupOutput output) {
        // The pattern field posts under argument 62018. It reads the filter's pattern property in
        // mode "2" and is followed by an example note taken from a descriptor.
        String argument = getArgumentName(getApplyDiagnosticsEvent(getDiagnosticsBean()), 62018);
        String text = getDescriptor(3994);
        String value = getAdvancedLoggerPattern();
        
        renderInternalAdvancedTextInput(output, argument, text, value);
        renderInternalAdvancedExampleNote(output, getDescriptor(3995));
    }

    protected void renderInternalAdvancedLevel(MarkupOutput output) {
        // Offers OFF, SEVERE, WARNING and ALL, whereas the internal level list ends at INFO. Keys
        // are the level names, and labels are HTML-encoded descriptors.
        HashList<String, String> list = new HashList<>();
        list.add(Level.OFF.getName(), HTMLHelper.encode(getDescriptor(2668)));
        list.add(Level.SEVERE.getName(), HTMLHelper.encode(getDescriptor(2666)));
        list.add(Level.WARNING.getName(), HTMLHelper.encode(getDescriptor(2667)));
        list.add(Level.ALL.getName(), HTMLHelper.encode(getDescriptor(2461)));

        // Argument 62020. The current value is the advanced handler's level, and is empty unless
        // the mode is "2".
        String argument = getArgumentName(getApplyDiagnosticsEvent(getDiagnosticsBean()), 62020);
        String text = getDescriptor(2659);
        String value = getAdvancedLoggerLevel();
        
        renderInternalAdvancedOptionsSelectInputRow(output, argument, text, value, list);
    }

    /**
     * This method renders the log levels as options in a drill-down to indicate 
     * the amount of information that wants to be included in the diagnostics.
     *
     * @param output A MarkupOutput object.
     * @param applyEvent A WebEvent indicating the URL that should be called when
     * the form is submitted.
     * @param diagnosticsBean A DiagnosticsBean object.
     */
    public void renderInternalLevelOptionsRow(final MarkupOutput output,
        final WebEvent applyEvent, final DiagnosticsBean diagnosticsBean) {
        if (Log.logger.isLoggable(Level.FINE)) {
            final Object[] args = {
                output, applyEvent, diagnosticsBean
            };
            Log.logger.entering(CLASS_NAME, "renderInternalLevelOptionsRow",
                args);
        }

        // The dropdown id is argument 62002 of the apply event, the same id that
        // getSetupJavascript toggles.
        final String argument = getArgumentName(applyEvent, 62002);

        output.append("<TR>");
        output.append("<TD ");

        output.append(cssPropertyName);
        output.append(">");
        renderSpace(output, "25");
        output.append("<SPAN ID=\"");
        output.append(argument + "_label");
        output.append("\" NAME=\"");
        output.append(argument + "_label");
        // Same class rule as renderStandardProperty: toggle classes apply only for output format
        // 2, and depend on whether the internal type (0) is selected.
        boolean _isSetupEnabled_internal = diagnosticsBean.getDiagnosticType() == 0;
        boolean _isJavaScriptEnabled = diagnosticsBean.getOutputFormat() == 2;
        if (_isJavaScriptEnabled) {
            if (_isSetupEnabled_internal) {
                output.append("\" CLASS=\"diag-global");
            } else {
                output.append("\" CLASS=\"diag-disabled");
            }
        }
        output.append("\">");
        output.append(getDescriptor(2659));
        output.append("</SPAN>");
        output.append("</TD>");

        output.append("<TD ");
        output.append(cssGlobal);
        output.append(">");
        // The empty string is only used in the logging inside renderInternalLevelOptions.
        renderInternalLevelOptions(output, diagnosticsBean, argument,
            "");
    
        output.append("</TD>");

        output.append("</TR>");

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderInternalLevelOptionsRow");
        }
    }
    
    /**
     * This method renders the internal "Flash Profiler" option as a drill down
     * to indicate the level to profile Flash documents.
     *
     * @param output A MarkupOutput object.
     * @param applyEvent A WebEvent indicating the URL that should be called when
     * the form is submitted.
     * @param diagnosticsBean A DiagnosticsBean object.
     */
    public void renderInternalFlashProfilerOptionsRow(final MarkupOutput output,
        final WebEvent applyEvent, final DiagnosticsBean diagnosticsBean) {
                
        // Posts under argument 62024. The selected option comes from the profileFlashDocs system
        // preference, not from the bean.
        final String argument = getArgumentName(applyEvent, 62024);

        output.append("<TR>");
        output.append("<TD ");
        output.append(cssPropertyName);
        output.append(">");
        renderSpace(output, "25");
        output.append("<SPAN ID=\"");
        output.append(argument + "_label");
        output.append("\" NAME=\"");
        output.append(argument + "_label");
        boolean _isSetupEnabled_internal = diagnosticsBean.getDiagnosticType() == 0;
        boolean _isJavaScriptEnabled = diagnosticsBean.getOutputFormat() == 2;
        if (_isJavaScriptEnabled) {
            if (_isSetupEnabled_internal) {
                output.append("\" CLASS=\"diag-global");
            } else {
                output.append("\" CLASS=\"diag-disabled");
            }
        }
        output.append("\">");
        output.append(getDescriptor(9148) + ":");
        output.append("</SPAN>");
        output.append("</TD>");

        output.append("<TD ");
        output.append(cssGlobal);
        output.append(">");
        
        Preferences adminPreferences = getAdminPreferences();
        // With no system preferences, the value passed as the current one is null.
        String preferenceValue = adminPreferences != null ? adminPreferences.getValue("profileFlashDocs") : null;
        
        HashList<String, String> list = new HashList<>();
        // Two fixed choices, "0" and "1", each labelled by an HTML-encoded descriptor.
        list.add("0", HTMLHelper.encode(getDescriptor(2411)));
        list.add("1", HTMLHelper.encode(getDescriptor(2410)));

        // The dropdown only gets an id. No toggle class or disabled attribute is applied to it.
        SelectTag tag = getTagsFactory().newDropDownBoxTag();
        tag.setId(argument);
        tag.addOptions(list, preferenceValue);

        tag.render(output);
        
        output.append("</TD>");

        output.append("</TR>");
    }

    /**
     * This method renders the field which contains the path where the Internal
     * diagnostics log file will be created.
     *
     * @param output A MarkupOutput object.
     * @param applyEvent A WebEvent indicating the URL that should be called when
     * the form is submitted.
     * @param diagnosticsBean A DiagnosticsBean object.
     */
    public void renderInternalPathRow(final MarkupOutput output,
        final WebEvent applyEvent, final DiagnosticsBean diagnosticsBean) {

        if (Log.logger.isLoggable(Level.FINE)) {
            final Object[] args = {
                output, applyEvent, diagnosticsBean
            };
            Log.logger.entering(CLASS_NAME, "renderInternalPathRow", args);
        }

        final String argument = getArgumentName(applyEvent, 62003);
        // The path shown is the directory part of the default logger's fileH.pattern, as trimmed
        // by getInternalDiagnosticFilePattern.
        final String rowValue = getInternalDiagnosticFilePattern(diagnosticsBean);

        output.append("<TR>");

        output.append("<TD ");
        // Here only an exact match with the bean's error field switches the label cell to the
        // error class. Otherwise it gets the property-name class.
        if (diagnosticsBean.getErrorField().equals(argument)) {
            output.append(cssError);
        } else {
            output.append(cssPropertyName);
        }
        output.append(">");
        renderSpace(output, "25");
        output.append("<SPAN ID=\"");
        output.append(argument + "_label");
        output.append("\" NAME=\"");
        output.append(argument + "_label");
        boolean _isSetupEnabled_internal = diagnosticsBean.getDiagnosticType() == 0;
        boolean _isJavaScriptEnabled = diagnosticsBean.getOutputFormat() == 2;
        if (_isJavaScriptEnabled) {
            if (_isSetupEnabled_internal) {
                output.append("\" CLASS=\"diag-global");
            } else {
                output.append("\" CLASS=\"diag-disabled");
            }
        }
        output.append("\">");
        output.append(getDescriptor(2660));
        output.append("</SPAN>");
        output.append("</TD>");

        output.append("<TD ");
        output.append(cssGlobal);
        output.append(">");
        InputTag it = HTMLHelper.newInputText(argument, rowValue, "50", "255", newNamespaceEncoder());
        if (_isJavaScriptEnabled) {
            if (_isSetupEnabled_internal) {
                it.setCssClass("diag-global");
            } else {
                it.setCssClass("diag-disabled");
                it.setAttribute("disabled", "true");
            }
        }
        it.render(output);
        output.append("<BR />");
        output.append("<SPAN ");
        output.append(cssNote);
        output.append(" >");
        // A descriptor note under the input, the same one the custom path row uses.
        output.append(getDescriptor(2713));
        output.append("</SPAN>");

        output.append("</TD>");

        output.append("</TR>");
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderInternalPathRow");
        }
    }
    
    /**
     * Text-input row for the advanced block. It has a 70-pixel indent and no error styling, and it
     * fetches the bean through getDiagnosticsBean instead of taking it as a parameter. Its toggle
     * classes follow the internal type (0), not the selected advLogger mode.
     */
    private void renderInternalAdvancedTextInput(MarkupOutput output, String argument, String text, String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            final Object[] args = {output, argument, text};
            Log.logger.entering(CLASS_NAME, "renderInternalAdvancedTextInput", args);
        }
    
        output.append("<TR>");

        output.append("<TD " + cssPropertyName + ">");
        renderSpace(output, "70");
        output.append("<SPAN ID=\"");
        output.append(argument + "_label");
        output.append("\" NAME=\"");
        output.append(argument + "_label");

        // getDiagnosticsBean is called twice, once for the type and once for the output format.
        boolean _isSetupEnabled_internal = getDiagnosticsBean().getDiagnosticType() == 0;
        boolean _isJavaScriptEnabled = getDiagnosticsBean().getOutputFormat() == 2;

        if (_isJavaScriptEnabled) {
            if (_isSetupEnabled_internal) {
                output.append("\" CLASS=\"diag-global");
            } else {
                output.append("\" CLASS=\"diag-disabled");
            }
        }
        output.append("\">");

        output.append(text);
        
        output.append("</SPAN>");
        output.append("</TD>");

        output.append("<TD " + cssGlobal + ">");
        InputTag it = HTMLHelper.newInputText(argument, value, "50", "255", newNamespaceEncoder());
        if (_isJavaScriptEnabled) {
            if (_isSetupEnabled_internal) {
                it.setCssClass("diag-global");
            } else {
                it.setCssClass("diag-disabled");
                it.setAttribute("disabled", "true");
            }
        }
        it.render(output);
        output.append("</TD>");

        output.append("</TR>");
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderInternalAdvancedTextInput");
        }
    }

    /**
     * Example-note row. The empty first cell keeps the note under the input column. The message is
     * appended as given, after a descriptor prefix.
     */
    private void renderInternalAdvancedExampleNote(MarkupOutput output, String message) {
        output.append("<TR>");
        output.append("<TD></TD>");
        output.append("<TD" + cssNote + ">");
        output.append("<span>" + getDescriptor(3993) + " </span>");
        output.append(message);
        output.append("</TD>");
        output.append("</TR>");
    }
    
    /**
     * Dropdown counterpart of renderInternalAdvancedTextInput. It uses the same 70-pixel indent
     * and label classes, and gives the select only an id.
     */
    private void renderInternalAdvancedOptionsSelectInputRow(MarkupOutput output
            , String argument, String text, String value, HashList<String, String> list) {
        if (Log.logger.isLoggable(Level.FINE)) {
            final Object[] args = new Object[] { output };
            Log.logger.entering(CLASS_NAME, "renderInternalAdvancedOptionsSelectInputRow", args);
        }
        
        output.append("<TR>");

        output.append("<TD " + cssPropertyName + ">");
        renderSpace(output, "70");
        output.append("<SPAN ID=\"");
        output.append(argument + "_label");
        output.append("\" NAME=\"");
        output.append(argument + "_label");
        boolean _isSetupEnabled_internal = getDiagnosticsBean().getDiagnosticType() == 0;
        boolean _isJavaScriptEnabled = getDiagnosticsBean().getOutputFormat() == 2;
        if (_isJavaScriptEnabled) {
            if (_isSetupEnabled_internal) {
                output.append("\" CLASS=\"diag-global");
            } else {
                output.append("\" CLASS=\"diag-disabled");
            }
        }
        output.append("\">");
        output.append(text);
        output.append("</SPAN>");
        output.append("</TD>");

        output.append("<TD " + cssGlobal + ">");
        SelectTag st = getTagsFactory().newDropDownBoxTag();
        st.setId(argument);
        st.addOptions(list, value);
        st.render(output);
        output.append("</TD>");

        output.append("</TR>");
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderInternalAdvancedOptionsSelectInputRow");
        }
    }
    
    /**
     * Returns the stored advLogger value from the system default preferences, or "0" when they
     * cannot be obtained. Callers compare it with the mode strings "0" to "3". Each call looks the
     * preferences up twice.
     */
    private String getAdvancedLoggerPreference() {
        return getAdminPreferences() != null ? getAdminPreferences().getValue("advLogger") : "0";
    }

    /**
     * Looks the system default preferences up through the PreferencesMgr singleton on every call,
     * with no caching. Any exception is logged as a warning and null is returned, which callers
     * treat as having no preferences.
     */
    private Preferences getAdminPreferences() {
        Preferences prefs = null;
        PreferencesMgr prefMgr = null;
        try {
            prefMgr = PreferencesMgr.getInstance();
            prefs = prefMgr.getSysDefaultPreferences();
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getAdminPreferences", "System Preferences could not be obtained: " + e.getMessage(), e);
        }
        return prefs;
    }

    /**
     * Radio row for one advLogger mode. All four radios share the literal name advLogger, which is
     * passed to the namespace encoder as is, so they form one radio group. The 40-pixel indent
     * places them between the section labels (25) and the mode inputs (70).
     */
    private void renderInternalAdvancedRadioButton(MarkupOutput output, String value, boolean checked, String text) {
        String name = "advLogger";

            output.append("<TR>");

            output.append("<TD COLSPAN=2 " + cssGlobal + " >");
            renderSpace(output, "40");

            HTMLHelper.newInputRadio(name, value, checked, newNamespaceEncoder()).render(output);
            output.append(" " + text);
            output.append("</TD>");

            output.append("</TR>");
    }

    /**
     * This method renders each available setting for the file with the Custom
     * diagnostics settings.
     *
     * @param output A MarkupOutput object.
     */
    public void renderCustomSetup(final MarkupOutput output) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderCustomSetup", output);
        }

        final DiagnosticsBean diagnosticsBean = getDiagnosticsBean();
        final WebEvent applyEvent = getApplyDiagnosticsEvent(diagnosticsBean);

        boolean isSetupEnabled = false;

        // Type 1 marks the custom section as active. Only then does its script become the one that
        // renderDiagnosticOutput adds inline.
        if (diagnosticsBean.getDiagnosticType() == 1) {
            isSetupEnabled = true;
        }
        String javaScript = getSetupJavascript(diagnosticsBean, applyEvent, 1);
        if (isSetupEnabled) {
            _enableDisableString = javaScript;
        }
        output.append("<TR>");
        output.append("<TD COLSPAN=2 ");
        output.append(cssHeader);
        output.append(">");
        // The custom radio shares its name with the internal radio and carries value "1". Its
        // onclick applies the custom toggles.
        renderDiagnosticTypeOptionSection(diagnosticsBean, applyEvent, output, 1, javaScript);
        output.append("&nbsp;");
        output.append(getDescriptor(2661));
        output.append("</TD>");
        output.append("</TR>");

        // The custom section has only the file-location row.
        renderCustomPathRow(output, applyEvent, diagnosticsBean);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderCustomSetup");
        }
    }
    

    /**
     * This method renders the field which contains the location of the Custom
     * diagnostics file.
     * 
     * @param output A MarkupOutput object.
     * @param applyEvent A WebEvent indicating the URL that should be called when
     * the form is submitted.
     * @param diagnosticsBean A DiagnosticsBean object.
     */
    public void renderCustomPathRow(final MarkupOutput output, final WebEvent applyEvent,  final DiagnosticsBean diagnosticsBean) {
        if (Log.logger.isLoggable(Level.FINE)) {
            final Object[] args = { output, applyEvent, diagnosticsBean };
            Log.logger.entering(CLASS_NAME, "renderCustomPathRow", args);
        }

        String argument = getArgumentName(applyEvent, 62004);

        output.append("<TR>");

        output.append("<TD ");
        // As in the internal path row, only an exact match with the bean's error field switches
        // the label cell to the error class.
        if (diagnosticsBean.getErrorField().equals(argument)) {
            output.append(cssError);
        } else {
            output.append(cssPropertyName);
        }
        output.append(">");
        renderSpace(output, "25");
        output.append("<SPAN ID=\"");
        output.append(argument + "_label");
        output.append("\" NAME=\"");
        output.append(argument + "_label");
        // Classes here follow the custom type (1), the reverse of the internal rows. For example,
        // with type 0 selected and output format 2, this input is rendered disabled.
        boolean _isSetupEnabled_custom = diagnosticsBean.getDiagnosticType() == 1;
        boolean _isJavaScriptEnabled = diagnosticsBean.getOutputFormat() == 2;
        if (_isJavaScriptEnabled) {
            if (_isSetupEnabled_custom) {
                output.append("\" CLASS=\"diag-global");
            } else {
                output.append("\" CLASS=\"diag-disabled");
            }
        }
        output.append("\">");
        output.append(getDescriptor(2662));
        output.append("</SPAN>");
        output.append("</TD>");

        output.append("<TD ");
        output.append(cssGlobal);
        output.append(">");
        // The value is the bean's custom diagnostics file location, with no failed-validation
        // override.
        InputTag it = HTMLHelper.newInputText(argument, diagnosticsBean.getCustomDiagnosticsFileLocation(), "50", "255", newNamespaceEncoder());
        if (_isJavaScriptEnabled) {
            if (_isSetupEnabled_custom) {
                it.setCssClass("diag-global");
            } else {
                it.setCssClass("diag-disabled");
                it.setAttribute("disabled", "true");
            }
        }

        it.render(output);
        output.append("<BR />");
        output.append("<SPAN ");
        output.append(cssNote);
        output.append(" >");
        output.append(getDescriptor(2713));
        output.append("</SPAN>");
        output.append("</TD>");

        output.append("</TR>");
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderCustomPathRow");
        }
    }
    
    /**
     * Indents content with the blank image stretched to width pixels and 1 pixel high. The form
     * uses 25 for section rows, 40 for advLogger radios and 70 for the inputs nested under them.
     */
    private void renderSpace(final MarkupOutput output, final String width) {
        final ImageTag spaceTag = getTagsFactory().newImageTag();
        spaceTag.setSrc(_imgBlank);
        spaceTag.setWidth(width);
        spaceTag.setHeight("1");
        spaceTag.render(output);
    }

    /**
     * This method renders a javascript code that will be fired while selecting a
     * radio button.  The behavior associated with this javascript function is to
     * enable/disable each setting available if the radio button next to the
     * option label (Custom/Default) is selected.
     *
     * @param diagnosticsBean A DiagnosticsBean object.
     * @param applyEvent A WebEvent indicating the URL that should be called when
     * the form is submitted.
     * @param diagnosticsType Type of diagnostic to be set up.
     * @return A String with the JavaScript to be fired when selecting a radio
     * button.
     */
    protected String getSetupJavascript(final DiagnosticsBean diagnosticsBean,
        final WebEvent applyEvent, final int diagnosticsType) {

        if (Log.logger.isLoggable(Level.FINER)) {
            final Object[] args = {
                diagnosticsBean, applyEvent, String.valueOf(diagnosticsType)
            };
            Log.logger.entering(CLASS_NAME, "getSetupJavascript", args);
        }

        StringBuffer sb = null;
        String script = "";

        int outputFormatType = diagnosticsBean.getOutputFormat();

        // Only output format 2 gets a script. For any other format the result is the empty string,
        // which leaves the radios with an empty onclick and stops renderDiagnosticOutput from
        // adding an inline script.
        if (outputFormatType == 2) {
    
            switch (diagnosticsType) {
                case 0: //enableInternalToggles
    
                    final String customPath = getArgumentName(applyEvent, 
                        62004);
    
                    final String levelsArg = getArgumentName(applyEvent, 
                        62002);

                    final String diagnosticsPath = getArgumentName(applyEvent,
                        62003);

                    final String limit = getArgumentName(applyEvent,  62023);
                    
                    final String count = getArgumentName(applyEvent, 62022);
    
                    // The type 0 script calls toggleElement on the custom path input and its label
                    // with 'diag-disabled', false, and on the level, path, limit and count inputs
                    // and labels with 'diag-global', true. For example, if the custom path
                    // argument were p, the script would begin toggleElement('p','diag-disabled',
                    // false); toggleElement('p_label', ... . The ids follow the argument and
                    // argument_label convention that the row renderers use.
                    sb = new StringBuffer("toggleElement('").append(customPath);
                    sb.append("','diag-disabled', false); toggleElement('");
                    sb.append(customPath + "_label");
                    sb.append("','diag-disabled', false); toggleElement('");

                    sb.append(levelsArg);
                    sb.append("','diag-global', true); toggleElement('");
                    sb.append(levelsArg + "_label");
                    sb.append("','diag-global',true); toggleElement('");
    
                    sb.append(diagnosticsPath);
                    sb.append("','diag-global', true); toggleElement('");
                    sb.append(diagnosticsPath + "_label");
                    sb.append("','diag-global', true); toggleElement('");

                    sb.append(limit);
                    sb.append("','diag-global', true); toggleElement('");
                    sb.append(limit + "_label");
                    sb.append("','diag-global', true); toggleElement('");

                    sb.append(count);
                    sb.append("','diag-global', true); toggleElement('");
                    sb.append(count + "_label");
                    sb.append("','diag-global', true);");
    
                    script = sb.toString();
                    break;
                case 1: //enableCustomToggles
    
                    final String customHandlerArg = getArgumentName(
                        applyEvent, 62004);
                    final String internalLevelsArg = getArgumentName(
                        applyEvent, 62002);
                    final String internalDiagnosticsPath = getArgumentName(
                        applyEvent, 62003);
    
                    // The type 1 script reverses the roles. The internal level and path inputs and
                    // labels get 'diag-disabled', false, and the custom path input and label get
                    // 'diag-global', true.
                    sb = new StringBuffer("toggleElement('");
                    sb.append(internalLevelsArg);
                    sb.append("','diag-disabled', false); toggleElement('");
                    sb.append(internalLevelsArg + "_label");
                    sb.append("','diag-disabled', false); toggleElement('");
                    sb.append(internalDiagnosticsPath);
                    sb.append("','diag-disabled', false); toggleElement('");
                    sb.append(internalDiagnosticsPath + "_label");
                    sb.append("','diag-disabled', false); toggleElement('");
                    sb.append(customHandlerArg);
                    sb.append("','diag-global', true); toggleElement('");
                    sb.append(customHandlerArg + "_label");
                    sb.append("','diag-global', true);");
    
                    script = sb.toString();
                    break;
                // Any other diagnostic type yields no script.
                default:
                    script = "";
                    break;
            }
        }

        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting(CLASS_NAME, "getSetupJavascript", script);
        }
    
        return script;
    }
    
    /**
     * This method provides the title to be displayed in the Diagnostics Properties 
     * section.
     *
     * @return A String with the title for the Diagnostics Properties section.
     */
    @Override
    protected String getTitle() {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "getTitle");
        }

        // The title is a descriptor, logged at FINER together with the exit trace.
        final String title = getDescriptor(2680);

        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting(CLASS_NAME, "getTitle", title);
        }

        return title;
    }
    
    
    /**
     * This method renders the predefined log levels in a dropdown box.
     *
     * @param output A MarkupOutput object.
     * @param diagnosticsBean A DiagnosticsBean object providing the selected
     * log level.
     * @param selectName A String with the value of the id / name of the dropdown
     * box.
     * @param englishValue A String that is only logged.
     */
    private void renderInternalLevelOptions(final MarkupOutput output,
        final DiagnosticsBean diagnosticsBean, final String selectName, final String englishValue) {

        if (Log.logger.isLoggable(Level.FINEST)) {
            final Object[] args = {
                diagnosticsBean, selectName, output, englishValue
            };
            Log.logger.entering(CLASS_NAME, "renderInternalLevelOptions", args);
        }

        // The preselected value is the name of the default logger's current level.
        final String selectedlevel = diagnosticsBean.getDefaultLogger().getLevel();

        final HashList<String, String> list = new HashList<>();
        // Choices are OFF, SEVERE, WARNING and INFO, keyed by level name. A current level outside
        // these four matches none of the keys.
        list.add(Level.OFF.getName(), HTMLHelper.encode(getDescriptor(2668)));
        list.add(Level.SEVERE.getName(), HTMLHelper.encode(getDescriptor(2666)));
        list.add(Level.WARNING.getName(), HTMLHelper.encode(getDescriptor(2667)));
        list.add(Level.INFO.getName(), HTMLHelper.encode(getDescriptor(2669)));

        final SelectTag tag = getTagsFactory().newDropDownBoxTag();
        tag.setId(selectName);
        tag.addOptions(list, selectedlevel);
        tag.render(output);
        
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "renderInternalLevelOptions");
        }
    }
    
    
    /**
     * This method gets the path to where the Internal diagnostics log file will
     * be created.
     *
     * @param diagnosticsBean A DiagnosticsBean object.
     * @return A String with the path to where the Internal diagnostics log file
     * will be created.
     */
    private String getInternalDiagnosticFilePattern(final DiagnosticsBean diagnosticsBean) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "getInternalDiagnosticFilePattern", diagnosticsBean);
        }

        diagnosticsBean.getDefaultDiagnosticsFileLocation();
        // Reads fileH.pattern from the default logger. The trimming below cuts at the last
        // occurrence of the file-name marker literal, and only when that occurrence is after index
        // 0. For example, if the marker starts at index 9, substring(0, 9) keeps the first nine
        // characters, the directory and its separator. A pattern without the marker, or one that
        // starts with it, is returned whole, and an empty pattern is returned unchanged.
        String internalDiagnosticFilePattern = diagnosticsBean.getDefaultLogger().getProperty("fileH.pattern");
        // Keep only the directory part that precedes the log file name
        if (StringUtils.isNotEmpty(internalDiagnosticFilePattern) && internalDiagnosticFilePattern.lastIndexOf("MSTRLog") > 0) {
            internalDiagnosticFilePattern =  internalDiagnosticFilePattern.substring(0, internalDiagnosticFilePattern.lastIndexOf("MSTRLog"));
        }

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "getInternalDiagnosticFilePattern", internalDiagnosticFilePattern);
        }

        return internalDiagnosticFilePattern;
    }
    
    /**
     * Builds the comma-joined package names of the advanced loggers, filled only in advLogger mode
     * "2". For example, the loggers a.b.Log and c.d give "a.b,c.d". A null name list yields the
     * empty string.
     */
    private String getAdvancedLoggerPackage() {
        if (!getAdvancedLoggerPreference().equals("2")) {
            return "";
        }
        
        StringBuffer sb = new StringBuffer();

        if (getAdvancedLoggerNames() != null) {
            for (int i = 0; i < getAdvancedLoggerNames().size(); i++) {
                if (sb.length() > 0) {
                    sb.append(",");
                }

                sb.append(getPackageName(getAdvancedLoggerNames().get(i)));
            }
        }

        return sb.toString();
    }
    
    /**
     * Strips one trailing .Log suffix, so a.b.Log becomes a.b. A name without the suffix is
     * returned unchanged.
     */
    private String getPackageName(String name) {
        if (name.endsWith(".Log")) {
            name = name.substring(0, name.length() - ".Log".length());
        }
        
        return name;
    }
    
    private String getAdvancedLoggerUser() {
        return getAdvancedLoggerFilterProperty("userNames", "2");
    }
    
    private String getAdvancedLoggerXMLAPIUser() {
        return getAdvancedLoggerFilterProperty("userNames", "1");
    }
    
    /**
     * Session-mode ("3") variant of the userNames filter lookup.
     */
    private String getAdvancedSessionLoggerUser() {
        return getAdvancedLoggerFilterProperty("userNames", "3");
    }
    
    private String getAdvancedLoggerPattern() {
        return getAdvancedLoggerFilterProperty("pattern", "2");
    }
    
    /**
     * Returns the named filter property of the first advanced logger, but only when the advLogger
     * preference equals preference. Otherwise it returns the empty string, so fields of other
     * modes render empty. For example, with the preference at "1", the mode "1" user field gets
     * userNames and the mode "2" user field gets "". An IOException is logged as SEVERE and leaves
     * the result empty, and having no advanced logger also gives "".
     */
    private String getAdvancedLoggerFilterProperty(String property, String preference) {
        if (!getAdvancedLoggerPreference().equals(preference)) {
            return "";
        }
        
        String value = "";

        final EditableLogger el = getAdvancedEditableLogger();
        
        if (el != null) {
            try {
                value = el.getFilter().getProperty(property);
            } catch (IOException e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "getAdvancedLoggerFilterProperty", "EXCEPTION", e);
            }
        }

        return value;
    }
    
    /**
     * Returns the level of the handler named AdvancedLoggerHandler on the first advanced logger,
     * filled only in mode "2". An IOException is logged as a warning and gives the empty string.
     */
    private String getAdvancedLoggerLevel() {
        if (!getAdvancedLoggerPreference().equals("2")) {
            return "";
        }
        
        String value = "";

        if (getAdvancedEditableHandler() != null) {
            try {
                value = getAdvancedEditableHandler().getLevel();
            } catch (IOException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getAdvancedLoggerLevel", "Could not obtain the Level for advanced logger: " + e.getMessage(), e);
            }
        }

        return value;
    }
    
    /**
     * The bean is consulted only until it returns a non-null list. After that the cached list is
     * reused, including the repeated calls inside loops.
     */
    private List<String> getAdvancedLoggerNames() {
        if (_advancedLoggers == null) {
            _advancedLoggers = getDiagnosticsBean().getAdvancedLoggerNames();
        }

        return _advancedLoggers;
    }
    
    /**
     * Only the first advanced logger name is used. The field is cleared first, so a null or empty
     * name list yields null rather than a logger from an earlier call.
     */
    private EditableLogger getAdvancedEditableLogger() {
        _advancedEditableLogger = null;

        if (getAdvancedLoggerNames() != null && getAdvancedLoggerNames().size() > 0) {
            String loggerName = (String) getAdvancedLoggerNames().get(0);
            _advancedEditableLogger = getDiagnosticsBean().getAdvancedLogger(loggerName);
        }

        return _advancedEditableLogger;
    }
    
    /**
     * getAdvancedEditableLogger is called twice here, so the logger is looked up through the bean
     * twice. An IOException from getHandler is logged and null is returned.
     */
    private EditableHandler getAdvancedEditableHandler() {
        EditableHandler handler = null;

        if (getAdvancedEditableLogger() != null) {
            try {
                handler = getAdvancedEditableLogger().getHandler("AdvancedLoggerHandler");
            } catch (IOException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getAdvancedEditableHandler", "Error obtaining the advanced handler: " + e.getMessage(), e);
            }
        }

        return handler;
    }
}
