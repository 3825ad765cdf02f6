/*
 * Stand-in for the OpenVPN engine's VPN service. There is no tunnel device or VPN server here:
 * it opens no connection, and only reports the states an engine would. Started with an imported
 * profile it reports CONNECTED; the DISCONNECT_VPN action or stopVPN report NOPROCESS.
 */
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OpenVPNService extends Service {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    public static final String DISCONNECT_VPN = "de.blinkt.openvpn.DISCONNECT_VPN";

    private final IBinder binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            return OpenVPNService.this.stopVPN();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && DISCONNECT_VPN.equals(intent.getAction())) {
            stopVPN();
        } else if (ProfileManager.getInstance(this).getProfile() == null) {
            VpnStatus.updateStateString("NOPROCESS", "No profile imported", 0,
                    VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
            stopSelf();
        } else {
            ProfileManager.setConnectedVpnProfile(true);
            VpnStatus.updateStateString("CONNECTED", "Connected", 0,
                    VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return START_SERVICE.equals(intent.getAction()) ? binder : null;
    }

    private boolean stopVPN() {
        ProfileManager.setConntectedVpnProfileDisconnected(this);
        VpnStatus.updateStateString("NOPROCESS", "Disconnected", 0,
                VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        stopSelf();
        return true;
    }
}
