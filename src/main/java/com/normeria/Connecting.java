/*
 * Constructing a Connecting immediately calls setConnect. It builds an OpenVPN client
 * configuration from the server address and the saved settings, writes it to the app's files
 * directory with a credentials file and a CA certificate, clears the profile manager and starts
 * ConfigConverter. The config names user.txt and vpn.crt by relative path, so all three files are
 * written side by side in the configuration directory. onDialog is separate: it starts
 * DisconnectVPN with the disconnect action. Nothing here keeps state between calls apart from the
 * fields set at construction and the settings handle.
 */
package com.normeria;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import de.blinkt.openvpn.activities.ConfigConverter;
import de.blinkt.openvpn.activities.DisconnectVPN;
import de.blinkt.openvpn.core.ProfileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class Connecting {
    Context context;
    String username, port, proto, address;
    /**
     * Assigned in setConnect from the private "settings" preferences, so it is only non-null after
     * construction has run that method.
     */
    SharedPreferences mSettings;
    String country;

    /**
     * setConnect runs as the last step, after context and address are assigned, because it reads
     * both. Creating an instance therefore writes files and starts an activity as a side effect.
     */
    public Connecting(String address, String proto, String port, String username, Context context, String country) {
        this.context = context;
        this.address = address;
        this.proto = proto;
        this.port = port;
        this.username = username;
        this.country = country;
        setConnect();
    }

    /**
     * Starts the disconnect activity with the action string "de.blinkt.openvpn.DISCONNECT_VPN"
     * through the stored context.
     */
    protected void onDialog() {
        Intent connect = new Intent(context, DisconnectVPN.class);
        connect.setAction("de.blinkt.openvpn.DISCONNECT_VPN");
        context.startActivity(connect);
    }

    protected void setConnect() {
        // Written verbatim to vpn.crt, which the config's "ca vpn.crt" directive refers to.
        final String certificate =
                "-----BEGIN CERTIFICATE-----\n" +
                        "MIIE3zCCA8egAwIBAgIJAKJYeXSXJzkNMA0GCSqGSIb3DQEBCwUAMIGlMQswCQYD\n" +
                        "VQQGEwJVUzELMAkGA1UECBMCVVMxEDAOBgNVBAcTB1ZQTkFzaXYxEDAOBgNVBAoT\n" +
                        "B1ZQTkFzaWExHTAbBgNVBAsTFE15T3JnYW5pemF0aW9uYWxVbml0MREwDwYDVQQD\n" +
                        "EwhjaGFuZ2VtZTEQMA4GA1UEKRMHRWFzeVJTQTEhMB8GCSqGSIb3DQEJARYSbWVA\n" +
                        "bXlob3N0Lm15ZG9tYWluMB4XDTE2MDIxNTIwMzIzNVoXDTI2MDIxMjIwMzIzNVow\n" +
                        "gaUxCzAJBgNVBAYTAlVTMQswCQYDVQQIEwJVUzEQMA4GA1UEBxMHVlBOQXNpdjEQ\n" +
                        "MA4GA1UEChMHVlBOQXNpYTEdMBsGA1UECxMUTXlPcmdhbml6YXRpb25hbFVuaXQx\n" +
                        "ETAPBgNVBAMTCGNoYW5nZW1lMRAwDgYDVQQpEwdFYXN5UlNBMSEwHwYJKoZIhvcN\n" +
                        "AQkBFhJtZUBteWhvc3QubXlkb21haW4wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAw\n" +
                        "ggEKAoIBAQC3Qjh2JiLulXZkyjB9xb136o/hy3UbHA0lnIovO1RI320TeOIbgfNr\n" +
                        "3ZWcnNc1Fh4+SZbD4nZwe5Zk8PHdrm6dFM16CYU+vxaAnao8dbLRKnJq076zLzHr\n" +
                        "Wb12BI+yBr605cFqIFVYNtnPvzKYVd2vPGkA7BrZ7qUPMMPqaopQFUOfNh0QRTqp\n" +
                        "gcrAgexvkn3ia3IbEfd3OeFzU333buSu7/+O55yS1/lybfJyXQsxIDIPKe/ZcIoL\n" +
                        "M9oK2x1uIHDcNa2uCsbphXVuuhtNgKDDU3AIga4MO/5KpApFJfRLkCv7J+sAzVj1\n" +
                        "UwCcuqqNoY3CgKKsHwWlWgpN++KVGvLbAgMBAAGjggEOMIIBCjAdBgNVHQ4EFgQU\n" +
                        "QN6oOLM0U3kbaL/y8Z2ZTZOJ7W4wgdoGA1UdIwSB0jCBz4AUQN6oOLM0U3kbaL/y\n" +
                        "8Z2ZTZOJ7W6hgaukgagwgaUxCzAJBgNVBAYTAlVTMQswCQYDVQQIEwJVUzEQMA4G\n" +
                        "A1UEBxMHVlBOQXNpdjEQMA4GA1UEChMHVlBOQXNpYTEdMBsGA1UECxMUTXlPcmdh\n" +
                        "bml6YXRpb25hbFVuaXQxETAPBgNVBAMTCGNoYW5nZW1lMRAwDgYDVQQpEwdFYXN5\n" +
                        "UlNBMSEwHwYJKoZIhvcNAQkBFhJtZUBteWhvc3QubXlkb21haW6CCQCiWHl0lyc5\n" +
                        "DTAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBCwUAA4IBAQCFE5WZ5M0yid0ow/7Z\n" +
                        "/X4UIGvgvLwMK8JXkomcleRpVCXz2s55C6Huo0/v/UyOjP/VU+MhKQrAgNmDPHwL\n" +
                        "2Q+b6m3hxLiQ96C3j7nhqnRNsuU3Dm8KEOXC45QPFJZx5tCeqTCBPb874RdY/vWg\n" +
                        "ZafdHFiCYxjiMnLk00I2DInVG5GDnwjQt6hqAN/t+i/q+Gl9fZXOP5CLIp7pxAmQ\n" +
                        "5IAQSz4jnNHBtggS3h0055coNSMfGPS3z4jX8MMdEkXCGuLQW01mTZ+KuluWCo/4\n" +
                        "PUuYbrMZW/gQ/T4hVgxYgraL0scjXidJhEJSgj4k3niJHcF/j0mjZAYInv+d5UCvFjHt\n" +
                        "-----END CERTIFICATE-----";
        // Defaults used when a key is absent from settings: empty username and password, protocol
        // udp, port 1194.
        String us = "";
        String pwd = "";
        String prot = "udp";
        String prt = "1194";
        mSettings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Each key is checked with contains, so a missing key leaves its default in place rather
        // than being overwritten.
        if(mSettings.contains("Username")) {
            us = mSettings.getString("Username","");
        }
        if(mSettings.contains("Password")) {
            pwd = mSettings.getString("Password","");
        }
        if(mSettings.contains("Protocol")) {
            if (mSettings.getString("Protocol","") != null) {
                // The stored protocol is lowercased for the proto directive. For example, a saved
                // "TCP" becomes "proto tcp".
                prot = mSettings.getString("Protocol", "").toLowerCase();
            }
        }
        if(mSettings.contains("Port")) {
            // Port must be stored as an int, because getInt throws ClassCastException for a value
            // of another type. For example, a saved 443 yields the line "remote <address> 443".
            prt = String.valueOf(mSettings.getInt("Port", 1194));
        }
            // Protocol and port come from the saved settings, not from the constructor arguments
            final String config =
                            "client" + "\n" +
                            "dev tun" + "\n" +
                            "proto " + prot + "\n" +
                            "remote "+ address + " " + prt + "\n" +
                            "resolv-retry infinite" + "\n" +
                            "nobind" + "\n" +
                            "persist-key" + "\n" +
                            "persist-tun" + "\n" +
                            "persist-remote-ip" + "\n" +
                            "ca vpn.crt" + "\n" +
                            "tls-client" + "\n" +
                            "remote-cert-tls server" + "\n" +
                            "auth-user-pass user.txt" + "\n" +
                            "comp-lzo" + "\n" +
                            "verb 3" + "\n" +
                            "auth SHA256" + "\n" +
                            "cipher AES-256-CBC" + "\n";
            // The config's relative names vpn.crt and user.txt resolve against this directory,
            // where config.ovpn is also written.
            File indir = new File(context.getFilesDir() + "/configuration");
            // mkdirs does nothing when the directory already exists, so repeated calls are
            // harmless.
            indir.mkdirs();
            File infile = new File(indir, "config.ovpn");
            if (!infile.exists()) {
                try {
                    // A failure here is only printed; the writes below still run and report their
                    // own IOException.
                    infile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try
            {
                // A FileOutputStream opened without append truncates, so each call replaces the
                // previous configuration completely.
                FileOutputStream fos = new FileOutputStream(context.getFilesDir() + "/configuration/config.ovpn");
                OutputStreamWriter osw = new OutputStreamWriter(fos);
                osw.write(config);
                osw.flush();
                osw.close();
                final FileOutputStream fosUser = new FileOutputStream(context.getFilesDir() + "/configuration/user.txt");
                OutputStreamWriter oswUser = new OutputStreamWriter(fosUser);
                // The file holds the username on the first line and the password on the second,
                // the layout auth-user-pass reads. With neither saved, it holds just a newline.
                oswUser.write(us +'\n'+ pwd);
                oswUser.flush();
                oswUser.close();
                FileOutputStream fosCert = new FileOutputStream(context.getFilesDir() + "/configuration/vpn.crt");
                OutputStreamWriter oswCert = new OutputStreamWriter(fosCert);
                oswCert.write(certificate);
                oswCert.flush();
                oswCert.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("IOE", "ERROR " + e );
                // The converter is not started with missing or partial files.
                return;
            }

        // This runs only when all three files were written without an IOException, since the catch
        // block returns first.
        ProfileManager.getInstance(context).clearManager();
            Intent convertProfile = new Intent(context, ConfigConverter.class);
            convertProfile.putExtra("countryConnect", "NL");
            context.startActivity(convertProfile);
        }
}
