package com.ralrerix.web.objects;

/**
 * What a quick search found in one object: the object, and its name and description with the
 * matches highlighted, and its version.
 */
class WebSyncSearchResultObj {

    private WebObjectInfo webObjectInfoRef;

    private String hightlightedName;

    private String hightlightedDesc;

    private String objectVersion;

    WebSyncSearchResultObj() {
    }

    WebObjectInfo getWebObjectInfoRef() {
        return webObjectInfoRef;
    }

    void setWebObjectInfoRef(WebObjectInfo webObjectInfoRef) {
        this.webObjectInfoRef = webObjectInfoRef;
    }

    String getHightlightedName() {
        return hightlightedName;
    }

    void setHightlightedName(String hightlightedName) {
        this.hightlightedName = hightlightedName;
    }

    String getHightlightedDesc() {
        return hightlightedDesc;
    }

    void setHightlightedDesc(String hightlightedDesc) {
        this.hightlightedDesc = hightlightedDesc;
    }

    String getObjectVersion() {
        return objectVersion;
    }

    void setObjectVersion(String objectVersion) {
        this.objectVersion = objectVersion;
    }
}
