/*
 * HOSTS THE MAIN SCREEN: A LEFT DRAWER MENU AND A CONTENT FRAME WHOSE FRAGMENT IS SWAPPED BY MENU
 * PICKS. EACH TAP OF THE MENU BUTTON REBUILDS THE DRAWER LIST FROM THE CONNECTION PREFERENCES,
 * ADDING A DISCONNECT ROW ONLY WHEN CONNECTION_IP IS STORED, AND THEN TOGGLES THE DRAWER. A PICKED
 * ROW GOES THROUGH SELECTITEM, WHICH OPENS SETTINGS, SERVER LIST OR SUPPORT, OR DISCONNECTS. THE
 * REFRESH BUTTON AND THE DISCONNECT ROW BOTH USE THE SERVER LIST REFERENCE, AND FORCEDISCONNECT
 * WIPES THE SAME PREFERENCES THE MENU READS.
 */
package com.valtavo.asia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.kayako.sdk.android.k5.core.Kayako;
import com.kayako.sdk.android.k5.messenger.style.ForegroundFactory;
import com.kayako.sdk.android.k5.messenger.style.type.SolidColor;

import de.blinkt.openvpn.core.OpenVPNService;

import java.util.ArrayList;

// THIS ACTIVITY CONTROLS DRAWER LAYOUT- IT DRAWS THE NAVIGATION MENU AND ALLOWS USER TO PICK FRAGMENTS //
public class AppActivity extends Activity {

    private RelativeLayout mOptionsButton;
    private RelativeLayout mRefreshButton;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private DrawerAdapter mDrawerAdapter;
    /**
     * BACKING LIST FOR THE DRAWER ADAPTER. IT IS CLEARED AND REFILLED ON EVERY MENU OPEN, SO ITS
     * ORDER MUST MATCH THE POSITIONS HANDLED IN SELECTITEM.
     */
    ArrayList<DrawerItem> drawerItems = new ArrayList<DrawerItem>();

