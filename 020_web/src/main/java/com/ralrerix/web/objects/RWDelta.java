package com.ralrerix.web.objects;

class RWDelta extends WebXMLBuilder {

    /**
     * Each delta is a "rw_manipulation" element with its method number; it must be closed with
     * endDelta.
     */
    RWDelta startDelta(int type) {
        this.addChild("rw_manipulation");
        this.addValueTag("rw_manipulation_method", type);
        return this;
    }

    RWDelta endDelta() {
        this.closeElements("rw_manipulation", true);
        return this;
    }

    boolean hasDeltas() {
        // True once any delta has been written to the buffer.
        return this.getBuffer().length() > 0;
    }

    String getXml() {
        return this.getBuffer().toString();
    }

}
