/*
 * Lets the user create a new temperature situation, or edit or delete an existing one, keeping all
 * situations as one JSON array under a single TinyDB key. onCreate picks the mode from the
 * intent's index extra: the value 100 means a new entry, and any other value indexes the stored
 * list, loads that entry into the form and installs a title that has a delete button. Temperatures
 * are stored in Celsius; when the is_fah flag is set, they are converted for display and converted
 * back on save. Saving and deleting both read the whole list, change one element and write the
 * whole list back, then finish with RESULT_OK. mInitDone holds back the SMS notice dialog while
 * onCreate sets the toggles from saved data.
 */
package com.velvovex.thermometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class SettingNewSituationActivity extends Activity implements View.OnClickListener {

    private static final String TAG = SettingNewSituationActivity.class.getSimpleName();

    private RelativeLayout ringNotify;
    private ToggleButton   ringNotifyTogBtn;

    private RelativeLayout msgNotify;
    private ToggleButton   msgNotifyTogBtn;

    private EditText       mSituationName;
    private EditText       mTempTop;
    private EditText       mTempBottom;
    private TinyDB         mTinyDB;
    /**
     * Entry being edited. It stays null in new mode, and saveSituation uses that to decide whether
     * to keep the old image.
     */
    private SituationItem.Data mSituation;
    /**
     * Read once in onCreate from IS_FAH_KEY, defaulting to false (Celsius), and used for both
     * display and save.
     */
    private boolean        mIsFah;

    /**
     * Position of the edited entry in the stored list, or the value 100 when a new situation is
     * being created.
     */
    private int            mSituationIdx;

    private String         errDialogMessage = null;

    private static final String DEFAULT_PATH   = "/PowerfulThermometer/";   // default path
    private static final String SITUATION_PATH = DEFAULT_PATH + "situation/"; // situation path

    private static final String SITUATION_LIST_KEY  = "situation_list";

    private static final String SITUATION_INDEX_KEY = "situation_index";

    private static final String IS_FAH_KEY = "is_fah";

    /**
     * Stays false until onCreate ends, so the setChecked calls made while loading an entry do not
     * open the SMS notice dialog.
     */
    private boolean mInitDone = false;
    private boolean mMsgNotify;
    private boolean mRingNotify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTinyDB = new TinyDB(this);

        // The custom title must be requested before setContentView; the title layout itself is
        // chosen later with setFeatureInt, once the mode is known.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_setting_new_situation);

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
        // temp unit
        TextView topUnit    = (TextView) findViewById(R.id.setting_new_situation_unit_top);
        TextView bottomUnit = (TextView) findViewById(R.id.setting_new_situation_unit_bottom);
        mIsFah = mTinyDB.getBoolean(IS_FAH_KEY, false);

        if (mIsFah) {
            topUnit.setText("\u00B0F");
            bottomUnit.setText("\u00B0F");
        } else {
            topUnit.setText("\u00B0C");
            bottomUnit.setText("\u00B0C");
        }

        // check edit or new situation
        mSituationIdx = getIntent().getIntExtra(SITUATION_INDEX_KEY, 100);

        // Edit mode passes the index straight to situationList.get, so a stored list must exist
        // and contain that index; getSituationList returns null when nothing is stored.
        if (mSituationIdx != 100) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.setting_situation_detail_title);
            TextView prevBtn = (TextView) findViewById(R.id.setting_situation_detail_prev_btn);
            prevBtn.setOnClickListener(this);
            TextView deleteBtn = (TextView) findViewById(R.id.setting_situation_detail_delete_btn);
            deleteBtn.setOnClickListener(this);
            ArrayList<SituationItem.Data> situationList = getSituationList();
            mSituation = situationList.get(mSituationIdx);

            mSituationName.setText(mSituation.SituationName);
            if (mIsFah) {
                // Stored values are Celsius, so they are shown through Util.convertToF when the
                // display unit is Fahrenheit.
                mTempTop.setText(String.valueOf(Util.convertToF(mSituation.TemperatureTop)));
                mTempBottom.setText(String.valueOf(Util.convertToF(mSituation.TemperatureBottom)));
            } else {
                mTempTop.setText(String.valueOf(mSituation.TemperatureTop));
                mTempBottom.setText(String.valueOf(mSituation.TemperatureBottom));
            }

            // setChecked fires togBtnlistener, but mInitDone is still false here, so no dialog
            // appears.
            ringNotifyTogBtn.setChecked(mSituation.ringNotify);
            msgNotifyTogBtn.setChecked(mSituation.msgNoify);
        } else {
            // New mode uses a title with only a back button; no delete button is wired.
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.setting_new_situation_title);
            TextView prevBtn = (TextView) findViewById(R.id.setting_new_situation_prev_btn);
            prevBtn.setOnClickListener(this);
        }

        mInitDone = true;
    }

    @Override
    public void onClick(View v) {
        // Both back buttons close without calling setResult, so the caller receives the default
        // RESULT_CANCELED.
        if ((v.getId() == R.id.setting_new_situation_prev_btn) ||
            (v.getId() == R.id.setting_situation_detail_prev_btn)) {
            finish();
        } else if (v.getId() == R.id.setting_new_situation_btn) {
            // On a validation failure the error dialog is shown and the form stays open; RESULT_OK
            // is sent only after the list was written.
            if (saveSituation()) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (v.getId() == R.id.setting_new_situation_ring) {
            // Tapping the whole row flips the toggle, which fires togBtnlistener just as a direct
            // tap would.
            ringNotifyTogBtn.toggle();
        } else if (v.getId() == R.id.setting_new_situation_msg) {
            msgNotifyTogBtn.toggle();
        } else if (v.getId() == R.id.setting_situation_detail_delete_btn) {
            showDeleteDialog(this);
        }
    }

    /**
     * Purely informational: the positive button's handler is empty, so pressing it only dismisses
     * the dialog.
     */
    private void showMsgNotifyDialog(Context context) {
            new AlertDialog.Builder(context)
            .setTitle(getString(R.string.dialog_sms_notify_title))
            .setMessage(getString(R.string.dialog_sms_notify_msg))
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show();
    }

    /**
     * Only the message toggle turning on, after initialisation, does anything: it shows the SMS
     * notice. Every other change is ignored.
     */
    private CompoundButton.OnCheckedChangeListener togBtnlistener =
        new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    switch(buttonView.getId()) {
                    case R.id.setting_new_situation_msg_togbtn: {
                        if (mInitDone) {
                            showMsgNotifyDialog(SettingNewSituationActivity.this);
                        }
                    }
                    default:
                        break;
                    }
                } else {
                    switch(buttonView.getId()) {
                    default:
                        break;
                    }
                }
            }
        };

    /**
     * The checks run in this order: name, top, bottom (each missing or not a number), then bottom
     * not above top. Only the first failure is shown. Returns true only when the list was saved.
     */
    private boolean saveSituation() {
        boolean ret = false;
        String name = mSituationName.getText().toString();
        String tempTop    = mTempTop.getText().toString();
        String tempBottom = mTempBottom.getText().toString();
        boolean isRingNotify = ringNotifyTogBtn.isChecked();
        boolean isMsgNotify  = msgNotifyTogBtn.isChecked();
        if ((name != null) && !name.isEmpty())
        {
            if ((tempTop != null) && Util.isNumber(tempTop))
            {
                if ((tempBottom != null) && Util.isNumber(tempBottom))
                {
                    // Compares the values as entered, before any unit conversion; equal values
                    // pass, so top 30 and bottom 30 are saved.
                    if (Double.valueOf(tempBottom) > Double.valueOf(tempTop)) {
                        errDialogMessage = getString(R.string.dialog_enter_temp_error);
                        Util.showErrorDialog(this, errDialogMessage);
                    } else {
                        ArrayList<SituationItem.Data> situationList = getSituationList();
                        // Nothing stored yet, so the first situation starts a fresh list.
                        if (situationList == null) {
                            situationList = new ArrayList<SituationItem.Data>();
                        }

                        SituationItem.Data situation = new SituationItem.Data();
                        situation.SituationName = name;

                        // save data with default unit: C
                        if (mIsFah) {
                            // Converted back so that the stored list stays in Celsius whatever the
                            // display unit is.
                            situation.TemperatureTop    = Util.convertToC(Double.valueOf(tempTop));
                            situation.TemperatureBottom = Util.convertToC(Double.valueOf(tempBottom));
                        } else {
                            situation.TemperatureTop = Double.valueOf(tempTop);
                            situation.TemperatureBottom = Double.valueOf(tempBottom);
                        }

                        // Math.random is in [0, 1), so scaling by 8 and truncating gives 0 to 7;
                        // for example 0.93 gives 7.44, which becomes 7.
                        int randomIndex = (int)(Math.random()*8);

                        // An edit keeps its image. A new situation gets one of the eight built-in
                        // images, named ".../N:situation.png" as SituationInfoActivity reads it.
                        if (mSituation != null) {
                            situation.ImgSrc = mSituation.ImgSrc;
                        } else {
                            situation.ImgSrc = SITUATION_PATH + randomIndex + ":situation.png";
                        }

                        // Every saved entry gets OrderNo 100, which replaces any earlier value on
                        // edit.
                        situation.OrderNo = 100;

                        situation.ringNotify = isRingNotify;
                        situation.msgNoify   = isMsgNotify;

                        if (mSituationIdx != 100) { // edit situation
                            // set keeps the entry at its old position in the list.
                            situationList.set(mSituationIdx, situation);
                        } else {                    // new situation
                            situationList.add(situation);
                        }

                        // The whole list is serialised and written over the previous JSON string.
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

    //  delete situation
    private void deleteSituation() {
        ArrayList<SituationItem.Data> situationList = getSituationList();
        // Removing by index moves every later entry down one position.
        situationList.remove(mSituationIdx);
        saveSituationList(situationList);
    }

    private void saveSituationList(ArrayList<SituationItem.Data> situationList) {
        // Gson writes the list as a JSON array, which is the shape getSituationList parses back as
        // Data[].
        Gson gson = new Gson();
        String json = gson.toJson(situationList);
        mTinyDB.putString(SITUATION_LIST_KEY, json);
    }

    /**
     * Returns null, not an empty list, when the key is missing or empty. Arrays.asList is
     * fixed-size, so it is wrapped in an ArrayList to allow add, set and remove.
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

    /**
     * Only the positive button deletes; the negative button just dismisses the dialog.
     */
    private void showDeleteDialog(Context context) {
        new AlertDialog.Builder(context)
        .setTitle(getString(R.string.dialog_delete_title))
        .setMessage(getString(R.string.dialog_delete_msg))
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteSituation();
                // A delete also reports RESULT_OK, so the caller handles it the same way as a
                // save.
                setResult(RESULT_OK);
                finish();
            }
        })
        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        })
        .setIcon(android.R.drawable.ic_dialog_alert)
        .show();
    }

}
