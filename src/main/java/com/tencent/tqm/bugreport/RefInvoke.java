/*
 * Wraps Java reflection so callers can call public methods and read or write declared fields by
 * class name or Class object. Each helper looks up the member and then calls or accesses it; the
 * string overloads first resolve the class with Class.forName. Every reflection exception goes to
 * the caller. The field helpers call setAccessible(true), so private fields can be reached. The
 * method helpers use getMethod, which finds only public methods, including inherited ones.
 */
package com.tencent.tqm.bugreport;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射辅助工具类
 * 通过反射调用指定类的方法以及赋值
 *
 */
public class RefInvoke {

    /**
     * 调用类的静态方法
     */
    public static Object invokeStaticMethod(String class_name, String method_name, Class<?>[] paramTypes,
                                            Object[] paramValues) throws ClassNotFoundException, NoSuchMethodException,
            IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        // Class.forName initializes the class on first load, so its static initializers run here
        // if they have not run already.
        Class obj_class = Class.forName(class_name);
        // paramTypes must match the declared types exactly, e.g. int.class and not Integer.class
        // for an int parameter; otherwise NoSuchMethodException is thrown.
        Method method = obj_class.getMethod(method_name, paramTypes);
        // A null receiver works only for a static method; any exception the target throws arrives
        // wrapped in InvocationTargetException.
        return method.invoke(null, paramValues);
    }

    /**
     * 调用method
     */
    public static Object invokeMethod(String class_name, String method_name, Object obj, Class<?>[] paramTypes,
                                      Object[] valueTypes) throws ClassNotFoundException, NoSuchMethodException,
            IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        Class obj_class = Class.forName(class_name);
        Method method = obj_class.getMethod(method_name, paramTypes);
        // obj must be an instance of class_name when the method is non-static; for a static method
        // it is ignored.
        return method.invoke(obj, valueTypes);
    }

    /**
     * 调用method
     */
    public static Object invokeMethod(Class<?> cls, String method_name, Object obj, Class<?>[] paramTypes,
                                      Object[] valueTypes) throws NoSuchMethodException, IllegalArgumentException,
            IllegalAccessException, InvocationTargetException {
        // Same lookup as the string overload, but without Class.forName, so ClassNotFoundException
        // cannot occur.
        Method method = cls.getMethod(method_name, paramTypes);
        return method.invoke(obj, valueTypes);
    }

    /**
     * 获取成员变量的值
     */
    public static Object getFieldObject(String class_name, Object obj, String fieldName) throws NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException, ClassNotFoundException {
        Class obj_class = Class.forName(class_name);
        // getDeclaredField searches only fields declared on this exact class, not fields inherited
        // from a superclass.
        Field field = obj_class.getDeclaredField(fieldName);
        // Lifts the private and protected access checks so non-public fields can be read.
        field.setAccessible(true);
        return field.get(obj);
    }

    /**
     * 获取类的静态成员变量的值
     */
    public static Object getStaticFieldObject(String class_name, String fieldName) throws ClassNotFoundException,
            NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Class obj_class = Class.forName(class_name);
        Field field = obj_class.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * 给成员变量赋值
     */
    public static void setFieldObject(String class_name, String fieldName, Object obj, Object fieldValue)
            throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException, ClassNotFoundException {
        Class obj_class = Class.forName(class_name);
        Field field = obj_class.getDeclaredField(fieldName);
        field.setAccessible(true);
        // For primitive fields, set unboxes fieldValue; a value of the wrong type throws
        // IllegalArgumentException.
        field.set(obj, fieldValue);
    }

    /**
     * 给类的静态成员变量赋值
     */
    public static void setStaticFieldObject(String class_name, String fieldName, Object fieldValue)
            throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException, ClassNotFoundException {
        Class obj_class = Class.forName(class_name);
        Field field = obj_class.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, fieldValue);
    }
}
