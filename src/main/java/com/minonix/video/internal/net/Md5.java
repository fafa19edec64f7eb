/*
 * Computes MD5 digests as 32-character lowercase hex strings from strings, files or streams. Every
 * path reads its input through digestStream in 1 KB chunks. Errors are printed and turn into a
 * null result instead of being thrown.
 */
package com.minonix.video.internal.net;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5 {

    private Md5() {
    }

    private static Md5 instance;

    private char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
            '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * A new instance is built on every call and stored in the static field, replacing the previous
     * one.
     */
    synchronized public static Md5 getInstance() {
        try {
            instance = new Md5();
        } catch (Exception e) {
            return null;
        }
        return instance;
    }

    public static String digest(String text) {
        // Null or empty text returns null rather than the hash of empty input.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        return Md5.getInstance().digestString(text);
    }

    /**
     * calculate md5 by string.
     */
    public String digestString(String str) {
        String md5Hash = null;
        try {
            // String.getBytes() uses the platform default charset, so the digest depends on that
            // charset for non-ASCII text.
            InputStream in = new ByteArrayInputStream(str.getBytes());
            md5Hash = digestStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return md5Hash;
    }

    /**
     * calculate md5 by file
     */
    public String digestFile(String file) {
        String md5Hash = null;
        try {
            // A missing or unreadable file makes the constructor throw, which is printed, and null
            // is returned.
            InputStream in = new FileInputStream(file);
            md5Hash = digestStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return md5Hash;
    }

    /**
     * calculate md5 by stream
     */
    public String digestStream(InputStream in) {
        String md5Hash = null;
        byte[] buffer = new byte[1024];
        MessageDigest digest;
        BufferedInputStream bis = null;

        try {
            digest = MessageDigest.getInstance("MD5");
            bis = new BufferedInputStream(in);
            int readBytes = 0;
            // read returns -1 at the end of the stream, and the loop also stops on a read of zero
            // bytes.
            while ((readBytes = bis.read(buffer)) > 0) {
                digest.update(buffer, 0, readBytes);
            }
            // Closing the buffered stream also closes the stream the caller passed in.
            bis.close();
            md5Hash = toHex(digest.digest());
        } catch (Exception e) {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
        }

        return md5Hash;
    }

    private String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (int i = 0; i < digest.length; i++) {
            // Each byte becomes two hex characters, high nibble first, so 0x3c gives "3c".
            sb.append(hexDigits[(digest[i] & 0xf0) >>> 4]);
            sb.append(hexDigits[digest[i] & 0x0f]);
        }
        return sb.toString();
    }

    public static void main(String args[]) {
    }


}
