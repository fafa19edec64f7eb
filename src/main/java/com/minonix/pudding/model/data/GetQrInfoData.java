/*
 * Holds an mcid, an isinited flag, a bindusers count and two strings that Gson reads from the JSON
 * keys masterinit_version and masterinit_feature; the class only stores and returns these values.
 */
package com.minonix.pudding.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetQrInfoData implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private boolean isinited;
    private int bindusers;
    private String mcid;
    
    public String getMcid() {
        return mcid;
    }
    public void setMcid(String mcid) {
        this.mcid = mcid;
    }
    /**
     * Bean-style getter name for the boolean isinited; Gson reads the field itself, so the JSON
     * key stays isinited.
     */
    public boolean isIsinited() {
        return isinited;
    }
    public void setIsinited(boolean isinited) {
        this.isinited = isinited;
    }
    public int getBindusers() {
        return bindusers;
    }
    public void setBindusers(int bindusers) {
        this.bindusers = bindusers;
    }
	@SerializedName(value = "masterinit_version")
	private String masterinitVersion;
	@SerializedName(value = "masterinit_feature")
	private String masterinitFeature;
	public String getMasterinitVersion() {
		return masterinitVersion;
	}
	public void setMasterinitVersion(String masterinitVersion) {
		this.masterinitVersion = masterinitVersion;
	}
	public String getMasterinitFeature() {
		return masterinitFeature;
	}
	public void setMasterinitFeature(String masterinitFeature) {
		this.masterinitFeature = masterinitFeature;
	}
    
}
