package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;
import com.minonix.pudding.model.data.Wifi;

import java.util.List;

/**
 * Tells the server which Wi-Fi the phone is on and which networks it sees.
 */
public class WifiChangeReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private Wifi current;
    private List<Wifi> nearby;

    public void setCurrent(Wifi current) {
        this.current = current;
    }

    public void setNearby(List<Wifi> nearby) {
        this.nearby = nearby;
    }

}
