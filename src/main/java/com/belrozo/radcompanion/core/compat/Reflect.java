/*
 * Null-safe reflection for the optional-mod bridges: every lookup and call answers null instead of
 * throwing, so callers can chain them without checks. Members are found on the class and its
 * supertypes, public or not, and made accessible. Counters of lookups, misses and failed calls
 * feed the one line /rad doctor prints.
 */
package com.belrozo.radcompanion.core.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicLong;

/** Reflection helpers that never throw. */
public final class Reflect {
    private static final AtomicLong LOOKUPS = new AtomicLong();
    private static final AtomicLong MISSES = new AtomicLong();
    private static final AtomicLong CALLS = new AtomicLong();
    private static final AtomicLong FAILED_CALLS = new AtomicLong();

    private Reflect() {}

    /** The class with this binary name ({@code a.b.Outer$Inner}), or null. */
    public static Class<?> cls(String binaryName) {
        LOOKUPS.incrementAndGet();
        if (binaryName == null) return miss();
        try {
            return Class.forName(binaryName, false, Reflect.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return miss();
        }
    }

    /** A method of {@code owner} or its supertypes (public, inherited, or declared non-public), or null. */
    public static Method method(Class<?> owner, String name, Class<?>... params) {
        LOOKUPS.incrementAndGet();
        if (owner == null || name == null) return miss();
        try {
            return accessible(owner.getMethod(name, params));
        } catch (NoSuchMethodException | SecurityException | LinkageError ignored) {
            // not public: look through the declared methods up the chain
        }
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            try {
                return accessible(c.getDeclaredMethod(name, params));
            } catch (NoSuchMethodException | SecurityException | LinkageError ignored) {
                // try the superclass
            }
        }
        return miss();
    }

    /** A field of {@code owner} or its superclasses (public or not), or null. */
    public static Field field(Class<?> owner, String name) {
        LOOKUPS.incrementAndGet();
        if (owner == null || name == null) return miss();
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            try {
                return accessible(c.getDeclaredField(name));
            } catch (NoSuchFieldException | SecurityException | LinkageError ignored) {
                // try the superclass
            }
        }
        try {
            return accessible(owner.getField(name)); // a public interface constant
        } catch (NoSuchFieldException | SecurityException | LinkageError e) {
            return miss();
        }
    }

    /** The field's value on {@code target} (null for a static field), or null. */
    public static Object get(Field f, Object target) {
        if (f == null) return null;
        CALLS.incrementAndGet();
        try {
            return f.get(target);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            FAILED_CALLS.incrementAndGet();
            return null;
        }
    }

    /** The method's result on {@code target} (null for a static method); null for void, a null method or a failed call. */
    public static Object invoke(Method m, Object target, Object... args) {
        if (m == null) return null;
        CALLS.incrementAndGet();
        try {
            return m.invoke(target, args);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            FAILED_CALLS.incrementAndGet();
            return null;
        }
    }

    /** One line for {@code /rad doctor}. */
    public static String stats() {
        return LOOKUPS.get() + " lookup(s), " + MISSES.get() + " miss(es), "
                + CALLS.get() + " call(s), " + FAILED_CALLS.get() + " failed";
    }

    private static <T extends java.lang.reflect.AccessibleObject> T accessible(T member) {
        try {
            member.setAccessible(true);
        } catch (RuntimeException ignored) {
            // a module-protected member stays as it is; public ones still work
        }
        return member;
    }

    private static <T> T miss() {
        MISSES.incrementAndGet();
        return null;
    }
}
