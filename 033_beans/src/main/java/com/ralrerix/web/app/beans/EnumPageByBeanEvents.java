package com.ralrerix.web.app.beans;

/**
 * This interface includes ids assignments for web events of the page-by bean.
 * Event ids start from 20001; argument ids are numbered apart from the event ids.
 */
public interface EnumPageByBeanEvents extends EnumPageEvents {

	public static final int WebEventPageByPivot = 20001;
	public static final int WebEventPageBySort = 20002;
	public static final int WebEventPageBySelectElement = 20003;
	public static final int WebEventPageByRemove = 20004;
	public static final int WebEventPageByAdd = 20005;
	/**
	 * Runs the actions encoded in the request keys that start with the name of the
	 * WebEventArgumentPageByAction argument.
	 */
	public static final int WebEventPageByGeneric = 20006;
	public static final int WebEventPageByDelete = 20007;
	public static final int WebEventPageBySetDisplayType = 20008;
	public static final int WebEventPageBySetDisplayAttributeForms = 20009;

	public static final int WebEventArgumentPageByUnitKey = 20001;
	public static final int WebEventArgumentPageByDestinationUnitKey = 20002;
	public static final int WebEventArgumentPageByDestinationAxis = 20003;
	public static final int WebEventArgumentPageByPivotAction = 20004;
	public static final int WebEventArgumentPageByElement = 20005;
	public static final int WebEventArgumentPageByIsReplacing = 20006;
	public static final int WebEventArgumentPageByObjectName = 20007;
	public static final int WebEventArgumentPageByTargetDimensionName = 20008;
	public static final int WebEventArgumentPageByAction = 20010;
	public static final int WebEventArgumentPageBySortOrder = 20011;
	public static final int WebEventArgumentPageByAttributeForms = 20012;
	public static final int WebEventArgumentPageByAttributeFormMode = 20013;
	public static final int WebEventArgumentPageByDisplayType = 20014;
	public static final int WebEventArgumentPageByDisplayAttributeForms = 20015;
}
