package com.ralrerix.webapi;

/** Defines the scope that a search for objects should cover. */
public interface EnumDSSXMLSearchDomain
{
	/** Not used. */
	public final static int DssXmlSearchDomainReserved = 0x0;

	/** Search only the current folder. */
	public final static int DssXmlSearchDomainLocal = 0x1;

	/** Search the current folder and all its subfolders within the project. */
	public final static int DssXmlSearchDomainProject = 0x2;

	/** Search all folders and subfolders within the project as well as any connected projects (in this version, search all folders and subfolders within the project). */
	public final static int DssXmlSearchDomainRepository = 0x3;

}
