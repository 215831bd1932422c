package com.tormelin.common;

import android.os.SystemClock;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps a listener so that calls coming less than {@link #INTERVAL_MS} after the last one it let
 * through are dropped (repeated taps). Methods returning a value always go through.
 */
public class ClickGuard<T> {
    private static final long INTERVAL_MS = 1000;
    private long lastTime;

    /** A listener with the same interfaces as listener that drops repeated calls. */
    @SuppressWarnings("unchecked")
    public T wrap(final T listener) {
        return (T) Proxy.newProxyInstance(listener.getClass().getClassLoader(), listener.getClass().getInterfaces(),
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class || method.getReturnType() != void.class) {
                            return method.invoke(listener, args);
                        }
                        long now = SystemClock.elapsedRealtime();
                        if (now - lastTime < INTERVAL_MS) {
                            return null;
                        }
                        lastTime = now;
                        return method.invoke(listener, args);
                    }
                });
    }
}
