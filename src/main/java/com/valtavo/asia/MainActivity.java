/*
 * SHOWS A LOADING SCREEN WHILE THE SERVER LIST IS FETCHED. WITH A CONNECTED NETWORK, A BACKGROUND
 * TASK GETS THE XML THROUGH SERVERLISTCONTROLLER. ONPOSTEXECUTE THEN PARSES IT ON THE MAIN THREAD,
 * STORES THE RESULT IN THE SERVERSSAVER SINGLETON, OPENS SIGNINACTIVITY AND FINISHES. A FAILED
 * FETCH OR PARSE STARTS A NEW TASK, AGAIN UNTIL ONE SUCCEEDS. WITH NO NETWORK ONLY AN ERROR DIALOG
 * IS SHOWN AND NO FETCH STARTS.
 */
package com.valtavo.asia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends Activity {

    private ArrayList<ServerAsia> servers = new ArrayList<ServerAsia>();
    private Context context;
    private ServersSaver serversSaver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.asia_loading);

        serversSaver = ServersSaver.getInstance();

        // THE BACKGROUND TASK READS THIS FIELD, SO IT MUST BE SET BEFORE EXECUTE RUNS.
        context = this;
        if (isNetworkAvailable()) {
            new DownloadXmlTask().execute();
        } else {
            showErrorDialog("No internet connection");
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A NULL ACTIVE NETWORK, AS WHEN ALL RADIOS ARE OFF, COUNTS AS OFFLINE.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    private class DownloadXmlTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                return ServerListController.getXMLData(context);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("CATCH ", " XmlPullParserException ");
                // ANY EXCEPTION BECOMES THIS MARKER STRING, AND ONPOSTEXECUTE TREATS IT AS A
                // FAILURE.
                return "retry";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("retry")) {
                // A NEW TASK OBJECT IS NEEDED BECAUSE AN ASYNCTASK CAN EXECUTE ONLY ONCE.
                new DownloadXmlTask().execute();
                Log.d("ON POST EXECUTE", " RETRY BLOCK ");
            } else {
                try {
                    Log.d("ON POST EXECUTE", " TRY BLOCK ");
                    serversSaver.setServerAsias(ServerListController.parseXML(result));
                    Intent mIntent = new Intent(MainActivity.this, SignInActivity.class);
                    startActivity(mIntent);
                    // FINISHING TAKES THE LOADING SCREEN OFF THE BACK STACK.
                    finish();
                } catch (XmlPullParserException e) {
                    new DownloadXmlTask().execute();
                    e.printStackTrace();
                } catch (IOException e) {
                    new DownloadXmlTask().execute();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * THE MESSAGE IS PUT IN THE ARGUMENTS BUNDLE UNDER ERROR_KEY, AND ERRORDIALOGFRAGMENT NEEDS
     * THAT BUNDLE SET.
     */
    public void showErrorDialog(String error) {
        ErrorDialogFragment newFragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString(ErrorDialogFragment.ERROR_KEY, error);
        newFragment.setArguments(args);
        newFragment.show(getFragmentManager(), "title");
    }

    @Override
    protected void onStart() {
        super.onStart();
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


}
