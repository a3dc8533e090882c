package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebDerivedElements;
import com.ralrerix.web.objects.WebObjectInfo;

/**
 * A derived element object of a dataset: derived elements defined on an attribute.
 */
public interface RWUserDEObject extends RWUserObject {

    public WebObjectInfo getObjectInfo();

    public WebAttribute getAttribute();

    public WebDerivedElements getElements();

    public RWDataSet getDataSet();
}
