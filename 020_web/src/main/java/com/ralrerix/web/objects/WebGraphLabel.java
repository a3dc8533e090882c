package com.ralrerix.web.objects;

public interface WebGraphLabel {

    /**
     * Returns the ordinal of this label.
     * @return the ordinal of this label.
     */
    public int getOrdinal();

    public String getLabel();
}
