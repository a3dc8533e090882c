/*
 * Gives every RWBeanVisitor callback an empty body, so a subclass overrides only the section and
 * object events it needs.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.objects.rw.RWObject;
import com.ralrerix.web.objects.rw.RWSection;

public class AbstractRWBeanVisitor implements RWBeanVisitor {

	/**
	 * Default constructor. It has nothing to do.
	 */
	public AbstractRWBeanVisitor() {

	}

	public void onStartSection(RWSection section, MarkupOutput out)
	{}

	public void onEndSection(RWSection section, MarkupOutput out)
	{}

	public void onObject(RWObject linkable, MarkupOutput out)
	{}

	/**
	 * Overriding one onObject overload leaves the RWBean and ViewBean variants as no-ops.
	 */
	public void onObject(RWBean viewBean, RWObject linkable, MarkupOutput out)
    {}

    public void onObject(ViewBean viewBean, RWObject linkable, MarkupOutput out)
    {}

}
