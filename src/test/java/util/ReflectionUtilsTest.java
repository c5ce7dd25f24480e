package util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ReflectionUtilsTest {
    static class Parent {
        private String secret = "hidden";

        private int twice(int n) {
            return n * 2;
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
}
