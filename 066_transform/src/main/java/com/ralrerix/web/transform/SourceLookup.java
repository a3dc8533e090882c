package com.ralrerix.web.transform;

/**
 * Looks up the value of an actual parameter in a named source (for example "preference") for a
 * request.
 */
public interface SourceLookup {

    /**
     * @return true when the source holds a value for the key in this request
     */
    public boolean hasValue(String source, String key, int type, StyleRequestContext context);

    /**
     * @return the value for the key, converted to the formal parameter type code
     */
    public Object getValue(String source, String key, int type, StyleRequestContext context)
        throws WebTransformException;
}
