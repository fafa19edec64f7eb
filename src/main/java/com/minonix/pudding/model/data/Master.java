/*
 * Carries a single mcid string with a plain getter and setter and no validation.
 */
package com.minonix.pudding.model.data;

/**
 * @类名 Master
 * @描述  用户和主控关系数据model.
 *
 */
public class Master {

    private String mcid;

    public String getMcid() {
        return mcid;
    }

    public void setMcid(String mcid) {
        this.mcid = mcid;
    }

}
