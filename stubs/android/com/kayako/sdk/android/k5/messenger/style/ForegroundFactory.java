/*
 * Stand-in for the Kayako help desk SDK's messenger foregrounds: the stand-in messenger draws
 * none, so a foreground is its option.
 */
package com.kayako.sdk.android.k5.messenger.style;

public class ForegroundFactory {

    public enum ForegroundOption {
        CHEERIOS
    }

    public static ForegroundOption getForeground(ForegroundOption option) {
        return option;
    }
}
