package com.minonix.pudding.update.entity;

import java.util.List;

/**
 * A newer app version: where to download it, its md5, whether the update is forced, and what is new.
 */
public class CheckUpdateRspData {

    private List<String> url;
    private String md5;
    private boolean force;
    private String version;
    private String feature;

    public List<String> getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public boolean isForce() {
        return force;
    }

    public String getVersion() {
        return version;
    }

    public String getFeature() {
        return feature;
    }

}
