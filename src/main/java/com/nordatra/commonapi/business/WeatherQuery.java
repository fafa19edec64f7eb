/*
 * Looks up weather for a city by posting a small JSON request and turns the reply into per-day
 * results. queryWeather picks the endpoint from a system property with a default and builds the
 * body with buildCityQueryJson. requestWeatherInfo posts it with a 10 * 1000 timeout and parses
 * the reply with a shared Gson. fetchWeatherResult then flattens the first Data entry into one
 * WeatherResult per forecast day, dated by its position from today. It returns null on empty
 * input, a failed request or parse, or no data entries.
 */
package com.nordatra.commonapi.business;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.nordatra.commonapi.misc.NumberUtils;
import com.nordatra.commonapi.net.http.JuanHttpClient;
import com.nordatra.commonapi.time.DateTimeUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeatherQuery implements IWeatherQuery {
    private final static String TAG = WeatherQuery.class.getSimpleName();
    private static Gson gson = new Gson();

    @Override
    public WeatherInfo queryWeather(String cityName) {
        if (TextUtils.isEmpty(cityName)) {
            return null;
        }
        final String url = System.getProperty("pudding.weather.url", "http://test.weather.example/test/weather/winterface.php");
        String json = buildCityQueryJson(cityName);
        return requestWeatherInfo(url, json);
    }

    @Override
    public List<WeatherResult> fetchWeatherResult(String city) {
        if (TextUtils.isEmpty(city)) {
            return null;
        }

        // The trimmed name is both the one queried and the one stored in each result.
        city = city.trim();
        WeatherInfo weatherInfo = queryWeather(city);
        if (weatherInfo == null || weatherInfo.data == null || weatherInfo.data.size() == 0)
            return null;

        List<WeatherResult> results = new ArrayList<WeatherResult>();
        boolean needAssert = true;
        int offset = 0;

        WeatherInfo.Data data = weatherInfo.data.get(0);
        for (WeatherInfo.WeatherData weatherData : data.weatherDataList) {
            if (weatherData == null)
                continue;

            WeatherResult item = new WeatherResult();
            item.cityName = city;
            item.dateDes = weatherData.date;
            item.temperature = weatherData.temperature;
            item.wind = weatherData.wind;
            item.weather = weatherData.weather;

            // Only the first kept day gets PM2.5, parsed from the string with 0 as the fallback;
            // later days keep the int default of 0.
            if (needAssert) {
                item.pm25 = NumberUtils.getIntValue(data.pm25, 0);
                needAssert = false;
            }

            // Every day shares the same index list reference.
            item.weatherIndexList = data.indexList;
            // offset counts only the entries kept. For entries [a, null, c], a gets today and c
            // gets tomorrow.
            item.date = getDateByOffset(offset);
            results.add(item);
            offset++;
        }

        return results;
    }

    private String getDateByOffset(int offset) {
        if (offset < 0)
            return "";

        // Adds whole 24-hour spans to the current time: offset 2 gives now + 172800000 ms,
        // formatted with the yyyy-MM-dd pattern.
        long oneDay = 24 * 60 * 60 * 1000;
        Date date = new Date(System.currentTimeMillis() + oneDay * offset);
        return DateTimeUtil.getFormatDateStr(date, "yyyy-MM-dd");
    }

    private WeatherInfo requestWeatherInfo(String url, final String json) {
        JuanHttpClient.HttpResult result = JuanHttpClient.sendHttpRawPostRequest(url, json, 10 * 1000);
        if (result == null) {
            return null;
        }
        if (result.response == null) {
            return null;
        }
        String response = result.response;

        try {
            return gson.fromJson(response, WeatherInfo.class);
        } catch (Exception e) {
            Log.e(TAG, "gson parse json err=" + e.toString());
        }
        return null;
    }

    private String buildCityQueryJson(final String city) {
        StringBuilder cityJson = new StringBuilder();

        cityJson.append("{");
        cityJson.append("\"action\":\"querybycity\",");
        cityJson.append("\"data\":{");
        // The city is URL-encoded before it goes into the JSON text, so non-ASCII names are sent
        // as %-escapes; the body reads {"action":"querybycity","data":{"city":"..."}}.
        cityJson.append("\"city\":\"" + URLEncoder.encode(city) + "\"");
        cityJson.append("}");
        cityJson.append("}");

        return cityJson.toString();
    }

}
