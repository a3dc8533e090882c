package com.ralrerix.web.objects.rw;

/**
 * A unit whose name can be both read and set.
 */
public interface RWFieldDef extends RWUnitDef {

	/** Returns the name of the field */
	public String getName();

	/** Sets the name of the field */
	public void setName(String name);
}
