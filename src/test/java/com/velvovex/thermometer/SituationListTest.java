/*
 * Checks that the situation list screen shows the stored situations by name and opens the editor
 * in two ways: in edit mode with the tapped position, or in add mode with no index. After an entry
 * is added, the screen must show it once it comes back to the foreground. The editor runs on the
 * exact intent the list screen started, so the test covers the hand-off between the two screens.
 */
package com.velvovex.thermometer;

import static com.velvovex.thermometer.TestUtil.tinyDB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SituationListTest {

    @Test
    public void addAndEditOpenTheEditorAndTheListShowsWhatWasSaved() {
        tinyDB().putString("situation_list", MainTest.TWO_SITUATIONS);
        ActivityController<SettingSituationListActivity> controller =
                Robolectric.buildActivity(SettingSituationListActivity.class).setup();
        Activity listScreen = controller.get();
        ListView list = listScreen.findViewById(R.id.setting_situation_list);
        assertEquals(2, list.getCount());
        assertEquals("Tea", list.getItemAtPosition(0));

        // Tapping position 1 passes index 1, which is "Indoor", to the editor.
        list.performItemClick(null, 1, 1);
        Intent edit = shadowOf(listScreen).getNextStartedActivity();
        assertEquals(SettingNewSituationActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("situation_index", -1));

        listScreen.findViewById(R.id.setting_situation_list_add_btn).performClick();
        Intent add = shadowOf(listScreen).getNextStartedActivity();
        assertEquals(SettingNewSituationActivity.class.getName(), add.getComponent().getClassName());
        // Without an index extra, the editor creates an entry instead of editing one.
        assertFalse(add.hasExtra("situation_index"));

        Activity editor = Robolectric.buildActivity(SettingNewSituationActivity.class, add).setup().get();
        ((EditText) editor.findViewById(R.id.setting_new_situation_name)).setText("Soup");
        ((EditText) editor.findViewById(R.id.setting_new_situation_top_temp)).setText("70");
        ((EditText) editor.findViewById(R.id.setting_new_situation_bottom_temp)).setText("50");
        editor.findViewById(R.id.setting_new_situation_btn).performClick();

        // The list is checked only after pause and resume, which is when the screen is expected to
        // reload it from storage.
        controller.pause().resume();
        list = listScreen.findViewById(R.id.setting_situation_list);
        assertEquals(3, list.getCount());
        // The new entry is appended after the two seeded ones.
        assertEquals("Soup", list.getItemAtPosition(2));
    }
}
