/*
 * Stand-in for the OpenVPN engine's config import screen: it imports the config.ovpn that
 * com.normeria.Connecting wrote and starts the stand-in OpenVPNService with it. A config that
 * cannot be read is a failed import, reported as the NOPROCESS state.
 */
package de.blinkt.openvpn.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ConfigConverter extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File config = new File(getFilesDir(), "configuration/config.ovpn");
        StringBuilder profile = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(config))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                profile.append(line).append('\n');
            }
            ProfileManager.getInstance(this).setProfile(profile.toString());
            startService(new Intent(this, OpenVPNService.class).setAction(OpenVPNService.START_SERVICE));
        } catch (IOException e) {
            VpnStatus.logException(e);
            VpnStatus.updateStateString("NOPROCESS", "Import failed: " + e.getMessage(), 0,
                    VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        }
        finish();
    }
}
