package com.ralrerix.webapi;

/**
 * The view modes of a document, each one bit of the available-mode mask of its view media
 * settings; RESERVED stands for no mode.
 */
public enum ViewMedia
{
	RESERVED(0),
	AVAILABLE_VIEW_ANALYSIS(0x0800),
	AVAILABLE_VIEW_ANALYSIS_HTML5(0x2000);

	private final int value;

	private ViewMedia(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

	/**
	 * The mode of the given bit, or null when it is none of these.
	 */
	public static ViewMedia getEnumConstantByValue(int value)
	{
		for (ViewMedia media : values())
		{
			if (media.value == value)
			{
				return media;
			}
		}
		return null;
	}
}
