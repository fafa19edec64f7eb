/*
 * Serializable record of four version strings, rom, mcu, app and IMEI, with plain accessors and no
 * parsing or checks.
 */
package com.minonix.pudding.model.data;

import java.io.Serializable;

public class MasterVersionData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String rom;

    private String mcu;

    private String app;

    private String IMEI;

    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String iMEI) {
        // The parameter iMEI differs from the field IMEI only in case, so the field is assigned
        // without this.
        IMEI = iMEI;
    }

    public String getRom() {
        return rom;
    }

    public void setRom(String rom) {
        this.rom = rom;
    }

    public String getMcu() {
        return mcu;
    }

    public void setMcu(String mcu) {
        this.mcu = mcu;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

}
