package com.renrelin.excel.utils;

import com.alibaba.excel.exception.ExcelRuntimeException;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * <p>Util: reflection based conversion between maps, strings and beans.</p>
 */
public class MapToBeanUtil {


    /**
     * Creates a new instance of the given class via its no-arg constructor.
     */
    public static <T> T newInstance(Class<T> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            // Wraps any reflection failure, such as a missing no-arg constructor or a constructor
            // that throws, in an unchecked exception.
            throw new ExcelRuntimeException("Failed to instantiate " + clazz, e);
        }
    }

    /**
     * Creates a bean of the given class and fills its fields from the map entries.
     */
    @Deprecated
    public static <T> T mapToBean(Map<String, Object> map, Class<T> beanClass) {
        T bean = newInstance(beanClass);

        // Keys that match no field are skipped without error. A value that cannot be converted
        // throws, which aborts the whole bean.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String fieldName = entry.getKey();
            Object fieldValue = entry.getValue();
            setFieldValue(bean, fieldName, fieldValue);
        }

        return bean;
    }

    /**
     * Checks whether the class or one of its superclasses declares the field.
     */
    public static boolean hasField(Class<?> beanClass, String name) {
        // Walks up to Object, so inherited private fields count as present. Interface fields are
        // never checked.
        Class<?> clazz = beanClass;
        for (; ; ) {
            try {
                clazz.getDeclaredField(name);
                return true;
            } catch (NoSuchFieldException e) {
                if (clazz.getSuperclass() == null) {
                    return false;
                }
                clazz = clazz.getSuperclass();
            }
        }
    }

    /**
     * Get object value by class and field name.
     */
    public static Object getFieldValue(Object obj, String fieldName) {
        // Reads private and inherited fields through setAccessible. A name that exists nowhere in
        // the hierarchy throws instead of returning null.
        if (obj == null || fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Object and fieldName must not be null or empty.");
        }

        Class<?> clazz = obj.getClass();
        for (; ; ) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(obj);
            } catch (NoSuchFieldException e) {
                if (clazz.getSuperclass() == null) {
                    throw new ExcelRuntimeException("Field '" + fieldName + "' not found in class " + clazz.getName(), e);
                }
                clazz = clazz.getSuperclass();
            } catch (IllegalAccessException e) {
                throw new ExcelRuntimeException("Cannot access field '" + fieldName + "' in class " + clazz.getName(), e);
            }
        }
    }

    /**
     * Sets a field value on obj, converting the value to the field type when needed.
     *
     * @param obj       obj
     * @param fieldName field name
     * @param value     new value
     * @return whether the field was found and set
     */
    @Deprecated
    public static boolean setFieldValue(Object obj, String fieldName, Object value) {
        if (obj == null || fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Object and fieldName must not be null or empty.");
        }

        Class<?> clazz = obj.getClass();

        // The upfront hierarchy check means an unknown field returns false and never throws.
        if (hasField(clazz, fieldName)) {
            while (true) {
                try {
                    Field field = clazz.getDeclaredField(fieldName);
                    field.setAccessible(true);
                    // Values that are not exactly the field type are converted through their
                    // String form. Primitive fields therefore always go through conversion and
                    // fail as unsupported, for example an Integer value on an int field.
                    if (value != null && !value.getClass().equals(field.getType()))
                        // convert to the field type
                        value = convertValue(field.getType(), String.valueOf(value));
                    field.set(obj, value);
                    return true;
                } catch (NoSuchFieldException e) {
                    if (clazz.getSuperclass() == null) {
                        return false;
                    }
                    clazz = clazz.getSuperclass();
                } catch (Exception e) {
                    // Conversion errors such as a bad number or date format end up here wrapped.
                    // An unsupported field type ends up here too.
                    throw new ExcelRuntimeException("Failed to set value for field '" + fieldName + "'", e);
                }
            }
        }
        return false;
    }

    /**
     * Converts a string value according to the field type.
     *
     * @param fieldType field type
     * @param valueStr  value as string
     * @return converted value
     */
    public static Object convertValue(Class<?> fieldType, String valueStr) {
        // Only boxed types are handled. Number parsing throws on blank or malformed text, while
        // Boolean.parseBoolean returns false for anything other than "true" in any letter case.
        if (fieldType == String.class) {
            return valueStr;
        } else if (fieldType == BigDecimal.class) {
            return new BigDecimal(valueStr);
        } else if (fieldType == LocalDate.class) {
            // Accepts only ISO dates such as 2024-03-05, with a four-digit year and two-digit
            // month and day.
            return LocalDate.parse(valueStr, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        } else if (fieldType == Boolean.class) {
            return Boolean.parseBoolean(valueStr);
        } else if (fieldType == Integer.class) {
            return Integer.parseInt(valueStr);
        } else if (fieldType == Long.class) {
            return Long.parseLong(valueStr);
        } else if (fieldType == Double.class) {
            return Double.parseDouble(valueStr);
        } else {
            throw new IllegalArgumentException("Unsupported type conversion for type: " + fieldType);
        }
    }
}
