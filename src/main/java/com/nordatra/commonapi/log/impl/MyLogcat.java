/*
 * Sends log calls to Android's Log class under the caller's tag. Each message gets a prefix of
 * caller details from DebugInfo according to the static show flags, which every instance shares.
 */
package com.nordatra.commonapi.log.impl;

import android.util.Log;

import com.nordatra.commonapi.log.ILogCat;

public class MyLogcat implements ILogCat 
{
	//是否显示当前文件
    private static boolean showFile = false;
    //是否显示当前类名
    private static boolean showClass = true;
    //是否显示当前方法
    private static boolean showMethod = true;
    //是否显示当前行数
    private static boolean showLine = true;
    
    /**
     * 根据日志配置来构建日志消息，添加一些调试信息
     */
    private String formatMessage(String message) 
    {
        // With every flag on, the message becomes |file| {class.method:line}message. Method and
        // line are nested under showClass, so turning that flag off drops all three.
        StringBuffer buffer = new StringBuffer();

        if(showFile)
        	buffer.append("|" + DebugInfo._FILE_() + "| ");
        
        if (showClass) 
        {
            buffer.append("{" + DebugInfo._CLASS_());
            if (showMethod)
                buffer.append("." + DebugInfo._FUNC_());
            if (showLine)
                buffer.append(":" + DebugInfo._LINE_());
            buffer.append("}");
        }

        buffer.append(message);
        return buffer.toString();
    }
    
	@Override
	public void d(String tag, String msg) 
	{
		// The tag is passed through unchanged; only the message body gets the prefix.
		msg = formatMessage(msg);
		Log.d(tag, msg);
	}

	@Override
	public void i(String tag, String msg) 
	{
		msg = formatMessage(msg);
		Log.i(tag, msg);
	}

	@Override
	public void e(String tag, String msg) 
	{
		msg = formatMessage(msg);
		Log.e(tag, msg);
	}

	@Override
	public void v(String tag, String msg) 
	{
		msg = formatMessage(msg);
		Log.v(tag, msg);
	}

	@Override
	public void w(String tag, String msg) 
	{
		msg = formatMessage(msg);
		Log.w(tag, msg);
	}

}
