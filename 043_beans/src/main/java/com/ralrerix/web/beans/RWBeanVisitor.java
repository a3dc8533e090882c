package com.ralrerix.web.beans;

import com.ralrerix.web.objects.rw.RWObject;
import com.ralrerix.web.objects.rw.RWSection;

/**
 * Called back while a document bean walks its sections and objects, writing to the output.
 */
public interface RWBeanVisitor {

    public void onStartSection(RWSection section, MarkupOutput out);

    public void onEndSection(RWSection section, MarkupOutput out);

    public void onObject(RWObject linkable, MarkupOutput out);

    /**
     * Called for an object that has a document bean of its own.
     */
    public void onObject(RWBean viewBean, RWObject linkable, MarkupOutput out);

    /**
     * Called for a grid or graph object, with the view bean that renders it.
     */
    public void onObject(ViewBean viewBean, RWObject linkable, MarkupOutput out);
}
