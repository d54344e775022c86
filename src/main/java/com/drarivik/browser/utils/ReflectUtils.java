package com.drarivik.browser.utils;

import java.lang.reflect.Method;

public class ReflectUtils {

    public static Class<?> findClass(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }

    /** The method of the class or of one of its superclasses, made accessible. */
    public static Method findMethod(Class<?> cls, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, parameterTypes);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // try the superclass
            }
        }
        throw new NoSuchMethodException(name);
    }
}
