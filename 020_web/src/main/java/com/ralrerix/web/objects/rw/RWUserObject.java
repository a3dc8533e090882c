package com.ralrerix.web.objects.rw;

/**
 * An object created by the user inside a dataset of a document.
 */
public interface RWUserObject {

    public String getID();

    public String getName();
}
