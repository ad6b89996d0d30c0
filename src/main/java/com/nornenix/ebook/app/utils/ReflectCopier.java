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
	 * The field named "id" is always skipped, and a field of a that b lacks is ignored.
	 */
	public static void copyFields(Object a, Object b)  throws ClassNotFoundException {
		Class<?> classA=Class.forName(a.getClass().getName()), classB = Class.forName(b.getClass().getName());;
		
        //获取A的全部属性
        Field[] fields = classA.getDeclaredFields();
        Field[] fieldsB = classB.getDeclaredFields();
        ReflectCopier pu = new ReflectCopier();
        //遍历该对象的全部属性
        for (Field field : fields){
        	if (field.getName().equals("id"))
        		continue;
            //获取字段名称
            String name = field.getName();
            
            //调用getter方法获取属性值
            Object value = pu.getFieldValue(a, name, null);
            if (value == NO_GETTER)
            	continue;
            for (Field fieldB : fieldsB){
                if (field.getName().equals(fieldB.getName())){
                    //调用setter方法设置属性值
                    pu.setFieldValue(b, fieldB.getName(), new Object[]{value});
                }
            }
            
        }
	}
	
	 /**
	  * get 属性值
	  * @param context 对象
	  * @param fieldName 属性名
	  * @param paramValues 未使用
	  * @return 属性值，没有这个getter时是NO_GETTER
	  */
	    private Object getFieldValue(Object context, String fieldName, Object[] paramValues)
	    {
	        Class<?> contextClass;
	        Object returnValue = "";

	        // Example: "novelId" becomes "NovelId", so the method looked up is getNovelId. Only
	        // get-prefixed getters declared on the object's own class are found.
	        fieldName = fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);

	        try
	        {
	            String aimMethodName = "get" + fieldName;

	            // 反射得到context的类型.
	            String contextType=context.getClass().getName();
	            contextClass = Class.forName(contextType);

	            Method readMethod = contextClass.getDeclaredMethod(aimMethodName);
	            returnValue = readMethod.invoke(context);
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
	     * @param context set对象
	     * @param fieldName 属性名
	     * @param paramValues 属性值
	     * @return setter 的返回值
	     */
	    private Object setFieldValue(Object context, String fieldName, Object[] paramValues)
	    {
	        Class<?> contextClass;
	        Object returnValue = "";

	        String capitalizedName = fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);

	        try
	        {
	            String aimMethodName = "set" + capitalizedName;

	            // 反射得到context的类型.
	            contextClass = Class.forName(context.getClass().getName());

	            Class[] paramClass = new Class[1];
	            // The setter's parameter type must match the declared field type exactly.
	            paramClass[0] = contextClass.getDeclaredField(fieldName).getType();
	            Method readMethod = contextClass.getDeclaredMethod(aimMethodName, paramClass);

	            returnValue = readMethod.invoke(context, paramValues);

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
