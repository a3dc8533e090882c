package com.ralrerix.web.objects.rw;

public interface RWHTMLObject extends RWObject {

    public Object getValue();

    /**
     * The value the data gave the object, without the format's fallback; null when it gave none.
     */
    public String getRawDataValue();
}
