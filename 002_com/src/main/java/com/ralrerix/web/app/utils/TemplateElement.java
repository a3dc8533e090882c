/*
 * Plain holder of one template element's public fields, which default to -1, an empty string or
 * false. getInfo flattens them into an 11-string array in fixed order (name, alias, key, type,
 * formula, pos, the four flags, then did) and logs entry and exit at FINE.
 */
package com.ralrerix.web.app.utils;

import com.ralrerix.utils.log.Level;

public class TemplateElement {
	private static final String CLASS_NAME="com.ralrerix.web.app.utils.TemplateElement";
	public int axis = -1;
	public int pos = -1;
	public int type = -1;
	public String name = "";
	public String alias = "";
	public String key = "";
	public String formula = "";
	public boolean isDerived = false;
	public boolean hasDynamicAlias=false;
	/**
	 * Null means unset, and getInfo turns it into the string "null" rather than true or false.
	 */
	public Boolean aggFromBase = null;
	public boolean isDefinedOnDataset = false; 
	public String did = "";
	
	public String[] getInfo() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"getInfo");
		String[] es = new String[11];
		es[0] = this.name;
		es[1] = this.alias;
		es[2] = String.valueOf(this.key);
		es[3] = String.valueOf(this.type);
		es[4] = this.formula;
		es[5] = String.valueOf(this.pos);
		es[6] = String.valueOf(isDerived);
		es[7] = String.valueOf(hasDynamicAlias);
		es[8] = String.valueOf(aggFromBase);
		es[9] = String.valueOf(isDefinedOnDataset);
		es[10] = this.did;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getInfo", es);
		return es;
	}
}
