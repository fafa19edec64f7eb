/*
 * Declares the horoscope lookup contract, with the twelve-sign enum and the result holder it
 * returns. Each sign carries a Chinese display name and a 0–11 index that ConstellationQuery uses
 * to pick the sign's entry from the response; getConstellationType maps a display name back to its
 * constant.
 */
package com.nordatra.commonapi.business;

public interface IConstellationQuery {

    ConstellationInfo queryConstellation(ConstellationType constellationType);

    public enum ConstellationType {
        BaiYang("白羊", 0),
        JinNiu("金牛", 1),
        ShuangZi("双子", 2),
        JuXie("巨蟹", 3),
        Shizi("狮子", 4),
        ChuNv("处女", 5),
        TianCheng("天秤", 6),
        TianXie("天蝎", 7),
        SheShou("射手", 8),
        MoJie("摩羯", 9),
        ShuiPing("水瓶", 10),
        ShuangYu("双鱼", 11);

        private int index;
        private String name;

        private ConstellationType(String name, int index) {
            this.name = name;
            this.index = index;
        }

        public String getName() {
            return name;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Linear scan by exact name match; an unknown or null name returns null.
         */
        public static ConstellationType getConstellationType(String name) {
            ConstellationType[] types = ConstellationType.values();
            for (ConstellationType type : types) {
                if (type.getName().equals(name))
                    return type;
            }
            return null;
        }
    }

    public static class ConstellationInfo {
        public String dayDestiny;
        public String weekDestiny;
    }
}
