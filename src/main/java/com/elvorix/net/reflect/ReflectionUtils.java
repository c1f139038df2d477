/*
 * Gets or sets a named field on an object through java.lang.reflect, searching from the object's
 * runtime class up through its superclasses and opening access before use.
 */
package com.elvorix.net.reflect;

import java.lang.reflect.Field;

/**
 * Reads and writes a field by name, private ones and those of superclasses included.
 */
public final class ReflectionUtils {

    public static Object getField(Object obj, String name) throws IllegalAccessException {
        return findField(obj, name).get(obj);
    }

    public static void setField(Object obj, String name, Object value) throws IllegalAccessException {
        findField(obj, name).set(obj, value);
    }

    private static Field findField(Object obj, String name) throws IllegalAccessException {
        // The first class with a field of that name wins, so a subclass field hides a same-named
        // one further up.
        for (Class<?> cls = obj.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalAccessException("no field " + name + " in " + obj.getClass().getName());
    }
}
