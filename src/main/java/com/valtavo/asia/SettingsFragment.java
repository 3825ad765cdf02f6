/*
 * Lets the user enter and store an account name, password, protocol and port, then moves on to the
 * server list. All four values live in the settings preferences file: saveUser rewrites the file
 * from the form, forgotUser empties it and resets the form, and loadUser fills the form back from
 * it. The two switches only set the in-memory TCP and port fields, which reach preferences on the
 * next save. When the fragment is not opened from the menu and credentials are already stored,
 * onCreate goes straight to the server list.
 */
package com.valtavo.asia;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;

public class SettingsFragment extends Fragment {
	private EditText userNameEdit, userPasswordEdit;
	private Button saveButton, forgetButton;
	private RelativeLayout forgotLayout;
	private RelativeLayout registerLayout;
	private Switch switchProtocolButton;
	private Switch switchPortButton;
	SharedPreferences mSettings;
	public static final String APP_PREFERENCES = "settings";
	public static final String APP_PREFERENCES_NAME = "Username";
	public static final String APP_PREFERENCES_PASSWORD = "Password";
	public static final String APP_PREFERENCES_PROTOCOL = "Protocol";
	public static final String APP_PREFERENCES_PORT = "Port";
	/**
	 * false means UDP; saveUser stores it as the string TCP or UDP.
	 */
	private boolean TCP = false;
	/**
	 * Index 0 is used while the port switch is off and index 1 while it is on, so the default is
	 * 1194.
	 */
	int ports[] = {1194, 443};
	int port = ports[0];


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained so that TCP and port survive activity recreation.
		setRetainInstance(true);
		mSettings = getActivity().getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

