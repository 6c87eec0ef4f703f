/*
 * Exposes a native-ad object that lives behind another class loader through a typed interface,
 * forwarding every call by reflection. Joiner.join asks JoinerFactory for the object behind this
 * interface and wraps it in Proxy, which holds that object, its runtime class and that class's
 * loader. Each Proxy method looks up the same-named method on that runtime class by parameter
 * types and invokes it, so the caller needs no compiled reference to the object's class. Callback
 * arguments are first passed through JoinerFactory with the object's loader, and the matching
 * parameter type is loaded from that loader.
 */
package com.xiaomi.ad.api;

import android.view.View;

import com.miui.zeus.pm.joiner.IJoinerInterface;
import com.miui.zeus.pm.joiner.JoinerFactory;

import java.lang.reflect.Method;

public interface IPluginMimoNativeAd extends IJoinerInterface {
    void init(String appId, String posId, IPluginMimoNativeAdListener listener) throws Exception;

    void load(String posId) throws Exception;

    View getView(View convertView, int maxWidth, IPluginBitmapCreator bitmapCreator) throws Exception;

    int getCirculationMaxTime(String posId) throws Exception;

    long getGlobalRefreshInterval() throws Exception;

    void recycleResourceForSliderAd(int nativeAdImageMaterialType) throws Exception;

    void destroy() throws Exception;

    final class Joiner {
        public static IPluginMimoNativeAd join(ClassLoader classLoader) throws Exception {
            // The object from JoinerFactory is not handed to callers directly; all access goes
            // through Proxy.
            return new Proxy(newJoinerObject(classLoader));
        }

        private static Object newJoinerObject(ClassLoader classLoader) throws Exception {
            return JoinerFactory.newJoinerObject(classLoader, IPluginMimoNativeAd.class);
        }

        private static Object newProxyObject(ClassLoader classLoader,
                Class<? extends IJoinerInterface> interfaceClass, IJoinerInterface target)
                throws Exception {
            return JoinerFactory.newJoinerProxyObject(classLoader, interfaceClass, target);
        }

        private static class Proxy implements IPluginMimoNativeAd {
            private Object mJoiner;
            /**
             * Runtime class of the wrapped object, not this interface; getDeclaredMethod sees only
             * methods declared on this exact class, not inherited ones, and throws
             * NoSuchMethodException when the name or parameter types differ.
             */
            private Class mJoinerClass;
            private ClassLoader mJoinerClassLoader;

            private Proxy(Object origin) {
                mJoiner = origin;
                mJoinerClass = mJoiner.getClass();
                mJoinerClassLoader = mJoinerClass.getClassLoader();
            }

            @Override
            public void init(String appId, String posId, IPluginMimoNativeAdListener listener)
                    throws Exception {
                // The listener goes through JoinerFactory together with the object's loader and
                // the listener interface, and only the result of that call is passed to init.
                Object iPluginMimoNativeAdListenerProxyObject = newProxyObject(
                        mJoinerClassLoader, IPluginMimoNativeAdListener.class, listener);
                // The parameter type must come from the object's loader, because the
                // IPluginMimoNativeAdListener class in this code may be a distinct Class with the
                // same name, and looking up init with it would find no method.
                Class listenerClass = mJoinerClassLoader
                        .loadClass(IPluginMimoNativeAdListener.class.getCanonicalName());
                Method method = mJoinerClass.getDeclaredMethod("init", String.class, String.class,
                        listenerClass);
                method.invoke(mJoiner, appId, posId, iPluginMimoNativeAdListenerProxyObject);
            }

            @Override
            public void load(String posId) throws Exception {
                Method method = mJoinerClass.getDeclaredMethod("load", String.class);
                method.invoke(mJoiner, posId);
            }

            @Override
            public View getView(View convertView, int maxWidth, IPluginBitmapCreator bitmapCreator)
                    throws Exception {
                Object iPluginBitmapCreatorProxyObject = newProxyObject(mJoinerClassLoader,
                        IPluginBitmapCreator.class, bitmapCreator);
                Class bitmapCreatorClass = mJoinerClassLoader
                        .loadClass(IPluginBitmapCreator.class.getCanonicalName());
                Method method = mJoinerClass.getDeclaredMethod("getView", View.class, int.class,
                        bitmapCreatorClass);
                // Method.invoke returns Object, so the result is cast to View; any exception
                // thrown inside getView reaches the caller wrapped in InvocationTargetException.
                return (View) method.invoke(mJoiner, convertView, maxWidth,
                        iPluginBitmapCreatorProxyObject);
            }

            @Override
            public int getCirculationMaxTime(String posId) throws Exception {
                Method method = mJoinerClass.getDeclaredMethod("getCirculationMaxTime", String.class);
                // The boxed result from invoke is unboxed by the cast; a target returning another
                // boxed type would fail here with ClassCastException.
                return (int) method.invoke(mJoiner, posId);
            }

            @Override
            public long getGlobalRefreshInterval() throws Exception {
                Method method = mJoinerClass.getDeclaredMethod("getGlobalRefreshInterval");
                return (long) method.invoke(mJoiner);
            }

            @Override
            public void recycleResourceForSliderAd(int nativeAdImageMaterialType) throws Exception {
                Method method = mJoinerClass.getDeclaredMethod("recycleResourceForSliderAd", int.class);
                // The int is boxed for invoke and unboxed again to match the int.class parameter
                // used in the lookup.
                method.invoke(mJoiner, nativeAdImageMaterialType);
            }

            @Override
            public void destroy() throws Exception {
                Method method = mJoinerClass.getDeclaredMethod("destroy");
                method.invoke(mJoiner);
            }
        }
    }
}
