/*
 * Reads and writes fields and invokes methods by name through reflection, searching the given
 * class and then each superclass and lifting access checks. invokeMethod derives argument types
 * with getTypes and resolves an overload with getMethod, whose wrapperToPrimitive table lets boxed
 * arguments match primitive parameters. It then unwraps NullMarker placeholders with
 * replaceNullMarkers before the call. getField, invokeMethod and setField catch every Throwable,
 * log it through logException and fall back to null or nothing. A null result can therefore mean
 * either a null value or a failure.
 */
package util;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import util.log.LogUtils;

public class ReflectionUtils {
    /**
     * Moves to the superclass on each miss; past Object it throws NoSuchFieldException, which is
     * logged and yields null. The (T) cast is erased, so a wrong type only fails as
     * ClassCastException at the caller's assignment.
     */
    public static <T> T getField(Object object, String fieldName) {
        Field field = null;
        try {
            Class<?> clazz = object.getClass();

            while (field == null) {
                try {
                    field = clazz.getDeclaredField(fieldName);
                    field.setAccessible(true);
                } catch (NoSuchFieldException e) {
                    clazz = clazz.getSuperclass();
                }

                if (clazz == null) {
                    throw new NoSuchFieldException();
                }
            }

            field.setAccessible(true);

            return (T) field.get(object);
        } catch (Throwable e) {
            logException(e);
        }

        return null;
    }

    /**
     * Any failure is logged and returns null: no matching method, unusable arguments, or an
     * exception thrown by the target and wrapped in InvocationTargetException. With no arguments
     * both helpers yield null, which Method.invoke accepts for a parameterless method.
     */
    public static <T> T invokeMethod(Object object, String methodName, Object... args) {
        try {
            Class<?> clazz = object.getClass();

            Method method = getMethod(clazz, methodName, getTypes(args));

            Object[] arguments = replaceNullMarkers(args);

            return (T) method.invoke(object, arguments);
        } catch (Throwable e) {
            logException(e);
        }

        return null;
    }

    /**
     * Scans only methods declared on clazz itself and takes the first whose name and parameter
     * count match and whose every parameter accepts its argument type. If there is none, it
     * recurses into the superclass; interfaces are not searched. When two overloads both match,
     * the winner depends on the unspecified order of getDeclaredMethods.
     */
    public static Method getMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        Method foundMethod = null;

        Method[] methods = clazz.getDeclaredMethods();

        for (Method method : methods) {
            if (!method.getName().equals(methodName)) {
                continue;
            }

            Class<?>[] declaredParameterTypes = method.getParameterTypes();

            boolean match = false;

            if (declaredParameterTypes == null) {
                if (parameterTypes == null || parameterTypes.length == 0) {
                    match = true;
                }
            } else if (parameterTypes == null) {
                if (declaredParameterTypes.length == 0) {
                    match = true;
                }
            } else if (declaredParameterTypes.length == parameterTypes.length) {
                match = true;

                for (int i = 0; i < declaredParameterTypes.length; ++i) {
                    // int.class is not assignable from Integer.class, so both sides are normalised
                    // through wrapperToPrimitive before comparing. A null type (a null argument)
                    // fits any parameter but a primitive one.
                    if (parameterTypes[i] == null ? declaredParameterTypes[i].isPrimitive()
                            : !declaredParameterTypes[i].isAssignableFrom(parameterTypes[i])) {
                        // Example: a declared int with an Integer argument maps both to int and
                        // matches. A declared long with an Integer maps to long and int and fails.
                        // A declared int with a null argument looks up null, gets null and fails.
                        if (!wrapperToPrimitive.containsKey(declaredParameterTypes[i])) {
                            match = false;
                            break;
                        } else {
                            Class<?> primitiveDeclaredParameterType = wrapperToPrimitive.get(declaredParameterTypes[i]);

                            Class<?> primitiveParameterType = wrapperToPrimitive.get(parameterTypes[i]);

                            if (!primitiveDeclaredParameterType.equals(primitiveParameterType)) {
                                match = false;
                                break;
                            }
                        }
                    }
                }
            }

            if (match) {
                foundMethod = method;
                break;
            }
        }

