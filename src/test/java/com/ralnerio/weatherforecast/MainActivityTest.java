package com.ralnerio.weatherforecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The weather screen against the service stand-in's data file, stubs/cities.json. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs before any test, so the proxy settings are in place for the first fetch.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        Launch.startServer();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static int icon(MainActivity main, int id) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) main.findViewById(id)).getDrawable();
        // Compares resource ids because Robolectric records which drawable a bitmap was decoded
        // from.
        return shadowOf(drawable.getBitmap()).getCreatedFromResId();
    }

    @Test
    public void showsCurrentWeatherInCelsius() throws Exception {
        MainActivity main = Launch.weather("New York");

        assertEquals("New York", text(main, R.id.txt_city));
        // The test server serves Kelvin, so this also checks the conversion to Celsius.
        assertEquals("12.22 °C", text(main, R.id.txt_degree));
        assertEquals("few clouds", text(main, R.id.txt_state));
        assertEquals("1017 hpa", text(main, R.id.txt_pressure));
        assertEquals("62 %", text(main, R.id.txt_humidity));
        assertEquals("4.6 m/s", text(main, R.id.txt_wind));
        assertEquals(R.drawable.img02d, icon(main, R.id.img_weather));
    }

    @Test
    public void showsTheNextThreeDaysFromTheDatabase() throws Exception {
        MainActivity main = Launch.weather("New York");

        // Today's noon UTC in seconds, the dt of the server's first day: 1,000,000 s gives 950,400
        // + 43,200 = 993,600.
        long noon = System.currentTimeMillis() / 1000 / 86400 * 86400 + 43200;
        // The expected days start one day after that noon, so the screen's first day is the list's
        // second entry.
        assertEquals(new Date((noon + 86400) * 1000L).toString(), text(main, R.id.txt_day1));
        assertEquals(new Date((noon + 2 * 86400) * 1000L).toString(), text(main, R.id.txt_day2));
        assertEquals(new Date((noon + 3 * 86400) * 1000L).toString(), text(main, R.id.txt_day3));
        // Max, then min, with two decimals and no space before °C.
        assertEquals("11.75°C/4.45°C", text(main, R.id.txt_degrees1));
        assertEquals("8.60°C/1.10°C", text(main, R.id.txt_degrees2));
        assertEquals("10.45°C/3.25°C", text(main, R.id.txt_degress3));
        assertEquals(R.drawable.img10d, icon(main, R.id.img_day1));
        assertEquals(R.drawable.img13d, icon(main, R.id.img_day2));
        assertEquals(R.drawable.img01d, icon(main, R.id.img_day3));
    }

    @Test
    public void savesTheServiceSpellingOfTheCity() throws Exception {
        // Lower case still matches, and the service's spelling "New York" replaces it in the
        // preferences.
        Launch.weather("new york");

        assertEquals("New York", SharedPref.getPrefValue(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void unknownCityShowsTheToastAndNoWeather() throws Exception {
        MainActivity main = Launch.weather("Atlantis");

        // The toast is the same as for an unreachable service, since both reach the app as a reply
        // without weather.
        assertEquals("City Not Found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.txt_degree).getVisibility());
    }

    @Test
    public void unreachableServiceShowsTheToastAndNoWeather() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Binding port 0 and closing it gives a port that most likely has nothing listening, so
        // the connection is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            MainActivity main = Launch.weather("London");

            assertEquals("City Not Found", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, main.findViewById(R.id.txt_degree).getVisibility());
        } finally {
            // Restored in finally because the property is JVM-wide and later tests use the same
            // proxy.
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void noConnectionOffersTheWifiSettings() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // No active network info is the case that Utils.isNetworkAvailable reports as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // Built directly, without Launch.weather's wait for the progress bar to disappear.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Launch.typeCity("London"))
                .setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet Connection", shadowOf(dialog).getMessage().toString());
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Settings", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's activity start and dialog dismissal run before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backOpensTheCityScreenAndFinishes() throws Exception {
        MainActivity main = Launch.weather("Cairo");

        main.onBackPressed();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        // isFinishing shows that finish() was called; the activity is not destroyed yet.
        assertTrue(main.isFinishing());
    }
}
