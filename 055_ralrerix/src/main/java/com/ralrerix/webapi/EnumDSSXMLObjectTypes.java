package com.ralrerix.webapi;

/**
 * Types of the objects in a project's metadata.
 */
public interface EnumDSSXMLObjectTypes
{
	public final static int DssXmlTypeReport = 3;

	public final static int DssXmlTypeFolder = 8;

	public final static int DssXmlTypePrompt = 10;

	public final static int DssXmlTypeAttribute = 12;

	public final static int DssXmlTypeShortcut = 18;
}
