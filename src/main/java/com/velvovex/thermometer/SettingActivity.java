/*
 * Settings screen that stores two on/off preferences, Fahrenheit units and low-power notification,
 * as booleans in TinyDB, and opens the situation, template and about screens. onResume loads the
 * stored values into the toggles, and togBtnlistener writes any change back, so a tap on a row or
 * on its button ends up in the same store. A RESULT_OK from the template screen closes this screen
 * too. Logout removes the saved current user, resets the three flags to false and restarts the
 * app's launch activity.
 */
package com.velvovex.thermometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvovex.thermometer.model.LoginItem;
import com.velvovex.thermometer.util.TinyDB;

public class SettingActivity extends Activity implements View.OnClickListener {

	private final static String TAG = "SettingActivity";
    private final static String CUR_USER_KEY = "current_user";
	private final static String IS_FAH_KEY = "is_fah";
	private final static String IS_LOW_PW_NOTIFY = "is_low_pw_notify";
	private final static String IS_DATA_UPLOAD = "is_data_upload";
	
	/**
	 * Request code that lets onActivityResult tell the template screen's result apart from others.
	 */
	private final static int TEMPLATE_SETTING_REQ = 1;
	
	/**
	 * Parsed from TinyDB in onCreate; null means no user is saved, and it switches the logout
	 * dialog to its default message.
	 */
	private LoginItem.Data mCurUser;
	private TinyDB mTinyDB;
	
	private LinearLayout situationSetting;
	private LinearLayout templateSetting;
	private LinearLayout lowPwNotification;
	private LinearLayout measureUnit;
	private LinearLayout aboutUs;
	
	private ToggleButton lowPwNotificationBtn;
	private ToggleButton measureUnitBtn;
		