    /**
     * SET ONLY BY OPENSERVERLISTFRAGMENT. IT STILL POINTS AT THE LAST SERVER LIST AFTER ANOTHER
     * FRAGMENT REPLACES IT, SO CALLERS ALSO CHECK ISVISIBLE.
     */
    private ServerListFragment serverListFragment;
    private SupportFragment supportFragment;
    private SharedPreferences connect;

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectItem(position);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.asia_main);

        final Animation animationRotateCenter;
        animationRotateCenter = AnimationUtils.loadAnimation(this, R.anim.asia_rotate_refresh);

        connect = getSharedPreferences(ServerListFragment.APP_CONNECTED, Context.MODE_PRIVATE);

        // MENU BUTTON CLICK LISTENER
        mOptionsButton = (RelativeLayout) findViewById(R.id.menu_layout_button);
        mOptionsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ONLY THE PRESENCE OF THE KEY COUNTS, NOT ITS VALUE. THE MENU MUST BE BUILT
                // BEFORE THE TOGGLE BELOW, BECAUSE MDRAWERLAYOUT IS ONLY ASSIGNED INSIDE THE TWO
                // SETMENU METHODS.
                if (!connect.contains(ServerAsia.CONNECTION_IP)) {
                    setMenuAfterDisconnect();
                } else {
                    setMenuAfterConnect();
                }
                // THE DRAWER IS LOCKED CLOSED, SO SWIPES CANNOT OPEN IT. THIS BUTTON OPENS AND
                // CLOSES IT FROM CODE.
                if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                } else if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
            }
        });


        // REFRESH BUTTON
        mRefreshButton = (RelativeLayout) findViewById(R.id.refresh_layout_button);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("REFRESH ", "CLICKED");
                // THE RELOAD RUNS ONLY WHEN THE SERVER LIST IS ON SCREEN. A STALE REFERENCE LEFT
                // FROM AN EARLIER SERVER LIST FAILS ISVISIBLE.
                if (serverListFragment != null && serverListFragment.isVisible()) {
                    serverListFragment.reloadData();
                    if (animationRotateCenter != null) {
                        mRefreshButton.startAnimation(animationRotateCenter);
                        animationRotateCenter.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                                // A DISABLED VIEW GETS NO CLICKS, SO MORE TAPS CANNOT START
                                // ANOTHER RELOAD UNTIL THE SPIN ENDS.
                                mRefreshButton.setEnabled(false);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mRefreshButton.setEnabled(true);
                            }
                        });
                    }
                    Log.d("REFRESH ", "CLICKED IN IF");
                }
            }
        });


        // THIS OPENS THE STARTUP SCREEN WITH FROM_MENU FALSE. IT MUST RUN AFTER MREFRESHBUTTON IS
        // LOOKED UP ABOVE, BECAUSE OPENSETTINGSFRAGMENT HIDES THAT BUTTON.
        openSettingsFragment(false);
    }


    // WHEN USER IS DISCONNECTED AND WISH TO OPEN THE MENU //
    public void setMenuAfterDisconnect() {
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // CLEARING THE SHARED LIST FIRST STOPS ROWS FROM PILING UP ACROSS MENU OPENS. THESE THREE
        // ROWS TAKE POSITIONS 0 TO 2 IN SELECTITEM.
        drawerItems.clear();
        drawerItems.add(new DrawerItem(getResources().getString(R.string.menu_settings), R.drawable.icon_settings));
        drawerItems.add(new DrawerItem(getResources().getString(R.string.menu_server_list), R.drawable.icon_server));
        drawerItems.add(new DrawerItem(getResources().getString(R.string.menu_support), R.drawable.icon_support));

        mDrawerList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        // EACH CALL BUILDS A NEW ADAPTER OVER THE SAME LIST. THE ZERO LAYOUT ID GOES UNUSED,
        // BECAUSE DRAWERADAPTER INFLATES ITS OWN ROW LAYOUT.
        mDrawerAdapter = new DrawerAdapter(this, 0, drawerItems);
        mDrawerList.setAdapter(mDrawerAdapter);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // LOCKED CLOSED BLOCKS ONLY USER SWIPES. OPENDRAWER AND CLOSEDRAWER STILL WORK FROM CODE.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
    }

    // WHEN USER IS CONNECTED AND WISH TO OPEN THE MENU //
    public void setMenuAfterConnect() {
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        drawerItems.clear();
        drawerItems.add(new DrawerItem(getResources().getString(R.string.menu_settings), R.drawable.icon_settings));
        drawerItems.add(new DrawerItem(getResources().getString(R.string.menu_server_list), R.drawable.icon_server));
        drawerItems.add(new DrawerItem(getResources().getString(R.string.menu_support), R.drawable.icon_support));
        // THIS FOURTH ROW, AT POSITION 3, EXISTS ONLY IN THE CONNECTED MENU AND LEADS TO THE
        // DISCONNECT BRANCH OF SELECTITEM.
        drawerItems.add(new DrawerItem(getResources().getString(R.string.menu_disconnect), R.drawable.icon_logoff));


        mDrawerList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        mDrawerAdapter = new DrawerAdapter(this, 0, drawerItems);
        mDrawerList.setAdapter(mDrawerAdapter);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
    }


    // IN BASICS ANDROID ACTIONBAR STILL EXISTS BUT WILL APPEAR AS BLANK STRIP, THIS JUST SETS IT INVISIBLE //
    // WE HAVE OUR OWN CUSTOM ACTIONBAR //
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // HIDES THE LAST MENU ITEM, IF THE MENU HOLDS ONE. NO MENU RESOURCE IS INFLATED, SO IT MAY BE EMPTY.
        if (menu.size() > 0) {
            MenuItem item = menu.getItem(menu.size() - 1);
            item.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }


    // OPENS THE SETTINGS FRAGMENT //
    public void openSettingsFragment(boolean open_from_menu) {

        Bundle args = new Bundle();
        args.putBoolean("FROM_MENU", open_from_menu);

        SettingsFragment.hideKeyboard(this);
        // REFRESH APPLIES ONLY TO THE SERVER LIST, SO EVERY OTHER SCREEN HIDES THE BUTTON.
        mRefreshButton.setVisibility(View.GONE);

        // THE FRAGMENT SENDS ITS OPENSERVERLIST CALL BACK TO THIS ACTIVITY. IT IS NO ANONYMOUS
        // SUBCLASS, WHICH THE FRAGMENT MANAGER REFUSES BECAUSE IT CANNOT RECREATE ONE.
        SettingsFragment settingsFragment = new SettingsFragment();

        settingsFragment.setArguments(args);
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, settingsFragment)
                .commit();
    }

    // OPENS THE SERVER LIST FRAGMENT //
    public void openServerListFragment() {

        mRefreshButton.setVisibility(View.VISIBLE);

        SettingsFragment.hideKeyboard(this);
        // A FRESH INSTANCE IS MADE EACH TIME AND KEPT IN THE FIELD, SO REFRESH AND DISCONNECT CAN
        // REACH IT.
        serverListFragment = new ServerListFragment();
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, serverListFragment, "SERVER_LIST")
                .commit();
    }

    // OPENS THE SUPPORT FRAGMENT //
    public void openSupportFragment() {

        mRefreshButton.setVisibility(View.GONE);

        SettingsFragment.hideKeyboard(this);
        supportFragment = new SupportFragment();
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, supportFragment)
                .commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // THIS SENDS THE WHOLE TASK TO THE BACKGROUND INSTEAD OF FINISHING, SO BACK NEVER CLOSES
        // THIS SCREEN OR ITS FRAGMENT.
        moveTaskToBack(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * MAPS A DRAWER POSITION TO AN ACTION. THE CASES MATCH THE ROW ORDER BUILT IN THE SETMENU
     * METHODS. A POSITION OUTSIDE 0 TO 3 RUNS NO ACTION BUT STILL MARKS THE ROW AND CLOSES THE
     * DRAWER.
     */
    private void selectItem(int position) {
        switch (position) {
            case 0:
                openSettingsFragment(true);
                Log.d("MENU CLICK", " 0 ");
                break;
            case 1:
                openServerListFragment();
                Log.d("MENU CLICK", " 1 ");
                break;
            case 2:
                Log.d("MENU CLICK", " 2 ");
                openSupportFragment();
                break;
            case 3:
                Log.d("MENU CLICK", " 3 ");
                // WITH THE SERVER LIST ON SCREEN, THE FRAGMENT HIDES ITS CONNECTION LAYOUT AND
                // RUNS ITS OWN SLIDE AND DISCONNECT. OTHERWISE THE SERVICE IS STOPPED AND THE
                // PREFERENCES ARE WIPED HERE.
                if (serverListFragment != null && serverListFragment.isVisible()) {
                    serverListFragment.hideConnectionLayout();
                    serverListFragment.SlideToBottomAndDisconnect();
                } else forceDisconnect();
                break;
        }
        // THIS RUNS AFTER EVERY CASE, SO THE PICKED ROW IS MARKED AND THE DRAWER SHUTS WHATEVER
        // ACTION RAN.
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }


    // STOPS THE VPNSERVICE CONNECTION, CLEANS UP THE PREFERENCES //
    public void forceDisconnect() {

        Intent disconnectVPN = new Intent(this, OpenVPNService.class);
        // STARTSERVICE DELIVERS THE INTENT WITH THIS ACTION TO OPENVPNSERVICE, AND STARTS THE
        // SERVICE FIRST IF IT IS NOT RUNNING.
        disconnectVPN.setAction("de.blinkt.openvpn.DISCONNECT_VPN");
        startService(disconnectVPN);

        Log.i("FORCE DISCONNECT", " TRUE ");


        SharedPreferences.Editor editor = connect.edit();
        editor.remove(ServerAsia.CONNECTION_LOCATION);
        editor.remove(ServerAsia.CONNECTION_IP);
        editor.remove(ServerAsia.CONNECTION_TIME);
        // CLEAR WIPES EVERY KEY IN THIS PREFERENCE FILE, THE THREE ABOVE INCLUDED, SO THE NEXT
        // MENU OPEN SHOWS THE DISCONNECTED MENU.
        editor.clear();
        // COMMIT WRITES SYNCHRONOUSLY, SO THE KEYS ARE GONE BEFORE THIS METHOD RETURNS.
        editor.commit();
    }


    /**
     * OPENS THE GIVEN ADDRESS IN WEBVIEWACTIVITY, WHICH GETS IT UNDER WEBCONTRACT.OPEN_LINK_KEY.
     */
    public void openWebView(String URL) {
        Intent mIntent = new Intent(this, WebViewActivity.class);
        mIntent.putExtra(WebContract.OPEN_LINK_KEY, URL);
        startActivity(mIntent);
    }

    /**
     * SETS UP THE SHARED MESSENGER OF THE SUPPORT SDK WITH THE GIVEN URL AND FIXED TITLE AND
     * TEXTS. IT GETS A SOLID BACKGROUND FROM THE PRIMARY COLOR RESOURCE AND A PRESET FOREGROUND,
     * THEN OPENS OVER THIS ACTIVITY.
     */
    public void openSupportView(String URL){

        Kayako.getInstance().getMessenger()
                .setUrl(URL)
                .setBrandName("Brewfictus")
                .setTitle("How are you?")
                .setDescription("Get in touch with us. We are here to help you. How can we help?")
                .setBackground(new SolidColor(R.color.colorPrimary, true))
                .setForeground(ForegroundFactory.getForeground(ForegroundFactory.ForegroundOption.CHEERIOS))
                .open(this);
    }

}
