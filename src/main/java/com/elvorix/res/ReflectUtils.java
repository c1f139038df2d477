package com.elvorix.res;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public final class ReflectUtils {
    /**
     * Zero-length arrays have no elements to change, so one instance of each is shared by every
     * caller.
     */
    private static Object[] emptyArgs = new Object[0];
    static final Class[] emptyTypes = new Class[0];
    
    /**
     * Returns null for a null class. Otherwise returns every interface, direct or inherited, once,
     * in the order first found.
     */
    public static List getAllInterfaces(Class cls) {

        if (cls == null) {
            return null;
        }

        LinkedHashSet interfacesFound = new LinkedHashSet();
        collectInterfaces(cls, interfacesFound);

        return new ArrayList(interfacesFound);
    }

    private static void collectInterfaces(
            Class cls,
            HashSet interfacesFound) {
        while (cls != null) {
            Class[] interfaces = cls.getInterfaces();

            for (Class anInterface : interfaces) {
                // add returns false for an interface already seen, which stops repeated walks
                // through shared superinterfaces.
                if (interfacesFound.add(anInterface)) {
                    collectInterfaces(anInterface, interfacesFound);
                }
            }

            // Interfaces of each superclass come after those of the class below it.
            cls = cls.getSuperclass();
        }
    }

    /**
     * Check if the arg arrays match
     *
     * @param methodParameters Parameters used while calling the method
     * @param searchParameters Parameters detected or used to refine search
     * @return true if both are either null/empty or both have the same number of elements
     */
    static boolean argsMatch(Object[] methodParameters, Object[] searchParameters) {
        // Compares lengths only, never types, and treats null as empty. Example: null and {}
        // match, while {a} and {b, c} do not.
        return ((methodParameters == null) && (searchParameters == null || searchParameters.length <= 0)) ||
                (searchParameters == null && (methodParameters == null || methodParameters.length <= 0)) ||
                (methodParameters != null && searchParameters != null &&
                        ((methodParameters.length == searchParameters.length)));
    }

    /**
     * Check if given types are empty.
     *
     * @param paramTypes Parameter types that need to be checked
     * @return passed in param types if not empty, else Zero length Types array
     */
    static Class[] typesOrEmpty(Class[] paramTypes) {
        return paramTypes == null || paramTypes.length == 0 ? emptyTypes : paramTypes;
    }

    /**
     * Return array of types based on given objects
     *
     * @param args input object list
     * @return array of types corresponding to the given objects
     */
    static Class[] getTypes(Object... args) {
        // Null args give null. A null element gives a null entry, and primitives appear as their
        // boxed classes.
        Class[] paramTypes = null;
        if (args != null) {
            if (args.length == 0) {
                paramTypes = emptyTypes;
            } else {
                paramTypes = new Class[args.length];
                for (int i = 0; i < args.length; i++) {
                    paramTypes[i] = args[i] == null ? null : args[i].getClass();
                }
            }
        }

        return paramTypes;
    }


    /**
     * Returns the arguments array if not null or empty, else returns empty object array
     *
     * @param args Input object array
     * @return passed in args if not empty, else Zero length Object array
     */
    static Object[] argsOrEmpty(Object[] args) {
        // Empty input returns the shared array, so callers never get null back.
        return args == null || args.length == 0 ? emptyArgs : args;
    }
}
