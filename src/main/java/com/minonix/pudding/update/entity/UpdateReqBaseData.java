package com.minonix.pudding.update.entity;

import com.minonix.pudding.model.data.NewReqApp;

import java.io.Serializable;

/**
 * Serializable holder for a production string and a NewReqApp. The no-argument constructor presets
 * both to a fixed identifier and a fresh NewReqApp, and the setters can replace either.
 */
public class UpdateReqBaseData implements Serializable {
    private String production;

    private NewReqApp app;

    public UpdateReqBaseData() {
        setProduction("ruspuddings.app");
        setApp(new NewReqApp());
    }

    public String getProduction() {
        return production;
    }

    public void setProduction(String production) {
        this.production = production;
    }

    public NewReqApp getApp() {
        return app;
    }

    public void setApp(NewReqApp app) {
        this.app = app;
    }

}
