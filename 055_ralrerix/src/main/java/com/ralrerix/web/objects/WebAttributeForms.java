package com.ralrerix.web.objects;

import java.util.Enumeration;

/**
 * Read-only, ordered view of a collection of attribute forms.
 */
public interface WebAttributeForms
{
	public WebAttributeForm get(int pos) throws IndexOutOfBoundsException;
	
	public boolean isEmpty();
	
	public int size();
	
	public Enumeration elements();
}
