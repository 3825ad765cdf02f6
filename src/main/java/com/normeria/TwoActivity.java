/*
 * Shows the site received from StartActivity in a WebView once the VPN reports the CONNECTED
 * state. onStart constructs a Connecting from the server fields, and updateState reacts to VPN
 * state changes on the main looper. Until vpnconnected is true, dispatchTouchEvent swallows every
 * touch. onStop binds to OpenVPNService, and the connection callback marks the profile
 * disconnected, stops the VPN and unbinds. The server fields and flags come from the intent on
 * first creation and from the instance state after recreation.
 */
package com.normeria;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.valtavo.asia.R;

import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

public class TwoActivity extends Activity implements VpnStatus.StateListener {
    WebView webView;
    ProgressBar pbConnect;
    Context ctx;
    /**
     * vpnconnected gates touch input; UrlLoad stays true until a page finishes, so the site is
     * loaded on a CONNECTED state only before that.
     */
    boolean vpnconnected,UrlLoad;
    String address, port, country, name, site, proto, key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.two_layout);
        webView = (WebView) findViewById(R.id.webView);
        if (savedInstanceState != null) {
            // Recreation restores the saved WebView state and the fields; the WebView settings
            // and WebViewClient below are applied on every creation.
            webView.restoreState(savedInstanceState);
            vpnconnected = savedInstanceState.getBoolean("vpnconnected");
            UrlLoad = savedInstanceState.getBoolean("UrlLoad");
            address = savedInstanceState.getString("address");
            port = savedInstanceState.getString("port");
            country = savedInstanceState.getString("country");
            name = savedInstanceState.getString("name");
            site = savedInstanceState.getString("site");
            proto = savedInstanceState.getString("proto");
            key = savedInstanceState.getString("key");

        } else {
            Intent intent = getIntent();
            address = intent.getStringExtra("address");
            port = intent.getStringExtra("port");
            country = intent.getStringExtra("country");
            name = intent.getStringExtra("name");
            site = intent.getStringExtra("site");
            proto = intent.getStringExtra("proto");
            key = intent.getStringExtra("key");
            UrlLoad=true;

            vpnconnected = false;
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(true);
        try {
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    pbConnect.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    pbConnect.setVisibility(View.GONE);
                    // Clearing UrlLoad keeps a later CONNECTED state, such as after a restart in
                    // onStart, from reloading the site over the page being shown.
                    UrlLoad=false;
                    Log.e("onPageFinished", "onPageFinished");
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Each link is loaded in this WebView rather than handed to another app.
                    view.loadUrl(url);
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

            Intent intent2 = new Intent(ctx, StartActivity.class);
            TwoActivity.this.startActivity(intent2);
        }
        pbConnect = (ProgressBar) findViewById(R.id.pbConnect);
        ctx = getApplicationContext();

        // Registered here and removed in onDestroy, so updateState is called for the lifetime of
        // this instance.
        VpnStatus.addStateListener(this);
        // Used by applicationdidenterbackgrund; once bound, it stops the VPN and unbinds itself,
        // so each bind leads to one stop request.
        mConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IOpenVPNServiceInternal.Stub.asInterface(service);
                ProfileManager.setConntectedVpnProfileDisconnected(TwoActivity.this);
                if (mService != null) {
                    try {
                        // Asks the bound service to stop the VPN; a RemoteException is written to
                        // the VPN log.
                        mService.stopVPN(false);
                    } catch (RemoteException e) {
                        VpnStatus.logException(e);
                    }
                }
                unbindService(mConnection);
            }


            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

        };


    }

    protected IOpenVPNServiceInternal mService;

    ServiceConnection mConnection;

    // Touches are ignored until the VPN is connected
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (vpnconnected) {
            return super.dispatchTouchEvent(ev);
        }

        return true;
    }

    @Override
    public void onBackPressed() {

        // Back only moves through web history; with no history it does nothing, so back never
        // leaves this screen.
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
        outState.putBoolean("vpnconnected", vpnconnected);
        outState.putBoolean("UrlLoad", UrlLoad);
        outState.putString("address", address);
        outState.putString("port", port);
        outState.putString("country", country);
        outState.putString("name", name);
        outState.putString("site", site);
        outState.putString("proto", proto);
        outState.putString("key", key);

    }


    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Runs on every start, including after onStop has stopped the VPN, and shows the
            // progress bar until updateState sees CONNECTED.
            new Connecting(this.address, this.proto, this.port, this.name, this, this.key);
            Log.e("TAG", "onStart");
            pbConnect.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();

            Intent intent2 = new Intent(ctx, StartActivity.class);
            TwoActivity.this.startActivity(intent2);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        applicationdidenterbackgrund();
    }

    @Override
    protected void onDestroy() {
        VpnStatus.removeStateListener(this);
        super.onDestroy();
    }

    public void applicationdidenterbackgrund() {
        Log.e("off", "off ");


        try {


            Intent connectService = new Intent(this, OpenVPNService.class);
            connectService.setAction("de.blinkt.openvpn.START_SERVICE");
            // With flags of 0 the bind does not create the service, so it only reaches an
            // OpenVPNService that is already running.
            bindService(connectService, mConnection, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override

    public void updateState(final String state, String message, int localizedResId, VpnStatus.ConnectionStatus level) {
        Log.d("state", state);

        if (state.equals("CONNECTED")) {
            Log.d("TAG", "--------------------------------CONNECTED ENTER");



            // Posting to the main looper makes the view and field changes run on the main thread,
            // whatever thread reports the state.
            Handler mHandler = new Handler(getApplicationContext().getMainLooper());
            mHandler.post(new Runnable() {


                @Override
                public void run() {
                    pbConnect.setVisibility(View.INVISIBLE);

                    if (UrlLoad){
                        try {
                            webView.loadUrl(site);
                        } catch (Exception e) {
                            e.printStackTrace();

                            Intent intent2 = new Intent(ctx, StartActivity.class);
                            TwoActivity.this.startActivity(intent2);
                        }
                    }


                    vpnconnected = true;

                }

            });
        }
        // NOPROCESS blocks touches again, on the main looper too, so that it follows a posted CONNECTED.
        if (state.equals("NOPROCESS")) {
            new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    vpnconnected = false;
                }
            });
        }


    }


}
