package com.ralrerix.web.objects;

public interface WebShortcut extends WebObjectInfo {

    public WebObjectInfo getTarget();

    /**
     * Replaces the target only when it differs, so setting an equal target leaves the object
     * clean. The target must be a WebObjectInfoImpl or the cast fails.
     */
    public void setTarget(WebObjectInfo webobjectinfo);

    /**
     * Falls back from own display name to own name, then to the target's display name, and finally
     * to an empty string when no target is set.
     */
    public String getDisplayName();

    /**
     * A changed target counts as a modification even if no inherited property changed.
     */
    public boolean isDirty();
}
