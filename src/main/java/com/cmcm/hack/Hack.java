/*
 * Wraps java.lang.reflect lookups in small objects. forName yields a ClassReflector, which builds
 * FieldAccessor and MethodInvoker objects that resolve declared members and make them accessible
 * as soon as they are constructed. Each lookup failure becomes a HackException and goes to
 * handleFailure. handleFailure throws it unchecked unless failureHandler accepts it, in which case
 * the wrapper is left holding a null class, field or method. Wrappers built on a null class hold
 * null members and report nothing.
 */
package com.cmcm.hack;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Hack provides an object oriented wrapper to reflection. Lookup failures are
 * passed to the {@link AssertionFailureHandler}; without one they are thrown
 * as {@link ReflectionErrors.HackException}.
 * <pre>
 * Hack.ClassReflector&lt;Object&gt; clazz = Hack.forName("android.app.ActivityThread");
 * Hack.MethodInvoker method = clazz.getMethod("currentActivityThread");
 * Object response = method.invoke(null);
 * </pre>
 */
public class Hack {
    /** used to dictate what should happen when assertions fail */
    public static interface AssertionFailureHandler {
        /**
         * Returning true suppresses the failure; returning false, or having no handler set, makes
         * handleFailure throw it.
         */
        boolean handle(ReflectionErrors.HackException failure);
    }

    /** Holds the exception type used for reflection failures */
    public static abstract class ReflectionErrors {
        /**
         * Extends Throwable rather than Exception, so catch (Exception) clauses do not catch it;
         * callers need a separate clause for it.
         */
        public static class HackException extends Throwable {
            public HackException(String message) {
                super(message);
            }

            public HackException(Exception e) {
                super(e);
            }

            @Override
            public String toString() {
                // When a cause is wrapped, the text is this class name followed by the cause's own
                // toString, for example "...HackException: java.lang.ClassNotFoundException: x".
                return getCause() != null ? getClass().getName() + ": " + getCause()
                        : super.toString();
            }

            private static final long serialVersionUID = 1L;

            /**
             * Context about the failed lookup, filled in by the member wrappers before the failure
             * is handled.
             */
            private Class<?> ownerClass;

            private String methodName;

            private String fieldName;

            public void setOwnerClass(Class<?> ownerClass) {
                this.ownerClass = ownerClass;
            }

            public void setMethodName(String methodName) {
                this.methodName = methodName;
            }

