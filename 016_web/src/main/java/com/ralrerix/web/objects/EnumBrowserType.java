package com.ralrerix.web.objects;

/**
 * Contains constants that represent the browser type supported by the web interface. A particular
 * browser type represents a certain generation or version of the browser.
 */

public interface EnumBrowserType
{
    /**
     * Indicates that the browser type could not be determined.
     */
    public int BROWSER_TYPE_UNKNOWN = -1;

    /**
     * Indicates that the browser type is Netscape.
     */
    public int BROWSER_TYPE_NETSCAPE = 0;

    /**
     * Indicates that the browser type is Internet Explorer using the W3C standards mode. This value
     * has to be used with 'or' operations with BROWSER_TYPE_IE6,7,8,... to indicate IE standards
     * mode
     */
    public int BROWSER_TYPE_IE_W3C = 0x0010;

    /**
     * Indicates that the browser type is Internet Explorer independent of the version number or
     * working mode. To execute the 'greater than' condition, use the << operator. To execute the
     * 'equal' condition, use the == operator.
     */
    public int BROWSER_TYPE_IE = 0x0100;

    /**
     * Indicates that the generation or version number is 6.0 or greater. The greater than condition
     * can be checked using the & operator.
     */
    public int BROWSER_TYPE_IE6 = 0x0160;

    /**
     * Indicates that the version number is 7.0 or greater. The greater than condition can be
     * checked using the & operator.
     */
    public int BROWSER_TYPE_IE7 = 0x0170;

    /**
     * Indicates that the generation or version number is 8.0 or better.
     */
    public int BROWSER_TYPE_IE8 = 0x0180;

    /**
     * Indicates that the generation or version number is 9.0 or better.
     */
    public int BROWSER_TYPE_IE9 = 0x0190;

    /**
     * Indicates that the generation or version number is 10.0 or better.
     */
    public int BROWSER_TYPE_IE10 = 0x01A0;

    /**
     * Indicates that the generation or version number is 11.0 or better.
     */
    public int BROWSER_TYPE_IE11 = 0x01B0;

    /**
     * Indicates that a browser other than Netscape or Internet Explorer has been found. Due to the
     * huge number of different browsers that fall under this category, it is not possible to check
     * for JavaScript support, frame support or iframe support on this browser type.
     */
    public int BROWSER_TYPE_OTHER = 0x0200;

    /**
     * Indicates that the generation or version number is Firefox 1.0 or earlier.
     */
    public int BROWSER_TYPE_FIREFOX = 0x0400;

    /**
     * Indicates that the generation or version number is Firefox 2.0 or earlier.
     */
    public int BROWSER_TYPE_FIREFOX_2 = 0x0420;

    /**
     * Indicates that the generation or version number is Firefox 3.0 or later.
     */
    public int BROWSER_TYPE_FIREFOX_3 = 0x0430;

    /**
     * Indicates that the generation or version number is Firefox 3.5.
     */
    public int BROWSER_TYPE_FIREFOX_3_5 = 0x0435;

    /**
     * Indicates that the browser type is Safari.
     */
    public int BROWSER_TYPE_SAFARI = 0x0800;

    /**
     * Indicates that the browser type is Chrome.
     */
    public int BROWSER_TYPE_CHROME = 0x1000;

    /**
     * Indicates that the browser type is Android.
     */
    public int BROWSER_TYPE_ANDROID = 0x2000;

    /**
     * Indicates that the browser type is Edge.
     */
    public int BROWSER_TYPE_EDGE = 0x3000;

}
