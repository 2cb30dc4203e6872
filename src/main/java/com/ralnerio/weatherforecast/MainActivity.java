/*
 * Shows the weather for the saved city: the current conditions plus three forecast days, with an
 * interstitial ad on leaving. onCreate opens the database, hides all weather views and calls
 * getData, which starts GetWeather only when a network is available and otherwise offers the Wi-Fi
 * settings. GetWeather's background step fetches a daily forecast and writes each day into the
 * database under its list index, then fetches the current weather into this activity's fields.
 * onPostExecute reads those fields and the stored rows 1 to 3 on the UI thread, fills the views
 * and makes them visible. The fields act as the hand-off between the two steps, so onPostExecute
 * depends on doInBackground having set them.
 */
package com.ralnerio.weatherforecast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.DecimalFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    JSONParser jParser = new JSONParser();
    /**
     * Response code from the forecast JSON. It stays "" when neither parse reaches the "cod" key,
     * and onPostExecute compares it with "404".
     */
    String cod = "";
    ProgressBar pb;
    String city;
    String cityName;
    TextView city_txt, day1, day2, day3, degress1, degress2,
            degress3, today_degress, state, pressure_txt, humidity_txt, wind;
    ImageView img_day1, img_day2, img_day3, toady_img;
    /**
     * Forecast loop index, also used as the _id of each stored day, so day 0 of the list is stored
     * under "0".
     */
    private int i;
    String weatherurl,weathercurrenturl;
    /**
     * Values of the forecast day parsed most recently; each loop pass overwrites them before
     * inserting the row.
     */
    private String min1, max1, icon1;
    String day, dt;
    DecimalFormat format;
    String units;
    private String id1;
    private String main1;
    private String description1;
    private JSONArray weather;
    private String pressure1, humidity1, speed1, deg1, clouds1;
    String max, min;

    DataBaseHelper dataBaseHelper;
    private Cursor cursor;
    Context context;

    /**
     * Current-weather values set in doInBackground and read in onPostExecute. temp still null
     * after the fetch means parsing stopped before the "main" object was read.
     */
    String id = null;
    String main = null;
    String description = null;
    String icon = null;
    String temp = null;
    String pressure = null;
    String humidity = null;
    String temp_min= null;
    String temp_max = null;
    String speed = null;
    String deg = null;
    AdView mAdView;
    InterstitialAd interstitial;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context=this;
        dataBaseHelper = new DataBaseHelper(context);

        format = new DecimalFormat();


        pb = findViewById(R.id.progressBar1);

        format.setDecimalSeparatorAlwaysShown(false);


        today_degress = findViewById(R.id.txt_degree);
        degress1 = findViewById(R.id.txt_degrees1);
        degress2 = findViewById(R.id.txt_degrees2);
        degress3 = findViewById(R.id.txt_degress3);
        day1 = findViewById(R.id.txt_day1);
        day2 = findViewById(R.id.txt_day2);
        day3 = findViewById(R.id.txt_day3);
        city_txt = findViewById(R.id.txt_city);
        pressure_txt = findViewById(R.id.txt_pressure);
        humidity_txt = findViewById(R.id.txt_humidity);
        wind = findViewById(R.id.txt_wind);
        state = findViewById(R.id.txt_state);
        toady_img = findViewById(R.id.img_weather);
        img_day1 = findViewById(R.id.img_day1);
        img_day2 = findViewById(R.id.img_day2);
        img_day3 = findViewById(R.id.img_day3);


        // Weather views stay hidden until onPostExecute has data for them, so stale layout text
        // never appears.
        today_degress.setVisibility(View.GONE);
        degress1.setVisibility(View.GONE);
        degress2.setVisibility(View.GONE);
        degress3.setVisibility(View.GONE);
        day1.setVisibility(View.GONE);
        day2.setVisibility(View.GONE);
        day3.setVisibility(View.GONE);
        pressure_txt.setVisibility(View.GONE);
        humidity_txt.setVisibility(View.GONE);
        wind.setVisibility(View.GONE);
        state.setVisibility(View.GONE);
        city_txt.setVisibility(View.GONE);
        toady_img.setVisibility(View.GONE);
        img_day1.setVisibility(View.GONE);
        img_day2.setVisibility(View.GONE);
        img_day3.setVisibility(View.GONE);


        getData();

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.interstitial_key));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    private void getData() {
        // Without a network no fetch starts, and the views stay hidden behind a dialog that cannot
        // be cancelled by tapping outside.
        if (Utils.isNetworkAvailable(this)) {
            new GetWeather().execute();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Set the Alert Dialog
            builder.setMessage("No Internet Connection")
                    .setTitle(getString(R.string.warning))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.settings),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Opens the system Wi-Fi settings so the user can connect.
                                    MainActivity.this.startActivity(new Intent(
                                            android.provider.Settings.ACTION_WIFI_SETTINGS));
                                    dialog.dismiss();

                                }
                            })

                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.dismiss();

                                }
                            });

            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    /**
     * Runs the two HTTP fetches off the UI thread. The String parameters and the result are not
     * used to pass data; the activity fields carry it instead.
     */
    private class GetWeather extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            today_degress.setVisibility(View.GONE);
            degress1.setVisibility(View.GONE);
            degress2.setVisibility(View.GONE);
            degress3.setVisibility(View.GONE);
            day1.setVisibility(View.GONE);
            day2.setVisibility(View.GONE);
            day3.setVisibility(View.GONE);
            pressure_txt.setVisibility(View.GONE);
            humidity_txt.setVisibility(View.GONE);
            wind.setVisibility(View.GONE);
            state.setVisibility(View.GONE);
            city_txt.setVisibility(View.GONE);
            toady_img.setVisibility(View.GONE);
            img_day1.setVisibility(View.GONE);
            img_day2.setVisibility(View.GONE);
            img_day3.setVisibility(View.GONE);

            pb.setVisibility(View.VISIBLE);

        }

        protected String doInBackground(String... args) {

            // The city name is percent-encoded so it fits in the query string. "New York" becomes
            // "New%20York".
            city=SharedPref.getPrefValue(MainActivity.this);
            String encodedCity=Uri.encode(city);

            weathercurrenturl="http://api.openweathermap.org/data/2.5/weather?q="+encodedCity+"&units="+units+"&APPID=YOUR_OPENWEATHERMAP_APP_ID";
            // cnt=4 asks for four forecast days, stored under ids "0" to "3"; only ids 1 to 3 are
            // displayed.
            weatherurl = "http://api.openweathermap.org/data/2.5/forecast/daily?q=" + encodedCity + "&mode=json&units=" + units + "&cnt=4" +
                    "&APPID=YOUR_OPENWEATHERMAP_APP_ID";


            JSONObject json = jParser.getJSONFromUrl(weatherurl); // Getting JSON from URL

            try {
                // This local JSONObject named city hides the city String field inside the try
                // block.
                JSONObject city = json.getJSONObject("city");
                cityName = city.getString("name");
                cod=json.getString("cod");
                Log.e(cod,"cod +json"+json.toString());
                JSONArray days = json.getJSONArray("list");
                for (i = 0; i < days.length(); i++) {

                    JSONObject c = days.getJSONObject(i);
                    dt = c.getString("dt");

                    JSONObject temp = c.getJSONObject("temp");
                    day = temp.getString("day");
                    min1 = temp.getString("min");
                    max1 = temp.getString("max");

                    pressure1 = c.getString("pressure");
                    humidity1 = c.getString("humidity");

                    // Reset so that a day with an empty weather array stores a null icon rather
                    // than the previous day's icon.
                    id1 =null;
                    main1=null;
                    description1=null;
                    icon1=null;

                    weather = c.getJSONArray("weather");
                    // With several weather entries, the last one's values win.
                    for (int k = 0; k < weather.length(); k++) {

                        JSONObject w = weather.getJSONObject(k);
                        id1 = w.getString("id");
                        main1 = w.getString("main");
                        description1 = w.getString("description");
                        icon1 = w.getString("icon");
                    }

                    speed1 = c.getString("speed");
                    deg1 = c.getString("deg");
                    clouds1 = c.getString("clouds");
                    // Rows are appended on every run, never replaced, so each id gains one more
                    // row per successful fetch.
                    dataBaseHelper.insertData(String.valueOf(i),dt,max1,min1,icon1);

                    try {
                        c.getString("rain");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                // An error response has no "city" key, so parsing fails above; reading "cod" again
                // here still records a code such as "404" for onPostExecute.
                try {
                    cod=json.getString("cod");
                    Log.e(cod,"cod exeption +json"+json.toString());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                e.printStackTrace();
            }

            // The current-weather fetch runs even when the forecast failed, and fills the fields
            // that onPostExecute checks.
            JSONObject json1 = jParser.getJSONFromUrl(weathercurrenturl);
            try {
                JSONArray weatherArray = json1.getJSONArray("weather");
                for (int i = 0; i < weatherArray.length(); i++) {
                    JSONObject weatherObj = weatherArray.getJSONObject(i);
                    id = weatherObj.getString("id");
                    main = weatherObj.getString("main");
                    description = weatherObj.getString("description");
                    icon = weatherObj.getString("icon");


                }
                // This local main1 hides the main1 String field for the rest of the block.
                JSONObject main1 = json1.getJSONObject("main");
                temp= main1.getString("temp");
                pressure = main1.getString("pressure");
                humidity = main1.getString("humidity");
                temp_min = main1.getString("temp_min");
                temp_max = main1.getString("temp_max");


                JSONObject wind = json1.getJSONObject("wind");
                speed = wind.getString("speed");
                deg = wind.getString("deg");




            } catch (JSONException e) {
                e.printStackTrace();


            }
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground returns, so the fields it set are visible
         * here.
         */
        protected void onPostExecute(String args) {

            // A 404 code, or a current weather that did not parse, raises a toast and hides the
            // progress bar. The views stay hidden, as there is no weather to fill them with.
            if(cod.equalsIgnoreCase("404") || temp == null){
                Toast.makeText(getApplicationContext(), "City Not Found", Toast.LENGTH_SHORT).show();
                pb.setVisibility(View.GONE);
                return;
            }


            city.replace("%20"," ");
            city_txt.setText(cityName);
            // Saves the name returned by the API, so the next fetch queries that name rather than
            // what the user typed.
            SharedPref.savePrefValue(MainActivity.this,cityName);
            pb.setVisibility(View.GONE);
            humidity_txt.setText(humidity + " %");



            // The API value is treated as Kelvin: 300.15 − 273.15 = 27.0, shown as "27.00 °C".
            double celsius_Cur_temp = Double.parseDouble(temp) - 273.15;
            String celsiusText = String.format("%.2f", celsius_Cur_temp);
            today_degress.setText(celsiusText+" °C");
            pressure_txt.setText(pressure + " hpa");
            wind.setText(speed + " m/s");
            state.setText(description);


            // The icon code picks a drawable by name; an icon "10d" looks up a drawable named
            // "img10d".
            String imgrestring = icon.toString();

            Bitmap bm = BitmapFactory.decodeResource(getResources(),
                    getResources().getIdentifier("img" + imgrestring, "drawable", getPackageName()));

            toady_img.setImageBitmap(bm);



            // Forecast index 1 fills the first day slot. Index 0 is stored but not shown.
            cursor = dataBaseHelper.getotherweathers(1);
            int j=0;
            // Every row with this id overwrites the same views, so the slot ends up showing
            // whichever row the cursor returns last.
            if (cursor.moveToFirst()) {

                do {
                    j=j+1;
                    // dt is in Unix seconds; 1600000000 becomes 1600000000000 ms for Date.
                    long unixSeconds = Long.parseLong(cursor.getString(cursor.getColumnIndex("dt")));
                    // seconds to milliseconds
                    Date date = new Date(unixSeconds*1000L);
                    // Date.toString uses the device's default time zone and a fixed English
                    // format.
                    String date1= date.toString();



                    day1.setText(date1);
                    String max =cursor.getString(cursor.getColumnIndex("max1"));
                    double celsius_max = Double.parseDouble(max) - 273.15;
                    String maxText = String.format("%.2f", celsius_max);

                    String min =cursor.getString(cursor.getColumnIndex("min1"));
                    double celsius_min = Double.parseDouble(min) - 273.15;
                    String minText = String.format("%.2f", celsius_min);

                    degress1.setText(maxText + "°C" + "/" + minText + "°C");


                    String icon =cursor.getString(cursor.getColumnIndex("icon1"));


                    String imgrestring1 = icon.toString();

                    Bitmap bm1 = BitmapFactory.decodeResource(getResources(),
                            getResources().getIdentifier("img" + imgrestring1, "drawable",
                                    getPackageName()));

                    img_day1.setImageBitmap(bm1);

                } while (cursor.moveToNext());

            }
            cursor.close();
            // Same steps as the first slot, using forecast index 2 for the second slot.
            cursor = dataBaseHelper.getotherweathers(2);
            if (cursor.moveToFirst()) {
                do {
                    long unixSeconds = Long.parseLong(cursor.getString(cursor.getColumnIndex("dt")));
                    Date date = new Date(unixSeconds*1000L);
                    String date1= date.toString();

                    day2.setText(date1);
                    String max =cursor.getString(cursor.getColumnIndex("max1"));
                    double celsius_max = Double.parseDouble(max) - 273.15;
                    String maxText = String.format("%.2f", celsius_max);

                    String min =cursor.getString(cursor.getColumnIndex("min1"));
                    double celsius_min = Double.parseDouble(min) - 273.15;
                    String minText = String.format("%.2f", celsius_min);

                    degress2.setText(maxText + "°C" + "/" + minText + "°C");


                    String icon =cursor.getString(cursor.getColumnIndex("icon1"));


                    String imgrestring2 = icon.toString();

                    Bitmap bm2 = BitmapFactory.decodeResource(getResources(),
                            getResources().getIdentifier("img" + imgrestring2, "drawable",
                                    getPackageName()));

                    img_day2.setImageBitmap(bm2);




                } while (cursor.moveToNext());

            }
            cursor.close();
            // Same steps for forecast index 3 in the third slot.
            cursor = dataBaseHelper.getotherweathers(3);
            if (cursor.moveToFirst()) {
                do {
                    long unixSeconds = Long.parseLong(cursor.getString(cursor.getColumnIndex("dt")));
                    Date date = new Date(unixSeconds*1000L);
                    String date1= date.toString();

                    day3.setText(date1);
                    String max =cursor.getString(cursor.getColumnIndex("max1"));
                    double celsius_max = Double.parseDouble(max) - 273.15;
                    String maxText = String.format("%.2f", celsius_max);

                    String min =cursor.getString(cursor.getColumnIndex("min1"));
                    double celsius_min = Double.parseDouble(min) - 273.15;
                    String minText = String.format("%.2f", celsius_min);

                    degress3.setText(maxText + "°C" + "/" + minText + "°C");


                    // The third image is taken from the icon1 field, which was set during the last
                    // forecast parse, not from this cursor row.
                    String icon = MainActivity.this.icon1.toString();


                    Bitmap bm2 = BitmapFactory.decodeResource(getResources(),
                            getResources().getIdentifier("img" + icon, "drawable",
                                    getPackageName()));

                    img_day3.setImageBitmap(bm2);




                } while (cursor.moveToNext());

            }
            cursor.close();
            // Logs how many rows were found for id 1, which grows with each run that stored a
            // forecast.
            Log.e("I",j+"");

            // Views are revealed only after every slot has been filled.
            today_degress.setVisibility(View.VISIBLE);
            degress1.setVisibility(View.VISIBLE);
            degress2.setVisibility(View.VISIBLE);
            degress3.setVisibility(View.VISIBLE);
            day1.setVisibility(View.VISIBLE);
            day2.setVisibility(View.VISIBLE);
            day3.setVisibility(View.VISIBLE);
            pressure_txt.setVisibility(View.VISIBLE);
            humidity_txt.setVisibility(View.VISIBLE);
            wind.setVisibility(View.VISIBLE);
            state.setVisibility(View.VISIBLE);
            city_txt.setVisibility(View.VISIBLE);
            toady_img.setVisibility(View.VISIBLE);
            img_day1.setVisibility(View.VISIBLE);
            img_day2.setVisibility(View.VISIBLE);
            img_day3.setVisibility(View.VISIBLE);
        }

    }
    @Override
    public void onBackPressed() {

        super.onBackPressed();

        if (interstitial.isLoaded()) {
            interstitial.show();
            interstitial.setAdListener(new AdListener() {
                public void onAdClosed() {
                    super.onAdClosed();
                    Intent in = new Intent(MainActivity.this, IndexActivity.class);
                    startActivity(in);
                    finish();
                }
            });
        } else {
            Intent in = new Intent(MainActivity.this, IndexActivity.class);
            startActivity(in);
            finish();
        }

    }
}
