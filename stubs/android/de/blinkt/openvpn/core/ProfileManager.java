/*
 * Stand-in for the OpenVPN engine's profile store: it keeps the one profile that ConfigConverter
 * imported and whether the stand-in service has it connected.
 */
package de.blinkt.openvpn.core;

import android.content.Context;

public class ProfileManager {
    private static ProfileManager instance;
    private static boolean profileConnected;
    private String profile;

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }

    public void setProfile(String config) {
        profile = config;
    }

    public String getProfile() {
        return profile;
    }

    public void clearManager() {
        profile = null;
    }

    public static void setConnectedVpnProfile(boolean connected) {
        profileConnected = connected;
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
        profileConnected = false;
    }
}
