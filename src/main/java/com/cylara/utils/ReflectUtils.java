package com.cylara.utils;

import util.ReflectionUtils;

public final class ReflectUtils {
    public static Class<?> findClass(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }

    /**
     * Calls the static method of clazz whose parameters fit the arguments.
     */
    public static Object invoke(Class<?> clazz, String methodName, Object[] args) throws Exception {
        return ReflectionUtils.getMethod(clazz, methodName, ReflectionUtils.getTypes(args)).invoke(null, args);
    }
}
