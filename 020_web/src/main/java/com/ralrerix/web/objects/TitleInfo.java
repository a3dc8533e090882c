package com.ralrerix.web.objects;

/**
 * What the grid factory needs to know about the title above one header position: the title, the
 * subtitle (attribute form) of that position if the title has any, and the title units a header
 * at that position belongs to.
 */
class TitleInfo {

    private final WebTitleImpl title;

    private final WebSubTitleImpl subtitle;

    TitleInfo(WebTitleImpl title, WebSubTitleImpl subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    WebTitleImpl getTitle() {
        return title;
    }

    /**
     * Returns the attribute of the title, or null when the title is not over an attribute.
     */
    WebAttribute getAttribute() {
        return (title.target instanceof WebAttribute) ? (WebAttribute) title.target : null;
    }

    /**
     * Returns the attribute form of this position, or null when the position has no form
     * subtitle.
     */
    WebAttributeForm getAttributeForm() {
        if (subtitle != null) {
            try {
                WebObjectInfo target = subtitle.getTarget();
                if (target instanceof WebAttributeForm) {
                    return (WebAttributeForm) target;
                }
            } catch (WebObjectsException e) {
                // the form stays unknown
            }
        }
        return null;
    }

    /**
     * Returns the unit of this position when attribute forms are shown one per column: the
     * subtitle if there is one, else the title.
     */
    WebTitleUnitImpl getTitleUnitParent() {
        return subtitle != null ? subtitle : title;
    }

    /**
     * Returns the unit holding the elements of headers at this position: the title.
     */
    WebTitleUnitImpl getTitleUnitElements() {
        return title;
    }
}
