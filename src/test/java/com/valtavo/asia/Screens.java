package com.valtavo.asia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.blinkt.openvpn.core.OpenVPNService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: runs the main looper while background work (AsyncTask, HTTP) finishes, and hands
 * on the intents the app started, as Android would.
 */
public class Screens {

    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Draws the screen frame by frame for that long, so that its animations run. */
    public static void drawFor(Activity activity, long millis) {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (long frame = 0; frame < millis; frame += 20) {
            // what the window's own frame would do: view animations run on the drawing time
            ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime",
                    SystemClock.uptimeMillis());
            screen.draw(canvas);
            idleFor(20);
        }
    }

    public static ListView openDrawer(Activity activity) {
        activity.findViewById(R.id.menu_layout_button).performClick();
        drawFor(activity, 600);
        return (ListView) activity.findViewById(R.id.left_drawer);
    }

    public static String drawerRow(ListView drawer, int position) {
        View view = drawer.getAdapter().getView(position, null, drawer);
        return ((TextView) view.findViewById(R.id.drawer_text)).getText().toString();
    }

    public static void tapDrawerRow(ListView drawer, int position) {
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        idle();
    }

    /** Parses res/raw/servers into ServersSaver, as the loading screen does. */
    public static void loadServers() throws Exception {
        ServersSaver.getInstance().setServerAsias(ServerListController.parseXML(
                ServerListController.getXMLData(RuntimeEnvironment.getApplication())));
    }

    /** Starts the activity of the next started intent, which must be of the given class. */
    public static <T extends Activity> T launchNext(Class<T> type) {
        Intent intent = nextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getName() + ", started: " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Delivers the next startService intent to the VPN service, then its reported states. */
    public static void deliverNextServiceStart() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(OpenVPNService.class, intent).create().startCommand(0, 1);
        idle();
    }

    public static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static Intent waitForStartedActivity() {
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = nextStartedActivity()) != null);
        return started[0];
    }
}
