package com.ralrerix.web.objects;

public interface WebFormatIterator {

    /**
     * The format must be a WebFormatImpl. The iterator walks that format's definition, so it lists
     * every defined property, including those the format does not set.
     */
    public void reset(WebFormat format);

    public String getValue();

    /**
     * Moves to the next property set; returns false once past the last one.
     */
    public boolean nextPropertySet();

    /**
     * Moves to the next property of the current property set; returns false once past the last one.
     */
    public boolean nextProperty();

    public String getPropertyName();

    public int getPropertyID();

    public String getPropertySetName();

    public boolean getUseDefault();
}
