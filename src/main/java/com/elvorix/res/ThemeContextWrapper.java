/*
 * Makes a context that serves assets, resources, class loader and package name from a
 * ResourceHelper instead of the base context, so views inflated through it resolve against that
 * helper's resources. The constructor takes the Resources from the helper and the AssetManager
 * from those Resources. The layout inflater and the theme are built lazily on first request and
 * cached. The inflater is obtained by reflection on platform-internal policy classes, bound to
 * this wrapper. getClassLoader and getPackageName read the helper on every call, so they depend on
 * it still being set.
 */
package com.elvorix.res;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.elvorix.net.AppLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ThemeContextWrapper extends ContextWrapper {
    private AssetManager assets = null;
    private Resources resources = null;
    /**
     * Stays null until the first LAYOUT_INFLATER_SERVICE request; it also stays null if every
     * reflective attempt fails, and then the base context's service is returned instead.
     */
    private LayoutInflater layoutInflater = null;
    private Resources.Theme theme = null;
    private ResourceHelper resourceHelper = null;

    /**
     * resourceHelper and its Resources must be non-null, otherwise a NullPointerException is
     * thrown while assets are read.
     */
    public ThemeContextWrapper(Context base, ResourceHelper resourceHelper) {
        super(base);
        this.resourceHelper = resourceHelper;
        this.resources = resourceHelper.getResources();
        this.assets = resources.getAssets();
    }

    /**
     * Clears every cached object and releases the helper's resources and class loader. After this
     * call, getResources and getAssets return null, and getClassLoader and getPackageName throw
     * NullPointerException because resourceHelper is null.
     */
    private void release() {
        this.assets = null;
        this.resources = null;
        this.layoutInflater = null;
        this.theme = null;
        if (null != this.resourceHelper) {
            this.resourceHelper.release();
        }
        this.resourceHelper = null;
    }

    /**
     * Builds a PhoneLayoutInflater whose context is this wrapper. Each failure is only printed and
     * logged, so layoutInflater keeps its previous value.
     */
    private void initLayoutInflater() {
        try {
            Class<?> mLayoutInflaterClass = Class
                    .forName("com.android.internal.policy.PhoneLayoutInflater");
            Constructor<?> mConstructor = mLayoutInflaterClass
                    .getConstructor(Context.class);
            this.layoutInflater = (LayoutInflater) mConstructor
                    .newInstance(this);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            AppLog.logError("getLayoutInflaterByLayoutInflater NoSuchMethodException " + e.toString());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            AppLog.logError("getLayoutInflaterByLayoutInflater ClassNotFoundException " + e.toString());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            AppLog.logError("getLayoutInflaterByLayoutInflater IllegalAccessException " + e.toString());
        } catch (InstantiationException e) {
            e.printStackTrace();
            AppLog.logError("getLayoutInflaterByLayoutInflater InstantiationException " + e.toString());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            AppLog.logError("getLayoutInflaterByLayoutInflater InvocationTargetException " + e.toString());
        }
    }

    public final ResourceHelper getResourceHelper() {
        return this.resourceHelper;
    }

    @Override
    public final AssetManager getAssets() {
        return assets;
    }

    @Override
    public final ClassLoader getClassLoader() {
        return this.resourceHelper.getClassLoader();
    }

    @Override
    public final String getPackageName() {
        return this.resourceHelper.getPackageName();
    }

    @Override
    public final Resources getResources() {
        return resources;
    }

    @Override
    public final Object getSystemService(String name) {
        // Only the layout inflater service is overridden; every other name is handled by the base
        // context.
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (null == this.layoutInflater) {
                try {
                    // The first attempt asks PolicyManager for a new inflater. Only a
                    // ClassNotFoundException falls back to constructing PhoneLayoutInflater
                    // directly; any other Throwable is printed and ends the attempt.
                    Class<?> policyManagerClass = Class
                            .forName("com.android.internal.policy.PolicyManager");
                    Method method = policyManagerClass
                            .getMethod("makeNewLayoutInflater", Context.class);
                    this.layoutInflater = (LayoutInflater) method.invoke(null, this);
                } catch (ClassNotFoundException e) {
                    try {
                        Class<?> mLayoutInflaterClass = Class
                                .forName("com.android.internal.policy.PhoneLayoutInflater");
                        Constructor<?> mConstructor = mLayoutInflaterClass
                                .getConstructor(Context.class);
                        this.layoutInflater = (LayoutInflater) mConstructor
                                .newInstance(this);
                    } catch (NoSuchMethodException e1) {
                        e1.printStackTrace();
                        AppLog.logError("getLayoutInflaterByLayoutInflater NoSuchMethodException " + e1.toString());
                    } catch (ClassNotFoundException e1) {
                        e1.printStackTrace();
                        AppLog.logError("getLayoutInflaterByLayoutInflater ClassNotFoundException " + e1.toString());
                    } catch (IllegalAccessException e1) {
                        e1.printStackTrace();
                        AppLog.logError("getLayoutInflaterByLayoutInflater IllegalAccessException " + e1.toString());
                    } catch (InstantiationException e1) {
                        e1.printStackTrace();
                        AppLog.logError("getLayoutInflaterByLayoutInflater InstantiationException " + e1.toString());
                    } catch (InvocationTargetException e1) {
                        e1.printStackTrace();
                        AppLog.logError("getLayoutInflaterByLayoutInflater InvocationTargetException " + e1.toString());
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // When both attempts fail, control falls through to the base context's inflater, which
            // resolves layouts against the base context rather than this wrapper's resources.
            if (null != this.layoutInflater) {
                return this.layoutInflater;
            }
        }
        return super.getSystemService(name);
    }

    @Override
    public final Resources.Theme getTheme() {
        // The theme is created once from the helper's Resources rather than taken from the base
        // context, and no style is applied to it here.
        if (null != theme) {
            return this.theme;
        }
        this.theme = resources.newTheme();
        return this.theme;
    }
}
