package com.ralrerix.web.beans;

import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWSection;

/**
 * A <code>RWBeanVisitor</code> that is also told of the start and end of the walk and of
 * subsections.
 */
public interface RWBeanVisitor2 extends RWBeanVisitor {

    public void onStart(RWDefinition definition, MarkupOutput out);

    public void onEnd(MarkupOutput out);

    public void onStartSubsection(RWSection section, MarkupOutput out);

    public void onEndSubsection(RWSection section, MarkupOutput out, boolean recurse);
}
