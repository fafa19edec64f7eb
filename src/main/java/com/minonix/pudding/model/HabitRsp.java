package com.minonix.pudding.model;

import com.google.gson.annotations.SerializedName;
import com.minonix.pudding.model.data.HabitData;
import com.minonix.pudding.model.data.JuanRspData;

import java.util.List;

/**
 * Answer with the user's habit phrases.
 */
public class HabitRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private HabitList habitList;

    public HabitList getHabitList() {
        return habitList;
    }

    public static class HabitList {

        private List<HabitData> habitDatas;

        public List<HabitData> getHabitDatas() {
            return habitDatas;
        }

    }

}