		// An arguments bundle is required; a missing FROM_MENU key reads as false, which allows
		// the skip.
		if (!getArguments().getBoolean("FROM_MENU")){
			if (mSettings.contains(APP_PREFERENCES_NAME) && mSettings.contains(APP_PREFERENCES_PASSWORD)) {
				openServerList();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Inflate the layout container
		View fragmentView = inflater.inflate(R.layout.asia_settings, container,
				false);

		initUI(fragmentView);
		if (mSettings != null) loadUser();

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields must be non-empty before anything is saved; otherwise only the error
				// dialog is shown.
				if (userNameEdit.getText() != null && userNameEdit.getText().length() > 0 &&
						userPasswordEdit.getText() != null && userPasswordEdit.getText().length() > 0) {
					saveUser();
					openServerList();
				}
				else showErrorDialog("Empty fields");

			}
		});

		forgetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forgotUser();
			}
		});

		forgotLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra(WebContract.OPEN_LINK_KEY, WebContract.FORGOT_PASSWORD_LINK);
				startActivity(intent);
			}
		});

		registerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra(WebContract.OPEN_LINK_KEY, WebContract.REGISTER_LINK);
				startActivity(intent);
			}
		});

		switchProtocolButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the in-memory field changes here; preferences are untouched until saveUser.
				TCP = isChecked;
				if (TCP)
					Log.d("SWITCH", " TCP ");
				else Log.d("SWITCH", " UDP ");
			}
		});

		switchPortButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked selects 443 and unchecked selects 1194.
				if (isChecked) port = ports[1];
				else port = ports[0];
			}
		});

		return fragmentView;
	}

	/**
	 * Only works while the host activity is an AppActivity.
	 */
	void openServerList() {
		((AppActivity) getActivity()).openServerListFragment();
	}

	public void saveUser() {

		if (userNameEdit.getText() != null && userPasswordEdit.getText() != null) {
			SharedPreferences.Editor editor = mSettings.edit();
			// clear() applies first on commit, so the file ends up holding exactly the four keys
			// written below.
			editor.clear();
			editor.putString(APP_PREFERENCES_NAME, userNameEdit.getText().toString());
			editor.putString(APP_PREFERENCES_PASSWORD, userPasswordEdit.getText().toString());
			if (TCP) {
				editor.putString(APP_PREFERENCES_PROTOCOL, "TCP");
			} else editor.putString(APP_PREFERENCES_PROTOCOL, "UDP");
			editor.putInt(APP_PREFERENCES_PORT, port);

			editor.commit();
		}
	}

	public void forgotUser() {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.remove(APP_PREFERENCES_NAME);
		editor.remove(APP_PREFERENCES_PASSWORD);
		editor.remove(APP_PREFERENCES_PROTOCOL);
		editor.remove(APP_PREFERENCES_PORT);
		// clear() empties the whole settings file on commit, not only the four keys named above.
		editor.clear();
		editor.commit();
		// Unchecking a checked switch fires its listener, which puts TCP back to false and port
		// back to 1194 in memory.
		switchPortButton.setChecked(false);
		switchProtocolButton.setChecked(false);
		userNameEdit.setText("");
		userPasswordEdit.setText("");
	}

	//to hide keyboard when user touch everywhere
	public static void hideKeyboard(Activity activity) {
		View v = activity.getCurrentFocus();
		if(v!=null){
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		// Also sets the window to keep the soft keyboard hidden, even when nothing had focus.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public void loadUser() {

		// Name and password are loaded only when both are stored.
		if (mSettings.contains(APP_PREFERENCES_NAME) && mSettings.contains(APP_PREFERENCES_PASSWORD)) {
			String username = mSettings.getString(APP_PREFERENCES_NAME, "");
			Log.d("USERNAME","BEFORE REPLASE "+username);
			// Removes a fixed suffix from the stored name before showing it; saveUser later saves
			// the field as shown.
			if (username!=null && !username.equals("")) username = username.replace("@vpnasia","");
			Log.d("USERNAME","AFTER REPLASE "+username);
			userNameEdit.setText(username);
			userPasswordEdit.setText(mSettings.getString(APP_PREFERENCES_PASSWORD, ""));
		}
		if (mSettings.contains(APP_PREFERENCES_PROTOCOL)) {
			boolean UDP = mSettings.getString(APP_PREFERENCES_PROTOCOL, "").equals("UDP");
			// onCreateView attaches the switch listeners only after loadUser runs, so TCP is set
			// here directly rather than through the switch.
			TCP = !UDP;
			// Any stored protocol other than UDP counts as TCP, so a stored TCP leaves the switch
			// checked.
			if (UDP) {
				switchProtocolButton.setChecked(false);
			} else switchProtocolButton.setChecked(true);
		}
		if (mSettings.contains(APP_PREFERENCES_PORT)) {
			// port keeps whatever number is stored, and any value other than 1194 checks the
			// switch.
			port = mSettings.getInt(APP_PREFERENCES_PORT, ports[0]);
			if (port == ports[0]) {
				switchPortButton.setChecked(false);
			} else switchPortButton.setChecked(true);
		}
	}

	public void initUI(View view) {
		userNameEdit = (EditText) view.findViewById(R.id.sign_in_name_edit);
		userPasswordEdit = (EditText) view
				.findViewById(R.id.sign_in_password_edit);
		saveButton = (Button) view.findViewById(R.id.save_button);
		forgetButton = (Button) view.findViewById(R.id.forgot_button);

		forgotLayout = (RelativeLayout) view.findViewById(R.id.container_forgot);
		registerLayout = (RelativeLayout) view.findViewById(R.id.container_register);

		switchProtocolButton = (Switch) view.findViewById(R.id.switch_button);
		switchPortButton = (Switch) view.findViewById(R.id.port_switcher);
	}


	public void showErrorDialog(String message){
		ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
		Bundle arg = new Bundle();
		arg.putString(ErrorDialogFragment.ERROR_KEY,message);
		dialogFragment.setArguments(arg);
		// Shown through the fragment manager with the tag title, carrying the message under
		// ERROR_KEY.
		dialogFragment.show(getFragmentManager(), "title");
	}
}
