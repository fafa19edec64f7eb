/*
 * Part of the stand-in for the services the robot's library asks outside the app's API envelope: the
 * weather service (a JSON "querybycity" post) and the horoscope service (a GET answering every sign's
 * day and week text wrapped in script text). Answers are computed from the request: the city is
 * echoed, the forecast days follow today's date, a sign's text names the sign of its index. Starting
 * the server points the pudding.weather.url and pudding.horoscope.url properties here.
 */
package com.minonix.pudding.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class Queries {

    static final String WEATHER_PROPERTY = "pudding.weather.url";
    static final String HOROSCOPE_PROPERTY = "pudding.horoscope.url";
    static final String WEATHER_PATH = "/test/weather/winterface.php";
    static final String HOROSCOPE_PATH = "/fortune?apikey=";

    static final String[] SIGNS = {"Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo", "Libra", "Scorpio",
            "Sagittarius", "Capricorn", "Aquarius", "Pisces"};
    private static final String[] SKIES = {"Sunny", "Cloudy", "Light rain", "Overcast"};

    private final Gson gson = new Gson();

    Queries(StubServer server) {
        server.onRaw(WEATHER_PATH, (query, r) -> weather(new String(r.file, StandardCharsets.UTF_8)));
        server.onRaw("/fortune", (query, r) -> horoscope());
    }

    /** Four days of forecast for the city the post names, from today on, and one advice entry. */
    private String weather(String body) {
        JsonObject request = gson.fromJson(body, JsonObject.class);
        JsonObject answer = new JsonObject();
        if (!"querybycity".equals(request.get("action").getAsString())) {
            answer.addProperty("result", -1);
            answer.addProperty("msg", "unknown action");
            return gson.toJson(answer);
        }
        String city;
        try {
            city = URLDecoder.decode(request.getAsJsonObject("data").get("city").getAsString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        JsonArray days = new JsonArray();
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < 4; i++) {
            JsonObject forecast = new JsonObject();
            forecast.addProperty("date", new SimpleDateFormat("EEE d MMM", Locale.US).format(day.getTime()));
            forecast.addProperty("weather", SKIES[day.get(Calendar.DAY_OF_WEEK) % SKIES.length]);
            forecast.addProperty("wind", "North wind, force " + (1 + day.get(Calendar.DAY_OF_MONTH) % 4));
            forecast.addProperty("temperature", (10 + day.get(Calendar.DAY_OF_MONTH) % 10) + " ~ "
                    + (20 + day.get(Calendar.DAY_OF_MONTH) % 10) + "°C");
            days.add(forecast);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        JsonObject index = new JsonObject();
        index.addProperty("title", "Clothing");
        index.addProperty("zs", "Mild");
        index.addProperty("tipt", "Clothing index");
        index.addProperty("des", "A light jacket is enough in " + city + ".");
        JsonArray indexes = new JsonArray();
        indexes.add(index);
        JsonObject data = new JsonObject();
        data.addProperty("currentCity", city);
        data.addProperty("pm25", String.valueOf(20 + city.length()));
        data.add("b", days);
        data.add("a", indexes);
        JsonArray list = new JsonArray();
        list.add(data);
        answer.addProperty("result", 0);
        answer.addProperty("msg", "success");
        answer.add("data", list);
        return gson.toJson(answer);
    }

    /** Every sign's text for today and for this week, by the sign's index, each wrapped as script text. */
    private String horoscope() {
        String today = new SimpleDateFormat("d MMMM", Locale.US).format(Calendar.getInstance().getTime());
        JsonObject day = new JsonObject();
        JsonObject week = new JsonObject();
        for (int i = 0; i < SIGNS.length; i++) {
            day.addProperty(String.valueOf(i), script(SIGNS[i] + ", " + today + ": a good day to try something new", i));
            week.addProperty(String.valueOf(i), script(SIGNS[i] + ", the week of " + today + ": time with family pays off", i));
        }
        JsonObject answer = new JsonObject();
        answer.add("day", day);
        answer.add("week", week);
        return gson.toJson(answer);
    }

    private static String script(String text, int sign) {
        return "document.write(JSON.stringify({desc:\"" + text + "\", astro:\"" + SIGNS[sign].toLowerCase(Locale.US) + "\"}));";
    }
}
