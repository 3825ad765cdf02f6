/*
 * Stand-in for the OpenVPN engine's status hub (the engine itself is not part of this project):
 * it keeps the state listeners and tells them, on the main thread, the states that the stand-in
 * OpenVPNService reports.
 */
package de.blinkt.openvpn.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {

    public enum ConnectionStatus {
        LEVEL_CONNECTED,
        LEVEL_NOTCONNECTED
    }

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);
    }

    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();

    public static void addStateListener(StateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static void logException(Exception e) {
        Log.e("VpnStatus", "exception", e);
    }

    public static void updateStateString(final String state, final String message, final int resId,
                                         final ConnectionStatus level) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StateListener listener : stateListeners) {
                    listener.updateState(state, message, resId, level);
                }
            }
        });
    }
}
