/*
 * Writes log calls to a log4j Logger looked up by name. Each message gets a prefix of caller
 * details from DebugInfo, chosen by the static show flags that every instance shares.
 */
package com.nordatra.commonapi.log.impl;

import com.nordatra.commonapi.log.ILogCat;

import org.apache.log4j.Logger;

/**
 * 使用外部的开源日志log4j
 */
public class MyLog4J implements ILogCat 
{
	private Logger logger;
	private static boolean showFile = false;	//是否显示当前文件
	private static boolean showClass = true;	//是否显示当前类
	private static boolean showMethod = true;	//是否显示当前函数名字
	private static boolean showLine = true;		//是否显示所在行的数字
	
	/**
	 * 根据日志配置构建日志消息，添加一些调试信息
	 */
    private String formatMessage(String message) 
    {
        // With the default flags the prefix is {class.method:line} placed directly before the
        // message with no space. The file part is added only when showFile is set, and it comes
        // before the brace.
        StringBuffer buffer = new StringBuffer();

        if(showFile)
        	buffer.append("|" + DebugInfo._FILE_() + "| ");

        if (showClass) 
        {
            buffer.append("{" + DebugInfo._CLASS_());
            // Method and line are appended only inside the class block, so both are dropped
            // whenever showClass is false.
            if (showMethod)
                buffer.append("." + DebugInfo._FUNC_());
            if (showLine)
                buffer.append(":" + DebugInfo._LINE_());
            buffer.append("}");
        }

        buffer.append(message);
        return buffer.toString();
    }
	
	public MyLog4J(String name)
	{
		logger = Logger.getLogger(name);
	}
	
	@Override
	public void v(String tag, String msg) 
	{
		// Verbose has no level of its own here, so it is logged at debug, the same as d.
		String message = formatMessage(msg);
		logger.debug(message);
	}

	@Override
	public void d(String tag, String msg) {
		String message = formatMessage(msg);
		logger.debug(message);
	}

	@Override
	public void i(String tag, String msg) 
	{
		String message = formatMessage(msg);
		logger.info(message);
	}

	@Override
	public void w(String tag, String msg) 
	{
		String message = formatMessage(msg);
		logger.warn(message);
	}

	@Override
	public void e(String tag, String msg) 
	{
		String message = formatMessage(msg);
		logger.error(message);
	}

}
