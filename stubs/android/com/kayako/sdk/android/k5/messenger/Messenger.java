/*
 * Stand-in for the Kayako help desk SDK's messenger: it keeps what the chain sets and opens the
 * messenger as a plain view of its URL, with its title and description.
 */
package com.kayako.sdk.android.k5.messenger;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.kayako.sdk.android.k5.messenger.style.ForegroundFactory;
import com.kayako.sdk.android.k5.messenger.style.type.SolidColor;

public class Messenger {
    private String url;
    private String brandName;
    private String title;
    private String description;
    private SolidColor background;
    private ForegroundFactory.ForegroundOption foreground;

    public Messenger setUrl(String url) {
        this.url = url;
        return this;
    }

    public Messenger setBrandName(String brandName) {
        this.brandName = brandName;
        return this;
    }

    public Messenger setTitle(String title) {
        this.title = title;
        return this;
    }

    public Messenger setDescription(String description) {
        this.description = description;
        return this;
    }

    public Messenger setBackground(SolidColor background) {
        this.background = background;
        return this;
    }

    public Messenger setForeground(ForegroundFactory.ForegroundOption foreground) {
        this.foreground = foreground;
        return this;
    }

    /**
     * Unlike the Kayako SDK, whose messenger opens its own chat screen styled by these settings,
     * this stub ignores the background and foreground.
     */
    public void open(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra(Intent.EXTRA_TITLE, brandName + ": " + title);
        intent.putExtra(Intent.EXTRA_TEXT, description);
        activity.startActivity(intent);
    }
}
