package com.ralrerix.web.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the two forms of a prompt's properties in step: the real property sets of the prompt
 * (PromptLayoutProperties, PromptProperties and PromptSearchProperties) and its display
 * properties, one flat list of name and value pairs read from and written to the prompt XML.
 */
class PromptPropertyFixer {

    static final String LAYOUT_SET = "PromptLayoutProperties";
    static final String PROMPT_SET = "PromptProperties";
    static final String SEARCH_SET = "PromptSearchProperties";

    /**
     * The real property set each display property belongs to, as the prompt beans and editor
     * transforms read them.
     */
    private static final Map<String, String> SET_OF_PROPERTY = new HashMap<String, String>();

    static {
        String[] layout = { "DisplayStyle", "CustomStyle", "Height", "Width", "Arrangement", "ArrangementSize",
                "DefaultSelection", "UseWebBlocks" };
        String[] prompt = { "UseFolderStructure", "DonotShowEmptyFolders", "GeographicMapping", "LookupForm",
                "MaxDate", "MinDate", "LocalizedMaxDate", "LocalizedMinDate", "ShowTime" };
        String[] search = { "AllowNavigationBeyondSearchRoot", "DisplaySearchBox", "SearchRequired" };
        for (int i = 0; i < layout.length; i++) {
            SET_OF_PROPERTY.put(layout[i], LAYOUT_SET);
        }
        for (int i = 0; i < prompt.length; i++) {
            SET_OF_PROPERTY.put(prompt[i], PROMPT_SET);
        }
        for (int i = 0; i < search.length; i++) {
            SET_OF_PROPERTY.put(search[i], SEARCH_SET);
        }
    }

    /**
     * The display properties every prompt carries, which the prompt beans read without checking:
     * those the prompt XML left out are added with an empty value (no style chosen).
     */
    private static final String[] DEFAULT_DISPLAY_PROPERTIES = { "DisplayStyle", "CustomStyle", "UseFolderStructure" };

    private PromptPropertyFixer() {
    }

    /**
     * Adds the display properties the "prs" element of the prompt XML did not carry.
     */
    static void addDefaultPromptProperties(WebPromptPropertiesImpl displayProperties) {
        if (displayProperties == null) {
            return;
        }
        for (int i = 0; i < DEFAULT_DISPLAY_PROPERTIES.length; i++) {
            if (displayProperties.getByNameInternal(DEFAULT_DISPLAY_PROPERTIES[i]) == null) {
                displayProperties.addToPropertyListInternal(new WebPropertyImpl(displayProperties.getPrompt().factory, -1,
                        DEFAULT_DISPLAY_PROPERTIES[i], "", false));
            }
        }
    }

    /**
     * Copies the properties of the prompt's real property sets into the display list: a display
     * property of the same name takes the value, any other is appended. Nothing is done without
     * a list to fill.
     */
    static void propagateRealPropsToDisplayProps(WebPromptImpl prompt, WebPropertyGroup realProperties,
            ArrayList<WebProperty> displayProperties) {
        if (realProperties == null || displayProperties == null) {
            return;
        }
        String[] setNames = { LAYOUT_SET, PROMPT_SET, SEARCH_SET };
        for (int i = 0; i < setNames.length; i++) {
            WebPropertySet set = realProperties.findItemByName(setNames[i]);
            if (set == null) {
                continue;
            }
            for (int j = 0; j < set.size(); j++) {
                WebProperty real = set.get(j);
                WebProperty shown = findByName(displayProperties, real.getName());
                if (shown == null) {
                    displayProperties.add(new WebPropertyImpl(prompt.factory, -1, real.getName(), real.getValue(), false));
                } else {
                    shown.setValue(real.getValue());
                }
            }
        }
    }

    /**
     * Builds the real property sets of a prompt that has none from its display properties; a
     * display property that belongs to no prompt property set is left out.
     */
    static void createNewPromptPropertySets(WebPromptImpl prompt, WebPropertyGroupImpl propertySets,
            ArrayList<WebProperty> displayProperties) {
        if (displayProperties == null) {
            return;
        }
        for (int i = 0; i < displayProperties.size(); i++) {
            WebProperty shown = displayProperties.get(i);
            String setName = SET_OF_PROPERTY.get(shown.getName());
            if (setName == null) {
                continue;
            }
            WebPropertySetImpl set = propertySets.getItemByNameInternal(setName);
            if (set == null) {
                set = new WebPropertySetImpl(prompt.factory, "", propertySets);
                set.setName(setName);
                propertySets.addPropertySet(set);
            }
            set.addPropertyInternally(new WebPropertyImpl(prompt.factory, -1, shown.getName(), shown.getValue(), false));
        }
    }

    private static WebProperty findByName(ArrayList<WebProperty> properties, String name) {
        for (int i = 0; i < properties.size(); i++) {
            if (name.equals(properties.get(i).getName())) {
                return properties.get(i);
            }
        }
        return null;
    }
}
