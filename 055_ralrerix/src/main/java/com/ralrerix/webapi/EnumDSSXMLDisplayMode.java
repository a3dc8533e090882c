package com.ralrerix.webapi;

/**
 * Integer codes for which view of a report to render. Each value picks exactly one view, so these
 * are never combined as bits.
 */
public interface EnumDSSXMLDisplayMode {
    public static final int DssXmlDisplayModeGrid       = 1; // Display the Grid view
    public static final int DssXmlDisplayModeGraph      = 2; // Display the Graph view
    /**
     * Unlike the other modes, this one leaves the choice of view to the server.
     */
    public static final int DssXmlDisplayModeEngine     = 3; // Ask the server what it should reply
    public static final int DssXmlDisplayModeText       = 4; // Display the Text view
    public static final int DssXmlDisplayModeDatamart   = 5; // Display the Datamart view
    public static final int DssXmlDisplayModeBase       = 6; // Display the Base view
}
