// Stand-in for the Google Maps renderer (Play services), which is not on this machine: the base of its
// delegates, a java.lang.reflect.Proxy for the library's (often obfuscated) delegate interfaces.
package com.garlenix.android.tmt.standin.gms;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

/** Answers the calls of the library's wrappers; a method it does not know gets its type's default (null, 0, false). */
abstract class Delegate implements InvocationHandler {
    final Object proxy;

    Delegate(Class<?> type) {
        proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this);
    }

    /** The answer to a call of {@code method}, or null for the default. */
    abstract Object answer(String method, Object[] args) throws Exception;

    @Override
    public final Object invoke(Object self, Method method, Object[] args) throws Exception {
        Object[] a = args == null ? new Object[0] : args;
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals": return self == a[0];
                case "hashCode": return System.identityHashCode(self);
                default: return getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(self));
            }
        }
        Object result = answer(method.getName(), a);
        Class<?> type = method.getReturnType();
        if (result == null && type.isPrimitive() && type != void.class) {
            return Array.get(Array.newInstance(type, 1), 0);
        }
        return result;
    }

    /** Keeps what setX(value) sets and answers getX() and isX() with it. */
    static Object property(Map<String, Object> values, String method, Object[] args) {
        if (method.startsWith("set") && args.length == 1) {
            values.put(method.substring(3), args[0]);
        } else if (method.startsWith("get") && args.length == 0) {
            return values.get(method.substring(3));
        } else if (method.startsWith("is") && args.length == 0) {
            return values.get(method.substring(2));
        }
        return null;
    }
}
