package com.ralrerix.web.transform;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * StyleMap defines styleName mapping to target styleName 
 * provided certain conditions are met (based upon mapper 
 * semantics).
 * 
 */
public class StyleMapImpl extends AbstractStyleCatalogElement implements StyleMap {
	// XML element names
	public final static String ELEM_NAME_STYLEMAP = "StyleMap";
	
	//XML attribute names
	public final static String ATTR_NAME_STYLEMAP_FROM_STYLE = "from_style";
	
	// Class name
	private static final String CLASS_NAME = StyleMapImpl.class.getName();
	
	public StyleMapImpl() {
		// Conditions are registered as a list, the default clause as a single element.
		setNodeName(ELEM_NAME_STYLEMAP);
		// Conditions are kept as a list, while the default clause is a single element.
		registerElementList("MapCondition", StyleMapConditionImpl.class);
		registerElement("MapDefault", StyleMapDefaultImpl.class, true);
	}

    /** 
     * Returns a string representing the styleName.
     * 
     * @return String name 
     **/
	public String getStyleName() {
		return getStrAttribute(ATTR_NAME_STYLEMAP_FROM_STYLE);
	}

    /** 
     * Sets the associated styleName that is going to be mapped, if conditions are met.
     * 
     * @param styleName the style name
     **/
	public void setStyleName(String styleName) {
		setStrAttribute(ATTR_NAME_STYLEMAP_FROM_STYLE, styleName);
	}

	/**
	 * Returns the size of this collection, which is equal to the number of
	 * map-conditions plus one (if default exists).
	 * 
	 * @return the number of conditions and a default clause
	 */
	public int getCount() {
		// A default clause with an empty to_style is not counted, e.g. 3 conditions plus an empty
		// default gives 3.
		return (getStyleMapConditions().size() + (existDefaultClause() ? 1 : 0));
	}
	
	/**
	 * Returns the StyleMapClause instance at the specified position in this collection.
	 * 
	 * @param index - index of the collection item to return
	 * @return the clause at the given position
	 * @throws IndexOutOfBoundsException if the index is out of range (index < 0 || index >= size).
	 */
	public StyleMapClause getStyleMapClause(int index) throws IndexOutOfBoundsException {
		int conditionSize = getStyleMapConditions().size();
		if (index < conditionSize) {
			return (StyleMapCondition)getStyleMapConditions().get(index);
		}
		else if (index == conditionSize && existDefaultClause()) {
			return getStyleMapDefault();
		}
		else {
			// The reported size assumes a default clause, even when none exists.
			throw new IndexOutOfBoundsException("index is " + index + ". The size is " + (conditionSize + 1));
		}
	}
	
	/**
	 * Remove all the mapping-conditions associated with this 'from' style
	 * @throws UnsupportedOperationException if an unsupported operation is called
	 */
	public void clear() throws UnsupportedOperationException {
		AbstractConfigurationElement.FilteredList styleMapConditions = getList("MapCondition");
		// Deleting from the end keeps the remaining indices valid while the list shrinks.
		for (int i = styleMapConditions.size() - 1; i >= 0; i--) {
			delete(styleMapConditions.get(i).getKey());			
		}
		delete("MapDefault");
	}
	
	/**
	 * Remove the StyleMapCondition instance at the specified position in this collection.
	 * 
	 * @param index
	 * @throws IndexOutOfBoundsException if the index is out of range (index < 0 || index >= size).
	 * @throws UnsupportedOperationException
	 */
	public void remove(int index) throws IndexOutOfBoundsException, UnsupportedOperationException {
		int conditionSize = getStyleMapConditions().size();
		if (index < conditionSize) {
			StyleMapConditionImpl styleMapCondition = (StyleMapConditionImpl)getList("MapCondition").get(index);
			delete(styleMapCondition.getKey());
		}
		else if (index == conditionSize && existDefaultClause()) {
			delete("MapDefault");
		}
		else {
			throw new IndexOutOfBoundsException("index is " + index + ". The size is " + (conditionSize + 1));
		}		
	}
	
