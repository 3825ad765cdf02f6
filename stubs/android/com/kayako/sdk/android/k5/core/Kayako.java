/*
 * Stand-in for the Kayako help desk SDK, which no registry here serves. It calls no help desk:
 * the help center and the messenger open as a plain view of their URL.
 */
package com.kayako.sdk.android.k5.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.kayako.sdk.android.k5.messenger.Messenger;

import java.util.Locale;

public class Kayako {
    private static Kayako instance;
    private final Messenger messenger = new Messenger();

    public static synchronized Kayako getInstance() {
        if (instance == null) {
            instance = new Kayako();
        }
        return instance;
    }

    /**
     * Opens the help center at url, in the language of locale.
     */
    public void openHelpCenter(Activity activity, String url, Locale locale) {
        Uri page = Uri.parse(url).buildUpon().appendPath(locale.getLanguage()).build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
    }

    public Messenger getMessenger() {
        return messenger;
    }
}
