package com.ralrerix.web.objects;

/**
 * An object of a template (the template, an axis, a unit, a metric) that owns a format container:
 * the container hands it the changes of its formats.
 */
interface WebFormatContainerHost {

    /**
     * Returns true if the host has subtotal formats. With 'throwIfUnsupported' a host without them
     * throws UnsupportedOperationException instead of returning false.
     */
    boolean checkSubtotalFormatSupport(boolean throwIfUnsupported) throws UnsupportedOperationException;

    /**
     * Passes a change of a format of the given type on to the objects that inherit from the host:
     * all properties reset to default (no set and property named), one property reset to default,
     * or one property set to 'value'.
     */
    void propogateChange(int formatType, boolean toDefault, String propertySetName, String propertyName, String value);

    /**
     * Records the change of one format property in the host's delta.
     */
    void appendFormatDelta(String formatName, String propertySetName, String propertySetID, String propertySetSize,
            String propertyName, String propertyID, String propertyType, String value, boolean useDefault);
}
