/*
 * Checks the plain web screen WebActivity. The StartActivity buttons open it on the contacts and
 * terms pages. Links stay inside its webView2, and back walks that history before closing the
 * screen.
 */
package com.normeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.valtavo.asia.R;
import com.valtavo.asia.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * WebActivity and its subclasses show pages in webView2; this returns the last URL loaded
     * there, or null if none.
     */
    private static String page(WebActivity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webView2)).getLastLoadedUrl();
    }

    @Test
    public void startScreenButtonsOpenContactsAndTerms() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.button).performClick();
        assertEquals(StartActivity.CONTACTS, page(Screens.launchNext(WebActivity.class)));
        start.findViewById(R.id.button2).performClick();
        assertEquals(StartActivity.TERMS_AND_CONDITIONS, page(Screens.launchNext(WebActivity.class)));

        // With no active network the button shows the toast and starts nothing.
        shadowOf((ConnectivityManager) start.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start.findViewById(R.id.button).performClick();
        assertEquals("Network Not Available", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.nextStartedActivity());
    }

    @Test
    public void linksStayInTheWebViewAndBackWalksHistoryThenCloses() {
        WebActivity screen = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url2", "https://provider.example/a")).setup().get();
        WebView web = screen.findViewById(R.id.webView2);
        ShadowWebView shadow = shadowOf(web);
        // A true return means the client handled the link itself by loading it in the same view,
        // as the next assert checks.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://provider.example/b"));
        assertEquals("https://provider.example/b", shadow.getLastLoadedUrl());

        shadow.setCanGoBack(true);
        screen.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(screen.isFinishing());
        // Once no history is left, back finishes the screen.
        shadow.setCanGoBack(false);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
