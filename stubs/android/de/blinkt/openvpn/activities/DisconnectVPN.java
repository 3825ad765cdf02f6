/*
 * Stand-in for the OpenVPN engine's disconnect screen: it asks nothing and stops the stand-in
 * OpenVPNService at once.
 */
package de.blinkt.openvpn.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.blinkt.openvpn.core.OpenVPNService;

public class DisconnectVPN extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, OpenVPNService.class).setAction(OpenVPNService.DISCONNECT_VPN));
        finish();
    }
}
