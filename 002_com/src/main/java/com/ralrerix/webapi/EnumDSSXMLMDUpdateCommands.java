package com.ralrerix.webapi;

/**
 *  Commands for metadata update operations.
 */
public interface EnumDSSXMLMDUpdateCommands{
	/**
     * Reserved value
     */
	public static final int DssXmlMDUpdateReserved = 0x0;
	/**
     * Get MD Update Current Version
     */
	public static final int DssXmlMDUpdateCurrentVersion = 0x1;
	/**
     * Check if need to update the MD
     */
	public static final int DssXmlMDUpdateNeedUpdate = 0x2;
	/**
     * Update MD
     */
	public static final int DssXmlMDUpdateUpdate = 0x3;
	/**
     * Update MD Security Model
     */
	public static final int DssXmlMDUpdateUpdateSecurityModel = 0x04;
	/**
     * Update MD Custom Doc Def 
     */
	public static final int DssXmlMDUpdateUpdateDocDefns = 0x05;
	/**
     * Update History List Schedule 
     */
	public static final int DssXmlMDUpdateUpdateHistoryListSchedules = 0x6;
	/**
     * Update MD translations
     */
	public static final int DssXmlMDUpdateUpdateTranslations = 0x7;
	/**
     * Update MDX Source Objects
     */
	public static final int DssXmlMDUpdateUpdateMDXSourceObjects = 0x8;
	/**
     * Update Report Definition
     */
	public static final int DssXmlMDUpdateUpdateReportDefns = 0x9;
	/**
     * Update Privileges
     */
	public static final int DssXmlMDUpdateUpdatePrivileges = 0xA;
	/**
     * Update Custom Definition 
     */
	public static final int DssXmlMDUpdateUpdateDefns = 0xB;
	/**
     * Unify System Objects 
     */
	public static final int DssXmlMDUpdateUpdateUnifySystemObjects = 0xC;
	/**
     * Update Incremental Privileges 
     */
	public static final int DssXmlMDUpdateUpdatePrivilegesIncrmental = 0xD;
	/**
     * Update XDA Extended Types 
     */
	public static final int DssXmlMDUpdateUpdateXDAExtendedTypes = 0xE;
	/**
     * ConvertObjectsDefinitionToLeanFormat 
     */
	public static final int DssXmlMDUpdateConvertObjectsDefinitionToLeanFormat = 0xF;	
	/**
     * Unify DSSystem Objects 
     */
	public static final int DssXmlMDUpdateUnifyDSSystemObjects = 0x10;	
	/**
     * ConvertDICubeToEmmaCube
     */
	public static final int DssXmlMDUpdateConvertDICubeToEmmaCube = 0x11;
	/**
     * UpdateDSObjects 
     */
	public static final int DssXmlMDUpdateUpdateDSObjects = 0x12;	
	/**
     * Update DB Instances 
     */
	public static final int DssXmlMDUpdateUpdateDBInstances = 0x13;
}
