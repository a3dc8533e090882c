/*
 * Renders the Security property page of the server administration as HTML table rows appended to a
 * MarkupOutput. transformBody always starts with the encryption options. On a mobile server it
 * then adds only the error-message override. Otherwise it renders caching, cookie, diagnostics,
 * URL, filtering, login, preferences, library and other sections, separated by showHR calls. Each
 * section reads stored strings from prefs, where "1" usually means checked, and names its inputs
 * after arguments of one save-and-reconnect event that is fetched from the admin bean and cached.
 * showSubmitButtons adds a save button and, when the admin bean offers it, a save-as button, each
 * with hidden inputs for its event.
 */
package com.ralrerix.web.admin.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.webapi.EncryptionMode;

/**
 *
 * SecurityTransform is responsible for rendering the markup for the
 * Security property page of the web server administration.
 *
 */

public class SecurityTransform extends AbstractServerPropertiesTransform {

    /**
     * Cache for getSaveConnectEvent. It is null until the first call, and it stays null if the
     * admin bean returns no event, in which case every later call asks the bean again.
     */
    private WebEvent _saveConnectEvent = null;

    /**
     * Class name given to the logger calls, so entry, exit and value records name this transform.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.admin.transforms.SecurityTransform";

    /**
     * In the shown code only showAllowHTMLCheckBoxOption appends this. Its check boxes therefore
     * sit further right than boxes drawn by showCheckBoxOption, which visually nests them under
     * the filtering heading.
     */
    private String spacerIndent = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";    // five non-breaking spaces used to indent check boxes

    // formal parameters of this transform
    public FormalParameter showAllCookieOptions = addFormalParameter( "showAllCookieOptions", 4, Boolean.FALSE, "Defines if all cookie options should be displayed." );

    // formal parameter names
    private static final String FP_SHOW_ALL_COOKIE_OPTIONS = "showAllCookieOptions";

    /**
     * Returns the description of this transform.
     *
     * @return String containing the description of this transform.
     */
     public String getDescription() {

        String descr = "Transforms an Admin Bean into its Secirity view mode.";

        // Logging happens only when FINE is enabled. The same text is returned either way, so
        // logging level never changes the result.
        if (Log.logger.isLoggable(Level.FINE)) {

            final String METHOD_NAME = "getDescription";
            Log.logger.logp( Level.FINE, CLASS_NAME, METHOD_NAME,
                "Property value", descr );
        }
        return descr;
    }

    protected void transformBody( MarkupOutput output ) {

        final String METHOD_NAME = "transformBody";

        // Entry and exit are logged at FINER and bracket all section rendering. A failure inside a
        // section skips the exit record.
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering( CLASS_NAME, METHOD_NAME, output );
        }

        // Encryption is rendered first and is the only section shown in both server modes.
        renderEncryptionOptions( output );

        // The mobile branch renders the error-message override directly. renderDiagnosticsOptions
        // normally renders it, but that method is skipped below on a mobile server, so without
        // this branch the option would not appear at all there.
        if (!isFeatureAvailable("mobile-server")) {
            showHR( output );
            renderCachingOptions( output );
            renderCookiesOptions( output );
        } else {
            showHR( output );
            renderOverrideErrorMessageOption(output);
        }

