package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;

/**
 * Maps a prompt's custom style (the CustomStyle property) to the base style it was made from
 * (the DisplayStyle property), through the project's custom prompt styles.
 */
class PromptStylePropertyMapper {

    private static final String CLASSNAME = "com.ralrerix.web.objects.PromptStylePropertyMapper";

    private PromptStylePropertyMapper() {
    }

    /**
     * Fills the empty display style of a saved prompt with the base style of its custom style.
     * When the custom styles cannot be read, the style is left empty.
     */
    static void adjustProperties(WebPromptImpl prompt) {
        try {
            applyMappedStyle(prompt);
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASSNAME, "adjustProperties", e.getMessage(), e);
        }
    }

    /**
     * Before a save, sets the display style to the base style of the prompt's custom style, so
     * the saved prompt names the style it is shown in.
     */
    static void updateMappedStyleName(WebPromptImpl prompt) throws WebObjectsException {
        applyMappedStyle(prompt);
    }

    private static void applyMappedStyle(WebPromptImpl prompt) throws WebObjectsException {
        WebProperties display = prompt.getDisplayProperties();
        WebProperty customStyle = display.getByName("CustomStyle");
        WebProperty displayStyle = display.getByName("DisplayStyle");
        if (customStyle == null || displayStyle == null || StringUtils.isEmpty(customStyle.getValue())) {
            return;
        }
        WebPromptCustomStyles styles = prompt.getFactory().getProjectSource().getPromptCustomStyles();
        WebPromptCustomStyle[] all = styles == null ? null : styles.getAllCustomStyles();
        for (int i = 0; all != null && i < all.length; i++) {
            if (customStyle.getValue().equals(all[i].getName())) {
                if (!all[i].getBaseStyleName().equals(displayStyle.getValue())) {
                    displayStyle.setValue(all[i].getBaseStyleName());
                }
                return;
            }
        }
    }
}
