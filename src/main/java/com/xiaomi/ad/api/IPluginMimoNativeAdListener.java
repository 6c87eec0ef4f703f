/*
 * Forwards listener callbacks to an object from another class loader by reflection. Joiner.join
 * gets that object from JoinerFactory and wraps it in Proxy, which keeps the object, its runtime
 * class and that class's loader. Each callback looks up the same-named method on the runtime class
 * by its parameter types and invokes it with the given arguments. Every callback here takes either
 * nothing or an int, so no argument needs to be passed through JoinerFactory first.
 */
package com.xiaomi.ad.api;

import com.miui.zeus.pm.joiner.IJoinerInterface;
import com.miui.zeus.pm.joiner.JoinerFactory;

import java.lang.reflect.Method;

public interface IPluginMimoNativeAdListener extends IJoinerInterface {
    void onAdLoadFailed() throws Exception;

    @Deprecated
    void onAdLoadSucceeded() throws Exception;

    void onAdImpressed() throws Exception;

    void onAdClicked() throws Exception;

    void onAdClosed() throws Exception;

    void onOtherEvent(int event) throws Exception;

    void onAdLoadSucceeded(int count) throws Exception;

    void onnStimulateSuccess() throws Exception;

    final class Joiner {
        public static IPluginMimoNativeAdListener join(ClassLoader classLoader) throws Exception {
            return new Proxy(newJoinerObject(classLoader));
        }

        private static Object newJoinerObject(ClassLoader classLoader) throws Exception {
            return JoinerFactory.newJoinerObject(classLoader, IPluginMimoNativeAdListener.class);
        }

        private static Object newProxyObject(ClassLoader classLoader,
                Class<? extends IJoinerInterface> interfaceClass, IJoinerInterface target)
                throws Exception {
            return JoinerFactory.newJoinerProxyObject(classLoader, interfaceClass, target);
        }

        private static class Proxy implements IPluginMimoNativeAdListener {
            private Object mJoiner;
            /**
             * getDeclaredMethod on this class sees only methods it declares itself, so the target
             * must declare each callback rather than inherit it.
             */
            private Class mJoinerClass;
            private ClassLoader mJoinerClassLoader;

            private Proxy(Object origin) {
                mJoiner = origin;
                mJoinerClass = mJoiner.getClass();
                mJoinerClassLoader = mJoinerClass.getClassLoader();
            }

            @Override
            public void onAdLoadFailed() throws Exception {
                Method method = mJoinerClass.getDeclaredMethod("onAdLoadFailed");
                method.invoke(mJoiner);
            }

            @Override
            public void onAdLoadSucceeded() throws Exception {
                // With no parameter types the lookup selects the no-argument onAdLoadSucceeded,
                // distinct from the int overload below.
                Method method = mJoinerClass.getDeclaredMethod("onAdLoadSucceeded");
                method.invoke(mJoiner);
            }

            @Override
            public void onAdImpressed() throws Exception {
                Method method = mJoinerClass.getDeclaredMethod("onAdImpressed");
                method.invoke(mJoiner);
            }

            @Override
            public void onAdClicked() throws Exception {
                Method method = mJoinerClass.getDeclaredMethod("onAdClicked");
                method.invoke(mJoiner);
            }

            @Override
            public void onAdClosed() throws Exception {
                Method method = mJoinerClass.getDeclaredMethod("onAdClosed");
                method.invoke(mJoiner);
            }

            @Override
            public void onOtherEvent(int event) throws Exception {
                Method method = mJoinerClass.getDeclaredMethod("onOtherEvent", int.class);
                // The event is autoboxed for invoke and unboxed to match int.class; anything the
                // target throws reaches the caller wrapped in InvocationTargetException.
                method.invoke(mJoiner, event);
            }

            @Override
            public void onAdLoadSucceeded(int count) throws Exception {
                // Passing int.class selects the count overload; the same name without it would
                // reach the deprecated no-argument method.
                Method method = mJoinerClass.getDeclaredMethod("onAdLoadSucceeded", int.class);
                method.invoke(mJoiner, count);
            }

            @Override
            public void onnStimulateSuccess() throws Exception {
                // Looked up by the exact name onnStimulateSuccess, so the target must declare a
                // method spelled the same way.
                Method method = mJoinerClass.getDeclaredMethod("onnStimulateSuccess");
                method.invoke(mJoiner);
            }
        }
    }
}
