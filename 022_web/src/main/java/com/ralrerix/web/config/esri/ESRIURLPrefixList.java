/*
 * Parses the "urlPrefixs" node into a list of urlPrefix elements; ESRIConfigHelper sends its
 * entries first.
 */
package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

public class ESRIURLPrefixList extends AbstractConfigurationElementList {

	public static final String NODE_URL_PREFIX_LIST = "urlPrefixs";

	public ESRIURLPrefixList() {
		super();
		this.setNodeName(NODE_URL_PREFIX_LIST);
		this.registerElementInList(ESRIURLPrefix.NODE_URL_PREFIX, ESRIURLPrefix.class);
	}

	@Override
	protected String getKeyAttribute() {
		return null;
	}

}
