package com.ralnerio.weatherforecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    @Test
    public void typedCityIsSavedAndOpensTheWeatherScreen() throws Exception {
        // The spaces around the name check that only the trimmed city is saved.
        Intent next = Launch.typeCity(" Cairo ");

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Cairo", SharedPref.getPrefValue(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void emptyCityOpensNothing() throws Exception {
        assertNull(Launch.typeCity("  "));
        // Relies on each Robolectric test starting with empty preferences, so this shows the blank
        // entry saved nothing.
        assertEquals("", SharedPref.getPrefValue(RuntimeEnvironment.getApplication()));
    }
}
