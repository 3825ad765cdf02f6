/*
 * Opens TwoActivity with the extras that StartActivity sends for a server, then follows it through
 * VPN start-up: the config file it writes, the ConfigConverter screen it starts and the service
 * start handed over by Screens. The page counts as blocked until the tunnel reports connected.
 * This is measured by whether a touch reaches a listener on the WebView's parent. Stopping the
 * screen must stop the tunnel and block the page again.
 */
package com.normeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.valtavo.asia.R;
import com.valtavo.asia.Screens;

import de.blinkt.openvpn.activities.ConfigConverter;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TwoActivityTest {
    private static final String SITE = "https://provider.example/welcome";
    private ActivityController<TwoActivity> controller;
    private TwoActivity activity;
    private WebView web;
    /**
     * Count of touch events that reached the listener on the WebView's parent.
     */
    private int touches;

    @Before
    public void openAsStartActivityDoes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwoActivity.class)
                .putExtra("address", "asia-sg1.provider.example").putExtra("port", "443")
                .putExtra("country", "SG").putExtra("name", "alice@vpnasia").putExtra("site", SITE)
                .putExtra("proto", "tcp").putExtra("key", "sg1");
        controller = Robolectric.buildActivity(TwoActivity.class, intent).setup();
        activity = controller.get();
        web = activity.findViewById(R.id.webView);
        // Lets start-up work posted in the first 100 ms run before the listener is attached.
        Screens.idleFor(100);
        ((View) web.getParent()).setOnTouchListener((view, event) -> ++touches > 0);
    }

    /**
     * The activity must consume the event either way; the result only says whether the event got
     * down to the parent's listener, which always returns true.
     */
    private boolean touchReachesThePage() {
        int before = touches;
        assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        return touches > before;
    }

    @Test
    public void siteLoadsOnceConnectedAndLeavingStopsTheTunnel() throws Exception {
        // The written config uses udp and port 1194, although the intent passed tcp and 443.
        String config = new String(Files.readAllBytes(new File(activity.getFilesDir(),
                "configuration/config.ovpn").toPath()), StandardCharsets.UTF_8);
        assertTrue(config.contains("proto udp\n"));
        assertTrue(config.contains("remote asia-sg1.provider.example 1194\n"));
        assertFalse(touchReachesThePage());
        assertNull(shadowOf(web).getLastLoadedUrl());

        // The site loads only after the ConfigConverter screen runs and the service start it leads
        // to is handed to OpenVPNService.
        Screens.launchNext(ConfigConverter.class);
        Screens.deliverNextServiceStart();
        assertEquals(SITE, shadowOf(web).getLastLoadedUrl());
        assertTrue(touchReachesThePage());

        // Binding is answered with this service's binder, so that stopping the screen reaches a
        // running service whose states the listener records.
        OpenVPNService service = Robolectric.buildService(OpenVPNService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, OpenVPNService.class),
                service.onBind(new Intent(OpenVPNService.START_SERVICE)));
        List<String> states = new ArrayList<>();
        VpnStatus.addStateListener((state, message, resId, level) -> states.add(state));
        // Leaving the screen yields exactly one state, NOPROCESS, and blocks the page again.
        controller.pause().stop();
        Screens.idle();
        assertEquals(List.of("NOPROCESS"), states);
        assertFalse(touchReachesThePage());

        // Coming back goes through the same ConfigConverter step and service start again, which
        // adds CONNECTED.
        controller.restart().start().resume();
        Screens.launchNext(ConfigConverter.class);
        Screens.deliverNextServiceStart();
        assertEquals(List.of("NOPROCESS", "CONNECTED"), states);
        assertTrue(touchReachesThePage());
    }

    @Test
    public void recreatedScreenKeepsItsPageSettingsAndOnlyItLoadsTheSite() {
        // After recreate, the new WebView gets JavaScript and its client again, and only it loads
        // the site; the old one stays at null.
        controller.recreate();
        WebView again = controller.get().findViewById(R.id.webView);
        assertTrue(again.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(again).getWebViewClient());
        Screens.launchNext(ConfigConverter.class);
        Screens.deliverNextServiceStart();
        assertEquals(SITE, shadowOf(again).getLastLoadedUrl());
        assertNull(shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backWalksTheWebHistoryOnly() {
        shadowOf(web).setCanGoBack(true);
        // With history, back goes back in the page once; without history the screen stays open,
        // unlike WebActivity, which finishes.
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }
}
