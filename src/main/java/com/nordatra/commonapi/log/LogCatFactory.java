/*
 * Chooses the logger implementation from the static mLogMode: Log4jMode gives a log4j-backed
 * logger named after the given name or class, and LogcatMode gives an Android logcat logger built
 * without the name.
 */
package com.nordatra.commonapi.log;

import com.nordatra.commonapi.log.impl.MyLog4J;
import com.nordatra.commonapi.log.impl.MyLogcat;

/**
 * 全局日志工厂
 */
public class LogCatFactory 
{

	public enum LogMode
	{
		LogcatMode,		//原生logcat
		Log4jMode		//使用log4j外部库
	}
	
	public static LogMode mLogMode = LogMode.LogcatMode;
	
    public static ILogCat getLogCatInstance(Class<?> cls)
    {
        return getLogCatInstance(cls.getSimpleName());
    }
    
    public static ILogCat getLogCatInstance(String name)
    {
        ILogCat logCat = null;
        switch(mLogMode)
        {
			case Log4jMode:{
				logCat = new MyLog4J(name);
			}break;
			case LogcatMode:{
				logCat = new MyLogcat();
			}break;
        }
        return logCat;
    }
}