	/**
	 * Shared by both toggles: it switches on the button id and stores isChecked under that
	 * button's key, so turning the unit toggle on writes is_fah = true.
	 */
	private CompoundButton.OnCheckedChangeListener togBtnlistener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				switch (buttonView.getId()) {
				case R.id.setting_low_pw_togbtn:
					// save low pw notify setting
					Log.d(TAG, "save isLowPwNotify = true");
					mTinyDB.putBoolean(IS_LOW_PW_NOTIFY, true);
					break;
					
				case R.id.setting_measure_unit_togbtn:
					// save measure unit setting
					Log.d(TAG, "save isFah = true");
					mTinyDB.putBoolean(IS_FAH_KEY, true);
					break;
				}
			} else {
				switch (buttonView.getId()) {
				case R.id.setting_low_pw_togbtn:
					// save low pw notify setting
					Log.d(TAG, "save isLowPwNotify = false");
					mTinyDB.putBoolean(IS_LOW_PW_NOTIFY, false);
					break;
					
				case R.id.setting_measure_unit_togbtn:
					// save measure unit setting
					Log.d(TAG, "save isFah = false");
					mTinyDB.putBoolean(IS_FAH_KEY, false);
					break;
				}
			}
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mTinyDB = new TinyDB(this);
        
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    setContentView(R.layout.activity_setting);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.setting_title);
	    
	    TextView prevBtn = (TextView) findViewById(R.id.setting_prev_btn);
	    prevBtn.setOnClickListener(this);

	    situationSetting = (LinearLayout) findViewById(R.id.setting_situation);
	    situationSetting.setOnClickListener(this);
	    
	    templateSetting = (LinearLayout) findViewById(R.id.setting_template);
	    templateSetting.setOnClickListener(this);
	    
	    lowPwNotification = (LinearLayout) findViewById(R.id.setting_low_pw);
	    lowPwNotification.setOnClickListener(this);
	    lowPwNotificationBtn = (ToggleButton) findViewById(R.id.setting_low_pw_togbtn);
	    lowPwNotificationBtn.setOnCheckedChangeListener(togBtnlistener);
	    
	    
	    measureUnit = (LinearLayout) findViewById(R.id.setting_measure_unit);
	    measureUnit.setOnClickListener(this);
	    measureUnitBtn = (ToggleButton) findViewById(R.id.setting_measure_unit_togbtn);
	    measureUnitBtn.setOnCheckedChangeListener(togBtnlistener);
	    
	    aboutUs = (LinearLayout) findViewById(R.id.setting_about_us);
	    aboutUs.setOnClickListener(this);
	    findViewById(R.id.setting_logout).setOnClickListener(this);
	    
	    // current user saved on this device
	    mCurUser = getCurUser();
	    if (mCurUser == null) {
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// handle default toggle button value
		handleTogBtnDefault();
	}
	
	private void handleTogBtnDefault() {
		// Missing keys default to false. setChecked calls togBtnlistener only when the state
		// actually changes, and the listener then writes back the same value that was just read.
		boolean isFah = mTinyDB.getBoolean(IS_FAH_KEY, false);
		Log.d(TAG, "got isFah = " + isFah);
		measureUnitBtn.setChecked(isFah);
		
		boolean isLowPwNotify = mTinyDB.getBoolean(IS_LOW_PW_NOTIFY, false);
		Log.d(TAG, "got isLowPwNotify = " + isLowPwNotify);
		lowPwNotificationBtn.setChecked(isLowPwNotify);
		
		boolean isDataUpload = mTinyDB.getBoolean(IS_DATA_UPLOAD, false);
		Log.d(TAG, "got isDataUpload = " + isDataUpload);
	}

	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.setting_prev_btn) {
			finish();
			
		} else if (v.getId() == R.id.setting_situation) {
			launchActivity(SettingSituationListActivity.class);
			
		} else if (v.getId() == R.id.setting_template) {
			// Started for a result so that a RESULT_OK from the template screen can close the
			// settings screen as well.
			Intent intent = new Intent(this, SettingTemplateActivity.class);
			startActivityForResult(intent, TEMPLATE_SETTING_REQ);
			
		} else if (v.getId() == R.id.setting_low_pw) {
			// Tapping anywhere on the row flips its toggle, which fires togBtnlistener and saves
			// the new value.
			lowPwNotificationBtn.toggle();
			
		} else if (v.getId() == R.id.setting_measure_unit) {
			measureUnitBtn.toggle();
			
		} else if (v.getId() == R.id.setting_about_us) {
			launchActivity(SettingAboutUsActivity.class);
		} else if (v.getId() == R.id.setting_logout) {
			showLogoutDialog(this);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the template request is handled; any other request code or a non-OK result leaves
		// this screen open.
		switch (requestCode) {
		case TEMPLATE_SETTING_REQ:
			if (resultCode == RESULT_OK) {
				finish();
			}
		}
	}

	/**
	 * Returns null when nothing, or an empty string, is stored under current_user; otherwise Gson
	 * maps the stored JSON onto LoginItem.Data.
	 */
	private LoginItem.Data getCurUser() {
    	LoginItem.Data data;
    	String jsonString = mTinyDB.getString(CUR_USER_KEY);
    	if (jsonString == null || jsonString.isEmpty()) {
    		data = null;
    		
    	} else {
    		GsonBuilder gsonb = new GsonBuilder();
			Gson gson = gsonb.create(); 
			data = gson.fromJson(jsonString, LoginItem.Data.class);
    	}
		
		return data;
    }
	
	private void launchActivity(Class<?> cls) {
		Intent intent = new Intent(SettingActivity.this, cls);
		startActivity(intent);
	}
	
    /**
     * Only the yes button changes anything; the no button just dismisses the dialog.
     */
    private void showLogoutDialog(Context context) {
        
        new AlertDialog.Builder(context)
        .setTitle(getString(R.string.dialog_logout_title))
        .setMessage(mCurUser == null ? getString(R.string.dialog_default_msg) : getString(R.string.dialog_logout_msg))
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // delete local saved user data
                mTinyDB.remove(CUR_USER_KEY);
                
                // Runs after the user entry is removed and before the restart, so the relaunched
                // app reads all three flags as false.
                restoreToDefault();
                
                // restart the launch activity
                Intent i = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(SettingActivity.this.getBaseContext().getPackageName());
				// Uses the package's launcher intent. FLAG_ACTIVITY_CLEAR_TOP closes any
				// activities above an existing instance of it in the task, so the app starts over
				// from its entry screen.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				
                finish();
            }      
        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }}).setIcon(android.R.drawable.ic_dialog_alert).show();  
    }      
	
	/**
	 * Writes false rather than removing the keys, so the next session starts with all three flags
	 * off.
	 */
	private void restoreToDefault() {
		mTinyDB.putBoolean(IS_FAH_KEY, false);
		mTinyDB.putBoolean(IS_LOW_PW_NOTIFY, false);
		mTinyDB.putBoolean(IS_DATA_UPLOAD, false);
	}
}
