/*
 * Turns a string into a string of octal digits whose first character names the scheme, and turns
 * such a string back. Flag 0 is used when every char is a tab or lies between 0x20 and 0x81: each
 * char becomes a number from 1 to 99, and each group of three numbers is written as seven octal
 * digits. Flag 1 covers anything else: the text is written as big-endian UTF-16 hex, with
 * single-byte ASCII units and length-prefixed runs of wider units, and that hex digit stream is
 * repacked three bits per octal digit. decode reads the flag and runs the matching inverse.
 */
package com.nordatra.lib.voicecodec;

public final class CodingHelper {

  /**
   * 将字符串编码为八进制数字字符串，首位为编码方式的flag
   *
   * @param str 要转化的源字符串
   */

  public static String encode(String str) {
    return encodeWithFlag(str);
  }

  /**
   * 解码由 encode 生成的字符串
   *
   * @param str 带flag的编码字符串
   */
  public static String decode(String str) {
    return decodeText(str);
  }

  private static Boolean utf16Checked = null;

  /**
   * 确认平台的字节序
   *
   * @return true Little Endian ; false Big Endian
   */
  private static boolean isLittleEndian() {
    // A first byte of 0xFE (-2) means the byte-order mark is FE FF, so the output is big-endian. A
    // failure returns false without caching, so later calls probe again.
    if (utf16Checked == null) {
      byte[] b;
      try {
        b = "123".getBytes("UNICODE");
      } catch (Exception e) {
        return false;
      }
      utf16Checked = b[0] != -2;
    }
    return utf16Checked.booleanValue();
  }

  /**
   * 交换字节的各奇偶位， 用来处理字节序
   */
  private static void swapBytePairs(byte[] b) {
    for (int i = 0; i < b.length; i = i + 2) {
      if (i + 1 >= b.length) {
        break;
      }

      byte byTemp = b[i];
      b[i] = b[i + 1];
      b[i + 1] = byTemp;
    }
  }

  /**
   * 将一个byte转成两位hex,转换是会补0
   *
   * @param bData byte数据
   * @return 16进制两位的字符串
   */
  private static String toHexByte(byte bData) {
    // Masking maps negative bytes to 0..255, and values below 16 get a leading zero, so 0x0A
    // becomes "0A".
    int nData = bData & 0xFF;
    int nDiv = nData / 16;
    return ((nDiv < 1) ? "0" : "") + Integer.toHexString(nData).toUpperCase();
  }

