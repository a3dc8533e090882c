/*
 * Checks what Reflector.getClassInfo reports for nested test types. For a class it reports the
 * superclass and the constructors and methods with their parameter and return type names. For an
 * enum it reports the constants, and for a name that does not load it reports the class as not
 * found while keeping the requested name.
 */
package com.ralrerix.sdk.kits.webservices.reflection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ReflectorTest {

    public static class Base {
    }

    public static class Sample extends Base {
        /**
         * The parameters are there only so their type names can be checked: a class by its full
         * name, an int array by the JVM name "[I".
         */
        public Sample(String name, int[] sizes) {
        }

        /**
         * The List<String> parameter is reported by its raw name, java.util.List, without its type
         * argument.
         */
        public long total(java.util.List<String> items, boolean strict) {
            return 0;
        }
    }

    public enum Colour { RED, GREEN }

    @Test
    void describesConstructorsMethodsAndSuperClass() {
        JavaClassInfo info = new Reflector().getClassInfo(Sample.class.getName());

        assertTrue(info.isClassFound());
        assertTrue(info.isSubClass());
        assertEquals(Base.class.getName(), info.getSuperClassFqcn());
        assertEquals(1, info.getNumConstructors());
        assertEquals("java.lang.String", info.getConstructor(0).getParameter(0).getParmType());
        assertEquals("[I", info.getConstructor(0).getParameter(1).getParmType());
        // The count of one shows that only the class's own method is listed, not those it inherits
        // from Object.
        assertEquals(1, info.getNumMethods());
        JavaMethodInfo method = info.getMethod(0);
        assertEquals("total", method.getName());
        assertEquals("long", method.getReturnType());
        assertEquals(2, method.getNumParameters());
        assertEquals("java.util.List", method.getParameter(0).getParmType());
    }

    @Test
    void enumListsItsConstantsAndIsNoSubClass() {
        JavaClassInfo info = new Reflector().getClassInfo(Colour.class.getName());

        assertTrue(info.isJavaEnumObj());
        // Although every Java enum extends java.lang.Enum, the enum is not reported as a subclass.
        assertFalse(info.isSubClass());
        assertEquals(2, info.getNumEnumConsts());
        // Constants are listed in declaration order, so index 1 is GREEN.
        assertEquals("GREEN", info.getEnumConst(1));
    }

    @Test
    void aClassThatIsNotFoundIsReportedAsNotFound() {
        JavaClassInfo info = new Reflector().getClassInfo("com.example.NoSuchClass");

        assertFalse(info.isClassFound());
        // An unknown class gives a result flagged as not found that still holds the name asked
        // for, instead of an exception.
        assertEquals("com.example.NoSuchClass", info.getFqcnName());
    }
}
