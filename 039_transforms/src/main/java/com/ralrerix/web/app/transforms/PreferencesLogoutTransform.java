/*
 * Renders the logout preferences body as a one-column HTML table with two rows: one for cancelling
 * pending requests and one for removing finished jobs. transformBody writes the table markup and
 * passes each row's preference name to renderPreference, which dispatches to the matching section
 * renderer. Each renderer reads stored values through inherited getters and writes radio buttons,
 * labels and, for administrators, a restriction checkbox. For non-administrators, a section
 * renders only when its project-level prompt preference is "1"; otherwise its row stays empty.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.EnumWebPreferences;
import com.ralrerix.web.preferences.EnumPreferenceLevels;

/**
 * Transform for the logout preferences: cancelling pending requests and removing finished jobs.
 * 
 * @undocumented
 */
@Deprecated
public class PreferencesLogoutTransform extends AbstractPreferencesTransform implements EnumWebPreferences {
    /**
     * Source class name passed to the logger's entering and exiting calls.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PreferencesLogoutTransform";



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

        pMarkupOutput.append("<TABLE class=\"preferenceList\" CELLSPACING=0 CELLPADDING=0>\n");
        pMarkupOutput.append("<TR>\n");
        pMarkupOutput.append("<TD>\n");

        // Goes through the deprecated overload, which forwards to renderPreference(MarkupOutput,
        // String) for dispatch.
        renderPreference("promptCancelRequests", pMarkupOutput);

        pMarkupOutput.append("</TD>\n");
        pMarkupOutput.append("</TR>\n");
        pMarkupOutput.append("<TR>\n");
        pMarkupOutput.append("<TD>\n");

        renderPreference("rj", pMarkupOutput);

        pMarkupOutput.append("</TD>\n");
        pMarkupOutput.append("</TR>\n");
        pMarkupOutput.append("</TABLE>\n");

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "transformBody");
    }

    public void renderCancelRequestsSection(MarkupOutput pMarkupOutput) {
        Object[] params = new Object[]{pMarkupOutput};
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderCancelRequestsSection", params);

        boolean render = true;
        // Administrators always see the section. Others see it only when the PROJECT-level
        // "promptCancelRequests" is exactly "1", so null or "0" hides it and leaves the table cell
        // empty.
        if (!isAdminLevel()) {
            String value = getPreference("promptCancelRequests", EnumPreferenceLevels.PROJECT);
            render = value != null && value.equals("1");
        }
        if (render) {
            String preferenceName = "cr";
            String valueTrue = "1";
            String value = getPreference(preferenceName);
            // Any stored value other than "1", including null, leaves "yes" unchecked and "no"
            // checked, so exactly one radio is selected.
            boolean isCheck = value != null && value.equals(valueTrue);
            renderPreferenceBodyText(preferenceName, getDescriptor(261), pMarkupOutput); // preference selection,
                                                                        // % label
            pMarkupOutput.append("<BR />");

            // yes radio button
            HTMLHelper.newInputRadio(preferenceName, valueTrue, isCheck, newNamespaceEncoder()).render(pMarkupOutput);
            renderPreferenceBodyText(preferenceName, getDescriptor(219), pMarkupOutput);
            pMarkupOutput.append("&nbsp;");

            // no radio button
            HTMLHelper.newInputRadio(preferenceName, "0", !isCheck, newNamespaceEncoder()).render(pMarkupOutput);
            renderPreferenceBodyText(preferenceName, getDescriptor(218), pMarkupOutput);
            pMarkupOutput.append("<BR />");

            if (isAdminLevel()) {
                // The checkbox edits the same "promptCancelRequests" preference that is read at
                // PROJECT level above to decide whether non-administrators see this section.
                preferenceName = "promptCancelRequests";
                value = getPreference(preferenceName);
                HTMLHelper.newInputCheck(preferenceName, "1", value != null && value.equals("1"), newNamespaceEncoder())
                        .render(pMarkupOutput);
                // Browsers leave unchecked checkboxes out of a form post, so this same-named field
                // keeps the preference in the submitted data when the box is cleared.
                HTMLHelper.newInputHidden(preferenceName, "0", newNamespaceEncoder())
                        .render(pMarkupOutput); // initialize to 0 (unchecked value)
                renderPreferenceBodyText(preferenceName, getDescriptor(881), pMarkupOutput); // dis-allow users to change preference label
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderCancelRequestsSection");
    }

    public void renderRemoveFinishedJobsSection(MarkupOutput pMarkupOutput) {
        Object[] params = new Object[]{pMarkupOutput};
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderRemoveFinishedJobsSection", params);

        String preferenceName;
        String valueTrue, value;
        boolean isCheck;
        boolean render = true;
        // Same gating as the cancel section, but keyed on "promptRemoveRequests".
        if (!isAdminLevel()) {
            String value2 = getPreference("promptRemoveRequests", EnumPreferenceLevels.PROJECT);
            render = value2 != null && value2.equals("1");
        }
        if (render) {
            preferenceName = "rj";
            // yes radio button
            valueTrue = String.valueOf(272);
            value = getPreference(preferenceName);
            isCheck = value != null && value.equals(valueTrue);
            renderPreferenceBodyText(preferenceName, getDescriptor(5833), pMarkupOutput); // preference selection,
                                                                        // % label
            pMarkupOutput.append("<BR />");

            HTMLHelper.newInputRadio(preferenceName, valueTrue, isCheck, newNamespaceEncoder()).render(pMarkupOutput);
            renderPreferenceBodyText(preferenceName, getDescriptor(219), pMarkupOutput);
            pMarkupOutput.append("&nbsp;");
            // no radio button
            valueTrue = "0";
            // A later radio is checked only if the one before it was not and the stored value
            // equals its own value. For example, a stored "16" gives false, false, true. Unlike
            // the cancel section, a null or unmatched value leaves all three unchecked.
            isCheck = !isCheck && (value != null && value.equals(valueTrue));
            HTMLHelper.newInputRadio(preferenceName, valueTrue, isCheck, newNamespaceEncoder()).render(pMarkupOutput);
            renderPreferenceBodyText(preferenceName, getDescriptor(218), pMarkupOutput);
            pMarkupOutput.append("&nbsp;");
            // last 24 hours radio button
            valueTrue = String.valueOf(16);
            // Only the second radio's flag is consulted here. When the first radio is checked the
            // value is "272", so the equality test already yields false.
            isCheck = !isCheck && (value != null && value.equals(valueTrue));
            HTMLHelper.newInputRadio(preferenceName, valueTrue, isCheck, newNamespaceEncoder()).render(pMarkupOutput);
            renderPreferenceBodyText(preferenceName, getDescriptor(222), pMarkupOutput);
            pMarkupOutput.append("<BR />");

            // restriction
            if (isAdminLevel()) {
                // A separate variable keeps the "rj" name and value intact. The checkbox edits the
                // gate read above for non-administrators, and it gets the same hidden "0"
                // companion as in the cancel section.
                String preferenceName2 = "promptRemoveRequests";
                String value2 = getPreference(preferenceName2);
                HTMLHelper.newInputCheck(preferenceName2, "1", value2 != null && value2.equals("1"), newNamespaceEncoder())
                        .render(pMarkupOutput);
                HTMLHelper.newInputHidden(preferenceName2, "0", newNamespaceEncoder())
                        .render(pMarkupOutput); // initialize to 0 (unchecked value)
                renderPreferenceBodyText(preferenceName2, getDescriptor(881), pMarkupOutput); // dis-allow users to change preference label
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderRemoveFinishedJobsSection");
    }

    /**
     * Renders the section of the given preference.
     * @param pReferenceName
     * @param pOutput
     * @deprecated Use {@link #renderPreference(MarkupOutput, String)}
     */
    @Override
    @Deprecated
    public void renderPreference(String pReferenceName, MarkupOutput pOutput) {
        // Forwards with the argument order swapped; transformBody still calls this overload.
        renderPreference(pOutput, pReferenceName);
    }

    /**
     * Renders the section of the given preference.
     * @param pOutput
     * @param pReferenceName
     */
    public void renderPreference(MarkupOutput pOutput, String pReferenceName) {
        // Names are matched exactly and case-sensitively, and any other name writes nothing. A
        // null name throws NullPointerException.
        if (pReferenceName.equals("promptCancelRequests")) {
            renderCancelRequestsSection(pOutput);
        }
        if (pReferenceName.equals("rj")) {
            renderRemoveFinishedJobsSection(pOutput);
        }
    }
}
