/*
 * Holds one server reply: its XML text and an integer status, given in the constructor or set
 * later through the package-private setters.
 */
package com.ralrerix.webapi;

class CDSSXMLServerResponse implements IDSSXMLServerResponse {

    private String xml;
    private int status;

    CDSSXMLServerResponse(){}

    CDSSXMLServerResponse(String xml, int status ){
        this.xml = xml;
        this.status = status;
    }

    void setStatus(int status){ this.status = status; }

    void setXML(String xml){ this.xml = xml; }

    public String getXML(){ return xml; }

    public int getStatus(){ return status; }
}
