package com.ralrerix.webapi;

/**
 *  Definition of the nature of folders.
 */
public interface EnumDSSXMLFolderNames{
	/**
    * Signifies a Public Objects folder. Applicable only to the Public Objects folder.
    */
    public static final int DssXmlFolderNamePublicObjects = 0x1;
	/**
    * Signifies the Public Consolidations folder. Applicable to all user namespaces.
    */
    public static final int DssXmlFolderNamePublicConsolidations = 0x2;
	/**
    * Signifies the Public CustomGroups folder. Applicable to all user namespaces.
    */
    public static final int DssXmlFolderNamePublicCustomGroups = 0x3;
	/**
    * Signifies the Public Filters folder. Applicable to all user namespaces.
    */
    public static final int DssXmlFolderNamePublicFilters = 0x4;
	/**
    * Signifies the Public Metrics folder. Applicable to all user namespaces.
    */
    public static final int DssXmlFolderNamePublicMetrics = 0x5;
	/**
    * Signifies the Public Prompts folder. Applicable to all user namespaces.
    */
    public static final int DssXmlFolderNamePublicPrompts = 0x6;
	/**
    * Signifies the Public Reports folder. Applicable to all user namespaces.
    */
    public static final int DssXmlFolderNamePublicReports = 0x7;
	/**
    * Signifies the Public Searches folder. Applicable to all user namespaces.
    */
    public static final int DssXmlFolderNamePublicSearches = 0x8;
	/**
    * Signifies the Public Templates folder. Applicable to all user namespaces.
    */
    public static final int DssXmlFolderNamePublicTemplates = 0x9;
	/**
    * Signifies a Template Objects folder
    */
    public static final int DssXmlFolderNameTemplateObjects = 0xA;
	/**
    * Signifies the Template Consolidations folder. Applicable to all user namespaces.
    */
    public static final int DssXmlFolderNameTemplateConsolidations = 0xB;
	/**
    * Signifies the Template CustomGroups folder. Applicable to all user namespaces.
    */
    public static final int DssXmlFolderNameTemplateCustomGroups = 0xC;
	/**
    * Signifies the Template Filters folder. Applicable to all user namespaces.
    */
    public static final int DssXmlFolderNameTemplateFilters = 0xD;
	/**
    * Signifies the Template Metrics folder. Applicable to all user namespaces.
    */
    public static final int DssXmlFolderNameTemplateMetrics = 0xE;
	/**
    * Signifies the Template Prompts folder. Applicable to all user namespaces.
    */
    public static final int DssXmlFolderNameTemplatePrompts = 0xF;
	/**
    * Signifies the Template Reports folder. Applicable to all user namespaces.
    */
    public static final int DssXmlFolderNameTemplateReports = 0x10;
	/**
    * Signifies the Template Searches folder. Applicable to all user namespaces.
    */
    public static final int DssXmlFolderNameTemplateSearches = 0x11;
	/**
    * Signifies the Template Templates folder. Applicable to all user namespaces.
    */
    public static final int DssXmlFolderNameTemplateTemplates = 0x12;
	/**
    * Signifies the Profile Objects folder. Applicable only to the Profile Objects folder.
    */
    public static final int DssXmlFolderNameProfileObjects = 0x13;
	/**
    * Signifies the Profile Reports folder. Applicable to all user namespaces.
    */
    public static final int DssXmlFolderNameProfileReports = 0x14;
	/**
    * Signifies the Profile Answers folder. Applicable to all user namespaces.
    */
    public static final int DssXmlFolderNameProfileAnswers = 0x15;
	/**
    * Signifies the Profile Favorites folder. Applicable to all user namespaces.
    */
    public static final int DssXmlFolderNameProfileFavorites = 0x16;
	/**
    * Signifies the Profile Other folder. Applicable to all user namespaces.
    */
    public static final int DssXmlFolderNameProfileOther = 0x17;
	/**
    * Signifies a Schema Objects folder. Applicable to all user namespaces.
    */
    public static final int DssXmlFolderNameSchemaObjects = 0x18;
	/**
    * Signifies the schema AttributeForms folder.
    */
    public static final int DssXmlFolderNameSchemaAttributeForms = 0x19;
	/**
    * Signifies the schema Attributes folder.
    */
    public static final int DssXmlFolderNameSchemaAttributes = 0x1A;
	/**
    * Signifies the schema Columns folder.
    */
    public static final int DssXmlFolderNameSchemaColumns = 0x1B;
	/**
    * Signifies the schema DataExplorer folder.
    */
    public static final int DssXmlFolderNameSchemaDataExplorer = 0x1C;
	/**
    * Signifies the schema Facts folder.
    */
    public static final int DssXmlFolderNameSchemaFacts = 0x1D;
	/**
    * Signifies the schema Functions folder.
    */
    public static final int DssXmlFolderNameSchemaFunctions = 0x1E;
	/**
    * Signifies the schema Hierarchies folder.
    */
    public static final int DssXmlFolderNameSchemaHierarchies = 0x1F;
	/**
    * Signifies the schema PartitionFilters folder.
    */
    public static final int DssXmlFolderNameSchemaPartitionFilters = 0x20;
	/**
    * Signifies the schema PartitionMappings folder.
    */
    public static final int DssXmlFolderNameSchemaPartitionMappings = 0x21;
	/**
    * Signifies the schema Subtotals folder.
    */
    public static final int DssXmlFolderNameSchemaSubtotals = 0x22;
	/**
    * Signifies the schema Tables folder.
    */
    public static final int DssXmlFolderNameSchemaTables = 0x23;
	/**
    * Signifies the schema WarehouseTables folder.
    */
    public static final int DssXmlFolderNameSchemaWarehouseTables = 0x24;
	/**
    * Signifies the schema TransformationAttributes folder.
    */
    public static final int DssXmlFolderNameSchemaTransformationAttributes = 0x25;
	/**
    * Signifies the schema Transformations folder.
    */
    public static final int DssXmlFolderNameSchemaTransformations = 0x26;
	/**
    * Signifies a Root folder. Applicable only to the Root folder.
    */
    public static final int DssXmlFolderNameRoot = 0x27;
	/**
    * Signifies a Schema Functions Nested folder. Applicable only to the Schema Functions nested folder.get only one.
    */
    public static final int DssXmlFolderNameSchemaFunctionsNested = 0x28;
	/**
    * Signifies a Schema Basic Functions folder. Applicable to the Schema Functions folder.
    */
    public static final int DssXmlFolderNameSchemaBasicFunctions = 0x29;
	/**
    * Signifies a Schema Date and Time Functions folder. Applicable to the Schema Functions folder.
    */
    public static final int DssXmlFolderNameSchemaDateAndTimeFunctions = 0x2A;
	/**
    * Signifies a Schema Internal Functions folder. Applicable to the Schema Functions folder.
    */
    public static final int DssXmlFolderNameSchemaInternalFunctions = 0x2B;
	/**
    * Signifies a Schema Null Zero Functions folder. Applicable to the Schema Functions folder.
    */
    public static final int DssXmlFolderNameSchemaNullZeroFunctions = 0x2C;
	/**
    * Signifies a Schema Olap Functions folder. Applicable to the Schema Functions folder.
    */
    public static final int DssXmlFolderNameSchemaOlapFunctions = 0x2D;
	/**
    * Signifies a Schema Rank and NTile Functions folder. Applicable to the Schema Functions folder.
    */
    public static final int DssXmlFolderNameSchemaRankAndNTileFunctions = 0x2E;
	/**
    * Signifies a Schema String Functions folder. Applicable to the Schema Functionsfolder.
    */
    public static final int DssXmlFolderNameSchemaStringFunctions = 0x2F;
	/**
    * Signifies a Schema function operators folder. Hidden.
    */
    public static final int DssXmlFolderNameSchemaOperators = 0x30;
	/**
    * Signifies a Schema Arithmetic Operators Functions folder. Applicable to the Schema Operators folder.
    */
    public static final int DssXmlFolderNameSchemaArithmeticOperators = 0x31;
	/**
    * Signifies a Schema Comparison Operators Functions folder. Applicable to the Schema Operators folder.
    */
    public static final int DssXmlFolderNameSchemaComparisonOperators = 0x32;
	/**
    * Signifies a Schema ComparisonForRank Operators Functions folder. Applicable to the Schema Operators folder.
    */
    public static final int DssXmlFolderNameSchemaComparisonForRankOperators = 0x33;
	/**
    * Signifies a Schema Logical Operators Functions folder. Applicable to the Schema Operators folder.
    */
    public static final int DssXmlFolderNameSchemaLogicalOperators = 0x34;
	/**
    * Signifies a PlugIn Packages folder. Applicable to the schema functions folder.
    */
    public static final int DssXmlFolderNameSchemaPlugInPackages = 0x35;
	/**
    * Signifies a Schema Plug-IN Financial Packages folder. Applicable to the schema PlugINPackages folder.
    */
    public static final int DssXmlFolderNameSchemaFinancialFunctions = 0x36;
	/**
    * Signifies a Schema Plug-IN Math Packages folder. Applicable to the schema PlugINPackages folder.
    */
    public static final int DssXmlFolderNameSchemaMathFunctions = 0x37;
	/**
    * Signifies a Schema Plug-IN Statistical Packages folder. Applicable to the SchemaPlugINPackages folder.
    */
    public static final int DssXmlFolderNameSchemaStatisticalFunctions = 0x38;
	/**
    * Signifies an Automatic Styles folder.
    */
    public static final int DssXmlFolderNameAutoStyles = 0x39;
	/**
    * Signifies a Configure Monitors folder.
    */
    public static final int DssXmlFolderNameConfigureMonitors = 0x3A;
	/**
    * Signifies a Configure Server Definitions folder.
    */
    public static final int DssXmlFolderNameConfigureServerDefs = 0x3B;
	/**
    * Signifies a Template Documents folder. Applicable to Template Namespace.
    */
    public static final int DssXmlFolderNameTemplateDocuments = 0x3C;
	/**
    * Signifies a System Objects folder.
    */
    public static final int DssXmlFolderNameSystemObjects = 0x3D;
	/**
    * Signifies a System Links folder.
    */
    public static final int DssXmlFolderNameSystemLinks = 0x3E;
	/**
    * Signifies a System Property Sets folder.
    */
    public static final int DssXmlFolderNameSystemPropertySets = 0x3F;
	/**
    * Signifies a Parser folder.
    */
    public static final int DssXmlFolderNameSystemParserFolder = 0x40;
	/**
    * Signifies a Schema folder.
    */
    public static final int DssXmlFolderNameSystemSchemaFolder = 0x41;
	/**
    * Signifies a Warehouse Catalog folder.
    */
    public static final int DssXmlFolderNameSystemWarehouseCatalog = 0x42;
	/**
    * Signifies a System Hierarchy folder.
    */
    public static final int DssXmlFolderNameSystemSystemHierarchy = 0x43;
	/**
    * Signifies a Drill Map folder.
    */
    public static final int DssXmlFolderNameSystemDrillMap = 0x44;
	/**
    * Signifies a Multidim security filter folder.
    */
    public static final int DssXmlFolderNameSystemMDSecurityFilters = 0x45;
	/**
    * Signifies a Dummy Partition Table folder.
    */
    public static final int DssXmlFolderNameSystemDummyPartitionTables = 0x46;
	/**
    * Signifies a System Prompt folder.
    */
    public static final int DssXmlFolderNameSystemSystemPrompts = 0x47;
	/**
    * Signifies an Events folder. Applicable only to Administration Namespace.
    */
    public static final int DssXmlFolderNameEvents = 0x48;
	/**
    * Signifies a Configure Database Roles folder. Applicable only to Administration Namespace.
    */
    public static final int DssXmlFolderNameConfigureDBRoles = 0x49;
	/**
    * Signifies a Locales folder. Applicable only to Administration Namespace.
    */
    public static final int DssXmlFolderNameLocales = 0x4A;
	/**
    * Signifies a Property Sets folder. Applicable only to Administration Namespace.
    */
    public static final int DssXmlFolderNamePropertySets = 0x4B;
	/**
    * Signifies a DBMS folder. Applicable only to Administration Namespace.
    */
    public static final int DssXmlFolderNameDBMS = 0x4C;
	/**
    * Signifies a Projects folder. Applicable only to Administration Namespace.
    */
    public static final int DssXmlFolderNameProjects = 0x4D;
	/**
    * Signifies a Users folder. Applicable only to Administration Namespace.
    */
    public static final int DssXmlFolderNameUsers = 0x4E;
	/**
    * Signifies a User Groups folder. Applicable only to Administration Namespace.
    */
    public static final int DssXmlFolderNameUserGroups = 0x4F;
	/**
    * Signifies a Sercurity Roles folder. Applicable only to Administration Namespace.
    */
    public static final int DssXmlFolderNameSecurityRoles = 0x50;
	/**
    * Signifies a Database Connections folder. Applicable only to Administration Namespace.
    */
    public static final int DssXmlFolderNameDBConnections = 0x51;
	/**
    * Signifies a Database Logins folder. Applicable only to Administration Namespace.
    */
    public static final int DssXmlFolderNameDBLogins = 0x52;
	/**
    * Signifies a Links folder. Applicable only to Administration Namespace.
    */
    public static final int DssXmlFolderNameLinks = 0x53;
	/**
    * Signifies a Schedule Objects folder. Applicable only to Administration Namespace.
    */
    public static final int DssXmlFolderNameScheduleObjects = 0x54;
	/**
    * Signifies a Schedule Triggers folder. Applicable only to Administration Namespace.
    */
    public static final int DssXmlFolderNameScheduleTriggers = 0x55;
	/**
    * Signifies a Table Sources folder. Applicable only to Project Namespace.
    */
    public static final int DssXmlFolderNameTableSources = 0x56;
	/**
    * Signifies a Version Update History folder. Applicable only to Administration Namespace.
    */
    public static final int DssXmlFolderNameVersionUpdateHistory = 0x57;
	/**
    * Signifies an External Device Definition folder. Applicable only to Administration Namespace.
    */
    public static final int DssXmlFolderNameDevices = 0x58;
	/**
    * Signifies an External Transmitter Definition folder. Applicable only to Administration Namespace.
    */
    public static final int DssXmlFolderNameTransmitters = 0x59;
	/**
    * Signifies a Template Dashboards folder. Applicable to Template Namespace.
    */
    public static final int DssXmlFolderNameTemplateDashboards = 0x5A;
	/**
    * Signifies a System Dimension folder. Applicable only to Project Namespace.
    */
    public static final int DssXmlFolderNameSystemDimension = 0x5B;
	/**
    * Signifies a Profile Segments folder. Applicable to all user namespaces.
    */
    public static final int DssXmlFolderNameProfileSegments = 0x5C;
	/**
    * Signifies a Template Analysis folder. Applicable to Template Namespace.
    */
    public static final int DssXmlFolderNameTemplateAnalysis = 0x5D;
	/**
    * Signifies a Palettes folder.
    */
    public static final int DssXmlFolderNamePalettes = 0x5E;
	/**
    * Upper bound of the folder name values.
    */
    public static final int DssXmlFolderNameMaximum = 0x5F;
}