  /**
   * 编码成UTF16代码单元的Hex字符串，ASCII字符只占一个字节，其余字符按最多8个一组带长度前缀
   *
   * @param str 要转化的源字符串
   */
  private static String encodeUtf16Hex(String str) {
    if (str == null || str.length() <= 0) {
      return null;
    }
    try {
      byte[] tempData = str.getBytes("UNICODE");
      if (isLittleEndian()) {
        swapBytePairs(tempData);
      }

      StringBuffer sbLong = null;
      int nLongSize = 0;
      StringBuffer sb = new StringBuffer();
      // Starts at 2 to skip the two-byte byte-order mark; after the optional swap, the bytes here
      // are big-endian.
      for (int i = 2; i < tempData.length; i = i + 2) {
        if (i + 1 >= tempData.length)
          break;
        int nHigh = tempData[i] & 0xFF;
        int nLow = tempData[i + 1] & 0xFF;

        if (nHigh == 0 && (nLow & 0x80) == 0) {
          if (sbLong != null) {
            // The prefix digit is 16 - n for a run of n units, so 1 unit gives F and 8 units give
            // 8. Its top bit is always set, which lets the decoder tell it from an ASCII byte
            // starting with 0 to 7.
            sb.append(Integer.toHexString(16 - nLongSize).toUpperCase());
            sb.append(sbLong);

            sbLong = null;
            nLongSize = 0;
          }
          sb.append(toHexByte(tempData[i + 1]));
        } else {
          if (sbLong == null) {
            sbLong = new StringBuffer();
            nLongSize = 0;
          }

          sbLong = sbLong.append(toHexByte(tempData[i]))
                         .append(toHexByte(tempData[i + 1]));
          nLongSize++;
          if (nLongSize == 8) {
            sb = sb.append(Integer.toHexString(16 - nLongSize).toUpperCase());
            sb.append(sbLong);

            sbLong = null;
            nLongSize = 0;
          }
        }
      }

      if (sbLong != null) {
        sb.append(Integer.toHexString(16 - nLongSize).toUpperCase());
        sb.append(sbLong);
      }

      return sb.toString();
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * 字符串从代码点Hex值解码
   *
   * @param hexStr 要转化的源字符串
   */
  private static String decodeUtf16Hex(String hexStr) {
    if (hexStr == null || hexStr.length() <= 1) {
      return null;
    }
    // Two hex digits of ASCII yield two bytes and a run of 1 + 4n digits yields 2n bytes, so the
    // input length plus two for the mark always fits.
    byte data[] = new byte[hexStr.length() + 2];
    data[0] = -2;
    data[1] = -1;
    int nSrcPos = 0;
    int nDataPos = 2;
    while (nSrcPos < hexStr.length()) {
      // For a run, the second digit already belongs to the first unit; only the top bit and the
      // high nibble are used then.
      int b = Integer.parseInt(hexStr.substring(nSrcPos, nSrcPos + 2), 16);
      if ((b & 0x80) == 0) {
        data[nDataPos] = 0;
        data[nDataPos + 1] = (byte) b;
        nDataPos = nDataPos + 2;
        nSrcPos = nSrcPos + 2;
      } else {
        // Inverts the prefix: digit F gives 16 - 15 = 1 unit of four hex digits, starting one
        // digit after the prefix.
        int nLongLen = 16 - ((b & 0xF0) >> 4);
        String sSub = hexStr.substring(nSrcPos + 1, nSrcPos + 1 + nLongLen * 4);
        for (int j = 0; j < nLongLen; j++) {
          data[nDataPos]
              = (byte) Integer.parseInt(sSub.substring(j * 4, j * 4 + 2), 16);
          data[nDataPos + 1] = (byte) Integer.parseInt(
              sSub.substring(j * 4 + 2, j * 4 + 4), 16);
          nDataPos = nDataPos + 2;
        }
        nSrcPos = nSrcPos + 1 + nLongLen * 4;
      }
    }

    try {
      return new String(data, 0, nDataPos, "UNICODE");
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * 是否包含码值大于0x81的字符或除制表符以外的控制字符
   *
   * @param str 被判断的字符串
   */
  private static boolean needsUtf16(String str) {
    if (str == null || str.length() <= 0) {
      return false;
    }
    char[] chars = str.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      // Above 0x81 the index c - 30 would exceed 99, and controls other than tab would map to 1 or
      // less, clashing with tab or the padding value 0.
      if (chars[i] > 0x81) {
        return true;
      }
      if ((chars[i] < 0x20) && (chars[i] != 0x09)) {
        return true;
      }
    }
    return false;
  }


  /**
   * @return 带flag的编码字符串
   */
  private static String encodeWithFlag(String str) {
    if (needsUtf16(str)) {
      return "1" + packHexToOctal(str);
    }
    return "0" + encodeOctal(str);

  }


  /**
   * Encode Text
   *
   * @param text Source String
   * @return Encoded String
   */
  private static String encodeOctal(String text) {

    char[] chs = text.toCharArray();
    StringBuffer _builder = new StringBuffer(200);
    for (int i = 0; i < chs.length; i = i + 3) {
      int a = charToIndex(chs[i]);
      int b = i + 1 < chs.length ? charToIndex(chs[i + 1]) : 0;
      int c = i + 2 < chs.length ? charToIndex(chs[i + 2]) : 0;

      // The indexes act as three base-100 digits; the largest, 999999, is below 8^7 = 2097152, so
      // seven octal digits always fit. For "AB": 35*10000 + 36*100 + 0 = 353600, which is octal
      // 1262500, so the whole encoding is "01262500".
      int v = (a * 100 * 100) + (b * 100) + (c);
      String sv = Integer.toOctalString(v);
      while (sv.length() < 7) {
        sv = "0" + sv;
      }
      _builder.append(sv);
    }

    return _builder.toString();
  }

  /**
   * 将UTF16 Hex字符串按每3bit打包成八进制字符串
   */
  private static String packHexToOctal(String str) {
    String hex = encodeUtf16Hex(str).toUpperCase();

    StringBuffer _builder = new StringBuffer(200);
    int nLeft = 0;
    int nSize = 0;
    for (int i = 0; i != hex.length(); i = i + 1) {
      // Each hex digit adds four bits, and octal digits are emitted while at least three bits are
      // held. Hex "41" (0100 0001) emits 2 and 0 and keeps bits 01, which the tail pads to 010,
      // giving "202".
      nLeft = nLeft << 4 | hexDigitValue(hex.charAt(i));
      nSize = nSize + 4;

      while (nSize >= 3) {
        // When exactly three bits are held, bitMask(0) returns 0 and empties the buffer.
        int nLeft2 = nLeft & bitMask(nSize - 3);
        int nOut = nLeft >> (nSize - 3);
        _builder.append(Integer.toOctalString(nOut));
        nSize = nSize - 3;
        nLeft = nLeft2;
      }
    }

    if (nSize > 0) {
      int nOut = nLeft << (3 - nSize);
      _builder.append(Integer.toOctalString(nOut));
    }

    return _builder.toString();

  }

  /**
   * 按首位flag选择解码方式
   */
  private static String decodeText(String str) {
    // The input must be non-empty; any first character other than 1 selects decodeOctal.
    if (str.startsWith("1")) {
      return unpackOctalToHex(str.substring(1));
    }
    return decodeOctal(str.substring(1));
  }

  /**
   * 解码flag为0的字符串，每7位八进制数对应三个字符的序号
   */
  private static String decodeOctal(String txt) {
    StringBuffer sb = new StringBuffer(150);
    int pos = 0;
    while (pos < txt.length()) {
      if (pos + 7 > txt.length()) {
        break;
      }

      int nn = Integer.parseInt(txt.substring(pos, pos + 7), 8);
      pos = pos + 7;
      int c = nn % 100;
      int b = (nn / 100) % 100;
      int a = nn / (100 * 100);

      sb.append(indexToChar(a));
      // A zero index can only be padding from the last group, so decoding stops there; a tail
      // shorter than seven digits is skipped above.
      if (b == 0) {
        break;
      } else {
        sb.append(indexToChar(b));
      }

      if (c == 0) {
        break;
      } else {
        sb.append(indexToChar(c));
      }
    }

    return sb.toString();
  }

  /**
   * 将八进制字符串还原为Hex字符串后按UTF16解码
   */
  private static String unpackOctalToHex(String str) {
    StringBuffer sb = new StringBuffer(150);
    int nLeft = 0;
    int nSize = 0;

    int i = 0;
    while (i != str.length()) {
      // Octal digits have the same values in hexDigitValue. A hex digit is emitted once four bits
      // are held, and the fewer than four leftover pad bits are dropped, so "202" returns to "41".
      nLeft = nLeft << 3 | hexDigitValue(str.charAt(i));
      nSize = nSize + 3;

      if (nSize >= 4) {
        int nOut = nLeft >> (nSize - 4);
        int nLeft2 = nLeft & bitMask(nSize - 4);
        sb.append(Integer.toHexString(nOut).toUpperCase());
        nSize = nSize - 4;
        nLeft = nLeft2;
      }

      i = i + 1;
    }

    return decodeUtf16Hex(sb.toString());
  }


  private static char indexToChar(int index) {
    if (index == 1) {
      return '\t';
    }
    return (char) (index + 30);

  }

  private static int charToIndex(char c) {
    if (c == '\t') {
      return 1;
    } else {
      return (c - 30);
    }

  }


  private static int hexDigitValue(char a) {
    switch (a) {
      case '1':
        return 1;
      case '2':
        return 2;
      case '3':
        return 3;
      case '4':
        return 4;
      case '5':
        return 5;
      case '6':
        return 6;
      case '7':
        return 7;
      case '8':
        return 8;
      case '9':
        return 9;
      case 'A':
        return 10;
      case 'B':
        return 11;
      case 'C':
        return 12;
      case 'D':
        return 13;
      case 'E':
        return 14;
      case 'F':
        return 15;
      default:
        return 0;
    }
  }

  /**
   * 低 size 位的掩码，仅支持1到3位
   */
  private static int bitMask(int size) {
    switch (size) {
      case 1:
        return 0x1;
      case 2:
        return 0x3;
      case 3:
        return 0x7;
      default:
        return 0;
    }
  }
}
