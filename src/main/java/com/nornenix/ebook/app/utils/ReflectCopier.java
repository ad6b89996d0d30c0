package com.nornenix.ebook.app.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Copies values from one object to another through getters and setters, matching fields by name.
 */
public class ReflectCopier {
	/** getFieldValue's answer when the object has no such getter: the target field is left as it is. */
	private static final Object NO_GETTER = new Object();

	/**
	 * Only fields declared directly on each class are matched, so inherited fields are not copied.
	 * The field named "id" is always skipped, and a field of source that target lacks is ignored.
	 */
	public static void copyFields(Object source, Object target)  throws ClassNotFoundException {
		Class<?> classA=Class.forName(source.getClass().getName()), classB = Class.forName(target.getClass().getName());;
		
        //获取A的全部属性
        Field[] fields = classA.getDeclaredFields();
        Field[] fieldsB = classB.getDeclaredFields();
        ReflectCopier copier = new ReflectCopier();
        //遍历该对象的全部属性
        for (Field field : fields){
        	if (field.getName().equals("id"))
        		continue;
            //获取字段名称
            String name = field.getName();
            
            //调用getter方法获取属性值
            Object value = copier.getFieldValue(source, name, null);
            if (value == NO_GETTER)
            	continue;
            for (Field fieldB : fieldsB){
                if (field.getName().equals(fieldB.getName())){
                    //调用setter方法设置属性值
                    copier.setFieldValue(target, fieldB.getName(), new Object[]{value});
                }
            }
            
        }
	}
	
	 /**
	  * get 属性值
	  * @param bean 对象
	  * @param fieldName 属性名
	  * @param paramValues 未使用
	  * @return 属性值，没有这个getter时是NO_GETTER
	  */
	    private Object getFieldValue(Object bean, String fieldName, Object[] paramValues)
	    {
	        Class<?> beanClass;
	        Object returnValue = "";

	        // Example: "novelId" becomes "NovelId", so the method looked up is getNovelId. Only
	        // get-prefixed getters declared on the object's own class are found.
	        fieldName = fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);

	        try
	        {
	            String aimMethodName = "get" + fieldName;

	            // 反射得到bean的类型.
	            String beanType=bean.getClass().getName();
	            beanClass = Class.forName(beanType);

	            Method readMethod = beanClass.getDeclaredMethod(aimMethodName);
	            returnValue = readMethod.invoke(bean);
	        }
	        catch (final Exception e)
	        {
	            // 输出异常信息.
	            e.printStackTrace();
	            return NO_GETTER;
	        }

	        return returnValue;
	    }

	    /**
	     * set 属性值
	     * @param bean set对象
	     * @param fieldName 属性名
	     * @param paramValues 属性值
	     * @return setter 的返回值
	     */
	    private Object setFieldValue(Object bean, String fieldName, Object[] paramValues)
	    {
	        Class<?> beanClass;
	        Object returnValue = "";

	        String capitalizedName = fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);

	        try
	        {
	            String aimMethodName = "set" + capitalizedName;

	            // 反射得到bean的类型.
	            beanClass = Class.forName(bean.getClass().getName());

	            Class[] paramClass = new Class[1];
	            // The setter's parameter type must match the declared field type exactly.
	            paramClass[0] = beanClass.getDeclaredField(fieldName).getType();
	            Method setter = beanClass.getDeclaredMethod(aimMethodName, paramClass);

	            returnValue = setter.invoke(bean, paramValues);

	        }
	        catch (Exception e)
	        {
	            // 输出异常信息.
	            e.printStackTrace();
	            // Returns "" on any failure, so a caller cannot tell it apart from a setter that
	            // returned "".
	            return "";
	        }

	        return returnValue;
	    }
}
