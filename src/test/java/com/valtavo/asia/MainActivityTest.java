/*
 * Checks the loading screen MainActivity. With a network it parses the server list into
 * ServersSaver and starts SignInActivity; without one it shows an error dialog and starts nothing.
 */
package com.valtavo.asia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void loadingScreenParsesServersAndOpensOnboarding() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = Screens.waitForStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        // The bundled list yields three servers.
        assertEquals(3, ServersSaver.getInstance().getServerAsias().size());
    }

    @Test
    public void withoutNetworkItShowsTheErrorAndStays() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the dialog appears and no screen is started even after the
        // looper idles.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        Screens.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No internet connection", shadowOf(dialog).getMessage().toString());
        assertNull(Screens.nextStartedActivity());
    }
}
