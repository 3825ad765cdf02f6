/*
 * Stand-in for the Kayako help desk SDK's plain messenger background: a colour and whether it is
 * dark.
 */
package com.kayako.sdk.android.k5.messenger.style.type;

public class SolidColor {
    private final int color;
    private final boolean dark;

    public SolidColor(int color, boolean dark) {
        this.color = color;
        this.dark = dark;
    }
}
