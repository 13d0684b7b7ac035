/*
 * Checks the launch flow: a player name saved in the AndroidMRR preferences before launch must
 * appear in the login form that a tap on the title image opens.
 */
package com.game.mrr;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void tapOnTheTitleOpensTheLoginFormWithTheSavedName() {
        // commit() writes synchronously, so the name is stored before the app starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("AndroidMRR", 0).edit()
                .putString("plname", "Рыбак").commit();
        Device device = new Device();
        device.launch().findViewById(R.id.titleimage).performClick();
        Activity auth = device.settle();
        assertEquals(Auth.class, auth.getClass());
        assertEquals("Рыбак", ((EditText) auth.findViewById(R.id.playerName)).getText().toString());
        device.close();
    }
}
