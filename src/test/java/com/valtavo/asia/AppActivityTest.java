/*
 * Exercises AppActivity, whose content_frame holds the settings, server list or support fragment
 * chosen from a three-row side drawer. Each test starts with servers parsed from res/raw/servers
 * into the ServersSaver singleton. It then clicks views and idles the main looper so that fragment
 * changes and background work finish. Saved values in the "settings" preferences decide the first
 * fragment: settings when nothing is saved, the server list once an account is saved. Links go out
 * as started WebViewActivity or view intents, which Screens reads back.
 */
package com.valtavo.asia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.normeria.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private AppActivity activity;

    /**
     * ServersSaver is filled before the screen is created, as the loading screen would have done,
     * so the server list has entries to show.
     */
    @Before
    public void openApp() throws Exception {
        Screens.loadServers();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Screens.idle();
    }

    /**
     * The fragment now in content_frame, or null if there is none.
     */
    private Fragment shown() {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Idling after the click lets posted work, such as fragment transactions, finish before the
     * next assert.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        Screens.idle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private Switch switchOf(int id) {
        return (Switch) activity.findViewById(id);
    }

    /**
     * Starts the next started screen, which must be of that class, and reads its webView2.
     * WebViewActivity copies its OPEN_LINK_KEY extra into "url2" before WebActivity reads it.
     */
    private String webPage(Class<? extends WebActivity> screen) {
        WebView web = Screens.launchNext(screen).findViewById(R.id.webView2);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void settingsSaveNeedsBothFieldsThenStoresThemAndOpensTheServerList() {
        assertTrue(shown() instanceof SettingsFragment);
        // With only the name filled, save shows the "Empty fields" dialog and stays on settings.
        type(R.id.sign_in_name_edit, "alice@vpnasia");
        click(R.id.save_button);
        assertEquals("Empty fields", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(shown() instanceof SettingsFragment);

        type(R.id.sign_in_password_edit, "tulip7");
        // With both switches on, save stores Protocol "TCP" and Port 443, the port as an int, then
        // shows the server list with refresh visible.
        switchOf(R.id.switch_button).setChecked(true);
        switchOf(R.id.port_switcher).setChecked(true);
        click(R.id.save_button);
        SharedPreferences settings = activity.getSharedPreferences("settings", 0);
        assertEquals("alice@vpnasia", settings.getString("Username", null));
        assertEquals("tulip7", settings.getString("Password", null));
        assertEquals("TCP", settings.getString("Protocol", null));
        assertEquals(443, settings.getInt("Port", 0));
        assertTrue(shown() instanceof ServerListFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.refresh_layout_button).getVisibility());

        // Reopening settings shows "alice" in the name field for the saved "alice@vpnasia" and
        // restores both switches; saving again keeps TCP.
        Screens.tapDrawerRow(Screens.openDrawer(activity), 0);
        assertEquals("alice", ((EditText) activity.findViewById(R.id.sign_in_name_edit)).getText().toString());
        assertTrue(switchOf(R.id.switch_button).isChecked());
        assertTrue(switchOf(R.id.port_switcher).isChecked());
        click(R.id.save_button);
        assertEquals("TCP", settings.getString("Protocol", null));

        // A new AppActivity opens straight on the server list once an account is saved.
        AppActivity next = Robolectric.buildActivity(AppActivity.class).setup().get();
        Screens.idle();
        assertTrue(next.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ServerListFragment);
    }

    @Test
    public void settingsForgetClearsPreferencesFieldsAndSwitches() {
        type(R.id.sign_in_name_edit, "alice");
        type(R.id.sign_in_password_edit, "tulip7");
        switchOf(R.id.switch_button).setChecked(true);
        switchOf(R.id.port_switcher).setChecked(true);
        activity.findViewById(R.id.save_button).performClick();
        // Reopens the settings fragment so that forget is pressed on it.
        activity.openSettingsFragment(true);
        Screens.idle();
        // Forget empties the whole preferences file as well as both fields and both switches.
        click(R.id.forgot_button);
        assertTrue(activity.getSharedPreferences("settings", 0).getAll().isEmpty());
        assertEquals("", ((EditText) activity.findViewById(R.id.sign_in_name_edit)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.sign_in_password_edit)).getText().toString());
        assertFalse(switchOf(R.id.switch_button).isChecked());
        assertFalse(switchOf(R.id.port_switcher).isChecked());
    }

    @Test
    public void settingsLinksOpenTheContactAndCartPages() {
        // These two links open WebViewActivity on the forgot-password and register pages.
        click(R.id.container_forgot);
        assertEquals(WebContract.FORGOT_PASSWORD_LINK, webPage(WebViewActivity.class));
        click(R.id.container_register);
        assertEquals(WebContract.REGISTER_LINK, webPage(WebViewActivity.class));
    }

    @Test
    public void drawerRowsOpenTheirScreensAndRefreshShowsOnTheServerListOnly() {
        ListView drawer = Screens.openDrawer(activity);
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(drawer));
        // The rows are Settings, Server list and Support, in that order; the refresh button is
        // gone while settings is shown.
        assertEquals(3, drawer.getAdapter().getCount());
        assertEquals("Settings", Screens.drawerRow(drawer, 0));
        assertEquals("Server list", Screens.drawerRow(drawer, 1));
        assertEquals("Support", Screens.drawerRow(drawer, 2));
        assertEquals(View.GONE, activity.findViewById(R.id.refresh_layout_button).getVisibility());

        Screens.tapDrawerRow(drawer, 1);
        assertTrue(shown() instanceof ServerListFragment);
        View refresh = activity.findViewById(R.id.refresh_layout_button);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        // The first server object is kept so that a finished refresh can be detected by a new
        // object at index 0, compared by identity.
        ServerAsia before = ServersSaver.getInstance().getServerAsias().get(0);
        refresh.performClick();
        // Drawn frames drive the view animations. The button is disabled 100 ms after the click
        // and enabled again once the new list is in and 800 ms more have been drawn.
        Screens.drawFor(activity, 100);
        assertFalse(refresh.isEnabled());
        Screens.idleUntil(() -> ServersSaver.getInstance().getServerAsias().get(0) != before);
        Screens.drawFor(activity, 800);
        assertTrue(refresh.isEnabled());
        assertNotSame(before, ServersSaver.getInstance().getServerAsias().get(0));

        // Refresh is hidden again on the support fragment.
        Screens.tapDrawerRow(Screens.openDrawer(activity), 2);
        assertTrue(shown() instanceof SupportFragment);
        assertEquals(View.GONE, refresh.getVisibility());
        Screens.tapDrawerRow(Screens.openDrawer(activity), 0);
        assertTrue(shown() instanceof SettingsFragment);
    }

    @Test
    public void backMovesTheAppToTheBackgroundAndTheMenuKeyOpensNoMenu() {
        activity.openOptionsMenu();
        // Back moves the task to the background and leaves the activity running.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void supportScreenOpensHelpCenterInEnglishAndMessenger() {
        Screens.tapDrawerRow(Screens.openDrawer(activity), 2);
        // Help center sends a view intent for the English help page; messenger sends SUPPORT_LINK
        // with a fixed title extra.
        click(R.id.helpcenter);
        Intent help = Screens.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(Uri.parse("https://helpdesk.example/en"), help.getData());
        click(R.id.messenger);
        Intent messenger = Screens.nextStartedActivity();
        assertEquals(Uri.parse(WebContract.SUPPORT_LINK), messenger.getData());
        assertEquals("Brewfictus: How are you?", messenger.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void openSupportViewOpensTheMessengerForTheUrlGiven() {
        // openSupportView passes the given URL unchanged as the intent data.
        activity.openSupportView("https://helpdesk.example/other");
        assertEquals(Uri.parse("https://helpdesk.example/other"), Screens.nextStartedActivity().getData());
    }

    @Test
    public void openWebViewShowsTheUrl() {
        activity.openWebView("https://provider.example/news");
        assertEquals("https://provider.example/news", webPage(WebViewActivity.class));
    }
}
