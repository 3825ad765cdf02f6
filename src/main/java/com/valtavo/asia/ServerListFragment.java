/*
 * Shows the server list in a RecyclerView and drives VPN connect and disconnect from it, with a
 * sliding panel that shows the current location, IP and time connected. Server data is copied from
 * the ServersSaver singleton when the view is built and refreshed by a background XML download;
 * ServerListController turns it into adapter items, the favorites preferences mark favorites, and
 * the items are sorted. Two preference files keep state across restarts: one keyed by favorite
 * IPs, and one holding the connected server's city, IP and start time. VpnStatus state callbacks
 * write or clear that connection record, and onResume reads it back to restore the panel and the
 * highlighted row.
 */
package com.valtavo.asia;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normeria.Connecting;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as the adapter's click listener for favorite toggles and connect taps, and as a VpnStatus
 * state listener from onCreate until onDestroy.
 */
public class ServerListFragment extends Fragment
        implements ServerListClickListener, VpnStatus.StateListener {

    private View rootView;
    private RecyclerView recyclerView;
    private ArrayList<ServerAsia> servers;
    private ServersSaver serversSaver;
    private ArrayList<ListAdapterItem> items;
    private ServerListAdapter mAdapter;
    private Button buttonDisconnect;
    private RelativeLayout connectionLayout;
    private TextView locationText, ipText, timeConnectedText;
    /**
     * Set true by every connect tap and disconnect tap, and reset to false by any state update
     * other than EXITING or NOPROCESS; updateState clears the saved connection on NOPROCESS only
     * while it is false.
     */
    private boolean disconnectPressed;  // to know, what happens - click disconnect or connected app
    /**
     * onStop and onDestroyView empty its queue, which ends the once-per-second updateTime loop.
     */
    private Handler handler = new Handler(Looper.getMainLooper()); // to start runnable to update time
    /**
     * File keyed by IP; only whether an IP key exists matters.
     */
    SharedPreferences mFavorites;
    /**
     * File holding the connected server's city, IP and start time, read back in onResume.
     */
    SharedPreferences mCurrentConnection;
    public static final String APP_FAVORITES = "favorites";
    public static final String APP_CONNECTED = "connected";
    private ArrayList<String> favoritesIP = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps fields such as servers and items across activity recreation,
        // which is why onCreateView only creates them when they are null.
        setRetainInstance(true);
        serversSaver = ServersSaver.getInstance();
        disconnectPressed = false; // for situation when user connect to server, exit app,
        // connect again and need to get disconnect status
        mFavorites = getActivity().getSharedPreferences(APP_FAVORITES, Context.MODE_PRIVATE);
        mCurrentConnection = getActivity().getSharedPreferences(APP_CONNECTED, Context.MODE_PRIVATE);
        // Paired with removeStateListener in onDestroy.
        VpnStatus.addStateListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.asia_server_list, container, false);
        connectionLayout = (RelativeLayout) rootView.findViewById(R.id.info_layout);
        // Stays hidden until onResume finds a saved connection or a server is tapped.
        connectionLayout.setVisibility(View.GONE);

        // Must run before onResume, because defineConnection and updateTime write into the text
        // views looked up here.
        loadConnectionUI(rootView);  // init current connection views

        // for option when in the fragment memory
        if (servers == null) servers = new ArrayList<>();
        if (items == null) items = new ArrayList<>();
        if (serversSaver != null) {
            // Copies the singleton's current elements into this list, so a later setServerAsias
            // does not change servers in place.
            servers.clear();
            servers.addAll(serversSaver.getServerAsias());
        }

        // save servers to items
        loadAdapterData(servers);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.server_list);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);

        // The adapter is given the items list that loadAdapterData built just above, and a new
        // adapter is created on every onCreateView.
        mAdapter = new ServerListAdapter(items);
        mAdapter.setServerListClickListener(this);
        mAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(mAdapter);
        return rootView;
    }

    /**
     * Toggles the server between the favorite and new types and mirrors the change in the
     * favorites file; a server of any type other than favorite becomes a favorite and its IP key
     * is added, while a favorite turns into new and its key is removed. The position argument is
     * not used.
     */
    @Override
    public void onFavoriteClick(ServerAsia server, int position) {

        if (server.getType().equals(ServerXMLAttrTemplate.SERVER_TYPE_FAVORITE)) {
            server.setType(ServerXMLAttrTemplate.SERVER_TYPE_NEW);
            deleteIpFromSp(server.getIp());
        } else {
            server.setType(ServerXMLAttrTemplate.SERVER_TYPE_FAVORITE);
            saveIpToSP(server.getIp());
        }

        // Re-sorts the whole list so the toggled server moves to its new place.
        ServerListController.sortAdaperData(items);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * With the panel hidden, this is a first connection: the panel slides up and connect runs when
     * the animation ends. With the panel already showing, connect runs at once to switch servers.
     */
    @Override
    public void onConnectionClick(ServerAsia server, int position) {
        if (connectionLayout.getVisibility() == View.GONE) {
            SlideToAboveAndConnect(server);
            connectionLayout.setVisibility(View.VISIBLE);
        } else {
            connect(server);
        }
        // remember the connected server so the list shows it as connected
        if (mAdapter != null) mAdapter.setConnectedServer(server.getIp());

        // Keeps a NOPROCESS report that arrives before any other state from clearing the record
        // connect has just saved.
        disconnectPressed = true;

        locationText.setText("Location : " + server.getCity());
        ipText.setText("IP : " + server.getIp());
        // updateTime overwrites this text once a CONNECTED state starts the timer.
        timeConnectedText.setText("Time Connected : ");
    }

    public void loadConnectionUI(View view) {
        locationText = (TextView) view.findViewById(R.id.location_text);
        ipText = (TextView) view.findViewById(R.id.ip_text);
        timeConnectedText = (TextView) view.findViewById(R.id.time_text);
        buttonDisconnect = (Button) view.findViewById(R.id.disconnect_button);
        buttonDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectionLayout.setVisibility(View.GONE);
                // Marks the stop as user-initiated; the real disconnect waits for the slide-down
                // animation to end.
                disconnectPressed = true;
                SlideToBottomAndDisconnect();
            }
        });
    }

    public void hideConnectionLayout() {
        if (connectionLayout != null) connectionLayout.setVisibility(View.GONE);
    }

    /**
     * Runs the download off the main thread; the list and adapter are updated in onPostExecute.
     */
    public void reloadData() {
        new DownloadXmlTask().execute();
        Log.d("RELOAD DATA", "TRUE");
    }

    /**
     * Replaces items with a freshly built list, marks stored favorites on it, then sorts it.
     */
    public void loadAdapterData(ArrayList<ServerAsia> s) {

        items = ServerListController.ServersToVM(s);
        if (mFavorites != null) makeFavorites();
        ServerListController.sortAdaperData(items);
    }

    /**
     * Skips location and favorite separator rows and marks every server whose IP is a key in the
     * favorites file. It only promotes servers to favorite and never demotes one, then sorts the
     * list.
     */
    public void makeFavorites() {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getType() == ListAdapterItem.LOCATION_SEPARATOR ||
                        items.get(i).getType() == ListAdapterItem.FAVORITE_SEPARATOR) {
                    continue;
                } else {
                    String ip = items.get(i).getServer().getIp();
                    if (mFavorites.contains(ip)) {
                        items.get(i).getServer().setType(ServerXMLAttrTemplate.SERVER_TYPE_FAVORITE);
                    }
                }
            }
        }
        ServerListController.sortAdaperData(items);
    }

    public void saveIpToSP(String ip) {
        SharedPreferences.Editor editor = mFavorites.edit();
        // Key and value are both the IP; makeFavorites only checks that the key exists.
        editor.putString(ip, ip);
        editor.commit();
    }

    public void deleteIpFromSp(String ip) {
        SharedPreferences.Editor editor = mFavorites.edit();
        editor.remove(ip);
        editor.commit();
    }

    /**
     * Writes no start time; updateState stamps it on the first CONNECTED state after this, so the
     * timer counts from then.
     */
    public void saveConnectionData(ServerAsia server) {
        SharedPreferences.Editor editor = mCurrentConnection.edit();
        editor.putString(ServerAsia.CONNECTION_LOCATION, server.getCity());
        editor.putString(ServerAsia.CONNECTION_IP, server.getIp());
        editor.commit();
    }

    public void deleteConnectionData() {
        SharedPreferences.Editor editor = mCurrentConnection.edit();
        editor.remove(ServerAsia.CONNECTION_LOCATION);
        editor.remove(ServerAsia.CONNECTION_IP);
        editor.remove(ServerAsia.CONNECTION_TIME);
        // clear() empties the whole connected file on commit, not only the three keys named above.
        editor.clear();
        editor.commit();
    }

    // When connected to vpn and application close, in onResume we get saved information
    // about connected server and set this info to UI

    // return true if a connection location is saved in current connection SP
    public boolean defineConnection() {
        boolean result = false;
        // The result is true only when a location is stored; the IP is shown if present but does
        // not change the result.
        if (mCurrentConnection != null) {
            if (mCurrentConnection.contains(ServerAsia.CONNECTION_LOCATION)) {
                result = true;
                Log.d("DEFINE CONNECTION", mCurrentConnection.getString(ServerAsia.CONNECTION_LOCATION, ""));
                String location = mCurrentConnection.getString(ServerAsia.CONNECTION_LOCATION, "");
                locationText.setText("Location : " + location);
            }
            if (mCurrentConnection.contains(ServerAsia.CONNECTION_IP)) {
                ipText.setText("IP : " + mCurrentConnection.getString(ServerAsia.CONNECTION_IP, ""));
                Log.d("DEFINE CONNECTION", mCurrentConnection.getString(ServerAsia.CONNECTION_IP, ""));
            }
        }
        return result;
    }

    public void showConnectionLayout() {
        boolean result = defineConnection();
        // The timer starts only when a connection record exists; otherwise the panel keeps its
        // current visibility.
        if (result) {
            connectionLayout.setVisibility(View.VISIBLE);
            updateTime();
        }

    }

    // connected time
    // help for update time info to UI ot every second
    private void updateTime() {

        // Reads 0 until a CONNECTED state has stored a start time, and the display then shows
        // 00:00:00. For 3725 elapsed seconds: sec = 5, min = 62, hours = 1 and finalMin = 2, shown
        // as 01:02:05.
        final long momentOfConnecting = mCurrentConnection.getLong(ServerAsia.CONNECTION_TIME, 0);
        long elapsedSeconds = (System.currentTimeMillis() - momentOfConnecting) / 1000;

        final long sec = elapsedSeconds % 60;
        final long min = elapsedSeconds / 60;
        final long hours = min / 60;
        final long finalMin = min % 60;

        // upadte UI in main tread
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (momentOfConnecting != 0) {
                    timeConnectedText.setText("Time Connected : " + (hours < 10 ? "0" : "") + hours +
                            ":" + (finalMin < 10 ? "0" : "") + finalMin + ":" + (sec < 10 ? "0" : "") + sec);
                } else {
                    timeConnectedText.setText("Time Connected : " + "00:00:00");
                }
            }
        });
        // Reschedules itself every second until the handler queue is cleared in onStop or
        // onDestroyView.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTime();
            }
        }, 1000);
    }


    public void SlideToAboveAndConnect(final ServerAsia server) {
        // Moves the panel from one panel height below its place up into position.
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f);

        slide.setDuration(200);
        // Fill keeps the end position until clearAnimation runs in onAnimationEnd.
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        connectionLayout.startAnimation(slide);

        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                connectionLayout.clearAnimation();
                // The connection starts only once the panel has finished sliding in.
                connect(server);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    public void connect(ServerAsia server) {
        // Clearing first drops the previous start time, so updateState stamps a fresh one for this
        // server.
        deleteConnectionData();
        // Passes the server name and the host activity; the other string arguments are empty.
        new Connecting(server.getServerName(), "", "", "", getActivity(), "");
        // Saves the city and IP only after the Connecting call, and the next CONNECTED state adds
        // the start time.
        saveConnectionData(server);
    }


    public void disconnect() {

        // Sends OpenVPNService an intent with the disconnect action; the saved record is cleared
        // just before the service is started.
        Intent intent = new Intent(getActivity(), OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.DISCONNECT_VPN");
        deleteConnectionData();
        getActivity().startService(intent);
    }

    public void SlideToBottomAndDisconnect() {
        Log.d("SLIDE AND DISCONNECT", "TRUE ");
        // Moves the panel from its place down by one panel height, the reverse of
        // SlideToAboveAndConnect.
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f);

        slide.setDuration(200);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        connectionLayout.startAnimation(slide);

        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                connectionLayout.clearAnimation();
                // Clears the adapter's connected marks before the disconnect intent is sent.
                if (mAdapter != null) mAdapter.clearConnetedServers();
                disconnect();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the panel and timer from the saved record, then marks the saved IP's row as
        // connected.
        showConnectionLayout();
        if (mAdapter != null && mCurrentConnection != null) {
            if (mCurrentConnection.contains(ServerAsia.CONNECTION_IP)) {
                mAdapter.setConnectedServer(mCurrentConnection.getString(ServerAsia.CONNECTION_IP, ""));
            }
        }
    }

    @Override
    public void onDestroyView() {
        Log.d("SERVERLIST ", " ON DESTROY ");
        // Stops the timer loop so it does not keep writing to the torn-down views.
        handler.removeCallbacksAndMessages(null); // stop executing handler
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        VpnStatus.removeStateListener(this);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        Log.d("SERVERLIST ", " ON STOP ");
        // Stops the timer while the fragment is not visible; onResume starts it again through
        // showConnectionLayout.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    //  get data from OpenVpnService. help to know if disconnect button in notification was clicked, or not
    @Override
    public void updateState(String state, String logmessage, int localizedResId, VpnStatus.ConnectionStatus level) {
        Log.d("LOG STATUS ", "" + state + " " + logmessage + " " + localizedResId);
        // Only a stop reported before any other state arrives can still see the flag set by a
        // button tap.
        if (!state.equals("EXITING") && !state.equals("NOPROCESS")) {
            disconnectPressed = false;
        }

        // The start time is stored only when none exists, so reconnects keep counting from the
        // first connection; connect clears it so that a new server starts from zero.
        if (state.equals("CONNECTED")) {
            SharedPreferences.Editor editor = mCurrentConnection.edit();
            if (mCurrentConnection.getLong(ServerAsia.CONNECTION_TIME, 0) == 0) {
                editor.putLong(ServerAsia.CONNECTION_TIME, System.currentTimeMillis());
            }
            Log.d("TIME CONNECTING ", " " + System.currentTimeMillis());
            editor.apply();
            // Starts the once-per-second display of the time connected.
            updateTime();
        } else if (state.equals("DISCONNECTED")) {
            // A DISCONNECTED report always drops the saved connection.
            deleteConnectionData();
        } else if (state.equals("RECONNECTING")) {
        } else if (state.equals("EXITING")) {
        } else if (state.equals("NOPROCESS")) {
            // With the flag still true, disconnect has already cleared the record or connect has
            // just replaced it, so the record is left alone.
            if (!disconnectPressed) {
                Log.d("DISCONNECTED ", disconnectPressed + " ");
                deleteConnectionData();
            }
        }
    }

    // to load server data from requestedXMLData and set if to items for adapter
    private class DownloadXmlTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                return ServerListController.getXMLData(getActivity());
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                return "XmlPullParserException";
            } catch (IOException e) {
                e.printStackTrace();
                return "IOException";
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return "NoSuchAlgorithmException";
            } catch (KeyManagementException e) {
                e.printStackTrace();
                return "KeyManagementException";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("LOAD SERVERS ", " " + result);
            try {
                Log.d("ON POST EXECUTE", " TRY BLOCK FRAGMENT SERVERS");
                // Replaces the singleton's contents with the parsed servers.
                serversSaver.setServerAsias(ServerListController.parseXML(result));
                // The adapter receives a freshly built item list from the updated singleton.
                mAdapter.updateItemList(ServerListController.ServersToVM(serversSaver.getServerAsias()));
                if (mFavorites != null) makeFavorites();
                ServerListController.sortAdaperData(items);

                // Marks the saved IP's row as connected again after the list has been replaced.
                if (mAdapter != null && mCurrentConnection != null) {
                    if (mCurrentConnection.contains(ServerAsia.CONNECTION_IP)) {
                        mAdapter.setConnectedServer(mCurrentConnection.getString(ServerAsia.CONNECTION_IP, ""));
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
