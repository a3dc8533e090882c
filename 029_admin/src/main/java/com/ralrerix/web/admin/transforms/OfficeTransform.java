package com.ralrerix.web.admin.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.TableTag;

/**
 * This class is used to render the &quot;RalreRix Office Setup&quot;. This includes setting
 * the URL for the RalreRix Office application.
 * 
 */
public class OfficeTransform extends AbstractServerPropertiesTransform {

    /**
     * Both are lazily held per instance. Only _saveConnectEvent is ever assigned here;
     * _openURLEvent keeps its initial null.
     */
    private WebEvent _saveConnectEvent = null, _openURLEvent = null;
    private static final String CLASS_NAME = "com.ralrerix.web.admin.transforms.OfficeTransform"; //$NON-NLS-1$

    /*
     * (non-Javadoc)
     * @see com.ralrerix.web.admin.transforms.AbstractServerPropertiesTransform#getDescription()
     */
    public String getDescription() {
        final String sValue = "Transforms an Admin Bean into its RalreRix Office Setup view mode."; //$NON-NLS-1$
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value", sValue); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return sValue;
    }

    /*
     * (non-Javadoc)
     * @see com.ralrerix.web.admin.transforms.AbstractServerPropertiesTransform#transformBody(com.ralrerix.web.beans.MarkupOutput)
     */
    protected void transformBody(MarkupOutput output) {
        if ( Log.logger.isLoggable(Level.FINER) ) {
            Log.logger.entering(CLASS_NAME, "transformBody", output); //$NON-NLS-1$
        }
        renderOfficeOptions(output);
        if ( Log.logger.isLoggable(Level.FINER) ) {
            Log.logger.exiting(CLASS_NAME, "transformBody"); //$NON-NLS-1$
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ralrerix.web.admin.transforms.AbstractServerPropertiesTransform#getTitle()
     */
    protected String getTitle() {
        final String sValue = "RalreRix Office"; //$NON-NLS-1$
        if ( Log.logger.isLoggable(Level.FINER) ) {
            Log.logger.logp(Level.FINER, CLASS_NAME, "getTitle", "Property value", sValue); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return sValue;
    }

    /*
     * (non-Javadoc)
     * @see com.ralrerix.web.admin.transforms.AbstractServerPropertiesTransform#getSaveConnectEvent()
     */
    protected WebEvent getSaveConnectEvent() {
        if ( Log.logger.isLoggable(Level.FINER) ) {
            Log.logger.entering(CLASS_NAME, "getSaveConnectEvent"); //$NON-NLS-1$
        }
        if ( _saveConnectEvent == null ) {
            // Looked up once and cached. The field is read and submitted from the same event, so
            // its argument names match what the save handler receives.
            _saveConnectEvent = _adminBean.getWebEvent(60013);
        }
        if ( Log.logger.isLoggable(Level.FINER) ) {
            Log.logger.exiting(CLASS_NAME, "getSaveConnectEvent", _saveConnectEvent); //$NON-NLS-1$
        }
        return _saveConnectEvent;
    }

    /**
     * Renders the options for &quot;Office&quot;. This includes the following:
     * <ul>
     * <li>The link to the RalreRix Office application used by the RalreRix Web
     * application.</li>
     * <li>The checkbox stating whether to append the locale path.</li>
     * <li>The checkbox stating whether to add a link to the Office application.</li>
     * </ul>
     * 
     * @param output the <code>MarkupOutput</code> object with the output content. Cannot be
     *            null.
     */
    public void renderOfficeOptions(MarkupOutput output) {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME, "renderOfficeOptions", output); //$NON-NLS-1$
        }
        // Left null when the bean context is not an AppContext. The null is still passed to
        // HTMLHelper.getOfficeLink below.
        AppContext appContext = null;
        if ( _adminBean.getBeanContext() instanceof AppContext ) {
            appContext = (AppContext) _adminBean.getBeanContext();
        }

        output.append("<TR>\n"); //$NON-NLS-1$
        TableTag table = getTagsFactory().newTableTag();
        CellTag cell = table.addRow().addCell();
        cell.setAttribute("valign", "top");
        cell.addTextChild(getDescriptor(3736));
        cell.addChild(getTagsFactory().newTag("br"));
        // The text field's name is the 60028 argument name. The button below reads it back by that
        // same string through getElementById, so the input's rendered id must equal the argument
        // name.
        cell.addChild(HTMLHelper.newInputText(getSaveConnectEvent().getArgumentName(
                60028), HTMLHelper.getOfficeLink(appContext), "70", "", newNamespaceEncoder())); //$NON-NLS-1$
        cell.addTextChild("&nbsp;");
        InputTag button = getTagsFactory().newInputButtonTag();
        button.setValue(getDescriptor(110));
        // Navigates the browser to whatever URL is currently typed in the field, not the saved
        // value, so an unsaved edit can be tried before saving.
        button.setAttribute("onclick", "window.location=document.getElementById('" //$NON-NLS-1$
                + getSaveConnectEvent().getArgumentName(60028) + "').value"); //$NON-NLS-1$
        cell.addChild(button);

        showOption(output, getDescriptor(3845), table);
        output.append("</TR>\n"); //$NON-NLS-1$

        // Checkbox to append locale path
        output.append("<TR>\n"); //$NON-NLS-1$
        int place = 0;
        // The box is checked only when the preference is "1", in any letter case. A missing or
        // other value leaves it unchecked, and the null test guards against calling
        // equalsIgnoreCase on null.
        final boolean bChecked = (prefs.getValue("appendLocalePath") != null && prefs.getValue( //$NON-NLS-1$
                "appendLocalePath").equalsIgnoreCase("1")); //$NON-NLS-1$ //$NON-NLS-2$
        showCheckBoxOption(output, " ", getDescriptor(5574), getSaveConnectEvent().getArgumentName( //$NON-NLS-1$
                60041), bChecked);
        output.append("</TR>\n"); //$NON-NLS-1$

        // Checkbox to show the Office link or not.
        output.append("<TR>\n"); //$NON-NLS-1$
        place = 0;
        // Same rule as the locale checkbox: the showOfficeLink preference must be "1", in any
        // case, for the box to render checked.
        final boolean bChecker = (prefs.getValue("showOfficeLink") != null && prefs.getValue( //$NON-NLS-1$
                "showOfficeLink").equalsIgnoreCase("1")); //$NON-NLS-1$ //$NON-NLS-2$
        showCheckBoxOption(output, " ", getDescriptor(3846), getSaveConnectEvent().getArgumentName( //$NON-NLS-1$
                60029), bChecker);
        output.append("</TR>\n"); //$NON-NLS-1$
        
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME, "renderOfficeOptions"); //$NON-NLS-1$
        }
    }

    protected WebEvent getOpenURLEvent() {
        return _openURLEvent;
    }

    /*
     * (non-Javadoc)
     * @see com.ralrerix.web.admin.transforms.AbstractServerPropertiesTransform#showSubmitButtons(com.ralrerix.web.beans.MarkupOutput)
     */
    protected void showSubmitButtons(MarkupOutput output) {
        if ( Log.logger.isLoggable(Level.FINER) ) {
            Log.logger.entering(CLASS_NAME, "showSubmitButtons", new Object[] {output}); //$NON-NLS-1$
        }
        output.append("<TR>\n"); //$NON-NLS-1$
        output.append("<TD COLSPAN=2 ALIGN=\"CENTER\"  class=\"adminButtonBar\""); //$NON-NLS-1$
        output.append(" >\n");
        output.append("<TABLE BORDER=\"0\" CELLSPACING=\"5\" WIDTH=10%>\n"); //$NON-NLS-1$
        output.append("<TR>\n"); //$NON-NLS-1$
        // Unlike the help setup page, this page offers no previous-page button. Only the save
        // button and its hidden inputs are written, and only when the save event exists.
        if ( getSaveConnectEvent() != null ) {
            output.append("<TD>\n"); //$NON-NLS-1$
            InputTag inputTag = HTMLHelper.newInputSubmit(String.valueOf(getSaveConnectEvent().getID()),
                    getDescriptor(118), newNamespaceEncoder()); //$NON-NLS-1$

            updateStyleForButtons(inputTag);
            inputTag.setCssClass("mstrButton");//$NON-NLS-1$
            inputTag.render(output);
            output.append("</TD>\n"); //$NON-NLS-1$
            output.append("<TD>\n"); //$NON-NLS-1$
            HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, getSaveConnectEvent());
            output.append("</TD>\n"); //$NON-NLS-1$
        }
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
    

}// END OF OfficeTransform
