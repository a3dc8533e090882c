/*
 * Parses the "urlPrefixes" node into a list of urlPrefix elements; ESRIConfigHelper appends its
 * entries after those from "urlPrefixs".
 */
package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

public class ESRIURLPrefixListNew extends AbstractConfigurationElementList {

	public static final String NODE_URL_PREFIX_LIST_NEW = "urlPrefixes";

	public ESRIURLPrefixListNew() {
		super();
		this.setNodeName(NODE_URL_PREFIX_LIST_NEW);
		this.registerElementInList(ESRIURLPrefix.NODE_URL_PREFIX, ESRIURLPrefix.class);
	}

	@Override
	protected String getKeyAttribute() {
		return null;
	}

}
