/*
 * Tests the settings screen's switches and row navigation, the six template presets, the about
 * screen, and the round trip in which a confirmed template replaces the stored situation list.
 * Switches are checked both ways: clicks write flags to TinyDB, and a second instance of the
 * screen must show them checked. Template confirmations go through a dialog whose button work is
 * posted to the main looper, so each confirm is followed by an idle before the stored list is
 * read. The last test hands the template screen's result back to the settings screen by hand with
 * receiveResult.
 */
package com.velvovex.thermometer;

import static com.velvovex.thermometer.TestUtil.latestDialog;
import static com.velvovex.thermometer.TestUtil.tinyDB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.velvovex.thermometer.model.SituationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings screen, templates and about.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Class name of the next activity the given one started; it throws a NullPointerException if
     * none was started.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void togglesAreSavedAndReadBackAndRowsOpenTheirScreens() {
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Clicking the rows, not the toggle buttons themselves, is expected to flip and save each
        // flag.
        setting.findViewById(R.id.setting_measure_unit).performClick();
        setting.findViewById(R.id.setting_low_pw).performClick();
        assertTrue(tinyDB().getBoolean("is_fah", false));
        assertTrue(tinyDB().getBoolean("is_low_pw_notify", false));

        Activity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((ToggleButton) again.findViewById(R.id.setting_measure_unit_togbtn)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.setting_low_pw_togbtn)).isChecked());
        // A second click on the row turns the low-battery flag back off.
        again.findViewById(R.id.setting_low_pw).performClick();
        assertEquals(false, tinyDB().getBoolean("is_low_pw_notify", true));

        again.findViewById(R.id.setting_situation).performClick();
        assertEquals(SettingSituationListActivity.class.getName(), next(again));
        again.findViewById(R.id.setting_about_us).performClick();
        assertEquals(SettingAboutUsActivity.class.getName(), next(again));
        again.findViewById(R.id.setting_template).performClick();
        assertEquals(SettingTemplateActivity.class.getName(), next(again));
    }

    @Test
    public void everyTemplateKeepsEachBottomAtOrBelowItsTop() {
        int[] rows = {R.id.setting_template_1, R.id.setting_template_2, R.id.setting_template_3,
                R.id.setting_template_4, R.id.setting_template_5, R.id.setting_template_6};
        for (int row : rows) {
            // A fresh screen is built for each row, because confirming a template finishes the
            // screen.
            Activity template = Robolectric.buildActivity(SettingTemplateActivity.class).setup().get();
            template.findViewById(row).performClick();
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (SituationItem.Data situation : new Gson().fromJson(tinyDB().getString("situation_list"), SituationItem.Data[].class)) {
                // Each template's list must keep bottom at or below top; the situation name is the
                // failure message.
                assertTrue(situation.SituationName, situation.TemperatureBottom <= situation.TemperatureTop);
            }
        }
    }

    @Test
    public void aboutOpensAndCloses() {
        Activity about = Robolectric.buildActivity(SettingAboutUsActivity.class).setup().get();
        // The back button finishes the screen.
        about.findViewById(R.id.setting_prev_btn).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void confirmingATemplateReplacesTheSituationList() {
        tinyDB().putString("situation_list", MainTest.TWO_SITUATIONS);
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_template).performClick();
        // Taken from the started-for-result record, so the template screen gets the same intent
        // and its result can be matched back to it.
        Intent open = shadowOf(setting).getNextStartedActivityForResult().intent;

        Activity template = Robolectric.buildActivity(SettingTemplateActivity.class, open).setup().get();
        template.findViewById(R.id.setting_template_6).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(template.isFinishing());

        SituationItem.Data[] list = new Gson().fromJson(tinyDB().getString("situation_list"), SituationItem.Data[].class);
        assertEquals(2, list.length);
        assertEquals("At home", list[0].SituationName);
        assertEquals("Walking the dog", list[1].SituationName);

        // The template's own result code is passed back, and the settings screen must then finish
        // itself.
        shadowOf(setting).receiveResult(open, shadowOf(template).getResultCode(), null);
        assertTrue(setting.isFinishing());
        Activity reopened = Robolectric.buildActivity(SettingTemplateActivity.class).setup().get();
        // A newly built template screen marks template 6 as the chosen one.
        assertTrue(((CheckBox) reopened.findViewById(R.id.setting_template_6_cb)).isChecked());
    }
}
