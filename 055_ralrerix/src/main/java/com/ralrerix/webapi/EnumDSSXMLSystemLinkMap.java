package com.ralrerix.webapi;

import java.util.Optional;

/**
 * System links whose object id is the same in every project, by link type; the links of other
 * types are looked up in the project.
 */
public enum EnumDSSXMLSystemLinkMap
{
	;

	private final int linkType;
	private final String linkId;

	private EnumDSSXMLSystemLinkMap(int linkType, String linkId)
	{
		this.linkType = linkType;
		this.linkId = linkId;
	}

	public static Optional<String> getFixedSystemLinkId(int linkType)
	{
		for (EnumDSSXMLSystemLinkMap link : values())
		{
			if (link.linkType == linkType)
			{
				return Optional.of(link.linkId);
			}
		}
		return Optional.empty();
	}
}
