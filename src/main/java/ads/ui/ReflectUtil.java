/*
 * Reflection helpers. invokeStatic looks up a method by name using the runtime classes of its
 * arguments and calls it with a null receiver. loadClass wraps Class.forName and returns null on
 * failure. invokeStatic swallows every Throwable, so null can mean no method was found, the call
 * failed, or the method returned null or nothing.
 */
package ads.ui;

import java.lang.reflect.Method;

public final class ReflectUtil {
    public static Object invokeStatic(Class<?> clazz, String method, Object... args) {
        Object result = null;

        try {
            Class<?>[] parameterTypes = null;
            try {
                // Types are exact runtime classes, so a method declared with a supertype or
                // interface parameter does not match. A null argument throws here and leaves
                // parameterTypes null, which the lookups treat as an empty list.
                parameterTypes = new Class[args.length];
                int index = 0;
                int length = args.length;

                while (index < length) {
                    parameterTypes[index] = args[index].getClass();
                    index++;
                }
            } catch (Throwable ignored) {
                parameterTypes = null;
            }

            // This pass only sets hasMethod; the method is looked up again below with
            // parameterTypes, which may by then hold primitive types.
            boolean hasMethod = false;
            try {
                Method found = clazz.getDeclaredMethod(method, parameterTypes);
                if (found != null) {
                    hasMethod = true;
                }
            } catch (Throwable ignored) {
                try {
                    Method found = clazz.getMethod(method, parameterTypes);
                    if (found != null) {
                        hasMethod = true;
                    }
                } catch (Throwable ignoredAgain) {
                    // Boxed arguments also stand for primitive parameters, e.g. an Integer for an
                    // int: look again with each wrapper's primitive type.
                    for (int i = 0; i < parameterTypes.length; i++) {
                        try {
                            parameterTypes[i] = (Class<?>) parameterTypes[i].getField("TYPE").get(null);
                        } catch (Throwable notAWrapper) {
                        }
                    }
                    try {
                        hasMethod = clazz.getDeclaredMethod(method, parameterTypes) != null;
                    } catch (Throwable notDeclared) {
                        // If this lookup fails too, its exception reaches the outer catch and the
                        // call returns null.
                        hasMethod = clazz.getMethod(method, parameterTypes) != null;
                    }
                }
            }

            if (hasMethod) {
                Method methodInstance = null;
                try {
                    methodInstance = clazz.getDeclaredMethod(method, parameterTypes);
                    if (methodInstance != null) {
                        // setAccessible lets a private or protected declared method be invoked.
                        methodInstance.setAccessible(true);
                    }
                } catch (Exception ignored) {
                    // A public method that the class inherits is found only here.
                    methodInstance = clazz.getMethod(method, parameterTypes);
                }
                if (methodInstance != null) {
                    // With a null receiver only static methods can succeed; calling an instance
                    // method throws, and the outer catch turns that into null.
                    result = methodInstance.invoke(null, args);
                }
            }
        } catch (Throwable ignored) {
        }

        return result;
    }

    public static Class<?> loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