            public void setFieldName(String fieldName) {
                this.fieldName = fieldName;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> ClassReflector<T> forName(String canonicalName) {
        try {
            // The cast is unchecked, so a wrong T is not detected here and only shows up later,
            // when the class is used.
            return new ClassReflector<T>((Class<T>)Class.forName(canonicalName));
        } catch (final Exception e) {
            handleFailure(new ReflectionErrors.HackException(e));
        }
        // Reached only when the failure handler suppressed the error; the wrapper then holds a
        // null class.
        return new ClassReflector<T>((Class<T>)null);
    }

    private static AssertionFailureHandler failureHandler;

    /**
     * Throws unless a handler is set and returns true, so callers continue past this call only
     * when the failure was suppressed.
     */
    private static void handleFailure(final ReflectionErrors.HackException exception) {
        if (failureHandler == null || !failureHandler.handle(exception)) {
            throw sneakyThrow(exception);
        }
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Because of erasure the cast to T is never checked, so any Throwable is thrown as-is
        // without a throws clause; the RuntimeException return type lets callers write "throw
        // sneakyThrow(x)" so the compiler treats that line as a throw.
        throw (T) throwable;
    }

    /**
     * Wraps a class; the class may be null, in which case the fields and
     * methods it returns wrap null too.
     *
     * @param <C> the wrapped class
     */
    public static class ClassReflector<C> {
        /**
         * May be null after a suppressed forName failure; the member wrappers then hold null too.
         */
        protected Class<C> clazz;

        public ClassReflector(final Class<C> clazz) {
            this.clazz = clazz;
        }

        public Class<C> getTargetClass() {
            return clazz;
        }

        @SuppressWarnings("unchecked")
        public FieldAccessor<C, Object> getField(final String fieldName) {
            // A modifiers argument of 0 skips the modifier check in FieldAccessor.
            return new Hack.FieldAccessor<C, Object>((Class<C>)clazz, fieldName, 0);
        }

        /**
         * Returns a reference to a method, this method is never null.
         */
        public MethodInvoker getMethod(final String methodName,
                                       final Class<?>... parameterClasses) {
            // Only methods declared on this exact class are found, because the lookup uses
            // getDeclaredMethod, which ignores inherited ones.
            return new Hack.MethodInvoker((Class<C>)clazz, methodName, parameterClasses, 0);
        }
    }

    public static class MethodInvoker {
        protected final Method method;

        /**
         * An IllegalAccessException is printed and yields null. Any other Throwable, including an
         * InvocationTargetException wrapping whatever the target threw and a NullPointerException
         * when method is null, is rethrown unchanged.
         */
        public Object invoke(final Object owner, final Object... params) {
            try {
                try {
                    return method.invoke(owner, params);
                } catch (final IllegalAccessException e) {
                    e.printStackTrace();
                }
            } catch (final Throwable e) {
                throw sneakyThrow(e);
            }
            return null;
        }

        @SuppressWarnings("unchecked")
        MethodInvoker(final Class<?> fromClass, final String name, final Class<?>[] parameterClasses,
                      final int modifiers) {

            // A null class gives a null method with no failure reported; the error only surfaces
            // when invoke is called.
            if (fromClass == null) {
                this.method = null;
            } else {
                Method m = null;
                try {
                    m = fromClass.getDeclaredMethod(name, parameterClasses);
                    // All bits in modifiers must be present. For example, with Modifier.STATIC (8)
                    // on an instance method, 0 & 8 != 8 and the lookup fails. A thrown
                    // HackException is not an Exception, so it skips the catch clause below.
                    if (modifiers > 0 && (m.getModifiers() & modifiers) != modifiers) {
                        handleFailure(new ReflectionErrors.HackException(m + " does not match modifiers: " + modifiers));
                    }
                    // Makes private and otherwise inaccessible methods callable through invoke.
                    m.setAccessible(true);
                } catch (final Exception e) {
                    final ReflectionErrors.HackException error = new ReflectionErrors.HackException(e);
                    error.setOwnerClass(fromClass);
                    error.setMethodName(name);
                    handleFailure(error);
                } finally {
                    // The finally block assigns the final field once on every path: the method
                    // found, or null when the lookup failed and the handler suppressed the
                    // failure.
                    this.method = m;
                }
            }
        }
    }

    public static class FieldAccessor<C, T> {
        private final Field field;

        FieldAccessor(final Class<C> classOfT, final String fieldName,
                      final int modifiers) {
            // As in MethodInvoker, a null class yields a null field without reporting a failure.
            if (classOfT == null) {
                this.field = null;
            } else {
                Field f = null;
                try {
                    f = classOfT.getDeclaredField(fieldName);
                    if (modifiers > 0 && (f.getModifiers() & modifiers) != modifiers) {
                        handleFailure(new ReflectionErrors.HackException(f + " does not match modifiers: " + modifiers));
                    }
                    f.setAccessible(true);
                } catch (final Exception e) {
                    final ReflectionErrors.HackException error = new ReflectionErrors.HackException(e);
                    error.setOwnerClass(classOfT);
                    error.setFieldName(fieldName);
                    handleFailure(error);
                } finally {
                    this.field = f;
                }
            }
        }

        /**
         * asserts if the generic type argument matches and returns itself to
         * ensure object is never null
         *
         * @param castToTypeClass
         *           asserted tip of field type
         * @return reference to itself
         */
        @SuppressWarnings("unchecked")
        public <T2> FieldAccessor<C, T2> castTo(final Class<T2> castToTypeClass) {
            // Only checks and casts; the same object is returned. A field type that cannot be
            // assigned to castToTypeClass goes to handleFailure wrapped around a
            // ClassCastException.
            if (field != null && !castToTypeClass.isAssignableFrom(field.getType())) {
                handleFailure(new ReflectionErrors.HackException(new ClassCastException(field + " is not of type "
                        + castToTypeClass)));
            }
            return (FieldAccessor<C, T2>)this;
        }

        @SuppressWarnings("unchecked")
        public T get(final C object) {
            Object result = null;
            try {
                // A null field throws NullPointerException here, which is not caught; an
                // IllegalAccessException is printed and null is returned.
                result = field.get(object);
            } catch (final IllegalAccessException e) {
                e.printStackTrace();
            }
            return (T)result;
        }
    }
}
