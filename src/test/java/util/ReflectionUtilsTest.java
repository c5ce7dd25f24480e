/*
 * Tests ReflectionUtils on a Child that declares nothing itself, so every lookup must reach
 * Parent's private members: a field read, a call whose Integer argument must fit an int parameter,
 * and calls that pass null either bare or as a NullMarker.
 */
package util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ReflectionUtilsTest {
    static class Parent {
        private String secret = "hidden";

        private int twice(int n) {
            return n * 2;
        }

        private String orDefault(String s) {
            return s == null ? "default" : s;
        }
    }

    static class Child extends Parent {
    }

    @Test
    public void readsParentsPrivateField() {
        assertEquals("hidden", ReflectionUtils.<String>getField(new Child(), "secret"));
    }

    @Test
    public void callsIntMethodWithInteger() {
        assertEquals(Integer.valueOf(42), ReflectionUtils.<Integer>invokeMethod(new Child(), "twice", Integer.valueOf(21)));
    }

    @Test
    public void passesNullArgumentAndNullMarker() {
        // The cast to Object makes Java pass a one-element array holding null rather than a null
        // varargs array.
        assertEquals("default", ReflectionUtils.<String>invokeMethod(new Child(), "orDefault", (Object) null));
        assertEquals("default", ReflectionUtils.<String>invokeMethod(new Child(), "orDefault", new ReflectionUtils.NullMarker<String>()));
    }
}
