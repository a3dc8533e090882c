/*
 * Integer constants for catalog requests. Most are single-bit flags meant to be combined with
 * bitwise OR, such as DssCatalogGetTables | DssCatalogGetColumns = 0x3. A few are composite masks,
 * and the last three are plain decimal codes.
 */
package com.ralrerix.web.tasks.actions.utils;

/**
 * The DssCatalog flags.
 */
public class DssCatalogFlags {
    public final static int DssCatalogGetTables = 0x1;
    public final static int DssCatalogGetColumns = 0x2;
    public final static int DssCatalogGetTablePrimaryKeys = 0x4;
    public final static int DssCatalogGetTableForeignKeys = 0x8;
    /**
     * Composite of the two key flags: 0x4 | 0x8 = 0xC.
     */
    public final static int DssCatalogGetTableKeys = (DssCatalogGetTablePrimaryKeys | DssCatalogGetTableForeignKeys);
    public final static int DssCatalogGetTableSize = 0x10;
    public final static int DssCatalogGetTableContent = 0x20;
    public final static int DssCatalogGetColumnCardinality = 0x40;
    public final static int DssCatalogGetColumnContent = 0x80;
    /**
     * Covers every retrieval flag from 0x1 through 0x80, since 0xff has exactly those eight bits
     * set.
     */
    public final static int DssCatalogGetFullCatalog = 0xff;

    /**
     * Bits from 0x100 upward change how a request runs rather than what it retrieves, and can be
     * added to any retrieval mask.
     */
    public final static int DssCatalogSelectedOnly = 0x100;
    public final static int DssCatalogApplyConnectionMapping = 0x200;
    public final static int DssCatalogAllNamespaces = 0x400;
    public final static int DssCatalogBypassCache = 0x800;
    public final static int DssCatalogGetFresh = 0x1000;
    public final static int DssCatalogIgnoreNamespace = 0x2000;
    public final static int DssCatalogIgnoreCase = 0x4000;
    public final static int DssCatalogIgnoreInvalidNames = 0x8000;

    public final static int DssCatalogIgnorePartitionTableUpdate = 0x10000;
    public final static int DssCatalogRetrieveAllTableVariables = 0x20000;
    public final static int DssCatalogAugmentExisting = 0x80000;
    public final static int DssCatalogSortDescending = 0x100000;
    public final static int DssCatalogSortTableNameFirst = 0x200000;
    public final static int DssCatalogPopulateColumn = 0x400000;
    public final static int DssCatalogGetNamespaces = 0x1000000;

    /**
     * The highest bit used here; it sits well above the JSON and object-ID bits that follow.
     */
    public final static int DssCatalogTestConnectionOnly = 0x20000000;

    public final static int DssCatalogGenerateJSON = 0x4000000;
    public final static int DssCatalogGenerateObjectIds = 0x2000000;

    /**
     * These three are decimal codes, not bits. 10001 is 0x2711, which includes the bits 0x1, 0x10,
     * 0x100, 0x200, 0x400 and 0x2000, so these values cannot be ORed with the flags above and
     * still be told apart.
     */
    public final static int DssCatalogExecuteCustomSQL = 10001;
    public final static int DssCatalogGetCatalogSQL = 10002;
    public final static int DssCatalogSetCatalogSQL = 10003;
}
