/*
 * Renders the help setup part of an admin server-properties page as HTML table rows written to a
 * MarkupOutput. transformBody delegates to renderHelpOptions, which emits two radio buttons and a
 * URL text field; showSubmitButtons emits the button bar below them. The field names and the save
 * button all come from one save event, so the submitted values and the event that handles them
 * agree. That event is looked up lazily from the admin bean and cached in _saveConnectEvent. Both
 * option values are read from prefs under the keys helpLocation and helpUrl.
 */
package com.ralrerix.web.admin.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;

/**
 * This class is used to render the &quot;Help Setup&quot;. This includes the following: 
 * 
 * <ul>
 * <li>Whether or not to point the help at the on-line help.</li>
 * <li>Specify the URL for the on-line help.</li>
 * </ul>
 * 
 */
public class HelpSetupTransform extends AbstractServerPropertiesTransform {

    /**
     * Cache for getSaveConnectEvent; stays null until the first call, and again if the bean
     * returns null.
     */
    private WebEvent _saveConnectEvent = null;
    private static final String CLASS_NAME = "com.ralrerix.web.admin.transforms.HelpSetupTransform";

    /**
     * Five non-breaking spaces; renderHelpOptions appends it twice, so the URL input is indented
     * by ten spaces.
     */
    private String spacerIndent = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"; //$NON-NLS-1$
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.admin.transforms.AbstractServerPropertiesTransform#getDescription()
     */
    public String getDescription() {
        final String sValue = "Transforms an Admin Bean into its Help Setup view mode."; //$NON-NLS-1$
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value", sValue); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return sValue;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.admin.transforms.AbstractServerPropertiesTransform#transformBody(com.ralrerix.web.beans.MarkupOutput)
     */
    protected void transformBody(MarkupOutput output) {
        if ( Log.logger.isLoggable(Level.FINER) ) {
            Log.logger.entering(CLASS_NAME, "transformBody", output); //$NON-NLS-1$
        }
        renderHelpOptions(output);
        if ( Log.logger.isLoggable(Level.FINER) ) {
            Log.logger.exiting(CLASS_NAME, "transformBody"); //$NON-NLS-1$
        }
    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.admin.transforms.AbstractServerPropertiesTransform#getTitle()
     */
    protected String getTitle() {
        // The title comes from a descriptor lookup rather than a literal, unlike getDescription.
        final String sValue = getDescriptor(9757); 
        if ( Log.logger.isLoggable(Level.FINER) ) {
            Log.logger.logp(Level.FINER, CLASS_NAME, "getTitle", "Property value", sValue); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return sValue;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.admin.transforms.AbstractServerPropertiesTransform#getSaveConnectEvent()
     */
    protected WebEvent getSaveConnectEvent() {
        if ( Log.logger.isLoggable(Level.FINER) ) {
            Log.logger.entering(CLASS_NAME, "getSaveConnectEvent"); //$NON-NLS-1$
        }
        // The lookup is retried on each call while the bean keeps returning null, because a null
        // result is not cached.
        if ( _saveConnectEvent == null ) {
            _saveConnectEvent = _adminBean.getWebEvent(60017);
        }
        if ( Log.logger.isLoggable(Level.FINER) ) {
            Log.logger.exiting(CLASS_NAME, "getSaveConnectEvent", _saveConnectEvent); //$NON-NLS-1$
        }
        return _saveConnectEvent;
    }

    // Renders the help location radio buttons and the help URL input.
    private void renderHelpOptions(MarkupOutput output) {
        // Both radio buttons share this argument name, so the browser allows one selection and
        // submits only its value, "0" or "1", under that name.
        final String sHelpArgumentName = getSaveConnectEvent().getArgumentName(60052);
        final String sHelpLocation = prefs.getValue("helpLocation"); //$NON-NLS-1$
        
        output.append("<TR>\n"); //$NON-NLS-1$
        // String.replace swaps every "#" in the label text for the help resources folder. The
        // button is checked only when helpLocation is exactly "0"; if the preference is null or
        // holds any other value, neither button starts checked.
        showRadioButtonOption(output, getDescriptor(9758), 
                              getDescriptor(9760).replace("#", getAppContext().getResourcesFolder("Help")), //$NON-NLS-1$
                              sHelpArgumentName, "0", "0".equals(sHelpLocation) //$NON-NLS-1$ //$NON-NLS-2$
                );
        output.append("</TR>\n"); //$NON-NLS-1$

        output.append("<TR>\n"); //$NON-NLS-1$
        // The empty label leaves the first column blank, so this radio button lines up under the
        // first one.
        showRadioButtonOption(output, "", getDescriptor(9759), //$NON-NLS-1$
                              sHelpArgumentName, "1", "1".equals(sHelpLocation) //$NON-NLS-1$ //$NON-NLS-2$
                );
        output.append("</TR>\n"); //$NON-NLS-1$
        output.append("<TR>\n"); //$NON-NLS-1$
        Tag divInput = getTagsFactory().newDivTag();
        divInput.addTextChild(spacerIndent);
        divInput.addTextChild(spacerIndent);
        // The text field is prefilled with the stored helpUrl preference and has size 70. Its name
        // comes from the same save event, so it is submitted with the radio choice.
        divInput.addChild(HTMLHelper.newInputText(getSaveConnectEvent().getArgumentName(60051), prefs.getValue("helpUrl"), "70", "", newNamespaceEncoder())); //$NON-NLS-1$ //$NON-NLS-2$
        // The empty label places the indented field in the option column beneath the radios.
        showOption(output, "", divInput); //$NON-NLS-1$
        output.append("</TR>\n"); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.admin.transforms.AbstractServerPropertiesTransform#showSubmitButtons(com.ralrerix.web.beans.MarkupOutput)
     */
    protected void showSubmitButtons(MarkupOutput output) {
        if ( Log.logger.isLoggable(Level.FINER) ) {
            Log.logger.entering(CLASS_NAME, "showSubmitButtons", new Object[] {output}); //$NON-NLS-1$
        }
        output.append("<TR>\n"); //$NON-NLS-1$
        output.append("<TD COLSPAN=2 ALIGN=\"CENTER\"  class=\"adminButtonBar\" ");//$NON-NLS-1$
        output.append(" >\n");
        output.append("<TABLE BORDER=\"0\" CELLSPACING=\"5\" WIDTH=10%>\n");//$NON-NLS-1$
        output.append("<TR>\n"); //$NON-NLS-1$
        // Without a save event, the bar omits both the save button and its hidden inputs.
        if ( getSaveConnectEvent() != null ) {
            output.append("<TD>\n"); //$NON-NLS-1$
            // The submit button is named with the event ID as a string, so the request shows which
            // event was fired.
            InputTag inputTag = HTMLHelper.newInputSubmit(String.valueOf(getSaveConnectEvent().getID()), getDescriptor(118), newNamespaceEncoder()); //$NON-NLS-1$
            updateStyleForButtons(inputTag);
            inputTag.setCssClass("mstrButton");//$NON-NLS-1$
            inputTag.render(output);
            output.append("</TD>\n"); //$NON-NLS-1$
            output.append("<TD>\n"); //$NON-NLS-1$
            // These hidden inputs carry the save event's own arguments in a cell next to the
            // button.
            HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, getSaveConnectEvent());
            output.append("</TD>\n"); //$NON-NLS-1$
        }
        
        // The previous button is optional; it is drawn only when the admin bean supplies this
        // event.
        WebEvent previousEvent = _adminBean.getWebEvent(60012);
        if (previousEvent != null) {
            output.append("<TD>\n"); //$NON-NLS-1$
            // The previous event's hidden inputs are written twice: here with the extra true
            // argument before its button, and again without it after the button.
            HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, previousEvent, true);
            InputTag inputTag = HTMLHelper.newInputSubmit(String.valueOf(previousEvent.getID()), getDescriptor(2714), newNamespaceEncoder());
            inputTag.setCssClass("mstrButton");//$NON-NLS-1$
            updateStyleForButtons(inputTag);
            inputTag.render(output);
            output.append("</TD>\n"); //$NON-NLS-1$
            output.append("<TD>\n"); //$NON-NLS-1$
            HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, previousEvent);
            output.append("</TD>\n"); //$NON-NLS-1$
        }
        // An empty trailing cell always closes the row, even when neither button is shown.
        output.append("<TD>\n"); //$NON-NLS-1$
        output.append("</TD>\n"); //$NON-NLS-1$
        output.append("</TR>\n"); //$NON-NLS-1$
        output.append("</TABLE>\n"); //$NON-NLS-1$
        output.append("</TD>\n"); //$NON-NLS-1$
        output.append("</TR>\n"); //$NON-NLS-1$
        if ( Log.logger.isLoggable(Level.FINER) ) {
            Log.logger.exiting(CLASS_NAME, "showSubmitButtons"); //$NON-NLS-1$
        }
    }

}// END OF HelpSetupTransform
