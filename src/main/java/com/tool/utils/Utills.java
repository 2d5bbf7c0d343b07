/*
 * Reports whether a class can be loaded through the given class loader.
 */
package com.tool.utils;

public class Utills {
    public static boolean isExist(String className, ClassLoader loader) {
        try {
            // Passing true also runs the class's static initializers. Only ClassNotFoundException
            // leads to false.
            Class.forName(className, true, loader);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
