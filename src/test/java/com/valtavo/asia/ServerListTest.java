/*
 * Drives the whole app screen under Robolectric. After the Settings screen saves credentials, TCP
 * and port 443, the tests read the server list's rows, star and unstar servers, tap a server to
 * connect, and disconnect by button or drawer row. Setup registers a listener that records each
 * reported VPN state name, so tests can assert which states arrived and in what order. The helpers
 * find rows by their city text and read drawable resource ids through Robolectric shadows. They
 * also drive the connect path from the row tap through the config import activity to the service
 * start.
 */
package com.valtavo.asia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import de.blinkt.openvpn.activities.ConfigConverter;
import de.blinkt.openvpn.core.VpnStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerListTest {
    /**
     * The favorites test replaces this with a newly built activity, and every helper reads the
     * field, so they follow the replacement.
     */
    private AppActivity activity;
    /**
     * Holds states in arrival order: a connect adds CONNECTED, and after a disconnect NOPROCESS is
     * the last entry.
     */
    private final List<String> states = new ArrayList<>();

    /** Saves user, password, TCP and port 443 on the Settings screen, which opens the list. */
    @Before
    public void saveSettingsAndOpenTheList() throws Exception {
        Screens.loadServers();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Screens.idle();
        ((EditText) activity.findViewById(R.id.sign_in_name_edit)).setText("alice@vpnasia");
        ((EditText) activity.findViewById(R.id.sign_in_password_edit)).setText("tulip7");
        ((Switch) activity.findViewById(R.id.switch_button)).setChecked(true);
        ((Switch) activity.findViewById(R.id.port_switcher)).setChecked(true);
        activity.findViewById(R.id.save_button).performClick();
        Screens.idleFor(100);
        // The listener is added only after saving, so the recorded states come from each test's
        // own actions.
        VpnStatus.addStateListener((state, message, resId, level) -> states.add(state));
    }

    /**
     * Returns one label per laid-out row, top to bottom: a separator's header text or a server's
     * city. It idles 100 ms first so that pending list updates are drawn.
     */
    private List<String> rows() {
        Screens.idleFor(100);
        RecyclerView list = activity.findViewById(R.id.server_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row counts as a header only if it holds the separator text view; otherwise its
            // city text is read.
            View header = list.getChildAt(i).findViewById(R.id.text_separator);
            rows.add(text(header != null ? header : list.getChildAt(i).findViewById(R.id.city_text)));
        }
        return rows;
    }

    /**
     * Fails the test rather than returning null, so callers can chain view lookups on the result.
     */
    private View row(String city) {
        RecyclerView list = activity.findViewById(R.id.server_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View city_text = list.getChildAt(i).findViewById(R.id.city_text);
            if (city_text != null && text(city_text).equals(city)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + city);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Gives the resource id the ImageView's drawable was created from, so tests can compare it
     * with R.drawable values.
     */
    private static int image(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * A connected server's row has a plain colour background; any other background counts as not
     * marked.
     */
    private boolean marked(String city) {
        return row(city).getBackground() instanceof ColorDrawable;
    }

    /**
     * The steps run in order: the tap, then 300 ms of drawing, then launching the config import
     * activity, then delivering the service start it requests. After that, states holds CONNECTED.
     */
    private void connectTo(String city) {
        row(city).performClick();
        Screens.drawFor(activity, 300);
        Screens.launchNext(ConfigConverter.class);
        Screens.deliverNextServiceStart();
    }

    /**
     * Reads, as UTF-8, a file that connecting wrote into the configuration folder under the app's
     * files directory.
     */
    private String configuration(String file) throws Exception {
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), "configuration/" + file).toPath()),
                StandardCharsets.UTF_8);
    }

    @Test
    public void rowsShowCityHostFlagAndCapacityBand() {
        // Before any star, one Locations header precedes the three servers in city order.
        assertEquals(List.of("Locations", "Osaka", "Singapore", "Tokyo"), rows());
        View osaka = row("Osaka");
        // jp2 is the host label after the dash and 85% the capacity, which falls in the red band
        // that starts at 67.
        assertEquals("jp2", text(osaka.findViewById(R.id.city_text_above)));
        assertEquals("85%", text(osaka.findViewById(R.id.percentage_text)));
        assertEquals(R.drawable.jp, image(osaka, R.id.image_flag));
        assertEquals(R.drawable.oval_red, image(osaka, R.id.image_indicator));
        assertEquals(R.drawable.sg, image(row("Singapore"), R.id.image_flag));
        assertEquals(R.drawable.oval_green, image(row("Singapore"), R.id.image_indicator));
        assertEquals(R.drawable.oval_orange, image(row("Tokyo"), R.id.image_indicator));
        assertEquals(R.drawable.star_empty, image(osaka, R.id.favorite_image));
    }

    @Test
    public void starMovesAServerToFavoritesKeptAcrossReloadAndRestart() {
        // Tapping the star area moves Tokyo under a Favorites header and stores Tokyo's IP as a
        // key in the favorites preferences.
        row("Tokyo").findViewById(R.id.favorite_layout).performClick();
        List<String> withFavorite = List.of("Favorites", "Tokyo", "Locations", "Osaka", "Singapore");
        assertEquals(withFavorite, rows());
        assertEquals(R.drawable.star_fill, image(row("Tokyo"), R.id.favorite_image));
        assertTrue(activity.getSharedPreferences("favorites", 0).contains("203.0.113.20"));

        // The refresh replaces the first server object, so waiting until it differs from before
        // shows the reload has finished. The favorite must survive the reload.
        ServerAsia before = ServersSaver.getInstance().getServerAsias().get(0);
        activity.findViewById(R.id.refresh_layout_button).performClick();
        Screens.idleUntil(() -> ServersSaver.getInstance().getServerAsias().get(0) != before);
        assertEquals(withFavorite, rows());

        // A newly built activity still shows Tokyo as a favorite. Tapping the star again puts it
        // back in Locations in city order and removes the IP key.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertEquals(withFavorite, rows());
        row("Tokyo").findViewById(R.id.favorite_layout).performClick();
        assertEquals(List.of("Locations", "Osaka", "Singapore", "Tokyo"), rows());
        assertFalse(activity.getSharedPreferences("favorites", 0).contains("203.0.113.20"));
    }

    @Test
    public void tappingAServerWritesItsConfigAndConnects() throws Exception {
        connectTo("Tokyo");
        // The saved settings appear in the written config: TCP as the protocol and 443 as the port
        // of the tapped server's host.
        assertTrue(configuration("config.ovpn").contains("proto tcp\n"));
        assertTrue(configuration("config.ovpn").contains("remote asia-jp1.provider.example 443\n"));
        // user.txt holds the user name and the password on two lines, with no trailing newline.
        assertEquals("alice@vpnasia\ntulip7", configuration("user.txt"));
        assertTrue(configuration("vpn.crt").startsWith("-----BEGIN CERTIFICATE-----"));
        // Exactly one state has arrived since setup, the one from this connect.
        assertEquals(List.of("CONNECTED"), states);

        assertEquals("Location : Tokyo", text(activity.findViewById(R.id.location_text)));
        assertEquals("IP : 203.0.113.20", text(activity.findViewById(R.id.ip_text)));
        // After a second of idle, the connection time matches hours, minutes and seconds under ten
        // seconds.
        Screens.idleFor(1000);
        assertTrue(text(activity.findViewById(R.id.time_text)).matches("Time Connected : 00:00:0\\d"));
        assertTrue(marked("Tokyo"));
        assertFalse(marked("Osaka"));
        // The connected preferences keep the location, the IP and a nonzero time;
        // assertDisconnected expects them emptied.
        SharedPreferences connected = activity.getSharedPreferences("connected", 0);
        assertEquals("Tokyo", connected.getString(ServerAsia.CONNECTION_LOCATION, null));
        assertEquals("203.0.113.20", connected.getString(ServerAsia.CONNECTION_IP, null));
        assertTrue(connected.getLong(ServerAsia.CONNECTION_TIME, 0) > 0);

        // While connected the drawer has four rows, the fourth being Disconnect; once disconnected
        // it has three.
        ListView drawer = Screens.openDrawer(activity);
        assertEquals(4, drawer.getAdapter().getCount());
        assertEquals("Disconnect", Screens.drawerRow(drawer, 3));

        ServerAsia before = ServersSaver.getInstance().getServerAsias().get(0);
        activity.findViewById(R.id.refresh_layout_button).performClick();
        Screens.idleUntil(() -> ServersSaver.getInstance().getServerAsias().get(0) != before);
        // Called for its 100 ms idle, so the reloaded list is drawn before the mark is checked.
        rows();
        assertTrue(marked("Tokyo"));
    }

    /**
     * Checks three results of a finished disconnect: NOPROCESS is the last state, the connected
     * preferences are empty, and the drawer is back to three rows.
     */
    private void assertDisconnected() {
        assertEquals("NOPROCESS", states.get(states.size() - 1));
        assertTrue(activity.getSharedPreferences("connected", 0).getAll().isEmpty());
        assertEquals(3, Screens.openDrawer(activity).getAdapter().getCount());
    }

    @Test
    public void disconnectButtonAndDrawerRowStopTheService() {
        connectTo("Tokyo");
        // The button's service request must be delivered before NOPROCESS arrives; after that the
        // info panel is hidden and Tokyo's row is no longer marked.
        activity.findViewById(R.id.disconnect_button).performClick();
        Screens.drawFor(activity, 300);
        Screens.deliverNextServiceStart();
        assertDisconnected();
        assertEquals(View.GONE, activity.findViewById(R.id.info_layout).getVisibility());
        assertFalse(marked("Tokyo"));

        connectTo("Osaka");
        // The drawer's fourth row, at index 3, disconnects the same way the button does.
        Screens.tapDrawerRow(Screens.openDrawer(activity), 3);
        Screens.drawFor(activity, 300);
        Screens.deliverNextServiceStart();
        assertDisconnected();
        assertFalse(marked("Osaka"));

        connectTo("Singapore");
        // Row 0 is tapped and the drawer reopened before row 3, so the disconnect must still work
        // after another drawer action.
        Screens.tapDrawerRow(Screens.openDrawer(activity), 0);
        Screens.tapDrawerRow(Screens.openDrawer(activity), 3);
        Screens.deliverNextServiceStart();
        assertDisconnected();
    }
}
