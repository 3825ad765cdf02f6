/*
 * Runs one screen of the app under Robolectric and prints what it shows, controlled by the screen
 * and pin system properties. After start-up and any pin typing, it idles the main looper until a
 * next screen is started. It then opens at most one such screen with its intent and completes the
 * VPN start-up for TwoActivity. Finally it walks the window's view tree, printing visible text,
 * fields, buttons and web pages.
 */
package com.valtavo.asia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.normeria.TwoActivity;

import de.blinkt.openvpn.activities.ConfigConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, as the README says: mvn -q test -Dtest=Launch [-Dscreen=CLASS] [-Dpin=CODE].
 * It opens the screen (the launcher, MainActivity, by default), lets its start-up run, follows the
 * screen it opens and prints what the user then sees. With a pin, it types the code on
 * com.normeria.StartActivity and follows the sign-in to TwoActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(System.getProperty("screen", MainActivity.class.getName()))
                .asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type).setup().get();
        String pin = System.getProperty("pin");
        int[] boxes = {R.id.ed0, R.id.ed1, R.id.ed2, R.id.ed3, R.id.ed4};
        // A pin shorter than five characters makes substring throw at the first missing box;
        // "AB12" fails at the fifth.
        for (int i = 0; pin != null && i < boxes.length; i++) {
            ((EditText) screen.findViewById(boxes[i])).setText(pin.substring(i, i + 1));
        }
        Intent next = null;
        // Waits up to 10 seconds of wall time, advancing the looper 10 ms per pass; a screen other
        // than MainActivity opened without a pin gets a single pass.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
            Screens.idleFor(10);
            next = Screens.nextStartedActivity();
            if (type != MainActivity.class && pin == null) break;
        }
        // Only one hop is followed, so a screen that the new one starts is not opened.
        if (next != null) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        if (screen instanceof TwoActivity) {
            // TwoActivity loads its page only after this ConfigConverter step and service start,
            // as TwoActivityTest shows.
            Screens.launchNext(ConfigConverter.class);
            Screens.deliverNextServiceStart();
        }
        System.out.println("== " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view) {
        // WebView is a ViewGroup, so it is handled before the visibility check and the recursion;
        // its URL is printed instead of its children.
        if (view instanceof WebView && view.isShown()) {
            System.out.println("Web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            String kind = view instanceof Button ? "Button" : view instanceof EditText ? "Field" : "Text";
            // Text wins over the hint, which is shown in parentheses. An empty field still prints
            // as "Field: ", while an empty text or button prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.isEmpty() || view instanceof EditText) System.out.println(kind + ": " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
