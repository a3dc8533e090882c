package com.ralrerix.webapi;

/**
 *  Formats used for export
 */
public interface EnumDSSXMLExportFormat{
    /**
     * Excel format
     */
    public static final int DssXmlExportExcel = 0x1;
    
    /**
     * PDF format
     */
    public static final int DssXmlExportPdf = 0x2;

    /**
     * CSV format
     */
    public static final int DssXmlExportCSV = 0x3;

    /**
     * HTML format
     */
    public static final int DssXmlExportHTML = 0x4;

    /**
     * Plain text format
     */
    public static final int DssXmlExportPlainText = 0x5;

    /**
     * XML format
     */
    public static final int DssXmlExportXml = 0x6;

    /**
     * Flash format 
     */
    public static final int DssXmlExportFlash = 0x7;
    
    /**
     * View 
     */
    public static final int DssXmlExportView = 0x8;
    
    /**
    * Interactive
    */
    public static final int DssXmlExportInteractive = 0x9;
    
    /**
     * Editable
     */
    public static final int DssXmlExportEditable = 0xA;   

    /**
     * Export in Flash (Discovery or Dashboard)
     */
    public static final int DssXmlExportExportFlash = 0xB;
    
    /**
     * Export in Flash (Time slice)
     */
    public static final int DssXmlExportExportFlashInMht = 0xC;
    
    /**
     * Export in Flash (pdf)
     */
    public static final int DssXmlExportExportFlashInPdf = 0xD;
    
    /**
     * Export in Flash (mobile smart phone - iPhone) 
     */
    public static final int DssXmlExportMobileSmartPhone = 0xE;
    
    /**
     * Export in Flash (mobile tablet iPad) 
     */
    public static final int DssXmlExportMobileTablet = 0xF;
    
    /**
     * Export in MSTR format
     */
    public static final int DssXmlExportMstr = 0x12;
    

}
