package com.ralrerix.web.objects;

/**
 * Specifies the list of subscription content types.
 */
public interface EnumWebSubscriptionContentFormatTypes
{

    /**
     * Content is in plain text format.
     */
    public static final int SUBSCRIPTION_CONTENT_FORMAT_PLAIN_TEXT = 2;

    /**
     * Content is in Excel format.
     */
    public static final int SUBSCRIPTION_CONTENT_FORMAT_EXCEL = 3;

    /**
     * Content is in HTML format.
     */
    public static final int SUBSCRIPTION_CONTENT_FORMAT_HTML = 4;

    /**
     * Content is in PDF format.
     */
    public static final int SUBSCRIPTION_CONTENT_FORMAT_PDF = 8;

    /**
     * Content is in flash format from a browser.
     */
    public static final int SUBSCRIPTION_CONTENT_FORMAT_STREAMING = 9;

    /**
     * Content is in flash embedded HTML format. Content is displayed within the embedded browser of
     * flash.
     */
    public static final int SUBSCRIPTION_CONTENT_FORMAT_SWF_MHT = 10;

    /**
     * Content is in flash embedded H-Text format. Content is streamed to local HText file and
     * flash's internal HText engine executes on this file to generate SWF.
     */
    public static final int SUBSCRIPTION_CONTENT_FORMAT_SWF_HTML = 11;

    /**
     * Content is in CSV format.
     */
    public static final int SUBSCRIPTION_CONTENT_FORMAT_CSV = 12;

    /**
     * Content is in View format
     */
    public static final int SUBSCRIPTION_CONTENT_FORMAT_VIEW = 13;

    /**
     * Content in interactive format.
     */
    public static final int SUBSCRIPTION_CONTENT_FORMAT_INTERACTIVE = 14;

    /**
     * Content in editable format.
     */
    public static final int SUBSCRIPTION_CONTENT_FORMAT_EDITABLE = 15;

    /**
     * Content in export flash format.
     */
    public static final int SUBSCRIPTION_CONTENT_FORMAT_EXPORT_FLASH = 16;

    /**
     * Content in iPhone format.
     */
    public static final int SUBSCRIPTION_CONTENT_FORMAT_PHONE = 17;

    /**
     * Content in iPad format.
     */
    public static final int SUBSCRIPTION_CONTENT_FORMAT_TABLET = 18;

    /**
     * Content in JSON format.
     */
    public static final int SUBSCRIPTION_CONTENT_FORMAT_JSON = 19;

    /**
     * Content in MSTR file format.
     */
    public static final int SUBSCRIPTION_CONTENT_FORMAT_MSTR = 20;

}
