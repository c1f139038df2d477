package com.elvorix.res;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.elvorix.net.AppLog;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Resource Helper.
 *
 */
public class ResourceHelper {
    /**
     * Names are resolved against packageName inside these resources. release() clears resources
     * and classLoader but keeps packageName.
     */
    Resources resources;
    String packageName;
    ClassLoader classLoader;

    /**
     * Leaves every field null. Any lookup then throws NullPointerException until the fields are
     * assigned.
     */
    public ResourceHelper() {
    }

    public ResourceHelper(Resources resources, ClassLoader classLoader, String packageName) {
        this.resources = resources;
        this.packageName = packageName;
        this.classLoader = classLoader;
    }

    /**
     * Returns how much to subsample an image of options.outWidth x options.outHeight to fit the
     * requested size. Only shrinks: an image already within both bounds gets 1.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // A request size of 0 divides to infinity, and Math.round turns that into
            // Integer.MAX_VALUE, so the other ratio is used.
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // The smaller ratio keeps both decoded sides at or above roughly the request. Example:
            // a 2000x1000 source with a 500x500 request gives width ratio 4 and height ratio 2.
            // The result is 2, which decodes to about 1000x500. The decoder rounds values that are
            // not powers of two down to a power of two.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Applies the same sampling rule as calculateInSampleSize, in two decode passes over the same
     * resource.
     */
    public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels. The call
        // returns null here.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        options.inSampleSize = inSampleSize;
        // Must be reset before decoding again, otherwise the second pass would also return only
        // bounds and no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Walks the children of the current element and builds an animation for each. Each child is
     * added to parent when one is given.
     */
    private Animation parseAnimation(Context context, XmlPullParser parser,
                                       AnimationSet parent, AttributeSet attrs)
            throws IOException, XmlPullParserException {
        Animation animation = null;

        final int depth = parser.getDepth();

        int type;
        // Stops at the end tag that closes the starting depth, so nested tags are consumed without
        // ending the loop early.
        while (((type = parser.next()) != XmlPullParser.END_TAG ||
                parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("set")) {
                // attrs wraps the same parser, so each constructor reads the attributes of the tag
                // the parser is on now.
                animation = new AnimationSet(context, attrs);
                // The recursive call consumes the whole set body, so its children are added to
                // this set rather than to parent.
                parseAnimation(context, parser, (AnimationSet)animation, attrs);
            } else if (name.equals("alpha")) {
                animation = new AlphaAnimation(context, attrs);
            } else if (name.equals("scale")) {
                animation = new ScaleAnimation(context, attrs);
            } else if (name.equals("rotate")) {
                animation = new RotateAnimation(context, attrs);
            } else if (name.equals("translate")) {
                animation = new TranslateAnimation(context, attrs);
            } else {
                // This is a RuntimeException, so loadAnimation does not catch it and it reaches
                // the caller.
                throw new RuntimeException("Unknown animation name: " + parser.getName());
            }
            if (parent != null) {
                parent.addAnimation(animation);
            }
        }
        // Returns the last animation created at this level. It is null if the element had no
        // children.
        return animation;
    }

    /**
     * Finds and invokes static method on clazz.
     *
     * @param clazz The class to retrieve a static method from found
     * @param methodName The method to search for
     * @param args Arguments to pass to the method, may be {@code null}
     * @return The result of the method, or {@code null} if it returns {@code void}
     * @throws NoSuchMethodException If no matching methods found
     * @throws IllegalAccessException If the method cannot be accessed
     * @throws InvocationTargetException If exception is thrown by the given method
     */
    public static Object invokeStaticMethod(Class clazz, String methodName, Object ... args)
                throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Parameter types come from the runtime classes of args, so the match is exact. A boxed
        // Integer never matches an int parameter, a subclass never matches a supertype parameter,
        // and a null argument matches nothing.
        args = ReflectUtils.argsOrEmpty(args);
        Class[] paramTypes = ReflectUtils.getTypes(args);
        paramTypes = ReflectUtils.typesOrEmpty(paramTypes);
        args = ReflectUtils.argsOrEmpty(args);
        Method method = findMethod(clazz, methodName, paramTypes);
        method.setAccessible(true);
        if (method == null)
            throw new NoSuchMethodException(
                    "No such accessible method: " + methodName + "() on object: "
                            + clazz.getName());

