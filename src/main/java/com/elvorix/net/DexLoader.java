/*
 * Uses reflection on the runtime's class loader internals to reach the DexPathList object held in
 * each loader's pathList field. loadDex builds a DexClassLoader for a dex file, with this class's
 * own loader as parent, and returns the first entry of its dexElements array, or null when that
 * array is empty. addNativeLibraryPath puts a directory at the front of an existing loader's
 * native library search list, choosing the field name and element type by API level. Both read
 * pathList through getPathList and ReflectionUtils.
 */
package com.elvorix.net;

import android.os.Build;

import com.elvorix.net.reflect.ReflectionUtils;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class DexLoader {

    public static Object loadDex(File dex, File optDir) throws IllegalAccessException {
        // optDir receives the optimized output of the dex, and the parent is this class's loader
        // cast to PathClassLoader.
        DexClassLoader mDexClassLoader = new DexClassLoader(dex.getAbsolutePath(),
                optDir.getAbsolutePath(), null, getPathClassLoader());
        Object pathList = getPathList(mDexClassLoader);
        Object dexElements = getDexElements(pathList);
        // The element is returned as a plain Object because its class is internal to the runtime.
        if (Array.getLength(dexElements) == 0) {
            return null;
        } else {
            return Array.get(dexElements, 0);
        }
    }

    public static Object getPathList(Object baseDexClassLoader) throws IllegalAccessException {
        return ReflectionUtils.getField(baseDexClassLoader, "pathList");
    }

    /**
     * Builds a new array of arr1's component type holding arr1's items followed by arr2's. For
     * example, lengths 1 and 3 give 4 items, with arr1[0] at index 0. Items of arr2 must be
     * assignable to that component type, or Array.set throws.
     */
    private static Object concatArrays(Object arr1, Object arr2) {
        Class<?> componentType = arr1.getClass().getComponentType();
        int len1 = Array.getLength(arr1);
        int len2 = Array.getLength(arr2);
        int allLen = len1 + len2;
        Object ret = Array.newInstance(componentType, allLen);
        for (int i = 0; i < allLen; i++) {
            if (i < len1) {
                Array.set(ret, i, Array.get(arr1, i));
            } else {
                Array.set(ret, i, Array.get(arr2, i - len1));
            }
        }

        return ret;
    }

    public static void addNativeLibraryPath(ClassLoader classLoader, String path) throws
            IllegalAccessException, InstantiationException, InvocationTargetException {

        Object pathList = getPathList(classLoader);

        Object[] nativeLibraryElements;

        // From API 23 the list is nativeLibraryPathElements, which holds element objects; before
        // that it is nativeLibraryDirectories, which holds File objects.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            nativeLibraryElements = (Object[]) ReflectionUtils.getField(pathList, "nativeLibraryPathElements");
        } else {
            nativeLibraryElements = (Object[]) ReflectionUtils.getField(pathList, "nativeLibraryDirectories");
        }

        Object newNativeLibraryElement;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The existing elements are needed to learn the element class, so an empty list fails
            // here with ArrayIndexOutOfBoundsException; below API 23 the same happens when the
            // one-item array is created.
            Constructor nativeLibraryElementConstructor = nativeLibraryElements[0].getClass().getConstructors()[0];
            nativeLibraryElementConstructor.setAccessible(true);

            Class<?>[] params = nativeLibraryElementConstructor.getParameterTypes();
            Object[] k = new Object[params.length];
            // Each File parameter gets the new path and each boolean gets true; any other
            // parameter type is left null.
            for (int i = 0; i < params.length; i++) {
                if (params[i] == File.class) {
                    k[i] = new File(path);
                } else if (params[i] == boolean.class) {
                    k[i] = true;
                }
            }

            newNativeLibraryElement = nativeLibraryElementConstructor.newInstance(k);
        } else {
            newNativeLibraryElement = new File(path);
        }

        // The new element goes into a one-item array of the existing element class, so
        // concatArrays places it ahead of the current entries in search order.
        Object extra = Array.newInstance(nativeLibraryElements[0].getClass(), 1);
        Array.set(extra, 0, newNativeLibraryElement);

        Object newNativeLibraryElements = concatArrays(extra, nativeLibraryElements);
        // The combined array replaces the field's old array, so the new directory is searched
        // first from then on.
        pathList = getPathList(classLoader);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ReflectionUtils.setField(pathList, "nativeLibraryPathElements", newNativeLibraryElements);
        } else {
            ReflectionUtils.setField(pathList, "nativeLibraryDirectories", newNativeLibraryElements);
        }
    }

    private static Object[] getNativeLibraryElements(ClassLoader classLoader) throws IllegalAccessException {

        Object pathList = getPathList(classLoader);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (Object[]) ReflectionUtils.getField(pathList, "nativeLibraryPathElements");
        } else {
            return (Object[]) ReflectionUtils.getField(pathList, "nativeLibraryDirectories");
        }
    }

    private static PathClassLoader getPathClassLoader() {
        ClassLoader pathClassLoader = DexLoader.class.getClassLoader();
        return (PathClassLoader) pathClassLoader;
    }

    /**
     * Follows getParent links up from this class's loader and returns the last non-null loader,
     * the top of the chain.
     */
    private static ClassLoader getRootClassLoader() {
        ClassLoader rootClassLoader = null;
        ClassLoader classLoader = DexLoader.class.getClassLoader();
        while (classLoader != null) {
            rootClassLoader = classLoader;
            classLoader = classLoader.getParent();
        }
        return rootClassLoader;
    }

    private static Object getDexElements(Object pathList) throws IllegalAccessException {

        return ReflectionUtils.getField(pathList, "dexElements");
    }
}
