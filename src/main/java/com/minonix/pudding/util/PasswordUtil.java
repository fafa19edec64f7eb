/*
 * Hashes passwords and checks tokens by prepending fixed salt strings and comparing MD5 results
 * from MD5Util. The static methods hold no state. The checks return false for empty required
 * input, and otherwise return true only when the supplied value equals the computed hash exactly.
 */
package com.minonix.pudding.util;

import android.text.TextUtils;

import com.nordatra.commonapi.secure.MD5Util;

public class PasswordUtil{
    static private PasswordUtil instance;
    
    private PasswordUtil(){}
    
    static synchronized public PasswordUtil getInstance() {
        try {
            instance = new PasswordUtil();
        } catch (Exception e) {
            return null;
        }
        return instance;
    }
    
    /**
     * @param rPassword
     * @return MD5 hash of the salted password, or null for an empty password
     */
    static public String getJuanPassword(String rPassword){
        // A null or empty password returns null rather than hashing the salt alone.
        if(TextUtils.isEmpty(rPassword))
            return null;
        String n_password = "geG^_s[3Kl" + rPassword;
        n_password = MD5Util.getInstance().getStringHash(n_password);
        return n_password;
    }
    
    static public boolean checkToken(String token, String version, String masterId, String localData){
        if(TextUtils.isEmpty(token))
            return false;
        // Plain string concatenation, so a null argument contributes the text "null".
        String temp = version + masterId + localData;
        temp = MD5Util.getInstance().getStringHash("=i*KE;6:jh5:N=Ix0~" + temp);
        // The first salted hash is salted again and hashed a second time. The token must equal
        // this second result, compared case-sensitively.
        temp = MD5Util.getInstance().getStringHash(";E4`^e@V.g" + temp);
        if(token.equals(temp))
            return true;
        return false;
    }
    public static boolean checkVCode(String vCode, String pkg, String time,int versionCode){
        // A versionCode of 0 or below is rejected before any hashing.
        if(TextUtils.isEmpty(vCode) || TextUtils.isEmpty(pkg) || TextUtils.isEmpty(time) || versionCode<=0)
            return false;
        String tokenSalt = "/1E8S7ErwRl8o2GS/";
        // The order is salt, then time, then package, then the version code as decimal text; for
        // example, versionCode 12 appends "12".
        String s = tokenSalt+time+pkg+versionCode;
        // Uses MD5Util's static md5 rather than the instance getStringHash used above.
        String md5 = MD5Util.md5(s);
        if(vCode.equals(md5))
            return true;
        return false;
    }
}
