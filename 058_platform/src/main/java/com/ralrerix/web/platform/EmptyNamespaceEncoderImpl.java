package com.ralrerix.web.platform;

/**
 * This namespace encoder returns the same values as it is given.
 */
public class EmptyNamespaceEncoderImpl implements NamespaceEncoder {
    /**
     * There is nothing to set up, so the argument is ignored.
     */
    public void init(Object aUtilsDirectory) {
    }

    public String encodeResourceURI(String aResourceURI) {
        // The identity mapping means names and URIs are used exactly as given, null included.
        return aResourceURI;
    }

    public String encodeName(String aBeanOrWebScriptlet) {
        return aBeanOrWebScriptlet;
    }
}
