/*
 * Runs the PIN entry screen. Five one-character boxes feed afterTextChanged, and once their joined
 * text is five characters long the screen switches to a progress view and makes three chained HTTP
 * requests. The first checks the PIN and returns credentials, the second downloads an archive that
 * saveConfiguration unpacks into the files directory, and the third lists servers, each of which
 * starts TwoActivity. A failure at any step starts a fresh StartActivity with a toast. ispbActive
 * and sendEnter survive recreation through the instance state, so onResume can show the right
 * views.
 */
package com.normeria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.valtavo.asia.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;
import org.json.JSONObject;

public class StartActivity extends Activity implements TextWatcher {
    EditText pinBox0, pinBox1, pinBox2, pinBox3, pinBox4;
    /**
     * True from the moment a full PIN is entered until a request fails; onResume uses it to choose
     * between the input views and the progress views.
     */
    boolean ispbActive;
    TextView label1, label2, label3, connectLabel;
    Context ctx;
    ImageView imagekey;
    LinearLayout linearLayout;
    /**
     * Hold the contents of the five boxes as last read by afterTextChanged; enter is their
     * concatenation.
     */
    String text0, text1, text2, text3, text4;
    /**
     * These fields are filled from the login and configuration responses and passed on to
     * TwoActivity; sendEnter is the formatted login URL and is kept across recreation.
     */
    String enter, status, cookie_id, sendEnter, country, rootDir, address, port, name, pass, site, proto;
    Integer ss2;
    ProgressBar pbConnect;
    SharedPreferences mSettings;
    /**
     * Opened in WebActivity by click, each passed as the url2 extra.
     */
    public static final String CONTACTS = "http://www.yandex.ru";
    public static final String TERMS_AND_CONDITIONS = "https://www.google.ru/";
    public static final String CONFIGURATION_DIR = "/configuration/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A non-null bundle means the activity is being recreated, so the progress flag and login
        // URL saved by onSaveInstanceState are restored; a first start begins with the input
        // views.
        if (savedInstanceState != null) {
            sendEnter = savedInstanceState.getString("sendEnter");
            ispbActive = savedInstanceState.getBoolean("ispbActive");
            Log.e("ispbActive", "onCreate savedInstanceState != null " + ispbActive);
        } else {
            ispbActive = false;
            Log.e("ispbActive", "onCreate savedInstanceState == null " + ispbActive);
        }

        pinBox0 = (EditText) findViewById(R.id.ed0);
        pinBox1 = (EditText) findViewById(R.id.ed1);
        pinBox2 = (EditText) findViewById(R.id.ed2);
        pinBox3 = (EditText) findViewById(R.id.ed3);
        pinBox4 = (EditText) findViewById(R.id.ed4);

        // One watcher serves all five boxes, so afterTextChanged runs after an edit in any of them
        // and rereads every box.
        pinBox0.addTextChangedListener(this);
        pinBox1.addTextChangedListener(this);
        pinBox2.addTextChangedListener(this);
        pinBox3.addTextChangedListener(this);
        pinBox4.addTextChangedListener(this);
        imagekey = (ImageView) findViewById(R.id.imagekey);
        label1 = (TextView) findViewById(R.id.textView1);
        label2 = (TextView) findViewById(R.id.textVie2);
        label3 = (TextView) findViewById(R.id.textVie3);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        connectLabel = (TextView) findViewById(R.id.conectt);
        pbConnect = (ProgressBar) findViewById(R.id.pbConnect);
        // The username and password are written here after the configuration fetch succeeds.
        mSettings = getSharedPreferences("SavedInformation", Context.MODE_PRIVATE);

