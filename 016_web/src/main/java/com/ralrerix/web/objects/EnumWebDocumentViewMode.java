package com.ralrerix.web.objects;

/**
 * Enumeration of view modes for documents. The modes can be used to mark the top data for exporting
 * documents of particular formats.
 */
public interface EnumWebDocumentViewMode  
{
    /**
     * The document is to be exported in HTML format.
     */
    @Deprecated
    public static final int DocumentViewModeHTML = 0x0001;

    /**
     * The document is to be exported in PDF format.
     */
    @Deprecated
    public static final int DocumentViewModePDF = 0x0002;

    /** 
     * The document is RalreRix data (mstr) data, but returned in HTML format for MyLibrary Inbox.
     */
    public static final int DocumentViewModeInboxDetails = 0x0003;       


}
