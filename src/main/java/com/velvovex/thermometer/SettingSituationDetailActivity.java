/*
 * Shows one stored situation in the shared form layout and, on OK, appends a new entry built from
 * the form instead of replacing the opened one. The intent's index extra, defaulting to 0, picks
 * the entry from the JSON list under situation_list, and its temperatures are shown as stored,
 * without unit conversion. Each time the ring or message toggle changes, including when onCreate
 * sets it from the loaded entry, its state is written to its own TinyDB key. The entry's own flags
 * are read from the toggles only at save time. Back finishes with no result set, while a
 * successful save finishes with RESULT_OK.
 */
package com.velvovex.thermometer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvovex.thermometer.model.SituationItem;
import com.velvovex.thermometer.util.TinyDB;
import com.velvovex.thermometer.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingSituationDetailActivity extends Activity implements View.OnClickListener {

    private static final String TAG = SettingSituationDetailActivity.class.getSimpleName();

    private RelativeLayout ringNotify;
    private ToggleButton   ringNotifyTogBtn;

    private RelativeLayout msgNotify;
    private ToggleButton   msgNotifyTogBtn;

    private EditText       mSituationName;
    private EditText       mTempTop;
    private EditText       mTempBottom;
    private TinyDB         mTinyDB;
    private SituationItem.Data mSituation;

    private String         errDialogMessage = null;

    private static final String DEFAULT_PATH   = "/PowerfulThermometer/";   // default path
    private static final String SITUATION_PATH = DEFAULT_PATH + "situation/"; // situation path

    private static final String SITUATION_LIST_KEY  = "situation_list";

    private static final String SITUATION_INDEX_KEY = "situation_index";

    /**
     * Shared flags written by togBtnlistener, kept apart from each entry's ringNotify and msgNoify
     * fields.
     */
    private static final String IS_RING_NOTIFY_KEY = "is_ring_notify";
    private static final String IS_MSG_NOTIFY_KEY  = "is_msg_notify";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTinyDB = new TinyDB(this);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_setting_new_situation);
        // setFeatureInt takes effect here because FEATURE_CUSTOM_TITLE was requested before
        // setContentView.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.setting_situation_detail_title);

        // The back button is looked up by the new-situation id, and onClick matches that same id.
        TextView prevBtn = (TextView) findViewById(R.id.setting_new_situation_prev_btn);
        prevBtn.setOnClickListener(this);

        TextView okBtn = (TextView) findViewById(R.id.setting_new_situation_btn);
        okBtn.setOnClickListener(this);

        mSituationName = (EditText) findViewById(R.id.setting_new_situation_name);
        mTempTop       = (EditText) findViewById(R.id.setting_new_situation_top_temp);
        mTempBottom    = (EditText) findViewById(R.id.setting_new_situation_bottom_temp);

        ringNotify = (RelativeLayout) findViewById(R.id.setting_new_situation_ring);
        ringNotify.setOnClickListener(this);
        ringNotifyTogBtn = (ToggleButton) findViewById(R.id.setting_new_situation_ring_togbtn);
        ringNotifyTogBtn.setOnCheckedChangeListener(togBtnlistener);

        msgNotify = (RelativeLayout) findViewById(R.id.setting_new_situation_msg);
        msgNotify.setOnClickListener(this);
        msgNotifyTogBtn = (ToggleButton) findViewById(R.id.setting_new_situation_msg_togbtn);
        msgNotifyTogBtn.setOnCheckedChangeListener(togBtnlistener);

        // With no extra the first entry is opened; the stored list must exist and hold this index.
        int situationIdx = getIntent().getIntExtra(SITUATION_INDEX_KEY, 0);

        ArrayList<SituationItem.Data> situationList = getSituationList();
        mSituation = situationList.get(situationIdx);

        mSituationName.setText(mSituation.SituationName);
        // Values are shown exactly as stored, with no Celsius/Fahrenheit conversion.
        mTempTop.setText(String.valueOf(mSituation.TemperatureTop));
        mTempBottom.setText(String.valueOf(mSituation.TemperatureBottom));

        // These setChecked calls fire togBtnlistener, so opening an entry copies its flags into
        // the shared TinyDB keys.
        ringNotifyTogBtn.setChecked(mSituation.ringNotify);
        msgNotifyTogBtn.setChecked(mSituation.msgNoify);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setting_new_situation_prev_btn) {
            finish();
        } else if (v.getId() == R.id.setting_new_situation_btn) {
            // After a validation error the screen stays open so the input can be corrected.
            if (saveNewSituation()) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (v.getId() == R.id.setting_new_situation_ring) {
            // Tapping the row flips the toggle, and the listener then writes the new state to
            // TinyDB.
            ringNotifyTogBtn.toggle();
        } else if (v.getId() == R.id.setting_new_situation_msg) {
            msgNotifyTogBtn.toggle();
        }
    }

    /**
     * Mirrors each toggle's state into its own key: true when checked, false when unchecked. Other
     * view ids are ignored.
     */
    private CompoundButton.OnCheckedChangeListener togBtnlistener =
        new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    switch(buttonView.getId()) {
                    case R.id.setting_new_situation_ring_togbtn: {
                        mTinyDB.putBoolean(IS_RING_NOTIFY_KEY, true);
                        break;
                    }
                    case R.id.setting_new_situation_msg_togbtn: {
                        mTinyDB.putBoolean(IS_MSG_NOTIFY_KEY, true);
                        break;
                    }
                    default:
                        break;
                    }
                } else {
                    switch(buttonView.getId()) {
                    case R.id.setting_new_situation_ring_togbtn: {
                        mTinyDB.putBoolean(IS_RING_NOTIFY_KEY, false);
                        break;
                    }
                    case R.id.setting_new_situation_msg_togbtn: {
                        mTinyDB.putBoolean(IS_MSG_NOTIFY_KEY, false);
                        break;
                    }
                    default:
                        break;
                    }
                }
            }
        };

    /**
     * Builds a new entry from the form and adds it at the end of the list. The entry that was
     * opened stays in the list unchanged. Returns true only when the list was saved.
     */
    private boolean saveNewSituation() {
        boolean ret = false;
        String name = mSituationName.getText().toString();
        String tempTop = mTempTop.getText().toString();
        String tempBottom = mTempBottom.getText().toString();

        if ((name != null) && !name.isEmpty())
        {
            if ((tempTop != null) && Util.isNumber(tempTop))
            {
                if ((tempBottom != null) && Util.isNumber(tempBottom))
                {
                    // Equal top and bottom values are accepted; only bottom above top is rejected.
                    if (Double.valueOf(tempBottom) > Double.valueOf(tempTop)) {
                        errDialogMessage = getString(R.string.dialog_enter_temp_error);
                        Util.showErrorDialog(this, errDialogMessage);
                    } else {
                        // No null check here; this relies on a stored list existing, as onCreate
                        // already required.
                        ArrayList<SituationItem.Data> situationList = getSituationList();

                        SituationItem.Data situation = new SituationItem.Data();
                        situation.SituationName    = name;
                        // Parsed as typed and stored without conversion.
                        situation.TemperatureTop   = Double.valueOf(tempTop);
                        situation.TemperatureBottom = Double.valueOf(tempBottom);

                        // The new entry reuses the opened entry's image path.
                        situation.ImgSrc = mSituation.ImgSrc;

                        // Every entry saved here gets OrderNo 100.
                        situation.OrderNo = 100;

                        situation.ringNotify = ringNotifyTogBtn.isChecked();
                        situation.msgNoify   = msgNotifyTogBtn.isChecked();

                        // Appended at the end, so the list grows by one; the opened entry keeps
                        // its index and values.
                        situationList.add(situation);

                        // The whole list, including the new element, replaces the stored JSON.
                        saveSituationList(situationList);

                        ret = true;
                    }
                }
                else
                {
                    errDialogMessage = getString(R.string.dialog_enter_temp_bottom);
                    Util.showErrorDialog(this, errDialogMessage);
                }
            }
            else
            {
                errDialogMessage = getString(R.string.dialog_enter_temp_top);
                Util.showErrorDialog(this, errDialogMessage);
            }
        }
        else
        {
            errDialogMessage = getString(R.string.dialog_enter_situation);
            Util.showErrorDialog(this, errDialogMessage);
        }
        return ret;
    }

    private void saveSituationList(ArrayList<SituationItem.Data> situationList) {
        Gson gson = new Gson();
        String json = gson.toJson(situationList);
        mTinyDB.putString(SITUATION_LIST_KEY, json);
    }

    /**
     * Returns null when the key is missing or empty; otherwise it returns a resizable copy of the
     * parsed array.
     */
    private ArrayList<SituationItem.Data> getSituationList() {
        String jsonString = mTinyDB.getString(SITUATION_LIST_KEY);
        ArrayList<SituationItem.Data> list = null;

        if ((jsonString != null) && !jsonString.isEmpty()) {
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
            SituationItem.Data[] situationArray = gson.fromJson(jsonString, SituationItem.Data[].class);
            list = new ArrayList<SituationItem.Data>(Arrays.asList(situationArray));
        }

        return list;
    }
}
