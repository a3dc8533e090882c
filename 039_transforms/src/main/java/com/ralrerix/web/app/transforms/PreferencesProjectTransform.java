package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.EnumWebPreferences;
import com.ralrerix.web.tags.InputTag;

/**
 * This class implements a Transform that renders the Project Preferences Page.
 *
 */
@Deprecated
public class PreferencesProjectTransform extends PreferencesGenericTransform implements EnumWebPreferences {
    private static final String CLASS_NAME = PreferencesProjectTransform.class.getName();

    /**
     * Generates the contents of the body for the project preferences
     * page.
     *
     * @see com.ralrerix.web.app.transforms.PreferencesGenericTransform#transformBody(com.ralrerix.web.beans.MarkupOutput)
     *
     * @param output Holds the generated body content.
     */
    @Override
    public void transformBody(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "transformBody", output);
        }

        output.append("<TABLE class=\"preferenceList\" CELLSPACING=0 CELLPADDING=0>\n");
        // Alias and index inputs are shown only to administrators; other users get an empty table.
        if (isAdminLevel())
        {
            output.append("  <TR>\n");
            output.append("    <TD VALIGN=TOP>");

            renderPreference("projectAlias", output);
            renderPreference("projectIndex", output);

            output.append("    </TD>\n");
            output.append("  </TR>\n");
        }
        output.append("</TABLE>\n");

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "transformBody");
        }
    }

    /**
     * Renders the contents for the project alias preference section.
     *
     * @param output Holds the generated section content.
     */
    @Deprecated
    public void renderAliasSection(MarkupOutput output) {
        renderProjectAliasSection(output);
    }

    /**
     * Renders the contents for the project alias preference section.
     *
     * @param output Holds the generated section content.
     */
    @Deprecated
    public void renderProjectAliasSection(MarkupOutput output) {
        renderProjectAlias(output);
    }

    /**
     * Renders the label and input for the project alias.
     *
     * @param output Holds the generated section content.
     */
    public void renderProjectAlias(MarkupOutput output) {
        renderPreferenceBodyText("projectAlias", this.getDescriptor(996), output);
        output.append("&nbsp;&nbsp;");
        String propertyName = "projectAlias";
        InputTag aliasRef = generatePreferenceInput(output, propertyName, this.getPreference(propertyName));
        aliasRef.setAttribute("size",  "30");
        // The maximum length is 250 times 2, that is 500 characters.
        aliasRef.setAttribute("maxlength", ""+250*2);
        aliasRef.render(output);
    }

    /**
     * Utility method to generate an input tag for the preference
     * options page.
     *
     * @param output Holds the generated section content.
     * @param preferenceID The name of the input, unique to all inputs
     *                     in the form.
     * @param inputValue   The value entered into the input to
     *                     represent this option.
     *
     * @return The newly generated input tag.
     */
    private InputTag generatePreferenceInput(MarkupOutput output, String preferenceID, String inputValue) {
        // The output parameter is not used here; the caller sets size limits and renders the
        // returned tag itself.
        InputTag inputRef = getTagsFactory().newInputTextTag();
        inputRef.setAttribute("id", preferenceID);
        inputRef.setAttribute("name", preferenceID);
        inputRef.setValue(inputValue);
        return inputRef;
    }

    /**
     * Renders the label and input for the project index.
     *
     * @param output Holds the generated section content.
     */
    public void renderProjectIndex(MarkupOutput output) {
        // The index label is rendered under the alias preference name with fixed untranslated
        // text, so it shares the alias label's identifier.
        renderPreferenceBodyText("projectAlias", "[Project Index]", output);
        output.append("&nbsp;&nbsp;");
        String propertyName = "projectIndex";
        InputTag aliasRef = generatePreferenceInput(output, propertyName, this.getPreference(propertyName));
        aliasRef.setAttribute("size",  "30");
        aliasRef.setAttribute("maxlength", ""+250*2);
        aliasRef.render(output);
    }

    /**
     * Renders the HTML for a single preference option/control.
     *
     * @param preferenceName Name of the preference option to render.
     * @param output The output stream to contain the rendered HTML content.
     */
    @Override
    @Deprecated
    public void renderPreference(String preferenceName, MarkupOutput output) {
        if (preferenceName.equals("projectAlias")) {
            // The alias goes through the deprecated wrapper chain, which ends in
            // renderProjectAlias; any other name renders nothing.
            renderAliasSection(output);
        } else if (preferenceName.equals("projectIndex")) {
            renderProjectIndex(output);
        }
    }
}
