package com.miui.zeus.pm.joiner;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Makes the objects that cross the host/plugin class-loader line.
 */
public final class JoinerFactory {
    private JoinerFactory() {
    }

    /** The plugin's object for interfaceClass: "<interface name>Impl" loaded through classLoader. */
    public static Object newJoinerObject(ClassLoader classLoader,
            Class<? extends IJoinerInterface> interfaceClass) throws Exception {
        return classLoader.loadClass(interfaceClass.getName() + "Impl").getDeclaredConstructor()
                .newInstance();
    }

    /**
     * A proxy implementing classLoader's own copy of interfaceClass that forwards each call to
     * target's public method of the same name and parameter types.
     */
    public static Object newJoinerProxyObject(ClassLoader classLoader,
            Class<? extends IJoinerInterface> interfaceClass, final Object target) throws Exception {
        Class<?> joinedInterface = classLoader.loadClass(interfaceClass.getName());
        return Proxy.newProxyInstance(classLoader, new Class<?>[]{joinedInterface},
                (proxy, method, args) -> {
                    Method targetMethod = target.getClass().getMethod(method.getName(),
                            method.getParameterTypes());
                    targetMethod.setAccessible(true);
                    try {
                        return targetMethod.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }
}
