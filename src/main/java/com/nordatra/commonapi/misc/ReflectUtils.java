/*
 * Strips the package prefix from a class name: "a.b.Outer" gives "Outer", and a name with no dot
 * is returned as is.
 */
package com.nordatra.commonapi.misc;

public class ReflectUtils 
{
	/**
	 * 得到没有前缀的类名
	 */
	public static String getSimpleClassName(String fullClassName)
	{
		final int index = fullClassName.lastIndexOf(".");
		if (index < 0) 
		{
			return fullClassName;
		} 
		else
		{
			return fullClassName.substring(index + 1);
		}
	}
}
