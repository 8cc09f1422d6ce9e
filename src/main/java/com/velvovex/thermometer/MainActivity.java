/*
 * Readings arrive as local broadcasts on BROADCAST_TEMP_EVENT, each carrying a float and a serial.
 * The receiver adds every new serial to mBleSNList, keeps its newest value in mLatestTempMap, and
 * refreshes the display when that serial is the shown one. The select screen gets that list and
 * returns a serial; the choice is then broadcast on BROADCAST_SELECT_SN_EVENT and fixed through
 * mIsBleSelected. Situations are parsed from a JSON array in TinyDB on every onResume, and
 * showTemp reads the unit flag at each call. onCreate registers the receiver and then starts the
 * service, and onDestroy undoes both in that same order.
 */
package com.velvovex.thermometer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvovex.thermometer.model.SituationItem;
import com.velvovex.thermometer.util.TinyDB;
import com.velvovex.thermometer.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Starts the scanning service, shows the chosen thermometer's latest reading and lists the stored
 * situations. Until the user picks a thermometer, the serial of the latest reading stands as
 * chosen.
 */
public class MainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "MainActivity";

	/**
	 * Request code that onActivityResult matches to tell the select screen's reply apart from any
	 * other result.
	 */
	private static final int BLE_SELECT_REQ = 1;

	/**
	 * These strings name the TinyDB entries, Intent extras and local broadcasts shared with other
	 * screens and the service. SettingSituationListActivity reads the same situation_list and
	 * situation_index, so a change here must be made there too.
	 */
	private static final String CUR_USER_KEY = "current_user";
	private static final String SITUATION_LIST_KEY = "situation_list";
	private static final String SITUATION_INDEX_KEY = "situation_index";
	private static final String IS_FAH_KEY = "is_fah";
	private static final String BLE_NAME_KEY = "ble_name";
	private static final String BLE_LIST_KEY = "ble_list";
	private static final String CURRENT_TEMP_KEY = "current_temp";
	private static final String BROADCAST_TEMP_KEY = "broadcast_temp";
	private static final String BROADCAST_TEMP_EVENT = "broadcast_temp_event";
	private static final String BROADCAST_SN_KEY = "sn_temp";
	private static final String BROADCAST_SELECT_SN_KEY = "broadcast_select_sn";
	private static final String BROADCAST_SELECT_SN_EVENT = "broadcast_select_sn_event";

	private TinyDB mTinyDB;
	private TextView mTempText;
	private Button mBleBtn;
	private ListView mSituationListView;

	/**
	 * Serial that is shown and passed on. It stays null until a reading arrives or a choice is
	 * returned, and showTemp renders that case as the no-device label and "--".
	 */
	private String mBleName;
	/**
	 * Once true, incoming readings no longer replace mBleName; nothing in this class sets it back
	 * to false.
	 */
	private boolean mIsBleSelected = false;
	/**
	 * Serials in the order first heard, with no duplicates; this list is handed to the select
	 * screen.
	 */
	private ArrayList<String> mBleSNList = new ArrayList<String>();
	/**
	 * Latest value for mBleName's serial, held in Celsius since showTemp converts only for
	 * Fahrenheit; it stays 0 until that serial reports.
	 */
	private float mCurTemp = 0;
	/**
	 * Newest value per serial, overwritten by each broadcast; onActivityResult looks up the chosen
	 * serial here.
	 */
	private HashMap<String, Float> mLatestTempMap = new HashMap<String, Float>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mTinyDB = new TinyDB(this);

		mTempText = (TextView) findViewById(R.id.main_temp);
		mBleBtn = (Button) findViewById(R.id.main_ble_btn);
		mBleBtn.setOnClickListener(this);
		findViewById(R.id.main_setting_btn).setOnClickListener(this);
		findViewById(R.id.main_my_data_btn).setOnClickListener(this);

		mSituationListView = (ListView) findViewById(R.id.main_situation_list);
		mSituationListView.setOnItemClickListener(this);

		// Registering before startService puts the receiver in place before the service can send
		// anything.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				new IntentFilter(BROADCAST_TEMP_EVENT));

		startService(new Intent(this, BluetoothConnectService.class));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// situations and the unit may have been changed in the settings
		ArrayList<String> names = new ArrayList<String>();
		// getSituationList gives an empty list when nothing is stored, which leaves the list view
		// empty.
		for (SituationItem.Data situation : getSituationList()) {
			names.add(situation.SituationName);
		}
		mSituationListView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
		showTemp();
	}

	@Override
	protected void onDestroy() {
		// Unregistering first means no broadcast from the still-running service reaches this
		// activity while it is torn down.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		stopService(new Intent(this, BluetoothConnectService.class));
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main_ble_btn) {
			Intent intent = new Intent(this, MainBleSelectActivity.class);
			// Passes the current serial and every heard serial; the select screen's reply comes
			// back in onActivityResult under BLE_SELECT_REQ.
			intent.putExtra(BLE_NAME_KEY, mBleName);
			intent.putStringArrayListExtra(BLE_LIST_KEY, mBleSNList);
			startActivityForResult(intent, BLE_SELECT_REQ);
		} else if (v.getId() == R.id.main_setting_btn) {
			startActivity(new Intent(this, SettingActivity.class));
		} else if (v.getId() == R.id.main_my_data_btn) {
			// my data needs a logged in user
			String curUser = mTinyDB.getString(CUR_USER_KEY);
			// TinyDB.getString returns "" for a missing key, so the isEmpty test is the one that
			// applies when no user is stored, and the tap then does nothing.
			if (curUser != null && !curUser.isEmpty()) {
				startActivity(new Intent(this, SettingMyDataActivity.class));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, SituationInfoActivity.class);
		// The row position equals the index in the stored situation array, because onResume adds
		// the names in array order. The current serial and reading go along with it.
		intent.putExtra(SITUATION_INDEX_KEY, position);
		intent.putExtra(BLE_NAME_KEY, mBleName);
		intent.putExtra(CURRENT_TEMP_KEY, mCurTemp);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == BLE_SELECT_REQ && resultCode == RESULT_OK) {
			mBleName = data.getStringExtra(BLE_NAME_KEY);
			// From here on the receiver stops switching mBleName to whichever serial reported
			// last.
			mIsBleSelected = true;
			Log.d(TAG, "selected ble sn: " + mBleName);

			// the service saves readings of the selected thermometer only
			Intent intent = new Intent(BROADCAST_SELECT_SN_EVENT);
			intent.putExtra(BROADCAST_SELECT_SN_KEY, mBleName);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			// the list holds heard serials only, each with its latest reading
			mCurTemp = mLatestTempMap.get(mBleName);
			showTemp();
		}
	}

	/**
	 * With mBleName null, the button shows the no-device string and the reading shows "--".
	 * Otherwise mCurTemp is printed with two decimals, converted when is_fah is true; for example,
	 * 36.5 shows as "36.50 °C".
	 */
	private void showTemp() {
		mBleBtn.setText(mBleName == null ? getString(R.string.main_no_ble) : mBleName);
		if (mBleName == null) {
			mTempText.setText("--");
		} else if (mTinyDB.getBoolean(IS_FAH_KEY, false)) {
			mTempText.setText(String.format("%.2f \u00B0F", Util.convertToF(mCurTemp)));
		} else {
			mTempText.setText(String.format("%.2f \u00B0C", mCurTemp));
		}
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing temperature extra reads as 0.
			float temp = intent.getFloatExtra(BROADCAST_TEMP_KEY, 0);
			String sn = intent.getStringExtra(BROADCAST_SN_KEY);
			// A broadcast without a serial is dropped before it can touch the list or the map.
			if (sn == null) {
				return;
			}
			if (!mBleSNList.contains(sn)) {
				mBleSNList.add(sn);
			}
			mLatestTempMap.put(sn, temp);
			// Before any choice, each reading makes its serial the shown one, so the display
			// follows whichever thermometer spoke last. For example, readings from A and then B
			// show B.
			if (!mIsBleSelected) {
				mBleName = sn;
			}
			// After a choice, readings from other serials only update mLatestTempMap.
			if (sn.equals(mBleName)) {
				mCurTemp = temp;
				showTemp();
			}
		}
	};

	/**
	 * An empty list when nothing is stored.
	 */
	private ArrayList<SituationItem.Data> getSituationList() {
		ArrayList<SituationItem.Data> list = new ArrayList<SituationItem.Data>();
		String jsonString = mTinyDB.getString(SITUATION_LIST_KEY);
		// An unset key comes back from TinyDB as "", so Gson is called only when the stored text
		// is non-empty. Gson then maps each array element to SituationItem.Data by field name.
		if (jsonString != null && !jsonString.isEmpty()) {
			GsonBuilder gsonb = new GsonBuilder();
			Gson gson = gsonb.create();
			for (SituationItem.Data situation : gson.fromJson(jsonString, SituationItem.Data[].class)) {
				list.add(situation);
			}
		}
		return list;
	}
}
