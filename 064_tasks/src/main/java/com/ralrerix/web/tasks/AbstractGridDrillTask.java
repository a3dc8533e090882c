package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.RequestKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Base for grid drill tasks; adds an element list and a page-by filter flag to the drill request.
 */
public abstract class AbstractGridDrillTask extends AbstractDrillTask {

	/**
	 * Optional string parameter that will provide the list of elements that are
	 * going to be drilled on.
	 */
	protected static final String PARAM_NAME_ELEMENT_LIST = "elementList";
	protected TaskParameterMetadata elementList = null;

	/**
	 * Optional boolean parameter to indicate whether the resulting report
	 * should be filtered by the current report's page by.
	 */
	protected static final String PARAM_NAME_FILTER_ON_PAGE_BY = "filterOnPageBy";
	protected TaskParameterMetadata filterOnPageBy = null;
	
	/**
	 * Constructor
	 * 
	 * @param name
	 *            Task name
	 */
	protected AbstractGridDrillTask(String name) {
		super(name);

		// element list. Can be blank or null
		this.elementList = this.addParameterMetadata(PARAM_NAME_ELEMENT_LIST,
				"Comma-delimited string for elements.", false, null,
				"simplestring", null);
		
		this.filterOnPageBy = this.addParameterMetadata(PARAM_NAME_FILTER_ON_PAGE_BY,
				"Specify whether resulting report should be filtered by current reports page by.", false, null,
				"boolean", null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.tasks.AbstractDrillTask#getDrillProperties(com.ralrerix.web.beans.RequestKeys)
	 */
	protected Map<String, Object> getDrillProperties(RequestKeys requestKeys) {
		Map<String, Object> map = super.getDrillProperties(requestKeys);
		
		String filterOnPageBy = this.filterOnPageBy.getValue(requestKeys);
		
		// The raw string is passed as is, so a missing parameter is left to
		// addBooleanToDrillProperties to handle.
		this.addBooleanToDrillProperties(map, "fpb", filterOnPageBy);

		return map;
	}

	/**
	 * Gets the drill elements for the report, if any.
	 * 
	 * @param requestKeys
	 *            The request keys.
	 * @return The drill elements taken from the comma-delimited element list.
	 */
	protected String[] getDrillElements(RequestKeys requestKeys) {
		String elementString = this.elementList.getValue(requestKeys);
		List<String> list = new ArrayList<String>();
		if (elementString != null) {
			// Empty tokens are dropped, so "a,,b" yields two elements; a null or empty list yields
			// an empty array, never null.
			StringTokenizer tok = new StringTokenizer(elementString, ",");
			while (tok.hasMoreElements()) {
				list.add((String) tok.nextElement());
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Input is a flat run of attributeID, formID, elementID triples separated by unit separator
	 * characters; only every third token is kept.
	 */
	protected static String[] getElementIDs(String elementsWithIDsAndForms) {
		String delimiter = "\u001f";
		List<String> elementIDs = new ArrayList<String>();
		if(StringUtils.isNotEmpty(elementsWithIDsAndForms))
		{
			StringTokenizer tok = new StringTokenizer(elementsWithIDsAndForms, delimiter);
			while (tok.hasMoreElements()) 
			{
				tok.nextElement(); // attributeID
				tok.nextElement(); // formID
				// A token count that is not a multiple of three makes nextElement throw
				// NoSuchElementException.
				elementIDs.add((String) tok.nextElement());
			}
		}
		
		return elementIDs.toArray(new String[elementIDs.size()]); 
	}
	
}
