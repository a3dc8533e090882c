package com.ralrerix.utils.serialization;

import com.ralrerix.utils.xml.XMLBuilder;

/**
 * XML builder for the XML state of objects: adds the state of child objects in place.
 */
public class XMLStateSerializer extends XMLBuilder {

    public XMLStateSerializer() {
        super();
    }

    /**
     * @param nCharLength initial capacity of the buffer
     */
    public XMLStateSerializer(int nCharLength) {
        super(nCharLength);
    }

    /**
     * @param nCharLength initial capacity of the buffer
     * @param bCheckExceptions whether invalid elements throw
     */
    public XMLStateSerializer(int nCharLength, boolean bCheckExceptions) {
        super(nCharLength, bCheckExceptions);
    }

    /**
     * @param xmlBuffer the buffer the XML is appended to
     */
    public XMLStateSerializer(StringBuffer xmlBuffer) {
        super(xmlBuffer);
    }

    /**
     * @param xmlBuffer the buffer the XML is appended to
     * @param bCheckExceptions whether invalid elements throw
     */
    public XMLStateSerializer(StringBuffer xmlBuffer, boolean bCheckExceptions) {
        super(xmlBuffer, bCheckExceptions);
    }

    /**
     * @return the buffer, for writing a state straight into it inside the current element
     */
    public StringBuffer getRawBuffer() {
        return getBuffer();
    }

    /**
     * Adds the state of a child object, saved at the given level, inside the current element.
     */
    public void addChildStage(Persistable child, int stateLevel) {
        StringBuffer state = new StringBuffer();
        child.saveState(state, stateLevel);
        addRawXML(state.toString());
    }
}
