package com.ralrerix.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the classes of a package in a folder of class files.
 */
public class ClassFinder {

    private ClassFinder() {
    }

    /**
     * @param classPath the folder holding the package folders (the root of the class files)
     * @param basePackage the package searched, with its sub-packages
     * @param type the type the classes must be assignable to
     * @return the concrete classes found
     */
    public static List<Class> findClasses(String classPath, String basePackage, Class type) {
        List<Class> found = new ArrayList<Class>();
        File folder = new File(classPath, basePackage.replace('.', File.separatorChar));
        collect(folder, basePackage, type, found);
        return found;
    }

    private static void collect(File folder, String packageName, Class type, List<Class> found) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                collect(file, packageName + "." + name, type, found);
            } else if (name.endsWith(".class") && name.indexOf('$') < 0) {
                try {
                    Class<?> cls = ReflectionHelper.classForName(packageName + "." + name.substring(0, name.length() - 6));
                    if (type.isAssignableFrom(cls) && !cls.isInterface()
                            && !java.lang.reflect.Modifier.isAbstract(cls.getModifiers())) {
                        found.add(cls);
                    }
                } catch (ClassNotFoundException | LinkageError e) {
                    // not a loadable class
                }
            }
        }
    }
}
