package com.ralrerix.web.blocks.exporters;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 *	This class is used to set "property inclusion" instructions to be used when
 *	exporting data from Web objects to Block properties.
 *
 */
public class ExporterInstructions {
	private boolean defaultInclusion;
	private Map<String,Boolean> inclusionMap;

	public ExporterInstructions() {
		// With no entries, every property is exported. setIncludeAll(false) switches this to an
		// allow-list made by setIncludeProperty calls.
		defaultInclusion = true;
		inclusionMap = new HashMap<String,Boolean>();
	}
	
	public boolean exportProperty(String blockName, String blockPropertyName) {
		String key = createKey(blockName, blockPropertyName);
		if (inclusionMap.containsKey(key)) {
			// An explicit entry always overrides the default, whichever value it holds.
			return inclusionMap.get(key);
		}
		return defaultInclusion;
	}
	
	private String createKey(String blockName, String blockPropertyName) {
		// For example, Block "Element" with property "v" gives the key "Element::v". Names
		// containing "::" could collide.
		return blockName+"::"+blockPropertyName;
	}
	
	public void setIncludeAll(boolean includeAll) {
		defaultInclusion = includeAll;
	}
	
	public void setIncludeProperty(String blockName, String propertyName, boolean include4Export) {
		String key = createKey(blockName, propertyName);
		inclusionMap.put(key, include4Export);
	}
	
	/**
	 *	Set inclusion instructions for several properties.
	 *  
	 *	@param blockName Name of a Block instance. Block may or may not be in use. Cannot be null.
	 *	@param blockPropertyNames
	 *		A "comma-delimited" list of property names within the Block named by "blockName".
	 *	@param include4Export
	 *		Indicates the degree of inclusion for export. True indicates the field(s) should be
	 *		"included for export". False indicates the field(s) should be "excluded from export".
	 */
	public void setIncludeProperties(String blockName, String blockPropertyNames, boolean include4Export) {
		// Empty tokens are skipped by StringTokenizer, and each name is trimmed. For example, "a,
		// b,,c" sets a, b and c.
		StringTokenizer st = new StringTokenizer(blockPropertyNames, ",", false);
		while (st.hasMoreTokens()) {
			setIncludeProperty(blockName, st.nextToken().trim(), include4Export);
		}
	}	
} // end class ExporterInstructions
