// Stand-in for Cloud Firestore (firebase-firestore, not served here): its CustomClassMapper,
// which turns objects into document maps by their getters (getX / isX gives "x") and back by
// their setters, with whole numbers kept as Long and the others as Double.
package com.google.firebase.firestore;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

class CustomClassMapper {

    @SuppressWarnings("unchecked")
    static Map<String, Object> toMap(Object object) {
        Object converted = convert(object);
        if (!(converted instanceof Map)) {
            throw new IllegalArgumentException("Not a document: " + object);
        }
        return (Map<String, Object>) converted;
    }

    static Object convert(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        } else if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        } else if (value instanceof Number) {
            return ((Number) value).longValue();
        } else if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys are turned into strings by toString here, whereas Firestore rejects a map
                // whose keys are not strings.
                map.put(entry.getKey().toString(), convert(entry.getValue()));
            }
            return map;
        } else if (value instanceof Collection) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(convert(item));
            }
            return list;
        }
        // Only public getters are read here, while Firestore also writes public fields and honours
        // its annotations such as @Exclude and @PropertyName.
        Map<String, Object> map = new LinkedHashMap<>();
        for (Method method : value.getClass().getMethods()) {
            String name = method.getName();
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                    || method.getDeclaringClass() == Object.class) {
                continue;
            }
            if (name.startsWith("get") && name.length() > 3) {
                map.put(propertyName(name.substring(3)), convert(invoke(method, value)));
            } else if (name.startsWith("is") && name.length() > 2
                    && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
                map.put(propertyName(name.substring(2)), convert(invoke(method, value)));
            }
        }
        return map;
    }

    static <T> T toObject(Map<String, Object> data, Class<T> valueType) {
        T object;
        try {
            java.lang.reflect.Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("No empty constructor in " + valueType.getName(), e);
        }
        for (Method method : valueType.getMethods()) {
            String name = method.getName();
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 1
                    || !name.startsWith("set") || name.length() == 3) {
                continue;
            }
            String property = propertyName(name.substring(3));
            if (data.containsKey(property)) {
                // Apart from number conversion, the stored value is passed on as it is, so a
                // setter taking a custom class gets the raw Map here, whereas Firestore converts
                // it to the setter's type.
                invoke(method, object, toType(data.get(property), method.getParameterTypes()[0]));
            }
        }
        return object;
    }

    private static Object toType(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == long.class || type == Long.class) {
                return number.longValue();
            } else if (type == int.class || type == Integer.class) {
                return number.intValue();
            } else if (type == double.class || type == Double.class) {
                return number.doubleValue();
            } else if (type == float.class || type == Float.class) {
                return number.floatValue();
            }
        }
        return value;
    }

    /** "Osgb_10k" gives "osgb_10k", "URL" gives "url": the leading capitals are lowered. */
    private static String propertyName(String name) {
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static Object invoke(Method method, Object target, Object... arguments) {
        try {
            return method.invoke(target, arguments);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
