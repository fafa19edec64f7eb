/*
 * Small string and byte helpers: substring between markers, repeated padding, length up to a
 * terminator byte, IPv4 formatting with a placeholder last octet, and zero-padding of
 * colon-separated MAC fields.
 */
package com.nordatra.commonapi.misc;

import android.text.TextUtils;

public class StringUtils 
{
	/**
	 * 字符串'\0'占一位，'\n'换行也占一位
	 */
	public final static byte ZERO_CHAR = 0;
	public final static byte ENTER_CHAR = '\n';
	
	/**
	 * Returns the text after the first startString and before the last endString, so ("x[ab]y",
	 * "[", "]") gives "ab". If either marker is missing, or the last endString comes before the
	 * end of the first startString, the whole input is returned.
	 */
	public static String subString(String input,String startString,String endString)
	{
		int start = 0;
		int end = input.length();
		
		// A null or empty startString leaves start at 0, so the text is taken from the beginning.
		if(startString!= null && !startString.equals(""))
		{
			start = input.indexOf(startString);
			if(start < 0)
			{
				return input;
			}
			// Moves past the marker so the marker itself is not part of the result.
			start += startString.length();
		}
		
		// A null or empty endString keeps end at the input length.
		if(endString!= null && !endString.equals(""))
		{
			end = input.lastIndexOf(endString);
			if(end < start)
			{
				return input;
			}
		}
		
		input = input.substring(start,end);
		
		return input;
	}
	
    public static String paddingString(String in, String pad, int n)
    {
        StringBuilder builder = new StringBuilder(in);
        // Appends pad n times after in, so ("7", "0", 2) gives "700"; an n of zero or less returns
        // in unchanged.
        for (int i = 0; i < n; i++)
            builder.append(pad);
        return builder.toString();
    }
    
    public static int strlen(byte [] src, byte c)
    {
        if (null == src) {
            return -1;
        }
        int len = 0;
        final int real_len = src.length;
        // Counts the bytes before the first one equal to c, and returns the full array length when
        // c never occurs; {'a','b',0,'c'} with c = 0 gives 2.
        while(len < real_len) {
            if (c != src[len]) {
                ++len;
            } else {
                break;
            }
        }
        //字符串有效长度
        return len;
    }
    
    public static String intToIp(int ipInt) 
    {
        // The lowest byte becomes the first octet, so 0x0101A8C0 gives "192.168.1.%s". The top
        // byte is not used.
        final int r1 = ipInt & 0xFF;
        final int r2 = ipInt >> 8 & 0xFF;
        final int r3 = ipInt >> 16 & 0xFF;
        
        StringBuilder sb = new StringBuilder();
        sb.append(r1).append(".");
        sb.append(r2).append(".");
        sb.append(r3).append(".");
        
        //第四个字段留作"%s"，由调用方格式化
        //形式为 XXX.XXX.XXX.%s
        sb.append("%s");
        return sb.toString();
    }
    
    // "34:12:56:7:8" -> "34:12:56:07:08",冒号分割的字段补齐为两位
    public static String fillMac(String mac) 
    {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        
        // String.split drops trailing empty fields, so "12:34:" yields only two parts. An empty
        // middle field, as in "a::b", becomes "00", which gives "0a:00:0b".
        String [] parts = mac.split(":");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < parts.length; i++) 
        {
            String tmp = null;
            if (TextUtils.isEmpty(parts[i])) {
                tmp = "00";
            } else if(parts[i].length() < 2) {
                tmp = "0" + parts[i];
            } else {
                tmp = parts[i];
            }
            
            if(TextUtils.isEmpty(sb)) {
                sb.append(tmp);
            } else {
                sb.append(":");
                sb.append(tmp);
            }
        }
        
        //还需转换为小写字母
        return sb.toString().toLowerCase();
    }
}
