/*
 * Holds the template flag and the last-modifier details of one object. Package code fills them
 * through the package-private setters, while callers outside see only the read-only
 * WebTemplateInfo view. Until set, the flag reads false and each modifier field reads null.
 */
package com.ralrerix.web.objects;

/**
 * The template information of a search result, read from its "oti" element.
 */
class WebTemplateInfoImpl implements WebTemplateInfo {

    private boolean template;

    /**
     * Created once with this object and never replaced, so getWebModifierInfo never returns null
     * and the setters fill its fields in place.
     */
    private final WebModifierInfoImpl modifierInfo = new WebModifierInfoImpl();

    WebTemplateInfoImpl() {
    }

    public boolean isTemplate() {
        return template;
    }

    void setTemplate(boolean template) {
        this.template = template;
    }

    public WebModifierInfo getWebModifierInfo() {
        return modifierInfo;
    }

    static class WebModifierInfoImpl implements WebModifierInfo {
        private String id;
        private String username;
        private String fullName;
        private String modifiedDate;

        public String getId() {
            return id;
        }

        void setId(String id) {
            this.id = id;
        }

        public String getUsername() {
            return username;
        }

        void setUsername(String username) {
            this.username = username;
        }

        public String getFullName() {
            return fullName;
        }

        void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public String getModifiedDate() {
            return modifiedDate;
        }

        void setModifiedDate(String modifiedDate) {
            this.modifiedDate = modifiedDate;
        }
    }
}
