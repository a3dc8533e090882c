package com.ralrerix.web.objects;

/**
 * A theme: a document (type 55, subtype 14082) whose formatting new documents are created from.
 */
public interface WebTheme extends WebObjectInfo {

    /**
     * @return true for a theme customized for dossiers, which is not offered for creating
     *         documents from a theme.
     */
    public boolean isCustomizedDossierTheme();
}
