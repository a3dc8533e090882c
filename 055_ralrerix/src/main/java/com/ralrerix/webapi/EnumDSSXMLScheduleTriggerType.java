package com.ralrerix.webapi;

/** Used to parse and generate the XML schedule structure used in conjunction with the various managers such as ServerManager and JobManager. */
public interface EnumDSSXMLScheduleTriggerType
{
	/** Event trigger. */
	public final static int DssXmlTriggerEvent = 0x1;

	/** Time schedule trigger. */
	public final static int DssXmlTriggerTimePointSeries = 0x2;

}
