package com.ralrerix.web.objects.rw;

public interface RWHTMLObject extends RWObject {

    public Object getValue();
}