	/**
     * Adds a new map condition to this style map, mapping to the given style,
     * and returns it to configure.
     * 
     * @return new map condition 
     **/
	public StyleMapCondition newStyleMapCondition(String toStyle) throws UnsupportedOperationException {
		StyleMapCondition newCondition = new StyleMapConditionImpl();
		newCondition.setToStyle(toStyle);
		// The condition is stored under its mapper::addl_data key, which is fixed before it is
		// added.
		setElement(newCondition.getKey(), newCondition);
	    return newCondition;
	}
	
	/**
     * Adds a new map condition with the given mapper and additional data
     * to this style map.
     * 
     * @return new map condition 
     **/
	public StyleMapCondition newStyleMapCondition(String toStyle, String mapperName, String addlData) {
		StyleMapConditionImpl newCondition = new StyleMapConditionImpl();
		// Mapper and data are set before setElement, because they form the key the condition is
		// stored under.
		newCondition.setMapper(mapperName);
		newCondition.setAdditionalData(addlData);
		newCondition.setToStyle(toStyle);

		setElement(newCondition.getKey(), newCondition);
	    return newCondition;
	}
	
	/**
     * Sets the style to map to if the "default" catch-all clause
     * is triggered.
     * 
     * @param toStyle name of style
     **/
	public StyleMapDefault setStyleMapDefault(String toStyle) throws UnsupportedOperationException {
		StyleMapDefault styleMapDefault = getStyleMapDefault();
		if (styleMapDefault == null) {
			styleMapDefault = new StyleMapDefaultImpl();
		}
		styleMapDefault.setToStyle(toStyle);
		// The default clause is always stored under "MapDefault", replacing any existing one.
		this.setElement("MapDefault", styleMapDefault);
		return styleMapDefault;
	}
	
	/**
	 * Evaluates each map instruction against the parameters given until
	 * one of the instructions succeeds.  If none succeed, returns the
	 * fromStyle that was passed in.
	 * 
	 * @param fromStyleName
	 * @param context
	 * @return resolved style name
	 */
	public String mapStyle(String fromStyleName, StyleRequestContext context) {
		StyleMapperResult result = null;
		
		HashList conditions = getStyleMapConditions();
		
		// Loop through all the non-default instructions and evaluate
		for (int i = 0; i < conditions.size(); i++) {
			StyleMapClause styleMapCondition = (StyleMapClause)conditions.get(i);
			String resolvedStyle = evelCondition(styleMapCondition, fromStyleName, context);
			if (resolvedStyle != null)
				return resolvedStyle;
		}
		
		// If we got here, then try the default map instruction
		if (existDefaultClause()) {
			StyleMapClause styleMapDefault = getStyleMapDefault();
			String resolvedStyle = evelCondition(styleMapDefault, fromStyleName, context);
			if (resolvedStyle != null)
				return resolvedStyle;
		}
		
		return fromStyleName;
	}

	protected String getKeyAttribute() {
		return ATTR_NAME_STYLEMAP_FROM_STYLE;
	}
	
	private HashList getStyleMapConditions() {
		return getList("MapCondition").getElements();
	}
	
	private StyleMapDefault getStyleMapDefault() {
		return (StyleMapDefault)getElement("MapDefault");
	}
	
	private String evelCondition(StyleMapClause styleMapClause, String fromStyleName, StyleRequestContext context) {
		StyleMapperResult result = styleMapClause.mapStyle(fromStyleName, context);
		// A met condition returns its mapped name, which can be null, and a null sends evaluation
		// on to the next clause.
		if (result.wereConditionsMet()) {
			return result.getMappedStyleName();
		} else
			return null;
	}
	
	private boolean existDefaultClause() {
		StyleMapDefault styleMapDefault = getStyleMapDefault();
		return (styleMapDefault != null && StringUtils.isNotEmpty(styleMapDefault.getToStyle()));				
	}
}
