package com.ralrerix.web.objects;

public interface RWUnitInfo {

    public WebFormat getFormat();

    public void setFormat(WebFormat format);

    public String getAlias();

    public void setAlias(String alias);

    public boolean isHidden();

    /**
     * Takes a Boolean object, so a null argument throws on unboxing.
     */
    public void setHidden(Boolean b);

    public String getComment();

    public void setComment(String comment);

    public WebObjectInfo getTarget();

    public void setTarget(WebObjectInfo target);

    /**
     * Throws if no target was set.
     */
    public Object _getObKey();

    /**
     * Format change notifications are ignored; no deltas are recorded for unit info.
     */
    public void propogateChange(int changeType, boolean isContainer, String format, String firstProperty, String oldValue);

    public void appendFormatDelta(String oldValue, String key, String subtotalName, String formatName, String propertyName, String propertyValue, String formatParentName, String formatID, boolean isContainer);

    /**
     * Subtotal formatting is not supported here.
     *
     * @return always false
     */
    public boolean checkSubtotalFormatSupport(boolean contentTypeIsCell) throws UnsupportedOperationException;
}
