package com.ralrerix.web.objects;

/**
 * An object that owns formats: it gives them their factory and turns each change of one of its
 * formats into a change of its own definition (a delta).
 */
public interface WebFormatHost {

    /**
     * Returns the factory of the host, which its formats use.
     */
    public WebObjectsFactory getFactory();

    /**
     * Records that a property of one of the host's formats changed.
     */
    public void generateFormatDelta(WebFormat format, WebPropertyObj propertyObj);
}
