package com.ralrerix.web.platform;

/**
 * Encodes the names and resource URIs a page writes, so they are unique within the container the
 * page is rendered in (for example a portal page holding several applications).
 */
public interface NamespaceEncoder {

    /**
     * Initializes the encoder with the object it encodes for, usually the ContainerServices.
     */
    public void init(Object parent);

    /**
     * Returns the URI a resource is reached with from the rendered page.
     */
    public String encodeResourceURI(String resourceURI);

    /**
     * Returns the name a form element or script variable is written with.
     */
    public String encodeName(String name);
}