        // Past Object a NoSuchMethodException is thrown that the compiler treats as unchecked, so
        // direct callers get it without a throws clause, while invokeMethod catches it.
        if (foundMethod == null) {
            if (clazz.getSuperclass() != null) {
                return getMethod(clazz.getSuperclass(), methodName, parameterTypes);
            } else {
                throw sneakyThrow(new NoSuchMethodException());
            }
        }

        foundMethod.setAccessible(true);

        return foundMethod;
    }

    /**
     * A null argument and a NullMarker both give a null type. Empty or null input gives null
     * rather than an empty array.
     */
    public static Class<?>[] getTypes(Object... args) {
        Class<?>[] types = null;

        if (args != null && args.length > 0) {
            types = new Class<?>[args.length];

            for (int i = 0; i < args.length; i++) {
                if (args[i] != null &&
                        (args[i] instanceof NullMarker)) {
                    types[i] = null;
                } else {
                    types[i] = args[i] == null ?
                            null :
                            args[i].getClass();
                }

            }
        }

        return types;
    }

    /**
     * Keeps the length of args, replacing each NullMarker with null and keeping every other
     * element, nulls included; empty or null input gives null.
     */
    public static Object[] replaceNullMarkers(Object... args) {
        Object[] arguments = null;

        if (args != null && args.length > 0) {
            arguments = new Object[args.length];

            for (int i = 0; i < args.length; i++) {
                if (args[i] != null && (args[i] instanceof NullMarker)) {
                    arguments[i] = null;
                } else {
                    arguments[i] = args[i];
                }
            }
        }

        return arguments;
    }

    /**
     * Sets with a null target, so only a static field can be written. An instance field makes
     * Field.set throw NullPointerException, which is logged like a wrong-typed value.
     */
    public static void setField(Class<?> clazz, String fieldName, Object value) {
        Field field = null;
        try {
            while (field == null) {
                try {
                    field = clazz.getDeclaredField(fieldName);
                } catch (NoSuchFieldException e) {
                    clazz = clazz.getSuperclass();
                }

                if (clazz == null) {
                    throw new NoSuchFieldException();
                }
            }

            field.setAccessible(true);

            field.set(null, value);
        } catch (Throwable e) {
            logException(e);
        }
    }

    /**
     * Maps each wrapper and each primitive to its primitive, so both sides of a parameter
     * comparison reduce to the same key. void is absent, and null or any other type maps to null.
     */
    public final static Map<Class<?>, Class<?>> wrapperToPrimitive = new HashMap<>();

    static {
        wrapperToPrimitive.put(Boolean.class, boolean.class);
        wrapperToPrimitive.put(Byte.class, byte.class);
        wrapperToPrimitive.put(Character.class, char.class);
        wrapperToPrimitive.put(Short.class, short.class);
        wrapperToPrimitive.put(Integer.class, int.class);
        wrapperToPrimitive.put(Float.class, float.class);
        wrapperToPrimitive.put(Long.class, long.class);
        wrapperToPrimitive.put(Double.class, double.class);

        wrapperToPrimitive.put(boolean.class, boolean.class);
        wrapperToPrimitive.put(byte.class, byte.class);
        wrapperToPrimitive.put(char.class, char.class);
        wrapperToPrimitive.put(short.class, short.class);
        wrapperToPrimitive.put(int.class, int.class);
        wrapperToPrimitive.put(float.class, float.class);
        wrapperToPrimitive.put(long.class, long.class);
        wrapperToPrimitive.put(double.class, double.class);
    }

    /**
     * An instance among invokeMethod's arguments stands for a null argument: its type and its
     * value both become null. The type parameter is not used.
     */
    public static class NullMarker<NullType> {
    }

    /**
     * Hands the full stack trace to LogUtils.error under the tag JavaCalls; every failure caught
     * in this class ends here.
     */
    public static void logException(Throwable e) {
        LogUtils.error("JavaCalls", Log.getStackTraceString(e));
    }

    // 抛出受检异常而无需在方法签名中声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // checked exception passes unchanged. The RuntimeException return type only lets callers
        // write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
