/*
 * Defines the weather lookup contract and its data holders. WeatherInfo mirrors the raw reply as
 * parsed by Gson; its forecast and index lists are read from short JSON keys. WeatherResult is the
 * flattened per-day view that WeatherQuery builds from it, and WeatherIndex is shared by both. The
 * toString methods build multi-line text dumps.
 */
package com.nordatra.commonapi.business;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public interface IWeatherQuery {

    WeatherInfo queryWeather(String city);

    /**
     * Returns one entry per forecast day instead of the raw reply.
     */
    List<WeatherResult> fetchWeatherResult(String city);

    public static class WeatherIndex {
        public String title;
        public String zs;
        public String tipt;
        public String des;

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            // One field per line inside braces, tab-indented, so the entries nest visually under a
            // WeatherResult or WeatherInfo dump.
            sb.append("{\n\ttitle=" + title + "\n");
            sb.append("\tzs=" + zs + "\n");
            sb.append("\ttipt=" + tipt + "\n");
            sb.append("\tdes=" + des + "\n");
            sb.append("}\n");
            return sb.toString();
        }

    }

    public static class WeatherResult {
        public String date;
        public String dateDes;
        public String cityName;
        /**
         * An int here but a string in WeatherInfo.Data; WeatherQuery converts it with 0 as the
         * fallback.
         */
        public int pm25;
        public String weather;
        public String wind;
        public String temperature;

        /**
         * Can be null; toString checks for that before appending.
         */
        public List<WeatherIndex> weatherIndexList;

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("城市=" + cityName + "\n");
            sb.append("pm2.5=" + pm25 + "\n");
            sb.append("dateDes=" + dateDes + "\n");
            sb.append("日期=" + date + "\n");
            sb.append("天气=" + weather + "\n");
            sb.append("风向=" + wind + "\n");
            sb.append("温度=" + temperature + "\n");

            if (weatherIndexList != null) {
                for (WeatherIndex index : weatherIndexList)
                    sb.append(index.toString());
            }

            return sb.toString();
        }

    }

    public static class WeatherInfo {
        /**
         * Both toString and WeatherQuery read only the first element.
         */
        public List<Data> data;
        public int result;
        public String msg;

        public class Data {
            public String currentCity;
            public String pm25;
            // JSON keys as read by Gson
            @SerializedName("b")
            List<WeatherData> weatherDataList;
            @SerializedName("a")
            List<WeatherIndex> indexList;
        }

        public class WeatherData {
            public String date;
            public String wind;
            public String weather;
            public String temperature;
            public String dayPictureUrl;
            public String nightPictureUrl;

            @Override
            public String toString() {
                StringBuffer sb = new StringBuffer();
                sb.append("{\n\t日期=" + date + "\n");
                sb.append("\t天气=" + weather + "\n");
                sb.append("\t温度=" + temperature + "\n");
                sb.append("\t风向=" + wind + "\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("result=" + String.valueOf(result) + "\n");
            sb.append("msg=" + msg + "\n");

            // Only the first Data entry is dumped; a null or empty list leaves just the result and
            // msg lines.
            if (data != null && data.size() > 0) {
                Data item = data.get(0);
                sb.append("城市=" + item.currentCity + "\n");
                sb.append("pm2.5=" + item.pm25 + "\n");

                for (WeatherData weatherData : item.weatherDataList)
                    sb.append(weatherData.toString());

                for (WeatherIndex index : item.indexList)
                    sb.append(index.toString());
            }

            return sb.toString();
        }
    }

}
