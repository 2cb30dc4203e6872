package com.ralnerio.weatherforecast;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches a URL with an HTTP GET and parses the body as JSON. An error status still yields its
 * body, because the service reports an unknown city as {"cod":"404",...}. A failed fetch or a
 * body that is not JSON yields an empty object, which the callers' JSONException paths handle.
 */
public class JSONParser {

    public JSONObject getJSONFromUrl(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Codes of 400 and above have their body on the error stream, where getInputStream
            // would throw instead.
            InputStream is = connection.getResponseCode() < 400 ? connection.getInputStream()
                    : connection.getErrorStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks and they are put back; JSON parsing does not depend
                // on them.
                sb.append(line).append("\n");
            }
            reader.close();
            return new JSONObject(sb.toString());
        } catch (Exception e) {
            Log.e("JSONParser", "Error fetching " + url, e);
            return new JSONObject();
        }
    }
}
