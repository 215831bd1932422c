package com.tormelin;

import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ActivityTaskManagerHook {

    /**
     * Swaps the cached IActivityTaskManager inside ActivityTaskManager's singleton for a proxy
     * that forwards every call and logs its failures. It runs only on API level 30
     * (Android 11). Any reflection failure is printed and leaves the original binder in place.
     */
    public static void hookActivityTaskManager() {
        if (Build.VERSION.SDK_INT != 30) {
            return;
        }

        try {
            Class<?> atmClass = Class.forName("android.app.ActivityTaskManager");
            Field singletonField = atmClass.getDeclaredField("IActivityTaskManagerSingleton");
            singletonField.setAccessible(true);
            Object singleton = singletonField.get(null);
            if (singleton == null) {
                return;
            }
            // The singleton object is a subclass, and mInstance and get() are declared on its
            // parent class, so they are looked up there.
            Class<?> singletonSuperclass = singleton.getClass().getSuperclass();
            if (singletonSuperclass == null) {
                return;
            }

            Field mInstanceField = singletonSuperclass.getDeclaredField("mInstance");
            mInstanceField.setAccessible(true);

            Object mInstance = mInstanceField.get(singleton);
            if (mInstance == null) {
                // get() creates the instance lazily. Calling it once fills mInstance so there is
                // something to wrap.
                Method getMethod = singletonSuperclass.getDeclaredMethod("get");
                getMethod.invoke(singleton);
                mInstance = mInstanceField.get(singleton);
            }

            if (mInstance == null) {
                return;
            }

            Class<?> IActivityTaskManagerClass = Class.forName("android.app.IActivityTaskManager");
            Class[] classes = {IActivityTaskManagerClass};
            Object proxy = Proxy.newProxyInstance(
                    IActivityTaskManagerClass.getClassLoader(), classes,
                    new ProxyInvocationHandler(mInstance));
            mInstanceField.set(singleton, proxy);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards each call to the original binder. A failing call is logged and thrown to the
     * caller, except reportSizeConfigurations, which is answered with null.
     */
    private static class ProxyInvocationHandler implements InvocationHandler {

        private final Object target;

        public ProxyInvocationHandler(Object target) {
            this.target = target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // This method catches Exception while the general path catches any Throwable.
            // Method.invoke wraps target failures in InvocationTargetException, so both catch
            // them.
            if ("reportSizeConfigurations".equals(method.getName())) {
                try {
                    return method.invoke(target, args);
                } catch (Exception e) {
                    com.tormelin.changdulib.util.LogUtil.printThrowable(e);
                }
                return null;
            }

            try {
                return method.invoke(target, args);
            } catch (Throwable e) {
                com.tormelin.changdulib.util.LogUtil.printThrowable(e);
                throw e instanceof InvocationTargetException ? e.getCause() : e;
            }
        }
    }
}
