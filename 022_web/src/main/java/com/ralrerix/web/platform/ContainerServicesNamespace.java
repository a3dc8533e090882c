package com.ralrerix.web.platform;

/**
 * The namespace cookies or session attributes are kept under, so that several instances of the
 * application sharing one browser or one session keep their values apart. A namespace is in use
 * once its key, the name of the request parameter carrying the namespace value, is set.
 */
public class ContainerServicesNamespace {

    /** The namespace value used when neither the namespace nor the request gives one. */
    public static final String DEFAULT_VALUE = "default";

    private String _key;

    private String _value;

    private String _defaultValue = DEFAULT_VALUE;

    /**
     * Returns the name of the request parameter that carries the namespace value.
     */
    public String getKey() {
        return _key;
    }

    /**
     * Sets the name of the request parameter that carries the namespace value; a namespace with a
     * key is in use.
     */
    public void setKey(String key) {
        _key = key;
    }

    /**
     * Returns the namespace value set on this namespace, null when the request decides it.
     */
    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        _value = value;
    }

    /**
     * Returns the namespace value used when no other is found.
     */
    public String getDefaultValue() {
        return _defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        _defaultValue = defaultValue;
    }

    /**
     * Returns true when values are kept under this namespace.
     */
    public boolean useNamespace() {
        return _key != null && _key.length() > 0;
    }
}
