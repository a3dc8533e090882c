package com.ralrerix.web.config;

/**
 * An "altDBParamSection" element of a database version: an alternative section of database
 * parameters, described like a parameter section.
 */
public class AltDBParamSectionInfoList extends DBParamSectionInfoList {
    public static final String NODE_ALTDBPARAMSECTION = "altDBParamSection";

    public AltDBParamSectionInfoList() {
        super();
        setNodeName(NODE_ALTDBPARAMSECTION);
    }
}
