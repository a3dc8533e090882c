/*
 * Adds empty bodies for the RWBeanVisitor2 start, end and subsection callbacks to the inherited
 * no-op visitor, so a subclass overrides only what it uses.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWSection;

public class AbstractRWBeanVisitor2 extends AbstractRWBeanVisitor implements RWBeanVisitor2 {

	/**
	 * Default constructor. It has nothing to do.
	 */
	public AbstractRWBeanVisitor2() {

	}

	public void onStart(RWDefinition definition, MarkupOutput out)
	{}

	public void onEnd(MarkupOutput out)
	{}

	public void onStartSubsection(RWSection section, MarkupOutput out)
	{}

	/**
	 * The recurse argument has no effect unless a subclass overrides this method.
	 */
	public void onEndSubsection(RWSection section, MarkupOutput out, boolean recurse)
	{}

}
