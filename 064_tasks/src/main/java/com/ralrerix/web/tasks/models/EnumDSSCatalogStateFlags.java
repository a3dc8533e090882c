package com.ralrerix.web.tasks.models;

/**
 * Values are bit flags and may be combined with bitwise OR in a long.
 */
public enum EnumDSSCatalogStateFlags {
	DssCatalogStateDefault(0),                // default state
    DssCatalogStateSelected(1),               // selected in operation
    DssCatalogStateFresh(2),                  // new created
    DssCatalogStateMissing(4),                // missing in the source
    DssCatalogStateUnexpected(8),             // no corresponding meta object
    DssCatalogStateCompatibleSmaller(16),     // source_tbl or column is smaller than the meta object
    DssCatalogStateCompatibleLarger(32),      // source_tbl or column is larger than the meta object
    DssCatalogStateCompatible(64),            // source_tbl and column are compatible with the meta object
    DssCatalogStateIncompatible(128),         // source_tbl or column are incompatible with the meta object
	/**
	 * 240 is 16 + 32 + 64 + 128, so masking with it keeps only the four compatibility flags.
	 */
	DssCatalogStateCompatibilityMask(240),    // mask for all instant compatibility flags
    DssCatalogStateFreshTables(256),          // contains some new objects
    DssCatalogStateMissingTables(512),        // contains some missing objects
    DssCatalogStateFreshColumns(1024),        // contains some new objects
    DssCatalogStateMissingColumns(2048),      // contains some missing objects
    DssCatalogStateAllTables(4096),           // all objects are new objects
    DssCatalogStateAllColumns(8192),          // all objects are new objects
    DssCatalogStateExceedLimit(16384),        // the column number or table number exceed the limitation or threshold
    /**
     * Values skip 32768 and 8388608, so those bits are not named here.
     */
    DssCatalogStatePartitionMappingTable(65536), // mark object as a partition mapping table.
	DssCatalogStateDummyPartitionMappingTable(131072),   // dummy partition mapping table is generated automatically if users don't explicitly create one in catalog by connecting to database.
	DssCatalogStatePartitionSliceTable(262144),
	DssCatalogStateTeradataView(524288),			// mark option to enable Teradata View as part of HDFS table count 
	DssCatalogStateDefaultNamespace(1048576),		// Mark table in the default namespace. 
	DssCatalogStateAttributeColumn(2097152), 			// Mark a column that needs to be created as Attribute on application
	DssCatalogStateMetricColumn(4194304),  			// Mark a column that needs to be created as Metric on application
	DssCatalogStateAggSumColumn(16777216), 			// Mark a column that needs to be created as an sum metrics on application
	DssCatalogStateAggCountColumn(33554432), 			// Mark a column that needs to be created as an count metrics on application
	DssCatalogStateAggMaxColumn(67108864), 			// Mark a column that needs to be created as an max metrics on application
	DssCatalogStateAggMinColumn(134217728); 			// Mark a column that needs to be created as an min metrics on application
 
	private long value; 
	
	EnumDSSCatalogStateFlags( long value)
    {
        this.value = value;
    }
	
	public long getValue()
    {
        return this.value;
    }
	
}
