package com.ralrerix.web.objects;

/**
 * Tells whether an object (a dossier) is a template, and who last changed it.
 */
public interface WebTemplateInfo {

    /**
     * The user who last changed a template, and when.
     */
    public interface WebModifierInfo {

        public String getId();

        public String getUsername();

        public String getFullName();

        public String getModifiedDate();
    }

    public boolean isTemplate();

    public WebModifierInfo getWebModifierInfo();
}
