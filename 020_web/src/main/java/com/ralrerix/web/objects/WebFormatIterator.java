package com.ralrerix.web.objects;

public interface WebFormatIterator {

    /**
     * The format must be a WebFormatImpl. The iterator walks that format's definition, so it lists
     * every defined property, including those the format does not set.
     */
    public void reset(WebFormat format);

    public String getValue();

    public boolean getUseDefault();
}
