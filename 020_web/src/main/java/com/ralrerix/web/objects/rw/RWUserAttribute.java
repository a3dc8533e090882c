package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebAttribute;

/**
 * A derived attribute of a dataset.
 */
public interface RWUserAttribute extends RWUserObject {

    public WebAttribute getAttribute();

    public int getArity();

    public boolean isOLAP();
}