        // The receiver is null, as required for a static method.
        Object result = method.invoke(null, args);
        return result;
    }

    /**
     * Finds and invokes static method on clazz. Unlike
     * {@link #invokeStaticMethod(Class, String, Object...)}, this method allows you to specify
     * parameter types. This method is useful for handling overloaded methods.
     *
     * @param clazz The class to retrieve a static method from found
     * @param methodName The method to search for
     * @param args Arguments to pass to the method, may be {@code null}
     * @param paramTypes The method's parameter types
     * @return The result of the method, or {@code null} if it returns {@code void}
     * @throws NoSuchMethodException If no matching methods found
     * @throws IllegalAccessException If the method cannot be accessed
     * @throws InvocationTargetException If exception is thrown by the given method
     */
    private static Object invokeStaticMethodWithTypes(Class clazz, String methodName, Object[] args,
                                                          Class[] paramTypes)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Explicit types allow primitive parameters and a choice between overloads. Null or empty
        // types mean a no-argument method.
        paramTypes = ReflectUtils.typesOrEmpty(paramTypes);
        args = ReflectUtils.argsOrEmpty(args);
        Method method = findMethod(clazz, methodName, paramTypes);
        method.setAccessible(true);
        if (method == null) {
            throw new NoSuchMethodException(
                    "No such accessible method: " + methodName + "() on object: "
                            + clazz.getName());
        }
        return method.invoke(null, args);
    }

    /**
     * Finds and invokes method on obj.
     *
     * @param obj The Object to retrieve a method from found
     * @param methodName The method to search for
     * @param args Arguments to pass to the method, may be {@code null}
     * @return The result of the method, or {@code null} if it returns {@code void}
     * @throws NoSuchMethodException If no matching methods found
     * @throws IllegalAccessException If the method cannot be accessed
     * @throws InvocationTargetException If exception is thrown by the given method
     */
    public static Object invokeMethod(Object obj, String methodName, Object ... args)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        args = ReflectUtils.argsOrEmpty(args);
        Class[] paramTypes = ReflectUtils.getTypes(args);
        paramTypes = ReflectUtils.typesOrEmpty(paramTypes);
        args = ReflectUtils.argsOrEmpty(args);
        // Uses the runtime class of obj, so a null obj throws NullPointerException here.
        Method method = findMethod(obj.getClass(), methodName, paramTypes);
        method.setAccessible(true);
        if (method == null) {
            throw new NoSuchMethodException(
                    "No such accessible method: " + methodName + "() on object: "
                            + obj.getClass().getName());
        }

        Object result = method.invoke(obj, args);
        return result;
    }

    /**
     * Finds and invokes method on obj. Unlike {@link #invokeMethod(Object, String, Object...)},
     * this method allows you to specify parameter types. This method is useful for handling
     * overloaded methods.
     *
     * @param obj The Object to retrieve a method from found
     * @param methodName The method to search for
     * @param args Arguments to pass to the method, may be {@code null}
     * @param paramTypes The method's parameter types
     * @return The result of the method, or {@code null} if it returns {@code void}
     * @throws NoSuchMethodException If no matching methods found
     * @throws IllegalAccessException If the method cannot be accessed
     * @throws InvocationTargetException If exception is thrown by the given method
     */
    private static Object invokeMethodWithTypes(Object obj, String methodName, Object[] args,
                                                  Class[] paramTypes)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        paramTypes = ReflectUtils.typesOrEmpty(paramTypes);
        args = ReflectUtils.argsOrEmpty(args);
        Method method = findMethod(obj.getClass(), methodName, paramTypes);
        method.setAccessible(true);
        if (method == null) {
            throw new NoSuchMethodException(
                    "No such accessible method: " + methodName + "() on object: "
                            + obj.getClass().getName());
        }
        return method.invoke(obj, args);
    }

    /**
     * Finds method specified by name and parameter types in a class or its superclasses.
     *
     * @param clazz The class to search in
     * @param methodName Name of the method to search
     * @param paramTypes Parameter types passed in the method
     * @return Method object searched
     * @throws NoSuchMethodException If requested method not found in obj
     */
    private static Method findMethod(Class clazz, String methodName, Class... paramTypes)
            throws NoSuchMethodException {
        // Searches clazz, then each superclass, and returns the first declared method that
        // matches. Interfaces are not searched.
        Class searchType = clazz;

        NoSuchMethodException ex = null;
        while (searchType != null) {
            try {
                // getDeclaredMethod sees non-public methods but not inherited ones, which is why
                // the loop climbs the hierarchy.
                Method method = searchType.getDeclaredMethod(methodName, paramTypes);
                ex = null;
                return method;
            } catch (NoSuchMethodException e) {
                ex = e;
                searchType = searchType.getSuperclass();
            }
        }
        if (ex != null) {
            // Throws the failure from the last class tried, which is Object.
            throw ex;
        }
        // Reached only when clazz is null.
        return null;
    }
    public int getLayoutId(String layoutName) {
        // getIdentifier returns 0 when the name is absent. The id-based calls that follow then
        // throw Resources.NotFoundException.
        return resources.getIdentifier(layoutName, "layout", packageName);
    }

    public Resources getResources() {
        return resources;
    }

    public View inflateLayout(Context context, String layoutName) {
        LayoutInflater factory = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout_ attributes on the layout's top element are not applied.
        return factory.inflate(resources.getLayout(getLayoutId(layoutName)), null);
    }

    public View findView(View pluginView, String idName) {
        int id = getId(idName);
        return pluginView.findViewById(id);
    }

    public int getId(String idName) {
        return resources.getIdentifier(idName, "id", packageName);
    }

    /**
     * XML and IO errors are printed and give null. Unknown tags throw.
     */
    public Animation loadAnimation(Context context, String animName) {
        XmlResourceParser parser = getAnimation(animName);
        AttributeSet atts = Xml.asAttributeSet(parser);

        Animation ret = null;
        try {
            ret = parseAnimation(context, parser, null, atts);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }
        return ret;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getDrawableId(String picName) {
        return resources.getIdentifier(picName, "drawable", packageName);
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    @SuppressWarnings("deprecation")
    public Drawable getDrawable(String drawableName) {
            // From Lollipop on, the theme-aware overload is used with no theme. Older versions
            // only have the one-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return resources.getDrawable(getDrawableId(drawableName), null);
            } else {
                return resources.getDrawable(getDrawableId(drawableName));
            }
    }

    /**
     * Afterwards, every lookup through resources throws NullPointerException.
     */
    public void release() {
        resources = null;
        classLoader = null;
    }

    public int getStringId(String strName) {
        return resources.getIdentifier(strName, "string", packageName);
    }

    /** Returns the string resource, or the key itself when it cannot be loaded. */
    public String getString(String strName) {
        // Starts with the key, so any failure, including a missing name, returns the key itself.
        String result = strName;
        try {
            result = resources.getString(getStringId(strName));
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logWarning("get string failed! with key:" + strName);
            // result is null only if strName was null. In that case an empty string is returned
            // instead.
            if (result == null) {
                result = "";
            }
        }
        return result;
    }

    public int getAnimId(String animName) {
        return resources.getIdentifier(animName, "anim", packageName);
    }

    public XmlResourceParser getAnimation(String animName) {
        return resources.getAnimation(getAnimId(animName));
    }

    public int getColorId(String colorName) {
        return resources.getIdentifier(colorName, "color", packageName);
    }

    @SuppressWarnings("deprecation")
    public int getColor(String colorName) {
        // Throws Resources.NotFoundException when the name is missing.
        return resources.getColor(getColorId(colorName));
    }

    public int getDimenId(String dimenName) {
        return resources.getIdentifier(dimenName, "dimen", packageName);
    }

    public float getDimension(String dimenName) {
        return resources.getDimension(getDimenId(dimenName));
    }
}
