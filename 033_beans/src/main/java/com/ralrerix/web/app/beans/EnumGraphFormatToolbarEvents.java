/*
 * Graph toolbar event codes and their argument keys, both numbered from 35001.
 */
package com.ralrerix.web.app.beans;

public interface EnumGraphFormatToolbarEvents extends EnumPageEvents{
	public static final int WebEventProcessToolbarGenericRequest = 35001;
	public static final int WebEventProcessToolbarCategoriesAndSeries = 35002;
	
	/**
	 * Argument keys start again at 35001, so the major and minor type arguments have the same
	 * values as the two events above. A lookup by number alone cannot tell an event from one of
	 * these arguments.
	 */
	public static final int WebEventArgumentGraphMajorType = 35001;
	public static final int WebEventArgumentGraphMinorType = 35002;
	public static final int WebEventArgumentGraphLegends = 35003;
	public static final int WebEventArgumentGraphDataValues = 35004;
	public static final int WebEventArgumentGraphCategories = 35005;
	public static final int WebEventArgumentGraphSeries = 35006;
	public static final int WebEventArgumentGraphSeriesByRow = 35007;
	public static final int WebEventArgumentGraphSeriesByColumn = 35008;
}
