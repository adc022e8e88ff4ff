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
    public static Object invokeStaticMethod(String class_name, String method_name, Class<?>[] pareTyples,
                                            Object[] pareVaules) throws ClassNotFoundException, NoSuchMethodException,
            IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        // Class.forName loads and initializes the class, so its static initializers run on the
        // first call.
        Class obj_class = Class.forName(class_name);
        // getMethod finds only public methods, including inherited ones, and the parameter types
        // must match exactly.
        Method method = obj_class.getMethod(method_name, pareTyples);
        // A null receiver works only for static methods, and exceptions thrown by the target
        // arrive wrapped in InvocationTargetException.
        return method.invoke(null, pareVaules);
    }

    /**
     * 调用method
     */
    public static Object invokeMethod(String class_name, String method_name, Object obj, Class<?>[] pareTyples,
                                      Object[] valueTypes) throws ClassNotFoundException, NoSuchMethodException,
            IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        Class obj_class = Class.forName(class_name);
        Method method = obj_class.getMethod(method_name, pareTyples);
        return method.invoke(obj, valueTypes);
    }

    /**
     * 调用method
     */
    public static Object invokeMethod(Class<?> cls, String method_name, Object obj, Class<?>[] pareTyples,
                                      Object[] valueTypes) throws NoSuchMethodException, IllegalArgumentException,
            IllegalAccessException, InvocationTargetException {
        // This does the same lookup as the name-based overload but takes the Class directly, so no
        // class loading happens here.
        Method method = cls.getMethod(method_name, pareTyples);
        return method.invoke(obj, valueTypes);
    }

    /**
     * 获取成员变量的值
     */
    public static Object getFieldObject(String class_name, Object obj, String filedName) throws NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException, ClassNotFoundException {
        Class obj_class = Class.forName(class_name);
        // getDeclaredField sees fields of any visibility declared on this class only, not
        // inherited ones.
        Field field = obj_class.getDeclaredField(filedName);
        // This is needed to read private or protected fields.
        field.setAccessible(true);
        return field.get(obj);
    }

    /**
     * 获取类的静态成员变量的值
     */
    public static Object getStaticFieldObject(String class_name, String filedName) throws ClassNotFoundException,
            NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Class obj_class = Class.forName(class_name);
        Field field = obj_class.getDeclaredField(filedName);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * 给成员变量赋值
     */
    public static void setFieldObject(String class_name, String filedName, Object obj, Object filedVaule)
            throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException, ClassNotFoundException {
        Class obj_class = Class.forName(class_name);
        Field field = obj_class.getDeclaredField(filedName);
        field.setAccessible(true);
        field.set(obj, filedVaule);
    }

    /**
     * 给类的静态成员变量赋值
     */
    public static void setStaticFieldObject(String class_name, String filedName, Object filedVaule)
            throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException, ClassNotFoundException {
        Class obj_class = Class.forName(class_name);
        Field field = obj_class.getDeclaredField(filedName);
        field.setAccessible(true);
        // A static final field is rejected with IllegalAccessException even after setAccessible.
        field.set(null, filedVaule);
    }
}
