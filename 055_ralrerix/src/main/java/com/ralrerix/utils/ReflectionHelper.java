package com.ralrerix.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Loads and creates classes named in configuration, and reads bean properties.
 * <p>
 * Only classes of the product's own packages (<code>com.ralrerix.</code>) and classes added with
 * {@link #addAllowedClassName} may be loaded by name.
 */
public class ReflectionHelper {

    private static final String OWN_PACKAGE = "com.ralrerix.";

    private static final Set<String> allowedClassNames = new HashSet<String>();

    private ReflectionHelper() {
    }

    public static void addAllowedClassName(String className) {
        if (className != null) {
            synchronized (allowedClassNames) {
                allowedClassNames.add(className.trim());
            }
        }
    }

    public static void addAllowedClassNames(Collection<String> classNames) {
        if (classNames != null) {
            for (String className : classNames) {
                addAllowedClassName(className);
            }
        }
    }

    /**
     * @throws ClassNotFoundException if the class can't be found or may not be loaded
     */
    public static Class<?> classForName(String className) throws ClassNotFoundException {
        if (className == null) {
            throw new ClassNotFoundException("No class name");
        }
        String name = className.trim();
        if (!isAllowed(name)) {
            throw new ClassNotFoundException("The class " + name + " may not be loaded");
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null) {
            try {
                return Class.forName(name, true, loader);
            } catch (ClassNotFoundException e) {
                // tried below with this class's loader
            }
        }
        return Class.forName(name);
    }

    /**
     * @return a new instance made with the public no-argument constructor
     * @throws ClassNotFoundException also when the class cannot be instantiated (the cause says
     *         why), as callers report both the same way
     */
    public static Object newInstance(String className) throws ClassNotFoundException {
        try {
            return newInstance(className, new Class[0], new Object[0]);
        } catch (NoSuchMethodException e) {
            throw new ClassNotFoundException("No such constructor in " + className, e);
        }
    }

    /**
     * @return a new instance made with the constructor taking those parameter types
     */
    public static Object newInstance(String className, Class[] parameterTypes, Object[] arguments)
            throws ClassNotFoundException, NoSuchMethodException {
        Class<?> cls = classForName(className);
        try {
            return cls.getConstructor(parameterTypes).newInstance(arguments);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new ClassNotFoundException("The constructor of " + className + " failed", e.getTargetException());
        } catch (InstantiationException | IllegalAccessException e) {
            throw new ClassNotFoundException(className + " cannot be instantiated", e);
        }
    }

    /**
     * Reads a constant named "package.Class.FIELD" (a static field).
     *
     * @return the value of the constant as a string, null if there is no such constant
     */
    public static String getEnumerationValue(String constantName) {
        if (constantName == null) {
            return null;
        }
        int dot = constantName.lastIndexOf('.');
        if (dot <= 0) {
            return null;
        }
        try {
            Field field = classForName(constantName.substring(0, dot)).getField(constantName.substring(dot + 1));
            if (!Modifier.isStatic(field.getModifiers())) {
                return null;
            }
            return String.valueOf(field.get(null));
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }

    /**
     * @return the public one-argument setter of the property ("setName" for "name"), null if none
     */
    public static Method getSetterMethod(Class<?> cls, String property) {
        String name = "set" + capitalize(property);
        for (Method method : cls.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == 1) {
                return method;
            }
        }
        return null;
    }

    /**
     * Calls the getter of the property: the method of that name, or "get"/"is" and the name.
     *
     * @return what the getter returns, null if the object has no such getter or it failed
     */
    public static Object invokeGetter(Object object, String property) {
        if (object == null || property == null) {
            return null;
        }
        String[] names = {property, "get" + capitalize(property), "is" + capitalize(property)};
        for (String name : names) {
            try {
                Method method = object.getClass().getMethod(name);
                return method.invoke(object);
            } catch (NoSuchMethodException e) {
                // the next form is tried
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * @return the value of the bean property (see {@link #invokeGetter}), null for a null bean
     */
    public static Object get(Object bean, String property) {
        return invokeGetter(bean, property);
    }

    /**
     * Sets the bean property from text through its setter, converting the text to the setter's
     * parameter type (String, int, long, double, boolean or their wrappers).
     *
     * @throws IllegalArgumentException if the bean has no such setter, the text doesn't convert or
     *             the setter fails
     */
    public static void set(Object bean, String property, String value) {
        Method setter = (bean == null || property == null) ? null : getSetterMethod(bean.getClass(), property);
        if (setter == null) {
            throw new IllegalArgumentException("No setter for the property " + property);
        }
        Class<?> type = setter.getParameterTypes()[0];
        Object argument;
        if (type == String.class || type == Object.class) {
            argument = value;
        } else if (type == int.class || type == Integer.class) {
            argument = Integer.valueOf(value.trim());
        } else if (type == long.class || type == Long.class) {
            argument = Long.valueOf(value.trim());
        } else if (type == double.class || type == Double.class) {
            argument = Double.valueOf(value.trim());
        } else if (type == boolean.class || type == Boolean.class) {
            argument = Boolean.valueOf("1".equals(value) || Boolean.parseBoolean(value));
        } else {
            throw new IllegalArgumentException("Can't set the property " + property + " of type " + type.getName() + " from text");
        }
        try {
            setter.invoke(bean, argument);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't set the property " + property, e);
        }
    }

    private static boolean isAllowed(String className) {
        if (className.startsWith(OWN_PACKAGE)) {
            return true;
        }
        synchronized (allowedClassNames) {
            return allowedClassNames.contains(className);
        }
    }

    private static String capitalize(String property) {
        return property.isEmpty() ? property : property.substring(0, 1).toUpperCase(Locale.ENGLISH) + property.substring(1);
    }
}
