/*
 * Defines a single export format code: Excel, numbered 1.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLExportFormat {
    public static final int DssXmlExportExcel = 1;
}
