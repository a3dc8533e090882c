package com.ralrerix.web.objects;

import com.ralrerix.webapi.EnumDSSXMLObjectTypes;

import org.xml.sax.SAXException;

/**
 * The object a report instance parses the server's answers into: its "mi" document gives the
 * dependents the report data and grid refer to by rfd, and its body ("fd", "im", "rit") is read
 * by WebReportInstanceObjectInfoParser into the owner's report data.
 */
class WebReportInstanceObjectInfo extends WebObjectInfoImpl {

    /** the report instance whose report data the answer fills */
    WebReportInstanceImpl owner;

    /** the report instance whose working set, template and property groups the answer refreshes */
    WebReportInstanceImpl ri;

    /** set when the answer is added to what the instance already holds */
    boolean appendFlag;

    /** cleared once the first body element has attached the report definition */
    boolean firstBodyTag = true;

    private boolean loadingState;

    WebReportInstanceObjectInfo(WebReportInstanceImpl owner, WebObjectsFactory factory, boolean appendFlag, WebReportInstanceImpl ri) {
        super(factory, EnumDSSXMLObjectTypes.DssXmlTypeReport);
        this.owner = owner;
        this.appendFlag = appendFlag;
        this.ri = ri;
    }

    @Override
    protected WebOISAXParser createSAXParser() {
        return new WebReportInstanceObjectInfoParser(this);
    }

    boolean isLoadingState() {
        return loadingState;
    }

    /**
     * Set while the instance is read back from its saved state rather than from the server.
     */
    void setIsLoadingState(boolean loadingState) {
        this.loadingState = loadingState;
    }

    /**
     * Parses an answer of the server ({@code <mi>...}).
     */
    void parse(String xml) throws SAXException {
        getSAXParser().handleStandalone(xml);
    }
}
