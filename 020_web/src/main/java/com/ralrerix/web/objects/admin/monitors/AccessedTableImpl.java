/*
 * Holds one table name, which a SAX parsing step sets from an element's attributes through
 * handleAccessedTable; getName returns null until that happens.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.WebObjectsException;

import org.xml.sax.SAXException;

/**
 * Implementation of AccessedTable.
 * 
 */
class AccessedTableImpl implements AccessedTable
{
	private String name;

	/**
	 * Returns the table name.
	 * 
	 * @return Table name.
	 */
	public String getName()
	{
		return name;
	}

	void handleAccessedTable(SAXSupport saxs, AttributesXt atts)
			throws SAXException, WebObjectsException
	{
		// Each call replaces the name with the "tbn" attribute value.
		name = atts.getStrValue("tbn");
	}
}
