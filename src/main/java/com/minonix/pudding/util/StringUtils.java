/*
 * Independent static helpers that slice, pad and clean strings, format network addresses, and
 * check user input with regular expressions; they share no state.
 */
package com.minonix.pudding.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	public static final byte ENTER_CHAR = 0x0A;
	public static final byte ZERO_CHAR = 0x00;
	
	/**
	 * 功能说明：截取 start 首次出现之后、end 最后出现之前的子串，找不到时返回原串
	 * 
	 * 输入参数：@param srcString @param start @param end
	 * 
	 * 返回参数：String
	 */
	public static String subString(String srcString, String start, String end) {

		int startIndex = 0;
		int endIndex = 0;
		// Example: subString("a[b]c", "[", "]") gives startIndex 2 and endIndex 3 and returns "b";
		// a null or empty start means cutting from index 0, and if start is missing the whole
		// source comes back.
		if ((null == start) || start.equals("")) {

		} else {
			startIndex = srcString.indexOf(start);
			if (startIndex < 0) 
				return srcString;
			else
				startIndex += start.length();
		}

		if ((null == end) || end.equals("")) {
			endIndex = srcString.length();
		} else {
			endIndex = srcString.lastIndexOf(end);
			// lastIndexOf returns -1 when end is absent, which is always below startIndex, so this
			// one check covers both a missing end and an end lying before start.
			if (endIndex < startIndex)
				return srcString;
		}

		return srcString.substring(startIndex, endIndex);

	}
	
	/**
	 * Appends s cnt times; a cnt of zero or less returns a copy of strings.
	 */
	public static String paddingString(String strings, String s, int cnt) {
		StringBuilder sb = new StringBuilder(strings);
		for(int i = 0; i < cnt; i++) {
			sb.append(s);
		}
		return sb.toString();
	}
	
	/**
	 * The parameter shadows the ZERO_CHAR constant, so any terminator byte can be passed. Returns
	 * the index of the first terminator, the full length if there is none, and -1 for null; for
	 * example {0x41, 0x42, 0x00} gives 2.
	 */
	public static int strlen(byte[] bytes, byte ZERO_CHAR) {
		if(null == bytes) return -1;
		int i = 0;
		for(i = 0; i < bytes.length; i++) {
			if(bytes[i] == ZERO_CHAR) {
				return i;
			}
		}
		return i;
	}
	
	public static String intToIp(int ip) {
		// Reads the int low byte first and keeps three octets, leaving %s for the caller to format
		// into the last one; 0x0101A8C0 gives "192.168.1.%s".
		return (ip & 0xFF) + "." +((ip >> 8) & 0xFF) + "."
				+ ((ip >> 16) & 0xFF) + ".%s";
	}
	
	public static String fillMac(String mac) {
		if(TextUtils.isEmpty(mac)) return null;
		// String.split drops trailing empty parts, so "a:b:" yields only two parts, while an inner
		// "::" becomes "00"; for example "a::Cd" gives "0a:00:cd".
		String[] split = mac.split(":");
		StringBuffer sb = new StringBuffer();
		String part = null;
		for (int i = 0; i < split.length; i++) {
			if(TextUtils.isEmpty(split[i])) {
				part = "00";
			} else if(split[i].length() < 2) {
				part = "0"+ split[i];
			} else {
				part = split[i];
			}
			// The buffer is empty only before the first part, so parts end up joined by single
			// colons.
			if(TextUtils.isEmpty(sb)) {
				sb.append(part);
			} else {
				sb.append(":").append(part);
			}
		}
		return sb.toString().toLowerCase();
	}
	
	/**
	 * 从 json 字符串中取出 "mainctl" 字段的值
	 * @param value
	 * @return
	 */
	public static String fromJsonGetMacId(String value) {
		try {
			if (TextUtils.isEmpty(value) || !value.contains("mainctl")) {
				return null;
			}
			// Only uppercase hex digits match; with several matches the last one is kept.
			Pattern p = Pattern.compile("\"mainctl\":\"([A-F0-9]+)\"");
			String stringGroup ="";
			Matcher m = p.matcher(value);
			while (m.find()) {
				stringGroup = m.group();
			}
			if(TextUtils.isEmpty(stringGroup)) {
				return null;
			}
			if(!stringGroup.contains(":")) {
				return null;
			}
			// The matched text has the form "mainctl":"ABC", so part 1 of the colon split is the
			// quoted value, and stripping quotes gives ABC.
			String[] macStringGroup = stringGroup.split(":");
			return macStringGroup[1].replaceAll("\"", "");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	//过滤的字符
	private static String illegalCharsPattern = 
			"[`~@#$%^&*()+=|{}':;',\\[\\].<>/~@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3001\\\u201c\u201d\u300a\u300b\uff1c\uff1e\ufe5d\ufe5e\u300c\u300d\u3016\u3017\u2714\u2718\u221a\u00d7\u25b3\u25bd\u25cb\u25c7\u25a1\u2606\u25b7\u25c1\u2664\u2661\u2662\u2667\u25b2\u25bc\u25cf\u25c6\u25a0\u2605\u25b6\u25c0\u2665\u2666\u2663\u263c\u263d\u2640\u263a\u25d0\u2611\u261c\u261d\u261e\u33c2\u2600\u263e\u2642\u2639\u25d1\u2612\u261a\u261f\u261b\u33d8\u25aa\u2022\u2025\u2026\u2237\u203b]";
	/**
	 * 检查输入字符是否包含过滤的字符，比如参数中有字符满足，返回true，不满足，返回false
	 * @param name
	 * @return
	 */
	public static boolean checkInput(String name) {
		// Any single character from the class is enough to return true; name must not be null.
		Pattern p = Pattern.compile(illegalCharsPattern);
		Matcher m = p.matcher(name);
		return m.find();
	}
	
    /**
     * 校验手机号码是否合法
     * @param mobiles
     * @return
     */
    public static boolean isMobileNO(String mobiles) {
    	if(TextUtils.isEmpty(mobiles)) {
    		return false;
    	}
        String  telRegex = "[1]\\d{10}";//"[1]"代表第1位为数字1，"\\d{10}"代表后面是10位数字        
        // matches needs the whole string to fit, so only exactly 11 digits starting with 1 pass:
        // "13800000000" passes, while a 12-digit number fails.
        return mobiles.matches(telRegex);
    }
    
    /**
     * 去掉所有双引号
     * @param value
     * @return
     */
	public static String wipeOffQuotation(String value) {
    	// Empty input yields null rather than an empty string.
    	if(TextUtils.isEmpty(value)) return null;
    	if (value.contains("\"")) {
			return value.replaceAll("\"", "");
		}
    	return value;
    }
}
