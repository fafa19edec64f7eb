/*
 * Holds a code and its validtm value read from a response.
 */
package com.minonix.pudding.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ValidCodeData implements Serializable {

    private static final long serialVersionUID = 1L;


    private int validtm;

    /**
     * Gson reads the JSON key newcode into this field, so code is only the Java-side name.
     */
    @SerializedName("newcode")
    private String code;


    public int getValidtm() {
        return validtm;
    }

    public void setValidtm(int validtm) {
        this.validtm = validtm;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