        // The feature is tested a second time. On a mobile server the page ends after the override
        // option; otherwise the calls below fix the on-page order of the remaining sections.
        if (!isFeatureAvailable("mobile-server")) {
            showHR( output );
            renderDiagnosticsOptions( output );

            showHR( output );
            renderUrlOptions( output );

            showHR( output );
            renderSecurityFiltering( output );

            showHR( output );
            renderLoginOptions( output );

            showHR( output );
            renderPreferencesOptions(output);

            showHR( output );
            renderLibraryOptions( output );

            showHR( output );
            renderOtherOptions( output );
        }

        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting( CLASS_NAME, METHOD_NAME );
        }
    }

    protected String getTitle() {

        final String METHOD_NAME = "getTitle";

        // The title is a descriptor lookup with no further text added; it is logged at FINER
        // before being returned.
        String title = getDescriptor( 2696 );

        if (Log.logger.isLoggable(Level.FINER)) {

            Log.logger.logp( Level.FINER, CLASS_NAME, METHOD_NAME, "Property value", title );
        }
        return title;
    }

    /**
     * Returns the event that saves the changes and reconnects the admin bean.
     * The event is fetched from the admin bean on first use.
     *
     * @return   The SaveConnectEvent value
     */
    protected WebEvent getSaveConnectEvent() {

        final String METHOD_NAME = "getSaveConnectEvent";

        if (Log.logger.isLoggable(Level.FINER)) {

            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }
        // The bean is asked only while the cache is empty. The render methods call getArgumentName
        // on the result directly and so need it non-null; showSubmitButtons is the only caller
        // that tests it.
        if (_saveConnectEvent == null) {
            _saveConnectEvent = _adminBean.getWebEvent(60011);
        }
        if (Log.logger.isLoggable(Level.FINER)) {

            Log.logger.exiting(CLASS_NAME, METHOD_NAME, _saveConnectEvent);

        }
        return _saveConnectEvent;

    }

    /**
     * Renders the encryption options as radio buttons: off and SSL.
     */
    public void renderEncryptionOptions(MarkupOutput output) {

        final String METHOD_NAME = "renderEncryptionOptions";
        if (Log.logger.isLoggable(Level.FINE)) {

            Log.logger.entering(CLASS_NAME, METHOD_NAME, output);

        }

        // Both radio buttons share this argument name, which is what makes them one group, so the
        // browser submits just the selected mode.
        final String saveName = getSaveConnectEvent().getArgumentName(60016);
        final String encryptionMode = prefs.getValue("useEncryption");

        // OFF is the default. Integer.parseInt throws NumberFormatException for null as well as
        // for non-numeric text, so a missing or malformed preference falls through to this value
        // via the empty catch.
        int selectedEncryptionMode = EncryptionMode.OFF.ordinal();
        try {
            selectedEncryptionMode = Integer.parseInt(encryptionMode);
        }
        catch (NumberFormatException f1) {
            // If the retrieved value is null (doesn't exist) or not an integer, use default option
        }

        output.append("<TR>\n");
        // The heading row holds a title descriptor and a description descriptor for the encryption
        // group.
        showOptionHeading( output, getDescriptor( 2752 ), getDescriptor( 9176 ) );
        output.append("</TR>\n");

        // Each id is the shared name followed by the mode ordinal. For example, a name "n" gives
        // "n" plus OFF's ordinal, keeping the ids distinct while the name stays common.
        String inputId = saveName + String.valueOf(EncryptionMode.OFF.ordinal());

        output.append("<TR>\n");
        // Checked only when the parsed number equals OFF's ordinal. A stored number matching
        // neither OFF nor SSL leaves both buttons unchecked. The empty javascript argument still
        // reaches the onclick attribute.
        showRadioButtonOption(output, inputId, " ", getDescriptor( 9177 ), saveName, String.valueOf(EncryptionMode.OFF.ordinal()), selectedEncryptionMode == EncryptionMode.OFF.ordinal(),"");
        output.append("</TR>\n");

        inputId = saveName + String.valueOf(EncryptionMode.SSL.ordinal());
        output.append("<TR>\n");
        // The same layout as the OFF row, compared against SSL's ordinal.
        showRadioButtonOption(output, inputId, " ", getDescriptor( 9179 ), saveName, String.valueOf(EncryptionMode.SSL.ordinal()), selectedEncryptionMode == EncryptionMode.SSL.ordinal() ,"");
        output.append("</TR>\n");

        output.append("</TR>\n");

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public void renderCachingOptions(MarkupOutput output) {

        final String METHOD_NAME = "renderCachingOptions";
        if (Log.logger.isLoggable(Level.FINE)) {

            Log.logger.entering(CLASS_NAME, METHOD_NAME, output);

        }
        boolean status;



        output.append("<TR>\n");
        status = false;
        // The null test guards the equalsIgnoreCase call. A missing preference or any value other
        // than "1" leaves the box unchecked.
        if ((prefs.getValue("preventBrowserCaching") != null) && prefs.getValue("preventBrowserCaching").equalsIgnoreCase("1")) {
            status = true;
        }
        // The heading descriptor gets a trailing colon, and the input is named by a save-event
        // argument so the value is saved with the rest of the form.
        showCheckBoxOption( output, getDescriptor( 4384 ) + ":",getDescriptor( 4385 ),
                getSaveConnectEvent().getArgumentName(60017), status);
        output.append("</TR>\n");

        if (Log.logger.isLoggable(Level.FINE)) {

            Log.logger.exiting(CLASS_NAME, METHOD_NAME);

        }
    }

    /**
     * Render filtering options: which descriptions, values and exports may contain HTML,
     * and whether hyperlinks in documents may run JavaScript.
     *
     * @param output
     */
    public void renderSecurityFiltering(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderSecurityFiltering", output);
        }

        boolean status;

        // Heading for the filtering group. The HTML rows below each post "1" under their own
        // save-event argument name when checked.
        showOptionHeading( output, getDescriptor( 2803 ), getDescriptor( 3867 ) );

        output.append("<TR>\n");
        status = false;
        // This pattern repeats for every row: status is reset to false, then set only when the
        // preference is present and equals "1" ignoring case.
        if ((prefs.getValue("allowHTMLOnProjectDesc") != null) && prefs.getValue("allowHTMLOnProjectDesc").equalsIgnoreCase("1")) {
            status = true;
        }
        showAllowHTMLCheckBoxOption(output, " ", getDescriptor(9873), getSaveConnectEvent().getArgumentName(60030), status);
        output.append("</TR>\n");


        output.append("<TR>\n");
        status = false;
        if ((prefs.getValue("allowHTMLOnObjectDesc") != null) && prefs.getValue("allowHTMLOnObjectDesc").equalsIgnoreCase("1")) {
            status = true;
        }
        showAllowHTMLCheckBoxOption(output, " ", getDescriptor(3869), getSaveConnectEvent().getArgumentName(60024), status);
        output.append("</TR>\n");

        output.append("<TR>\n");
        status = false;
        if ((prefs.getValue("allowHTMLOnPromptDesc") != null) && prefs.getValue("allowHTMLOnPromptDesc").equalsIgnoreCase("1")) {
            status = true;
        }
        showAllowHTMLCheckBoxOption(output, " ", getDescriptor(4629), getSaveConnectEvent().getArgumentName(60031), status);
        output.append("</TR>\n");

        output.append("<TR>\n");
        status = false;
        if ((prefs.getValue("allowHTMLOnMetricValues") != null) && prefs.getValue("allowHTMLOnMetricValues").equalsIgnoreCase("1")) {
            status = true;
        }
        showAllowHTMLCheckBoxOption(output, " ", getDescriptor(3871), getSaveConnectEvent().getArgumentName(60027), status);
        output.append("</TR>\n");

        output.append("<TR>\n");
        status = false;
        if ((prefs.getValue("allowHTMLOnPrintHeaders") != null) && prefs.getValue("allowHTMLOnPrintHeaders").equalsIgnoreCase("1")) {
            status = true;
        }
        showAllowHTMLCheckBoxOption(output, " ", getDescriptor(3872), getSaveConnectEvent().getArgumentName(60023), status);
        output.append("</TR>\n");

        output.append("<TR>\n");
        status=false;
        // The export and tooltip preferences use the same indented layout as the allowHTML rows,
        // so they appear as members of the same group.
        if ((prefs.getValue("encodeExportResults") != null) && prefs.getValue("encodeExportResults").equalsIgnoreCase("1")) {
            status = true;
        }
        showAllowHTMLCheckBoxOption(output, " ", getDescriptor(3873), getSaveConnectEvent().getArgumentName(60025), status);
        output.append("</TR>\n");

        output.append("<TR>\n");
        status = false;
        if ((prefs.getValue("encodeTooltips") != null) && prefs.getValue("encodeTooltips").equalsIgnoreCase("1")) {
            status = true;
        }
        showAllowHTMLCheckBoxOption(output, " ", getDescriptor(16300, "Graph tooltips"), getSaveConnectEvent().getArgumentName(60066), status);
        output.append("</TR>\n");

        // Allow embedded HTML tags for customized 'No data returned' message.
        output.append("<TR>\n");
        // This gives the same result as the null-checked form above. With the literal as receiver,
        // a null preference simply compares false.
        status = "1".equalsIgnoreCase(prefs.getValue("allowHTMLOnNoDataReturnedDesc"));
        showAllowHTMLCheckBoxOption(output, " ", getDescriptor(16299, "Custom message for 'No data returned'"), getSaveConnectEvent().getArgumentName(60074), status);
        output.append("</TR>\n");

        output.append("<TR>\n");

        status = false;
        if ((prefs.getValue("allowRSDHyperlinkJavaScript") != null) && prefs.getValue("allowRSDHyperlinkJavaScript").equalsIgnoreCase("1")) {
                    status = true;
        }
        // The hyperlink JavaScript row goes through showCheckBoxOption with an empty heading
        // rather than the spacerIndent helper used by the rows above it.
        showCheckBoxOption( output, "", getDescriptor(4845), getSaveConnectEvent().getArgumentName(60034), status );
        output.append("</TR>\n");

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderSecurityFiltering");

                }
        }

        /**
         * Overload without an id. It forwards a null ID, which makes the last overload use the
         * name-only radio factory.
         */
        protected void showRadioButtonOption( MarkupOutput output,
                String heading,
                String text,
                String saveName,
                String value,
                boolean checked,
                String javascript) {
            showRadioButtonOption( output, null, heading, text, saveName, value, checked, javascript);
        }

        /**
         * Overload that keeps the button enabled by forwarding disabled as false.
         */
        protected void showRadioButtonOption(MarkupOutput output,
                String ID,
                String heading,
                String text,
                String saveName,
                String value,
                boolean checked,
                String javascript) {
                    showRadioButtonOption( output, ID, heading, text, saveName, value, checked, javascript, false);
        }

        protected void showRadioButtonOption( MarkupOutput output,
                String ID,
                String heading,
                String text,
                String saveName,
                String value,
                boolean checked,
                String javascript,
                boolean disabled){
                    // A radio button option with heading, text and value.
                    // saveName is the input name; ID, if given, is used as the input id.
                    // javascript is set as the "onclick" action.

                    output.append( "<TD WIDTH=30% ");
                    // The row has two cells. The 30% heading cell is styled with cssSubHeading,
                    // and the 70% cell, styled with cssPropertyName, holds the radio input
                    // followed by its text.
                    output.append(cssSubHeading);
                    output.append(" >\n" );
                    output.append( heading );
                    output.append( "</TD>\n" );
                    output.append( "<TD WIDTH=70% " );
                    output.append(cssPropertyName);
                    output.append( " >\n" );


                    InputTag tag;

                    // With no ID, HTMLHelper builds the radio from name, value and checked state
                    // alone. Otherwise the ID overload is used, and both receive a fresh namespace
                    // encoder.
                    if (ID == null) {
                        tag = HTMLHelper.newInputRadio( saveName, value, checked, newNamespaceEncoder() );
                    } else {
                        tag = HTMLHelper.newInputRadio( ID, saveName, value, checked, newNamespaceEncoder() );
                    }
                    // onclick is set unconditionally, so callers wanting no script pass an empty
                    // string, as renderEncryptionOptions does.
                    tag.setAttribute("onclick", javascript);
                    // The attribute is added only when requested. In HTML the mere presence of
                    // disabled disables the control, so it cannot be written with a false value.
                    if (disabled) {
                        tag.setAttribute("disabled", "true");
                    }
                    tag.render( output );

                    output.append( "&nbsp;&nbsp;" );
                    output.append( text );
                    output.append( "</TD>\n" );
                }
                public void renderCookiesOptions( MarkupOutput output ){

                    final String METHOD_NAME = "renderCookiesOptions";

                    if (Log.logger.isLoggable(Level.FINE)) {

                            Log.logger.entering(CLASS_NAME, METHOD_NAME, output);

                    }

                    String saveName;
                    boolean status;
                    int useCookies = 0;
                    int useSessionCookie = 0;
                    // useCookies and useSessionCookie are 0/1 flags derived from the stored
                    // strings, and only a stored "1" sets either of them.
                    if (prefs.getValue("useCookies") != null && prefs.getValue("useCookies").equalsIgnoreCase(String.valueOf(1))) {
                                useCookies = 1;
                            }
                    if (prefs.getValue("useSessionCookie")!=null && prefs.getValue("useSessionCookie").equalsIgnoreCase("1")){
                        useSessionCookie=1;
                    }

                    // With cookies enabled the method returns at once. Nothing is rendered, not
                    // even the rule, and the exit log is skipped. The session-cookie check box
                    // appears only when useCookies is not "1".
                    if (useCookies != 0) {
                        return;
                    }
                    else {
                        saveName = getSaveConnectEvent().getArgumentName(60019);
                        // The rule is drawn here rather than in transformBody, so it only appears
                        // when the check box it separates is rendered.
                        showHR( output );
                        output.append("<TR>\n");
                        // The box starts checked when the stored session-cookie flag was "1".
                        if (useSessionCookie == 1) {
                            status = true;
                        } else {
                            status = false;
                        }
                        // saveName, the save-event argument name, is passed in the id slot of
                        // showCookiesCheckBox.
                        showCookiesCheckBox( output, getDescriptor( 2779 ) ,getDescriptor( 2760 ), saveName, status);
                        output.append("</TR>\n");
                    }


                    if (Log.logger.isLoggable(Level.FINE)) {
                            Log.logger.exiting(CLASS_NAME, METHOD_NAME);

                    }
                }

                /**
                 * Renders table cells and HTML check box for cookie options.
                 *
                 * @param output rendered markup.
                 * @param key    name of the category of properties.
                 * @param name   property name.
                 * @param id     id of the check box.
                 * @param status whether or not the check box is checked.
                 */
                private void showCookiesCheckBox(MarkupOutput output, String key, String name, String id, boolean status) {

                    final String METHOD_NAME = "showCookiesCheckBox";

                    if (Log.logger.isLoggable(Level.FINEST)) {

                        Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {output, key, name, id, String.valueOf(status)});
                    }

                    // The name or key
                    output.append("<TD WIDTH=30% ");
                    output.append(cssSubHeading);
                    output.append(" >\n");
                    output.append(key);

                    output.append("</TD>\n");
                            // The check box
                    output.append("<TD WIDTH=70% ");
                    output.append(cssPropertyName);
                    output.append(" >\n");
                    // The box posts "1" when checked, the same value this class tests for when
                    // reading preferences back, so a saved check box reads as checked on the next
                    // render.
                    InputTag inputCheckTag = HTMLHelper.newInputCheck(id, "1", status, newNamespaceEncoder());
                    // Button styling is applied before rendering so the tag is written out with
                    // its final attributes.
                    updateStyleForButtons(inputCheckTag);
                    inputCheckTag.render(output);

                    output.append("&nbsp;&nbsp;");
                    output.append(name);
                    output.append("</TD>\n");


                    if (Log.logger.isLoggable(Level.FINEST)) {

                        Log.logger.exiting(CLASS_NAME, METHOD_NAME);
                    }
                }

                public void renderUrlOptions( MarkupOutput output ){

                    final String METHOD_NAME = "renderUrlOptions";

                    if (Log.logger.isLoggable(Level.FINE)) {

                            Log.logger.entering(CLASS_NAME, METHOD_NAME, output);

                    }

                    boolean status;

                    output.append("<TR>\n");
                    status = false;
                    // Unchecked unless includeSessionUrl is stored as "1".
                    if ((prefs.getValue("includeSessionUrl") != null) && prefs.getValue("includeSessionUrl").equalsIgnoreCase("1")) {
                        status = true;
                    }
                    // The heading and text descriptors describe the option, and the box is named
                    // by a save-event argument.
                    showCheckBoxOption( output,getDescriptor( 2761 ),getDescriptor( 2762 ),
                            getSaveConnectEvent().getArgumentName(60020), status);
                    output.append("</TR>\n");
                    if (Log.logger.isLoggable(Level.FINE)) {

                            Log.logger.exiting(CLASS_NAME, METHOD_NAME);

                    }
                }

                public void renderLoginOptions( MarkupOutput output ){

                    final String METHOD_NAME = "renderLoginOptions";

                    if (Log.logger.isLoggable(Level.FINE)) {

                            Log.logger.entering(CLASS_NAME, METHOD_NAME, output);

                    }

                    boolean status;

                    output.append("<TR>\n");
                    // The login rows use the literal-first comparison, so a missing preference
                    // reads as unchecked without a separate null test.
                    status = "1".equalsIgnoreCase(prefs.getValue("allowSeamlessLogin"));
                    showCheckBoxOption( output, getDescriptor( 2763 ), getDescriptor( 2764 ),
                            getSaveConnectEvent().getArgumentName(60021), status);
                    output.append("</TR>\n");

                    output.append("<TR>\n");
                    status = "1".equalsIgnoreCase(prefs.getValue("changePwd"));
                    showCheckBoxOption( output, " ", getDescriptor( 2305 ), getSaveConnectEvent().getArgumentName(60022), status);
                    output.append("</TR>\n");

                    output.append("<TR>\n");
                    status = "1".equalsIgnoreCase(prefs.getValue("autocomplete"));
                    // The autocomplete row passes one more descriptor than the others, using the
                    // longer showCheckBoxOption overload.
                    showCheckBoxOption( output, " ", getDescriptor( 3425 ), getSaveConnectEvent().getArgumentName(60026), status,
                            getDescriptor( 13175 ));
                    output.append("</TR>\n");

                    output.append("<TR>\n");
                    // Each row has its own save-event argument, so each login option is saved
                    // independently.
                    status = "1".equalsIgnoreCase(prefs.getValue("createNewSession"));
                    showCheckBoxOption( output, " ", getDescriptor( 8045 ), getSaveConnectEvent().getArgumentName(60043), status);
                    output.append("</TR>\n");

                    status = "1".equalsIgnoreCase(prefs.getValue("allowLoginByUrl"));
                    showCheckBoxOption( output, " ", getDescriptor( 8440 ), getSaveConnectEvent().getArgumentName(60046), status);
                    output.append("</TR>\n");

                    if (Log.logger.isLoggable(Level.FINE)) {

                            Log.logger.exiting(CLASS_NAME, METHOD_NAME);

                    }
                }

                public void renderDiagnosticsOptions( MarkupOutput output ){

                    final String METHOD_NAME = "renderDiagnosticsOptions";

                    if (Log.logger.isLoggable(Level.FINE)) {

                            Log.logger.entering(CLASS_NAME, METHOD_NAME, output);

                    }

                    boolean status;

                    output.append("<TR>\n");
                    status = false;
                    // The first diagnostics row carries the section heading; the next row passes a
                    // blank heading so it reads as part of the same group.
                    if ((prefs.getValue("renderExceptionInfo") != null) && prefs.getValue("renderExceptionInfo").equalsIgnoreCase("1")) {
                        status = true;
                    }
                    showCheckBoxOption( output, getDescriptor( 5018 ), getDescriptor( 5019 ),
                            getSaveConnectEvent().getArgumentName(60039), status);
                    output.append("</TR>\n");

                    output.append("<TR>\n");
                    status = false;
                    if ((prefs.getValue("renderRequestInfo") != null) && prefs.getValue("renderRequestInfo").equalsIgnoreCase("1")) {
                        status = true;
                    }
                    showCheckBoxOption( output, " ", getDescriptor( 5020 ), getSaveConnectEvent().getArgumentName(60040), status);
                    output.append("</TR>\n");

                    // Diagnostics ends with the error-message override block, the same block
                    // transformBody renders directly on a mobile server.
                    renderOverrideErrorMessageOption(output);

                    if (Log.logger.isLoggable(Level.FINE)) {

                            Log.logger.exiting(CLASS_NAME, METHOD_NAME);

                    }
                }

                /**
                 * Renders the option to replace server error messages with a custom message,
                 * the custom message text area and the time stamp option.
                 */
                private void renderOverrideErrorMessageOption( MarkupOutput output ){
                    output.append("<TR>\n");
                    // Unlike the other rows, this check box comes from the tags factory with the
                    // literal id "overrideIServerErrorMessage" and no save-event argument name,
                    // and it is wrapped in a span with its label and tooltip.
                    Tag span = getTagsFactory().newSpanTag();
                    String label = "&nbsp;&nbsp;" + getDescriptor( 11262 ) + "&nbsp;&nbsp;";
                    InputTag overrideCheck = getTagsFactory().newInputCheckTag();
                    overrideCheck.setId("overrideIServerErrorMessage");
                    overrideCheck.setAttribute("value", "1");
                    // Strict equals, not equalsIgnoreCase. With the literal as receiver, a missing
                    // preference leaves the box unchecked.
                    if ("1".equals(prefs.getValue("overrideIServerErrorMessage"))) {
                        overrideCheck.setAttribute("checked", "1");
                    }
                    span.addChild(overrideCheck);
                    span.addTextChild(label);
                    // on a mobile server this option is shown without the diagnostics options, so it takes their heading
                    boolean isMobileServer = isFeatureAvailable("mobile-server");
                    // The tooltip text also switches with the server mode.
                    span.addChild(getInfoTooltip(isMobileServer ? getDescriptor( 14789 ) : getDescriptor( 11264 )));
                    showOption(output, isMobileServer ? getDescriptor( 5018 ) : "", span);
                    output.append("</TR>\n");

                    output.append("<TR>\n");
                    // The custom message is a three-row, 80-column textarea addressed by the
                    // literal id "customErrorMessage".
                    Tag customMessage = getTagsFactory().newTag("textarea");
                    customMessage.setId("customErrorMessage");
                    customMessage.setStyle("margin-left:30px");
                    customMessage.setAttribute("cols", "80");
                    customMessage.setAttribute("rows", "3");
                    // The stored message is passed through HTMLHelper.encode before being added as
                    // the textarea's text, since it is written between the textarea tags.
                    customMessage.addTextChild(HTMLHelper.encode(prefs.getValue("customErrorMessage")));
                    showOption(output, "", customMessage);
                    output.append("</TR>\n");

                    output.append("<TR>\n");
                    boolean status = false;
                    if ((prefs.getValue("includeTimeStamp") != null) && prefs.getValue("includeTimeStamp").equalsIgnoreCase("1")) {
                        status = true;
                    }
                    // The time-stamp box is named by the literal "includeTimeStamp" rather than a
                    // save-event argument.
                    showCheckBoxOption( output, " ", getDescriptor( 11263 ), "includeTimeStamp", status);
                    output.append("</TR>\n");
                }

         protected void showSubmitButtons( MarkupOutput output ) {
                final String METHOD_NAME = "showSubmitButtons";

                if (Log.logger.isLoggable(Level.FINER)) {
                        Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{ output });
                }

                output.append( "<TR>\n" );
                // The button bar is a nested table inside one cell spanning both page columns.
                output.append( "<TD COLSPAN=2 ALIGN=\"CENTER\"  class=\"adminButtonBar\" ");
                output.append( " >\n" );
                output.append( "<TABLE BORDER=\"0\" CELLSPACING=\"5\" WIDTH=10%>\n" );
                output.append( "<TR>\n" );

                // When no save event is available, neither the save button nor its hidden inputs
                // are rendered.
                if ( getSaveConnectEvent() != null) {
                        output.append( "<TD>\n" );

                        // The submit button is keyed by the save event's ID, and the hidden inputs
                        // for the same event follow in the next cell.
                        InputTag inputSubmitTag = HTMLHelper.newInputSubmit( String.valueOf( getSaveConnectEvent().getID() ),
                            getDescriptor( 118 ), newNamespaceEncoder() );
                            updateStyleForButtons(inputSubmitTag);
                            inputSubmitTag.setCssClass("mstrButton");
                        inputSubmitTag.render( output );
                        output.append( "</TD>\n" );
                        output.append("<TD>\n");
                        HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, getSaveConnectEvent());
                        output.append("</TD>\n");
                }

                // The save-as event is fetched from the admin bean on every call; only the save
                // event is cached.
                WebEvent saveAsEvent =  _adminBean.getWebEvent(60012);



                if( saveAsEvent != null ) {
                        output.append("<TD>\n" );

                        // The hidden-input calls before and after the save-as button differ only
                        // by the trailing true argument.
                        HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, saveAsEvent, true);


                        InputTag inputSubmitTag = HTMLHelper.newInputSubmit( String.valueOf( saveAsEvent.getID() ),
                            getDescriptor( 2714 ), newNamespaceEncoder() );
                            inputSubmitTag.setCssClass("mstrButton");
                        updateStyleForButtons(inputSubmitTag);
                        inputSubmitTag.render( output );


                        output.append( "</TD>\n" );

                        output.append("<TD>\n" );
                        HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, saveAsEvent);
                        output.append( "</TD>\n" );
                }
                // An empty trailing cell ends the button row.
                output.append("<TD>\n" );
                output.append( "</TD>\n" );

                output.append( "</TR>\n" );
                output.append( "</TABLE>\n" );
                output.append( "</TD>\n" );
                output.append( "</TR>\n" );

                if (Log.logger.isLoggable(Level.FINER)) {
                        Log.logger.exiting(CLASS_NAME, METHOD_NAME);

                }
        }

        /**
         * name fills the heading cell and key the text after the box. Callers pass " " as name, so
         * the heading cell stays blank and the rows read as one group under the filtering heading.
         */
        private void showAllowHTMLCheckBoxOption(MarkupOutput output, String name, String key, String id, boolean status) {
                final String METHOD_NAME = "showAllowHTMLCheckBoxOption";

                if (Log.logger.isLoggable(Level.FINER)) {
                        Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {output, name, key, id, String.valueOf(status)});
                }

                // The name or key
                output.append("<TD WIDTH=30% ");
                output.append(cssSubHeading);
                output.append(" >\n");
                output.append(name);
                output.append("</TD>\n");
                // The check box
                output.append("<TD WIDTH=70% ");
                output.append(cssPropertyName);
                output.append(" >\n");
                // This indent is what sets these rows apart from showCheckBoxOption rows.
                output.append(spacerIndent);
                // The box posts "1" when checked, matching the "1" that the render methods test
                // when reading the preference.
                HTMLHelper.newInputCheck(id, "1", status, newNamespaceEncoder()).render(output);
                output.append("&nbsp;&nbsp;");
                output.append(key);
                output.append("</TD>\n");


                if (Log.logger.isLoggable(Level.FINER)) {
                        Log.logger.exiting(CLASS_NAME, "showAllowHTMLCheckBoxOption");
                }
        }
        /**
         * Renders the "Preferences" options.
         */

        private void renderPreferencesOptions(MarkupOutput output) {
            output.append("<TR>\n");
            int k = 1;
            boolean status = false;
            // Unchecked unless allowAdminApplyAllProjects is stored as "1".
            if ((prefs.getValue("allowAdminApplyAllProjects") != null) && prefs.getValue("allowAdminApplyAllProjects").equalsIgnoreCase("1")) {
                status = true;
            }
            // The heading descriptor gets a trailing colon, as in the caching section.
            showCheckBoxOption(output, getDescriptor( 862 ) + ":", getDescriptor( 4394 ), getSaveConnectEvent().getArgumentName( 60033), status);
            output.append("</TR>\n");
        }
        private void renderOtherOptions(MarkupOutput output) {
            boolean status = false;
            // Unchecked unless enableFrameBreaking is stored as "1".
            if ((prefs.getValue("enableFrameBreaking") != null) && prefs.getValue("enableFrameBreaking").equalsIgnoreCase("1")) {
                status = true;
            }

            output.append("<TR>\n");
            showCheckBoxOption( output, getDescriptor( 6158 ), getDescriptor( 10374 ), getSaveConnectEvent().getArgumentName(60053), status);
            output.append("</TR>\n");

            // X-Frame-Options setting: the check box is checked when the stored value is 2.
            int currentOptionID = prefs.getIntValue("xFrameOptions", 0);
            // This save-event argument names the framing check box.
            String secAgaintFramingOption = getSaveConnectEvent().getArgumentName(60054);
            // The row is built by hand: an empty heading cell, then a value cell styled with
            // cssPropertyValue rather than cssPropertyName.
            output.append( "<TR>\n<TD WIDTH=30% ");
            output.append(cssSubHeading);
            output.append(" >\n</TD>\n<TD WIDTH=70% ");
            output.append(cssPropertyValue);
            output.append(" >\n");
            // getIntValue is given 0 as the fallback. Stored 2 gives a checked box, while 0, 1 or
            // any other number gives an unchecked one. A checked box posts "2", so saving it
            // checked reproduces the value that checks it.
            InputTag tag = HTMLHelper.newInputCheck( secAgaintFramingOption, "2", currentOptionID == Integer.parseInt("2"), newNamespaceEncoder());
            tag.render( output);
            output.append( "&nbsp;&nbsp;" );
            output.append( getDescriptor( 12429 ) );
            output.append( "</TD>\n</TR>\n" );
        }

     private void renderLibraryOptions(MarkupOutput output) {

            final String METHOD_NAME = "renderLibraryOptions";

            if (Log.logger.isLoggable(Level.FINE)) {

                    Log.logger.entering(CLASS_NAME, METHOD_NAME, output);

            }

            // the stored secret key is never rendered; only a mask shows that one is set
            String placeholder = StringUtils.isEmpty(prefs.getValue("identityTokenSecretKey")) ? "" : "*******************";

            // A nested table with four cells in one row: label, password input, info tooltip, and
            // a message cell that stays empty unless the preference is invalid.
            TableTag tbl = getTagsFactory().newTableTag();
            RowTag row = tbl.addRow();
            CellTag cellTag1 = row.addCell();
            CellTag cellTag2 = row.addCell();
            CellTag cellTag3 = row.addCell();
            CellTag cellTag4 = row.addCell();

            InputTag inputSecretKey = getTagsFactory().newInputTag();
            // No value attribute is set, so the field is empty on every render and only the
            // placeholder text differs.
            inputSecretKey.setType("password");
            // The id and name are the literal preference key, not a save-event argument name.
            inputSecretKey.setAttribute("id", "identityTokenSecretKey");
            inputSecretKey.setAttribute("name", "identityTokenSecretKey");
            inputSecretKey.setAttribute("placeholder", placeholder);
            inputSecretKey.setAttribute("size", "80");

            // The label cell points at the input through a for attribute naming the input id.
            cellTag1.setAttribute("for", "identityTokenSecretKey");
            cellTag1.addTextChild(getDescriptor(16116));
            cellTag1.setCssClass(cssPropertyName);
            // When the admin bean reports the stored key as not valid, the label cell and the
            // fourth cell get the highlighted class and the fourth cell shows a message
            // descriptor.
            if (!_adminBean.isValidPreference("identityTokenSecretKey")) {
                    cellTag1.setCssClass("mstrStandardHighlighted");
                    cellTag4.addTextChild(getDescriptor(16155));
                    cellTag4.setCssClass("mstrStandardHighlighted");
            }

            cellTag2.addChild(inputSecretKey);
            cellTag3.addChild(getInfoTooltip(getDescriptor(16117)));

            // The whole nested table is placed in one option row under its own heading descriptor.
            showOption(output, getDescriptor(15331), tbl);

            if (Log.logger.isLoggable(Level.FINE)) {
                    // The exit record at FINE also includes the output object.
                    Log.logger.exiting(CLASS_NAME, METHOD_NAME, output);
            }
    }

}
