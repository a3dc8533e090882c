package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.web.app.beans.AppContext;

import java.lang.reflect.Method;

/**
 * One <property name="..." value="..."/> of a bean, style, add-on or menu configuration: the
 * value is set on the configured object through its setter "set&lt;Name&gt;", converted to the
 * type of the setter's parameter.
 */
public class WebBeanProperty extends AbstractConfigurationElement {

    public static final String NODE_NAME = "property";

    protected static final String ATT_NAME = "name";

    protected static final String ATT_VALUE = "value";

    /** The application context of the request the property is applied in. */
    private transient AppContext appContext;

    public WebBeanProperty() {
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

    public void setAppContext(AppContext appContext) {
        this.appContext = appContext;
    }

    /**
     * Returns the value the property has in the given application context: its configured value.
     */
    public Object getContextValue(AppContext context) {
        return getValue();
    }

    /**
     * Returns the public setter of the property in the given class: the one-argument method named
     * "set" followed by the property name with its first letter in upper case.
     *
     * @throws IllegalArgumentException when the class has no such setter
     */
    public Method getMethod(Class targetClass) {
        String name = getName();
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("A property without a name has no setter");
        }
        String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : targetClass.getMethods()) {
            if (method.getName().equals(setterName) && method.getParameterTypes().length == 1) {
                return method;
            }
        }
        throw new IllegalArgumentException("No setter " + targetClass.getName() + "." + setterName);
    }

    /**
     * Returns the argument of the setter: the context value converted to the setter's parameter
     * type.
     */
    public Object[] getArguments(AppContext context) {
        return getArguments(context, null, null);
    }

    /**
     * Returns the argument of the setter of the given class.
     *
     * @param context The application context of the request.
     * @param targetClass The class of the object the property is set on, null when unknown.
     * @param target The object the property is set on.
     */
    public Object[] getArguments(AppContext context, Class targetClass, Object target) {
        if (context == null) {
            context = appContext;
        }
        Object value = getContextValue(context);
        if (targetClass == null && target != null) {
            targetClass = target.getClass();
        }
        Class type = targetClass == null ? String.class : getMethod(targetClass).getParameterTypes()[0];
        return new Object[] { convert(value, type) };
    }

    /**
     * Converts a value to the given parameter type; text is parsed for numbers and booleans
     * ("1" and "true" are true).
     */
    static Object convert(Object value, Class type) {
        if (value == null || type.isInstance(value) && !type.isPrimitive()) {
            return value;
        }
        String text = value.toString().trim();
        if (type == String.class || type == Object.class) {
            return value.toString();
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(text);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(text);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(text);
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf("1".equals(text) || "true".equalsIgnoreCase(text));
        }
        return value;
    }
}