        // openFile builds its folder path from rootDir, so it depends on this assignment.
        ctx = this;
        rootDir = ctx.getFilesDir().getAbsolutePath();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onResume of a recreated screen shows the same set of views as before.
        outState.putBoolean("ispbActive", ispbActive);
        Log.e("ispbActive", "onSaveInstanceState " + ispbActive);
        outState.putString("sendEnter", sendEnter);
    }

    /**
     * Does nothing when no view has focus, since there is then no window token to hide the
     * keyboard from.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        // The four checks run in order, and each later match overrides the focus set by an earlier
        // one, so focus lands just after the filled run. With boxes 0 and 1 holding one character
        // each, focus ends on pinBox2; with only box 0 filled, it goes to pinBox1.
        if (pinBox0.length() == 1) {
            pinBox1.requestFocus();
        }

        if (pinBox0.length() == 1 && pinBox1.length() == 1) {
            pinBox2.requestFocus();
        }

        if (pinBox0.length() == 1 && pinBox1.length() == 1 && pinBox2.length() == 1) {
            pinBox3.requestFocus();
        }

        if (pinBox0.length() == 1 && pinBox1.length() == 1 && pinBox2.length() == 1 && pinBox3.length() == 1) {
            pinBox4.requestFocus();
        }
        text0 = pinBox0.getText().toString();
        text1 = pinBox1.getText().toString();
        text2 = pinBox2.getText().toString();
        text3 = pinBox3.getText().toString();
        text4 = pinBox4.getText().toString();
        // For example, boxes holding 1, 2, 3, 4 and 5 give enter "12345" of length 5, which starts
        // the login below; any shorter total leaves the screen as it is.
        enter = text0 + text1 + text2 + text3 + text4;
        Log.e("TextWatcherTest", "afterTextChanged:\t" + enter.length());


        if (enter.length() == 5) {

            // Reads the stored certificate from the configuration folder and only logs its text.
            // When the file is absent, the error and an empty text are logged and the flow goes
            // on.
            openFile("ca.crt");
            hideKeyboard();
            label1.setVisibility(View.INVISIBLE);
            label2.setVisibility(View.INVISIBLE);
            label3.setVisibility(View.INVISIBLE);
            imagekey.setVisibility(View.INVISIBLE);
            // The box row is GONE here, while onResume makes it INVISIBLE; either way it is out of
            // view.
            linearLayout.setVisibility(View.GONE);

            connectLabel.setVisibility(View.VISIBLE);
            pbConnect.setVisibility(View.VISIBLE);

            // Set before the network check; on the no-network branch a fresh StartActivity is
            // started, and its onCreate begins with the flag false.
            ispbActive = true;
            Log.e("ispbActive", "afterTextChanged " + ispbActive);


            ConnectivityManager connMgr = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, so the null check is
            // needed before isConnected is asked.
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {

                // The resource string is used as a format pattern into which String.format inserts
                // the PIN.
                sendEnter = getResources().getString(R.string.sendEnter);
                sendEnter = String.format(sendEnter, enter);
                AsyncHttpClient client = new AsyncHttpClient();
                client.get(sendEnter, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        Log.d("onSuccess", "onSuccess");

                        try {
                            // The body is decoded as UTF-8 and parsed; a body that is not JSON
                            // throws here and also ends in onFailure.
                            JSONObject json = new JSONObject(new String(responseBody, "UTF-8"));
                            // A body without "data" or "session" throws JSONException, which the
                            // catch below hands to onFailure.
                            String session = (json.getJSONObject("data")).getString("session");
                            // A session value of "invalid" starts a fresh StartActivity, whose
                            // onCreate resets ispbActive, and shows a password toast instead of
                            // going on.
                            if (session.equals("invalid")) {
                                Log.e("invalid", "e = ");
                                Intent intent2 = new Intent(ctx, StartActivity.class);
                                StartActivity.this.startActivity(intent2);
                                Toast.makeText(ctx, "Password incorrect", Toast.LENGTH_LONG).show();

                            } else {
                                // Any other session value counts as success. All four fields must
                                // be present in data, or getString throws and onFailure runs.
                                name = (json.getJSONObject("data")).getString("un");
                                pass = (json.getJSONObject("data")).getString("ps");
                                site = (json.getJSONObject("data")).getString("site_access");
                                cookie_id = (json.getJSONObject("data")).getString("cookie_id");


                                String downloadCertKey = getResources().getString(R.string.downloadCertKey);
                                // The download URL pattern takes the user name and the cookie id,
                                // in that order.
                                downloadCertKey = String.format(downloadCertKey, name, cookie_id);

                                AsyncHttpClient client2 = new AsyncHttpClient();
                                // FileAsyncHttpResponseHandler writes the response body to a file
                                // and passes that File to the callbacks.
                                client2.get(downloadCertKey, new FileAsyncHttpResponseHandler(getApplicationContext()) {

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, File response) {
                                        Log.e("onSuccess1", "onSuccess1");
                                        // An archive that cannot be unpacked is handled like a
                                        // failed download, so the configuration request is never
                                        // sent.
                                        if (!saveConfiguration(response)) {
                                            onFailure(statusCode, headers, null, response);
                                            return;
                                        }

                                        String getConfiguration = getResources().getString(R.string.getConfiguration);
                                        // The configuration URL pattern takes the user name and
                                        // password from the login response.
                                        getConfiguration = String.format(getConfiguration, name, pass);

                                        AsyncHttpClient client3 = new AsyncHttpClient();
                                        client3.get(getConfiguration, new AsyncHttpResponseHandler() {

                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                                                try {
                                                    JSONObject json = new JSONObject(new String(responseBody, "UTF-8"));
                                                    JSONObject data = json.getJSONObject("data");
                                                    Log.e("onSuccess1", json.toString());
                                                    Log.e("country", json.toString());
                                                    // Every key of data except "status" is read as a
                                                    // server object with address, port, proto and
                                                    // country, and each such key saves the credentials
                                                    // and starts TwoActivity. For a data object with
                                                    // keys status and s1, only s1 is read, and
                                                    // TwoActivity receives key s1.
                                                    for (Iterator<String> iter = data.keys(); iter.hasNext(); ) {
                                                        String key = iter.next();
                                                        if (key.equals("status")) continue;
                                                        Log.e("keys", key);

                                                        address = (json.getJSONObject("data")).getJSONObject(key).getString("address");
                                                        port = (json.getJSONObject("data")).getJSONObject(key).getString("port");
                                                        proto = (json.getJSONObject("data")).getJSONObject(key).getString("proto");
                                                        country = (json.getJSONObject("data")).getJSONObject(key).getString("country");
                                                        // status is read from data itself, not from the
                                                        // server object.
                                                        status = (json.getJSONObject("data")).getString("status");



                                                        Log.e("onSuccess1", "address" + address);
                                                        Log.e("onSuccess1", "port" + port);
                                                        Log.e("onSuccess1", "proto" + proto);
                                                        Log.e("onSuccess1", "country" + country);
                                                        Log.e("onSuccess1", "status" + status);

                                                        SharedPreferences.Editor editor = mSettings.edit();
                                                        editor.putString("username", name);
                                                        editor.putString("password", pass);
                                                        // apply writes the preferences in the background, so
                                                        // starting TwoActivity does not wait for the disk
                                                        // write.
                                                        editor.apply();


                                                        Intent intent = new Intent(StartActivity.this, TwoActivity.class);
                                                        intent.putExtra("address", address);
                                                        intent.putExtra("port", port);
                                                        intent.putExtra("country", country);
                                                        intent.putExtra("name", name);
                                                        intent.putExtra("site", site);
                                                        intent.putExtra("proto", proto);
                                                        intent.putExtra("key", key);

                                                        startActivity(intent);
                                                    }


                                                } catch (final Exception e) {
                                                    // A missing field or an unparsable body falls
                                                    // through to this request's own failure handler.
                                                    onFailure(statusCode, headers, responseBody, e);

                                                }


                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                // Like the other failure handlers, this one starts a
                                                // fresh StartActivity with a toast and clears
                                                // ispbActive on this instance.
                                                Log.e("ERROR", "ERROR");
                                                Intent intent2 = new Intent(ctx, StartActivity.class);
                                                StartActivity.this.startActivity(intent2);
                                                Toast.makeText(ctx, "Conection failed. Please try again.", Toast.LENGTH_LONG).show();
                                                ispbActive = false;

                                                Log.e("ispbActive", "onFailure  " + ispbActive);

                                            }
                                        });

                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                                        // Reached on a download error, and also from onSuccess
                                        // above when unpacking fails; in that case throwable is
                                        // null.
                                        Log.e("ERROR", "ERROR");
                                        Intent intent2 = new Intent(ctx, StartActivity.class);
                                        StartActivity.this.startActivity(intent2);
                                        Toast.makeText(ctx, "Conection failed. Please try again.", Toast.LENGTH_LONG).show();
                                        ispbActive = false;

                                        Log.e("ispbActive", "onFailure 1 " + ispbActive);
                                    }

                                });


                            }


                        } catch (final Exception e) {
                            onFailure(statusCode, headers, responseBody, e);

                        }


                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // As for the later requests, a fresh screen brings the input boxes back.
                        Intent intent2 = new Intent(ctx, StartActivity.class);
                        StartActivity.this.startActivity(intent2);
                        Toast.makeText(ctx, "Conection failed. Please try again.", Toast.LENGTH_LONG).show();
                        ispbActive = false;

                    }

                });

            } else {
                // Without a network no request is made, and a fresh StartActivity replaces the
                // filled-in boxes.
                Toast.makeText(this, "Network Not Available", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(ctx, StartActivity.class);
                StartActivity.this.startActivity(intent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("ispbActive", "onResume  " + ispbActive);

        // Each view is set from ispbActive, so a resumed screen shows either the PIN inputs or the
        // connecting label and progress bar, never both.
        label1.setVisibility(ispbActive ? View.INVISIBLE : View.VISIBLE);
        label2.setVisibility(ispbActive ? View.INVISIBLE : View.VISIBLE);
        label3.setVisibility(ispbActive ? View.INVISIBLE : View.VISIBLE);
        imagekey.setVisibility(ispbActive ? View.INVISIBLE : View.VISIBLE);
        linearLayout.setVisibility(ispbActive ? View.INVISIBLE : View.VISIBLE);
        connectLabel.setVisibility(ispbActive ?  View.VISIBLE : View.INVISIBLE);
        pbConnect.setVisibility(!ispbActive ? View.INVISIBLE : View.VISIBLE);

    }

    // Unpacks the downloaded configuration archive into the app's files directory; false if that fails
    public boolean saveConfiguration(File file) {
        // The outer try closes both streams. Its catch covers errors opening the file, while the
        // inner catch covers unpacking; either one returns false.
        try (FileInputStream archieves = new FileInputStream(file);
             ZipInputStream inputStream = new ZipInputStream(archieves)) {
            ZipEntry zipEntry = null;
            try {
                // mkdir makes only this single level, which is enough because the folder sits
                // directly in the files directory.
                File folder = new File(getFilesDir() + "/configuration");
                if (!folder.exists()) {
                    //create folder if not exists
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                }
                // The trailing separator makes the prefix check exact: a path in a sibling folder
                // such as configuration2 does not start with ".../configuration/".
                String folderPath = folder.getCanonicalPath() + File.separator;
                while ((zipEntry = inputStream.getNextEntry()) != null) {
                    Log.v("Decompress", "NormeriaUnzipping " + zipEntry.getName());

                    File outFile = new File(folder, zipEntry.getName());
                    // Entries whose canonical path leaves the folder are skipped. For example, an
                    // entry named ../ca.crt resolves into the files directory itself and is not
                    // written.
                    if (!outFile.getCanonicalPath().startsWith(folderPath)) {
                        Log.w("Decompress", "Skipping entry outside configuration folder: " + zipEntry.getName());
                        inputStream.closeEntry();
                        continue;
                    }

                    // A folder entry is made as a folder, and a file's subfolders are made before it.
                    if (zipEntry.isDirectory()) {
                        outFile.mkdirs();
                        continue;
                    }
                    outFile.getParentFile().mkdirs();

                    try (FileOutputStream fout = new FileOutputStream(outFile)) {
                        // Copies one byte at a time until read returns -1, which marks the end of
                        // the current entry, not of the whole archive.
                        for (int c = inputStream.read(); c != -1; c = inputStream.read()) {
                            fout.write(c);
                        }
                    }

                    inputStream.closeEntry();
                }
            } catch (Exception e) {
                Log.e("Decompress", "unzip", e);
                return false;
            }
        } catch (Exception e) {
            Log.e("Decompress", "unzip", e);
            return false;
        }
        // Reached only when every entry was handled without an exception.
        return true;
    }


    /**
     * Opens the contacts or terms page in WebActivity, chosen by the id of the clicked view, but
     * only while a network is connected. Other ids do nothing.
     */
    public void click(View view) {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            switch (view.getId()) {
                case R.id.button:
                    if (CONTACTS != null) {
                        Intent intent = new Intent(ctx, WebActivity.class);

                        intent.putExtra("url2", CONTACTS);
                        StartActivity.this.startActivity(intent);
                    }
                    break;
                case R.id.button2:
                    if (TERMS_AND_CONDITIONS != null) {
                        Intent intent = new Intent(ctx, WebActivity.class);

                        intent.putExtra("url2", TERMS_AND_CONDITIONS);
                        StartActivity.this.startActivity(intent);
                    }
                    break;

                default:
                    break;
            }
        } else {
            Toast.makeText(this, "Network Not Available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the file line by line into text, ending each line with a newline, and logs the result;
     * nothing is returned.
     */
    public void openFile(String fileName) {
        File folder = new File(rootDir + "/configuration/");

        File yourFile = new File(folder, fileName);
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(yourFile));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
            Log.e("saveFile", "openFile error= " + e);
        }
        Log.e("doProcess", "Load " + text);


    }

}
