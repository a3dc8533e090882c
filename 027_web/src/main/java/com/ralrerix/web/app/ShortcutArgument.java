package com.ralrerix.web.app;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * One <argument name="..." value="..."/> of a shortcut event: the name is the argument id, as a
 * number or an enumeration constant name, and so may be the value.
 */
public class ShortcutArgument extends AbstractConfigurationElement {

    public static final String NODE_NAME = "argument";

    protected static final String ATT_NAME = "name";

    protected static final String ATT_VALUE = "value";

    public ShortcutArgument() {
        setNodeName(NODE_NAME);
    }

    @Override
    protected String getKeyAttribute() {
        return ATT_NAME;
    }

    public String getName() {
        return getStrAttribute(ATT_NAME);
    }

    public String getValue() {
        return getStrAttribute(ATT_VALUE);
    }

    /**
     * Returns the value, with an enumeration constant name ("EnumClass.Constant") replaced by the
     * constant's value.
     */
    public String resolveValue() {
        String value = getValue();
        String resolved = ReflectionHelper.getEnumerationValue(value);
        // a value that names no constant is used as written
        return resolved != null ? resolved : value;
    }
}
