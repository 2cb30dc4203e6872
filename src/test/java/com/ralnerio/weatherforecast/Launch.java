package com.ralnerio.weatherforecast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.openweathermap.WeatherServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Uses the app as a person does: the launcher, a typed city, the tap, then the weather screen. */
class Launch {

    private static WeatherServer server;

    /** Starts the weather service stand-in once, and points the app's requests at it. */
    static void startServer() throws Exception {
        // Static and started only once, so all test classes in one JVM share one server and one
        // port.
        if (server == null) {
            server = new WeatherServer("stubs/cities.json");
            // HttpURLConnection then sends every http request, whatever its host, to the local
            // server as a proxy.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }
    }

    /** Starts the manifest's launcher activity, types the city, taps the button; the intent it started. */
    static Intent typeCity(String city) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Takes the launcher from the manifest instead of naming IndexActivity, so this also
        // checks which activity launches.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity index = Robolectric.buildActivity(launcher, launch).setup().get();
        ((EditText) index.findViewById(R.id.edt_city)).setText(city);
        index.findViewById(R.id.btn_show).performClick();
        // Null when the tap started nothing, as with an empty city.
        return shadowOf(index).getNextStartedActivity();
    }

    /** Opens the MainActivity that the launcher started, and waits until its fetch has ended. */
    static MainActivity weather(String city) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, typeCity(city)).setup().get();
        View progress = main.findViewById(R.id.progressBar1);
        // Polls while the progress bar shows, for at most 200 × 50 ms = 10 s, then returns the
        // activity as it is.
        for (int i = 0; i < 200 && progress.getVisibility() != View.GONE; i++) {
            Thread.sleep(50);
            // Idles the main looper so that work posted to it is applied before the next check.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return main;
    }
}
