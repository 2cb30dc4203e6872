// Stand-in for the OpenWeatherMap service, which cannot be reached here: a small HTTP server on
// 127.0.0.1 that answers GET /data/2.5/weather and /data/2.5/forecast/daily for any host from a
// data file of cities (stubs/cities.json), temperatures in Kelvin. The app's fixed URLs reach it
// through the JVM's http.proxyHost and http.proxyPort settings.
package org.openweathermap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherServer {

    private static final long DAY = 86400;

    private final JSONArray cities;
    private final HttpServer server;

    public WeatherServer(String dataFile) throws IOException, JSONException {
        cities = new JSONArray(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data/2.5/weather", exchange -> answer(exchange, false));
        server.createContext("/data/2.5/forecast/daily", exchange -> answer(exchange, true));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange, boolean forecast) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        int status = 200;
        String body;
        try {
            // Only q and cnt are read; units and appid are ignored, so temperatures stay Kelvin,
            // unlike the service, which converts for units=metric and rejects a request without a
            // valid appid.
            JSONObject city = find(query.get("q"));
            if (city == null) {
                status = 404;
                body = new JSONObject().put("cod", "404").put("message", "city not found").toString();
            } else if (forecast) {
                String cnt = query.get("cnt");
                body = forecast(city, cnt == null ? Integer.MAX_VALUE : Integer.parseInt(cnt)).toString();
            } else {
                body = current(city).toString();
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject find(String name) throws JSONException {
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.getJSONObject(i);
            // Matches the whole name, ignoring case; the service also accepts forms such as
            // "London,uk".
            if (city.getString("name").equalsIgnoreCase(name)) {
                return city;
            }
        }
        return null;
    }

    private JSONObject current(JSONObject city) throws JSONException {
        JSONObject today = city.getJSONArray("days").getJSONObject(0);
        JSONObject main = new JSONObject()
                .put("temp", city.get("temp"))
                .put("pressure", city.get("pressure"))
                .put("humidity", city.get("humidity"))
                .put("temp_min", today.get("min"))
                .put("temp_max", today.get("max"));
        return new JSONObject()
                .put("weather", new JSONArray().put(city.get("weather")))
                .put("main", main)
                .put("wind", new JSONObject().put("speed", city.get("speed")).put("deg", city.get("deg")))
                .put("name", city.get("name"))
                .put("cod", 200);
    }

    private JSONObject forecast(JSONObject city, int cnt) throws JSONException {
        JSONArray days = city.getJSONArray("days");
        JSONArray list = new JSONArray();
        long noon = System.currentTimeMillis() / 1000 / DAY * DAY + DAY / 2;
        for (int i = 0; i < Math.min(cnt, days.length()); i++) {
            JSONObject day = days.getJSONObject(i);
            list.put(new JSONObject()
                    .put("dt", noon + i * DAY)
                    .put("temp", new JSONObject().put("day", day.get("day"))
                            .put("min", day.get("min")).put("max", day.get("max")))
                    .put("pressure", city.get("pressure"))
                    .put("humidity", city.get("humidity"))
                    .put("weather", new JSONArray().put(day.get("weather")))
                    .put("speed", city.get("speed"))
                    .put("deg", city.get("deg"))
                    .put("clouds", city.get("clouds")));
        }
        return new JSONObject()
                .put("city", new JSONObject().put("name", city.get("name")))
                .put("cod", "200")
                .put("cnt", list.length())
                .put("list", list);
    }
}
