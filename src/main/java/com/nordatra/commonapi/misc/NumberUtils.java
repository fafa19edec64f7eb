/*
 * Converts between ints and little-endian byte arrays, and parses strings to int with a fallback
 * value.
 */
package com.nordatra.commonapi.misc;

/**
 * 数字工具类
 */
public class NumberUtils 
{
    public static Integer bytes2Int(byte[] bytes, int start, int len)
    {
        if(null == bytes || start >= bytes.length || (start + len) > bytes.length) {
            return null;
        }
        int sum = 0;
        for(int i=0; i<len; i++) {
            // Each byte is masked to 0..255 and shifted by 8*i, so the first byte is the lowest:
            // {0x34, 0x12} with start 0 and len 2 gives 0x1234 = 4660.
            int n = (bytes[start+i] & 0xff) << (8 * i);
            sum += n;
        }
        return sum;
    }
    
    //小端序存储
    public static byte[] int2Bytes(int value)
    {
        byte [] bytes = new byte[4];
        for(int i=0; i<4; i++) {
            // 0x12345678 yields {0x78, 0x56, 0x34, 0x12}.
            bytes[i] = (byte) (value & 0xff);
            value >>= 8;
        }
        return bytes;
    }
    
    public static int getIntValue(String value, int defaultValue) 
    {
        if (value == null) 
        			return defaultValue;

        try {
            return Integer.parseInt(value);
        }
        catch (Exception e) {
            // Any parse failure, such as "12a" or a number out of int range, returns the default.
            return defaultValue;
        }
    }
}
