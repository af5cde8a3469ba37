package ads.ui;

import java.lang.reflect.Method;

public final class ReflectUtil {
    public static Object invokeStatic(Class<?> clazz, String method, Object... args) {
        Object result = null;

        try {
            Class<?>[] parameterTypes = null;
            try {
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
                }
            }

            if (hasMethod) {
                Method methodInstance = null;
                try {
                    methodInstance = clazz.getDeclaredMethod(method, parameterTypes);
                    if (methodInstance != null) {
                        methodInstance.setAccessible(true);
                    }
                } catch (Exception ignored) {
                }
                if (methodInstance != null) {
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
