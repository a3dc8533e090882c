package com.ralrerix.web.objects;

public class RWDelta extends WebXMLBuilder {

    /**
     * Each delta is a "rw_manipulation" element with its method number; it must be closed with
     * endDelta.
     */
    public RWDelta startDelta(int type) {
        this.addChild("rw_manipulation");
        this.addValueTag("rw_manipulation_method", type);
        return this;
    }

    public RWDelta endDelta() {
        this.closeElements("rw_manipulation", true);
        return this;
    }

    /**
     * Replaces the deltas with the XML saved from getXml, as the document's state keeps it.
     */
    public void init(String xml) {
        this.reset();
        if (xml != null) {
            this.getBuffer().append(xml);
        }
    }

    public boolean hasDeltas() {
        // True once any delta has been written to the buffer.
        return this.getBuffer().length() > 0;
    }

    public String getXml() {
        return this.getBuffer().toString();
    }

}
