/*
 * Wraps the list of master details taken from a response.
 */
package com.minonix.pudding.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @类名 MainctrlListData
 * @描述 mainctrl列表数据model.
 *
 */
public class MainctrlListData implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Gson fills this from the JSON key mcids; when that key is absent the list stays null, not
     * empty.
     */
    @SerializedName("mcids")
    private ArrayList<MasterDetail> masters;

    public ArrayList<MasterDetail> getMasters() {
        return masters;
    }

    public void setMasters(ArrayList<MasterDetail> masters) {
        this.masters = masters;
    }

}
