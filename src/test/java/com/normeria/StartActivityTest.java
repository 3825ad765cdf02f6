/*
 * Drives StartActivity through its five-box code entry against a local PinServer on
 * PinServer.PORT, which is started before each test and stopped after it. Each test types a code,
 * then idles the main looper through Screens until the app starts the next screen. It then checks
 * the resulting views, files, saved preferences, toasts and intent extras. Failure cases either
 * stop that server or put a hand-built HttpServer on the same port, so that each stage of the
 * sign-in answers badly in turn.
 */
package com.normeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.valtavo.asia.R;
import com.valtavo.asia.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pinserver.PinServer;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private PinServer server;
    private ActivityController<StartActivity> controller;
    private StartActivity activity;

    @Before
    public void startServerAndScreen() throws Exception {
        server = new PinServer(PinServer.PORT);
        server.start();
        controller = Robolectric.buildActivity(StartActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Puts one character of code into each of the five boxes in order, so code needs at least five
     * characters; "AB123" fills ed0 to ed4 with A, B, 1, 2, 3.
     */
    private void type(String code) {
        int[] boxes = {R.id.ed0, R.id.ed1, R.id.ed2, R.id.ed3, R.id.ed4};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) activity.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }

    /**
     * The state expected while a code is being checked: the connection label and progress bar are
     * shown, the box row is hidden or gone, and textView1 is invisible.
     */
    private void assertConnectingViews() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.conectt).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pbConnect).getVisibility());
        assertTrue(activity.findViewById(R.id.linearLayout).getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textView1).getVisibility());
    }

    @Test
    public void knownCodeFetchesArchiveAndConfigurationAndOpensEachServer() throws Exception {
        ((EditText) activity.findViewById(R.id.ed0)).setText("A");
        // Typing one character moves focus on to the next box, which the asserts check after ed0,
        // ed1 and ed3.
        assertTrue(activity.findViewById(R.id.ed1).isFocused());
        ((EditText) activity.findViewById(R.id.ed1)).setText("B");
        assertTrue(activity.findViewById(R.id.ed2).isFocused());
        ((EditText) activity.findViewById(R.id.ed2)).setText("1");
        ((EditText) activity.findViewById(R.id.ed3)).setText("2");
        assertTrue(activity.findViewById(R.id.ed4).isFocused());
        ((EditText) activity.findViewById(R.id.ed4)).setText("3");
        assertConnectingViews();

        Map<String, Intent> started = new HashMap<>();
        // Collects started screens keyed by their "key" extra until two distinct keys are seen,
        // one for each server. Screens.idleUntil throws an AssertionError after 15 seconds if that
        // never happens.
        Screens.idleUntil(() -> {
            Intent next = Screens.nextStartedActivity();
            if (next != null) started.put(next.getStringExtra("key"), next);
            return started.size() == 2;
        });
        // The archive is unpacked into files/configuration, and the certificate is checked only by
        // its PEM header.
        File configuration = new File(activity.getFilesDir(), "configuration");
        assertTrue(new String(Files.readAllBytes(new File(configuration, "ca.crt").toPath()),
                StandardCharsets.UTF_8).startsWith("-----BEGIN CERTIFICATE-----"));
        assertTrue(new File(configuration, "client.key").exists());
        // The account from the code answer is kept under "SavedInformation" and is also passed on
        // as the "name" extra checked below.
        SharedPreferences saved = activity.getSharedPreferences("SavedInformation", 0);
        assertEquals("alice@vpnasia", saved.getString("username", null));
        assertEquals("tulip7", saved.getString("password", null));

        Intent first = started.get("sg1");
        assertEquals(TwoActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("asia-sg1.provider.example", first.getStringExtra("address"));
        assertEquals("443", first.getStringExtra("port"));
        assertEquals("tcp", first.getStringExtra("proto"));
        assertEquals("SG", first.getStringExtra("country"));
        assertEquals("alice@vpnasia", first.getStringExtra("name"));
        assertEquals("https://provider.example/welcome", first.getStringExtra("site"));
        assertEquals("JP", started.get("jp1").getStringExtra("country"));
    }

    @Test
    public void archiveEntriesOutsideTheConfigurationFolderAreSkipped() throws Exception {
        // "../x" would resolve to files/x if joined onto files/configuration, so its absence next
        // to a written ca.crt shows that only entries staying inside the folder are extracted.
        File archive = new File(activity.getCacheDir(), "evil.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            zip.putNextEntry(new ZipEntry("../x"));
            zip.write('x');
            zip.putNextEntry(new ZipEntry("ca.crt"));
            zip.write('c');
        }
        activity.saveConfiguration(archive);
        assertFalse(new File(activity.getFilesDir(), "x").exists());
        assertTrue(new File(activity.getFilesDir(), "configuration/ca.crt").exists());
    }

    @Test
    public void unknownCodeSaysPasswordIncorrectAndShowsAFreshScreen() {
        // An unknown code starts a new StartActivity rather than TwoActivity, with the password
        // toast.
        type("ZZ999");
        Intent next = Screens.waitForStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Password incorrect", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a new StartActivity for each code because each failure starts a fresh one. The code
     * is the assert message, so a failure names it, and the toast record is reset so that the next
     * code cannot pass on the previous toast.
     */
    private void assertConnectionFailed(String... codes) {
        for (String code : codes) {
            controller = Robolectric.buildActivity(StartActivity.class).setup();
            activity = controller.get();
            type(code);
            Intent next = Screens.waitForStartedActivity();
            assertEquals(code, StartActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(code, "Conection failed. Please try again.", ShadowToast.getTextOfLatestToast());
            assertFalse(code, activity.ispbActive);
            ShadowToast.reset();
        }
    }

    @Test
    public void failedArchiveOrConfigurationSaysConnectionFailed() {
        // Both codes must end on the same path: a fresh StartActivity, the connection-failed toast
        // and the progress flag cleared.
        assertConnectionFailed("NOZIP", "NOCFG");
    }

    /** No answer to the code, then a code answer that is no JSON, then a server entry without fields. */
    @Test
    public void failedCodeRequestOrMalformedAnswerSaysConnectionFailed() throws Exception {
        // With nothing listening on the port, the code request itself fails.
        server.stop();
        assertConnectionFailed("AB123");
        // A second server on the same loopback port answers /archive with an empty body and
        // /configuration with an sg1 entry holding no fields. A code query ending in BAD01 gets
        // text that is not JSON, and any other code gets a full data object, so BAD02 gets past
        // the code answer to the later steps.
        HttpServer odd = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PinServer.PORT), 0);
        odd.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = (path.equals("/archive") ? "" : path.equals("/configuration") ? "{\"data\":{\"sg1\":{}}}"
                    : exchange.getRequestURI().getQuery().endsWith("BAD01") ? "no json"
                    : "{\"data\":{\"session\":\"s\",\"un\":\"u\",\"ps\":\"p\",\"site_access\":\"x\",\"cookie_id\":\"c\"}}")
                    .getBytes(StandardCharsets.UTF_8);
            // HttpServer reads a length of -1 as no body and 0 as a chunked body of unknown
            // length, so the empty archive answer is sent with -1.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        odd.start();
        try {
            assertConnectionFailed("BAD01", "BAD02");
        } finally {
            odd.stop(0);
        }
    }

    @Test
    public void withoutNetworkItSaysNetworkNotAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so typing a full code gives the
        // network toast instead of a request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        type("AB123");
        assertEquals("Network Not Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recreatingWhileConnectingKeepsTheConnectingViews() {
        // The server is stopped so that the code request cannot finish and the screen is still
        // connecting when it is recreated; the new instance must restore the connecting views.
        server.stop();
        type("AB123");
        controller.recreate();
        activity = controller.get();
        assertConnectingViews();
    }
}
