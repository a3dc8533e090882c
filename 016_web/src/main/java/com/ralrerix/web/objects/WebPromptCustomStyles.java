package com.ralrerix.web.objects;

import java.util.HashMap;

public interface WebPromptCustomStyles {

    /**
     * Persists immediately: the style is added in memory, written out as the whole XML and then
     * reloaded from the stored property.
     */
    public void addCustomStyle(String PTypeName, String baseStyleName, String styleName, String styleDescription) throws WebObjectsException;

    /**
     * Order of the result follows HashMap iteration, so it is not stable across inserts.
     */
    public WebPromptCustomStyle[] getAllCustomStyles();

    public WebPromptCustomStyle[] getCustomStyles(String PTypeName);

    public WebPromptCustomStyle[] getCustomStyles(String PTypeName, String baseStyleName);

    public String[] getBaseStyles(String PTypeName);

    public String[] getPromptTypes();

    public void removeCustomStyle(String PTypeName, String baseStyle, String styleName) throws WebObjectsException;
}
