/*
 * Builds the HTML for the prompt preferences page as a one-cell table: transformBody writes the
 * table and, in a fixed order, asks renderPreference for each control. Every admin-level option is
 * drawn only when isAdminLevel() holds. renderPreference dispatches a preference name to a
 * dedicated render method. Those methods read the stored value with getPreference and write a
 * radio group, a checkbox paired with a hidden field, or a text box, followed by
 * descriptor-supplied label text. All output goes into the single MarkupOutput passed down the
 * chain.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.EnumWebPreferences;

/**
 * This transform plugin renders the prompt preferences.
 */
@Deprecated
public class PreferencesPromptsTransform
    extends PreferencesGenericTransform
    implements EnumWebPreferences
{
    /**
     * Fully qualified name passed to the logger's entering and exiting calls.
     */
    private static final String CLASS_NAME =
        "com.ralrerix.web.app.transforms.PreferencesPromptsTransform";
    /**
     * Stored values of the promptsMode preference, used as the radio values. VIEW_ALL also serves
     * as the default when nothing is stored.
     */
    private static final String PROMPT_VIEW_ALL = "1";
    private static final String PROMPT_VIEW_ONE = "2";

    public void transformBody(MarkupOutput output)
    {
        // Entry and exit are logged only at FINE, so the argument array is not built otherwise.
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,"transformBody", new Object[] {
                output});
        }

        //start main table
        output.append ("<TABLE class=\"preferenceList\" CELLSPACING=0 CELLPADDING=0>\n");
        
        //start main row
        output.append ("<TR>\n");
        //start main cell
        output.append ("<TD>\n");
        
        //prompts mode radio buttons
        renderPreference("promptsMode", output);
        // The mode radio group is drawn for every user, so the line break follows it regardless of
        // level.
        output.append ("<BR>\n");
        
        // admin level preferences
        if (isAdminLevel())
        {
			// Admin-only block: four checkboxes come first, then a descriptor heading and three
			// indented fields for uploading prompt answer files.
			renderPreference("promptsRequiredFirst", output);
            output.append ("<BR />\n");
			renderPreference("promptsMatchCaseSensitivity",output);
            output.append ("<BR />\n");
	        renderPreference("promptsPreserveWhiteSpace",output);
            output.append ("<BR />\n");
            renderPreference("showPromptDetails",output);
            output.append ("<BR>\n");
            renderPreference("promptsRenameReport",output);
            output.append ("<BR>\n");
            output.append ("<BR>\n");
            
            // Heading text for the indented upload fields that follow.
            output.append("<SPAN CLASS=prefs-content-text>");
            output.append(this.getDescriptor(1305));
            output.append("</SPAN>");
            output.append("<BR>\n");
            // Non-breaking spaces indent each upload field beneath the heading.
            output.append("&nbsp;&nbsp;&nbsp;");
            
            // upload prompt answers file extensions
            renderPreference("promptsUploadFileExtensions", output);
            // The break ends the indented upload-extension field so the next field starts on its
            // own line.
            output.append("<BR>\n");
            
            // Same indent as the extensions field above.
            output.append("&nbsp;&nbsp;&nbsp;");
            // maximum upload file size for prompt answer file
            renderPreference("promptsMaxUploadFileSize", output);
            // Ends the indented max-size line before the last upload field.
            output.append("<BR>\n");
            
            // Same indent for the last upload field.
            output.append("&nbsp;&nbsp;&nbsp;");
            // maximum number of elements to import from the file
            renderPreference("promptsMaxElementsToImport", output);
            // Ends the last upload field inside the admin block.
            output.append("<BR>\n");
        }

        // Trailing break is written for all users, after the optional admin block.
        output.append ("<BR />\n");      
        
        //close, finish up
        output.append ("</TD>\n");
        // Closing tags mirror the opening TABLE, TR and TD, so the markup stays balanced on both
        // the admin and non-admin paths.
        output.append ("</TR>\n");
        output.append ("</TABLE>\n");
         
        // Same FINE guard as at entry, so entering and exiting are logged as a pair.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "transformBody");
        }
    }

    /**
     * Maps a preference name to its render method by exact, case-sensitive string match. A name
     * with no match writes nothing, and a null name throws NullPointerException at the first
     * equals call.
     */
    @Deprecated
    public void renderPreference(String name, MarkupOutput output)
    {
        if (name.equals("promptsMode")) {
            renderPromptsMode (output);
        } else if (name.equals("promptsRequiredFirst")) {
            renderRequiredFirst (output);
        } else if (name.equals("promptsMatchCaseSensitivity")) {
            renderMatchCaseSensitivity (output);
        } else if (name.equals("promptsPreserveWhiteSpace")) {
            renderPreserveWhiteSpace (output);
        } else if (name.equals("promptsUploadFileExtensions")) {
            renderUploadFileExtensions(output);
        } else if (name.equals("promptsMaxUploadFileSize")) {
            renderMaxUploadFileSize(output);
        } else if (name.equals("promptsMaxElementsToImport")) {
            renderMaxElementsToImport(output);
        } else if (name.equals("showPromptDetails")) {
            renderShowPromptDetails(output);
        } else if (name.equals("promptsRenameReport")) {
            renderPromptRenameReport(output);
        }
    }

    /**
     * Writes a label and two radios sharing the name promptsMode. A null or empty stored value
     * falls back to "1", so the first radio is checked. Stored "2" checks the second, and any
     * other value leaves both unchecked.
     */
    public void renderPromptsMode (MarkupOutput output)
    {
        String promptsMode = getPreference ("promptsMode");
		if (promptsMode == null || promptsMode.length() == 0)
			promptsMode = PROMPT_VIEW_ALL;

        renderPreferenceBodyText(output, "promptsMode", getDescriptor(1039));
        output.append ("<BR />");
        HTMLHelper.newInputRadio("promptsMode", PROMPT_VIEW_ALL, 
        						promptsMode.equals(PROMPT_VIEW_ALL),
        						newNamespaceEncoder()).render(output);
        output.append ( "&nbsp;");
        renderPreferenceBodyText(output, "promptsMode", getDescriptor(1040));
        output.append ( "<BR />\n");
        HTMLHelper.newInputRadio("promptsMode", PROMPT_VIEW_ONE, 
        						promptsMode.equals(PROMPT_VIEW_ONE),
        						newNamespaceEncoder()).render(output);
        output.append ( "&nbsp;");
        renderPreferenceBodyText(output, "promptsMode", getDescriptor(1041));
    }
    
    /**
     * Writes a checkbox with value "1", checked when the stored value is exactly "1", followed by
     * a hidden field of the same name with value "0". Browsers omit unchecked checkboxes, so the
     * hidden field makes sure a value is still submitted for the name.
     */
    public void renderRequiredFirst (MarkupOutput output)
    {
        String reqFirst = getPreference ("promptsRequiredFirst");
        HTMLHelper.newInputCheck("promptsRequiredFirst", "1",
        						"1".equals(reqFirst),
        						newNamespaceEncoder()).render(output);
        HTMLHelper.newInputHidden("promptsRequiredFirst", "0",
                                  newNamespaceEncoder()).render(output);
        output.append("&nbsp;");
        
        renderPreferenceBodyText(output, "promptsRequiredFirst", getDescriptor(1042));
    }

    /**
     * Same checkbox-plus-hidden pattern as renderRequiredFirst, applied to case-sensitive
     * matching. Only a stored "1" checks the box, and null or any other value leaves it clear.
     */
    public void renderMatchCaseSensitivity (MarkupOutput output)
    {
        String caseSensitivity = getPreference
                                    ("promptsMatchCaseSensitivity");
        HTMLHelper.newInputCheck("promptsMatchCaseSensitivity", "1",
        						"1".equals(caseSensitivity),
        						newNamespaceEncoder()).render(output);
        HTMLHelper.newInputHidden("promptsMatchCaseSensitivity", "0",
                                  newNamespaceEncoder()).render(output);
        output.append("&nbsp;");
        
        renderPreferenceBodyText(output, "promptsMatchCaseSensitivity", getDescriptor(2716));
    }
	
    /**
     * Same checkbox-plus-hidden pattern as renderRequiredFirst, applied to the white-space
     * preference.
     */
    public void renderPreserveWhiteSpace (MarkupOutput output)
    {
        String nbsp = getPreference ("promptsPreserveWhiteSpace");
        HTMLHelper.newInputCheck("promptsPreserveWhiteSpace", "1",
        						"1".equals(nbsp),
        						newNamespaceEncoder()).render(output);
        HTMLHelper.newInputHidden("promptsPreserveWhiteSpace", "0",
                                  newNamespaceEncoder()).render(output);
        output.append("&nbsp;");
        
        renderPreferenceBodyText(output, "promptsPreserveWhiteSpace", getDescriptor(2731));
    }

    /**
     * Writes a label, a text box prefilled with the stored value, then an indented note on a new
     * line. Unlike the two numeric fields, this text box is given empty strings in place of "4".
     */
    public void renderUploadFileExtensions (MarkupOutput output)
    {
        renderPreferenceBodyText(output, "promptsUploadFileExtensions", 
                             getDescriptor(1306));
        output.append("&nbsp;&nbsp;");
        HTMLHelper.newInputText("promptsUploadFileExtensions", 
								getPreference("promptsUploadFileExtensions"),
								"","",
								newNamespaceEncoder()).render(output);
        output.append("<BR>\n");
        output.append("&nbsp;&nbsp;&nbsp;");
        renderPreferenceBodyNote(output, "promptsUploadFileExtensions", 
                             getDescriptor(1307));
    }

    /**
     * Writes a label and a text box prefilled with the stored value. The literal " Kb" after the
     * box gives the unit of the number entered.
     */
    public void renderMaxUploadFileSize (MarkupOutput output)
    {
        renderPreferenceBodyText(output, "promptsMaxUploadFileSize",
                             getDescriptor(1308));
        output.append("&nbsp;&nbsp;");
        HTMLHelper.newInputText("promptsMaxUploadFileSize",
								getPreference("promptsMaxUploadFileSize"),
								"4", "4",
								newNamespaceEncoder()).render(output);
		output.append(" Kb\n");
    }

    /**
     * Same layout as the max-size field, without a unit suffix.
     */
    public void renderMaxElementsToImport (MarkupOutput output)
    {
        renderPreferenceBodyText(output, "promptsMaxElementsToImport",
                             getDescriptor(1377));
        output.append("&nbsp;&nbsp;");
        HTMLHelper.newInputText("promptsMaxElementsToImport",
								getPreference("promptsMaxElementsToImport"),
								"4", "4",
								newNamespaceEncoder()).render(output);
    }
    
	/**
	 * Same checkbox-plus-hidden pattern as renderRequiredFirst, applied to showPromptDetails.
	 */
	public void renderShowPromptDetails(MarkupOutput output) {
		String showPromptDetails = getPreference("showPromptDetails");
		HTMLHelper.newInputCheck("showPromptDetails", "1", "1".equals(showPromptDetails), newNamespaceEncoder()).render(output);
		HTMLHelper.newInputHidden("showPromptDetails", "0", newNamespaceEncoder()).render(output);
		output.append("&nbsp;");
		renderPreferenceBodyText(output, "showPromptDetails", getDescriptor(3949));
	}
	
	/**
	 * Same checkbox-plus-hidden pattern, but the label is a literal bracketed string rather than a
	 * descriptor lookup.
	 */
	public void renderPromptRenameReport (MarkupOutput output) {
		String promptsRenameReport = getPreference("promptsRenameReport");
		HTMLHelper.newInputCheck("promptsRenameReport", "1", "1".equals(promptsRenameReport), newNamespaceEncoder()).render(output);
		HTMLHelper.newInputHidden("promptsRenameReport", "0", newNamespaceEncoder()).render(output);
		output.append("&nbsp;");
		renderPreferenceBodyText(output, "promptsRenameReport", "[Allow renaming of the report/message from the prompt page]");
	}
}
