package com.ralrerix.web.app.beans;

import com.ralrerix.web.objects.WebObjectInfo;

/**
 * A simple holder of a target object info and an alias, standing in for a PageByUnitReport.
 */
public class PageByUnitReportFaked {
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.PageByUnitReportFaked"; //$NON-NLS-1$

	private String _alias;

	private WebObjectInfo _target;

	/**
	 * @param unitInf
	 *            the target object info
	 * @param unitAlias
	 *            the alias of the unit
	 */
	public PageByUnitReportFaked(WebObjectInfo unitInf, String unitAlias) {
		// Both values are stored as given, so either may be null.
		_target = unitInf;
		_alias = unitAlias;
	}

	public String getAlias() {
		return _alias;
	}

	/**
	 * @return the target object info
	 */
	public WebObjectInfo getTarget() {
		return _target;
	}
}
