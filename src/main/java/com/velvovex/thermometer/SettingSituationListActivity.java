/*
 * Names come from the JSON array stored under situation_list, read with Gson, so a tapped row's
 * position is that element's array index, and the editor finds it by SITUATION_INDEX_KEY. The back
 * and add buttons sit in a custom title bar, and both are handled in onClick.
 */
package com.velvovex.thermometer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvovex.thermometer.model.SituationItem;
import com.velvovex.thermometer.util.TinyDB;

import java.util.ArrayList;

/**
 * Lists the stored situations by name. Add opens SettingNewSituationActivity for a new one, a row
 * opens it with SITUATION_INDEX_KEY to edit or delete that one.
 */
public class SettingSituationListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String SITUATION_LIST_KEY = "situation_list";
	private static final String SITUATION_INDEX_KEY = "situation_index";

	private TinyDB mTinyDB;
	private ListView mSituationListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTinyDB = new TinyDB(this);

		// requestWindowFeature must run before setContentView or Android throws. setFeatureInt
		// then fills the title bar with the layout that holds the back and add buttons.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_setting_situation_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.setting_situation_list_title);

		// These buttons are in the custom title, not in the content layout, and are found through
		// the window once setFeatureInt has inflated it.
		TextView prevBtn = (TextView) findViewById(R.id.setting_situation_list_prev_btn);
		prevBtn.setOnClickListener(this);

		TextView addBtn = (TextView) findViewById(R.id.setting_situation_list_add_btn);
		addBtn.setOnClickListener(this);

		mSituationListView = (ListView) findViewById(R.id.setting_situation_list);
		mSituationListView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// re-read, the editor may have changed the list
		ArrayList<String> names = new ArrayList<String>();
		String jsonString = mTinyDB.getString(SITUATION_LIST_KEY);
		// TinyDB gives "" for a missing key, and that case leaves the list empty.
		if (jsonString != null && !jsonString.isEmpty()) {
			GsonBuilder gsonb = new GsonBuilder();
			Gson gson = gsonb.create();
			for (SituationItem.Data situation : gson.fromJson(jsonString, SituationItem.Data[].class)) {
				names.add(situation.SituationName);
			}
		}
		mSituationListView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.setting_situation_list_prev_btn) {
			finish();
		} else if (v.getId() == R.id.setting_situation_list_add_btn) {
			startActivity(new Intent(this, SettingNewSituationActivity.class));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, SettingNewSituationActivity.class);
		// The position matches the array index, since onResume added the names in array order.
		intent.putExtra(SITUATION_INDEX_KEY, position);
		startActivity(intent);
	}
}
