/*
 * Forwards plugin configuration setters to an object from another class loader. Joiner.join
 * obtains that object from JoinerFactory and wraps it in Proxy, whose methods each look up a
 * same-named method on the object's runtime class by parameter types and invoke it. Every
 * parameter is a boolean or a String, so arguments pass through as given apart from boxing of the
 * booleans, and none of the setters returns a value.
 */
package com.xiaomi.ad.api;

import com.miui.zeus.pm.joiner.IJoinerInterface;
import com.miui.zeus.pm.joiner.JoinerFactory;

import java.lang.reflect.Method;

public interface IPluginMimoPluginConfig extends IJoinerInterface {
    void setDebugOn(boolean debugOn) throws Exception;

    void setStagingOn(boolean stagingOn) throws Exception;

    void setValidatePair(String first, String second) throws Exception;

    void setVersion(String version) throws Exception;

    void setSdkVersion(String sdkVersion) throws Exception;

    final class Joiner {
        public static IPluginMimoPluginConfig join(ClassLoader classLoader) throws Exception {
            return new Proxy(newJoinerObject(classLoader));
        }

        private static Object newJoinerObject(ClassLoader classLoader) throws Exception {
            return JoinerFactory.newJoinerObject(classLoader, IPluginMimoPluginConfig.class);
        }

        private static Object newProxyObject(ClassLoader classLoader,
                Class<? extends IJoinerInterface> interfaceClass, IJoinerInterface target)
                throws Exception {
            return JoinerFactory.newJoinerProxyObject(classLoader, interfaceClass, target);
        }

        private static class Proxy implements IPluginMimoPluginConfig {
            private Object mJoiner;
            private Class mJoinerClass;
            private ClassLoader mJoinerClassLoader;

            private Proxy(Object origin) {
                mJoiner = origin;
                mJoinerClass = mJoiner.getClass();
                mJoinerClassLoader = mJoinerClass.getClassLoader();
            }

            @Override
            public void setDebugOn(boolean debugOn) throws Exception {
                // boolean.class and String.class are the same Class in every loader, so unlike
                // callback interfaces they can be used in the lookup directly.
                Method method = mJoinerClass.getDeclaredMethod("setDebugOn", boolean.class);
                method.invoke(mJoiner, debugOn);
            }

            @Override
            public void setStagingOn(boolean stagingOn) throws Exception {
                Method method = mJoinerClass.getDeclaredMethod("setStagingOn", boolean.class);
                method.invoke(mJoiner, stagingOn);
            }

            @Override
            public void setValidatePair(String first, String second)
                    throws Exception {
                // Both parameter types are listed so the lookup matches only the two-String
                // setValidatePair; arguments are passed in the order first, second.
                Method method = mJoinerClass.getDeclaredMethod("setValidatePair", String.class,
                        String.class);
                method.invoke(mJoiner, first, second);
            }

            @Override
            public void setVersion(String version) throws Exception {
                Method method = mJoinerClass.getDeclaredMethod("setVersion", String.class);
                method.invoke(mJoiner, version);
            }

            @Override
            public void setSdkVersion(String sdkVersion) throws Exception {
                Method method = mJoinerClass.getDeclaredMethod("setSdkVersion", String.class);
                // A missing or differently typed setSdkVersion on the target surfaces as
                // NoSuchMethodException from the lookup, before anything is invoked.
                method.invoke(mJoiner, sdkVersion);
            }
        }
    }
}
