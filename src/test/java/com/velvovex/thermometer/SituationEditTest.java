/*
 * Tests the situation editor in its three modes: new when no index is passed, edit when
 * situation_index names an entry, and delete from the edit screen. Every test starts from the
 * two-entry list in MainTest, so position 0 is "Tea" and position 1 is "Indoor". fill types the
 * three fields and presses save, after which stored() reads the list back from TinyDB. Validation
 * failures show a dialog and leave both the list and the screen as they were.
 */
package com.velvovex.thermometer;

import static com.velvovex.thermometer.TestUtil.latestDialog;
import static com.velvovex.thermometer.TestUtil.latestDialogMessage;
import static com.velvovex.thermometer.TestUtil.string;
import static com.velvovex.thermometer.TestUtil.tinyDB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velvovex.thermometer.model.SituationItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * New, edit and delete a situation.
 */
@RunWith(RobolectricTestRunner.class)
public class SituationEditTest {

    @Before
    public void storeSituations() {
        tinyDB().putString("situation_list", MainTest.TWO_SITUATIONS);
    }

    /**
     * Reads the whole list again from TinyDB on each call, so the result reflects the latest save.
     */
    private static SituationItem.Data[] stored() {
        return new Gson().fromJson(tinyDB().getString("situation_list"), SituationItem.Data[].class);
    }

    private static Activity editor(Intent intent) {
        return Robolectric.buildActivity(SettingNewSituationActivity.class, intent).setup().get();
    }

    /**
     * Sets all three fields, including empty ones, before clicking, so each call replaces the
     * previous input entirely.
     */
    private static void fill(Activity editor, String name, String top, String bottom) {
        ((EditText) editor.findViewById(R.id.setting_new_situation_name)).setText(name);
        ((EditText) editor.findViewById(R.id.setting_new_situation_top_temp)).setText(top);
        ((EditText) editor.findViewById(R.id.setting_new_situation_bottom_temp)).setText(bottom);
        editor.findViewById(R.id.setting_new_situation_btn).performClick();
    }

    @Test
    public void checksRunInOrderAndANewOneIsAppended() {
        Activity editor = editor(new Intent());
        // Errors are reported in a fixed order: name first, then top, then bottom.
        fill(editor, "", "", "");
        assertEquals(string(R.string.dialog_enter_situation), latestDialogMessage());
        fill(editor, "Soup", "", "");
        assertEquals(string(R.string.dialog_enter_temp_top), latestDialogMessage());
        fill(editor, "Soup", "70", "");
        assertEquals(string(R.string.dialog_enter_temp_bottom), latestDialogMessage());
        // A bottom that does not parse as a number gets the same message as an empty one.
        fill(editor, "Soup", "70", "-");
        assertEquals(string(R.string.dialog_enter_temp_bottom), latestDialogMessage());
        // A bottom of 80 above a top of 70 is rejected with its own message.
        fill(editor, "Soup", "70", "80");
        assertEquals(string(R.string.dialog_enter_temp_error), latestDialogMessage());
        assertEquals(2, stored().length);
        assertFalse(editor.isFinishing());

        // Turning on the ring option before saving is expected to set ringNotify on the new entry.
        editor.findViewById(R.id.setting_new_situation_ring).performClick();
        // Equal top and bottom are accepted.
        fill(editor, "Soup", "70", "70");
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        SituationItem.Data[] list = stored();
        assertEquals(3, list.length);
        // New entries go at the end, at index 2 after the two seeded ones.
        assertEquals("Soup", list[2].SituationName);
        assertEquals(70.0, list[2].TemperatureTop, 0);
        assertTrue(list[2].ringNotify);
    }

    @Test
    public void anEditReplacesInPlaceAndADeleteRemoves() {
        Activity editor = editor(new Intent().putExtra("situation_index", 0));
        assertEquals("Tea", ((TextView) editor.findViewById(R.id.setting_new_situation_name)).getText().toString());
        // The edit keeps the entry's image and its position in the list.
        fill(editor, "Green tea", "85", "70");
        SituationItem.Data[] list = stored();
        assertEquals(2, list.length);
        assertEquals("Green tea", list[0].SituationName);
        assertEquals("situation_25.png", list[0].ImgSrc);
        assertEquals("Indoor", list[1].SituationName);

        editor = editor(new Intent().putExtra("situation_index", 0));
        // Delete asks first, and the positive button removes the entry.
        editor.findViewById(R.id.setting_situation_detail_delete_btn).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        list = stored();
        assertEquals(1, list.length);
        assertEquals("Indoor", list[0].SituationName);
    }

    @Test
    public void fahrenheitInputIsStoredAsCelsius() {
        // With Fahrenheit on, the screen shows and reads Fahrenheit while the stored values stay
        // in Celsius.
        tinyDB().putBoolean("is_fah", true);
        Activity editor = editor(new Intent().putExtra("situation_index", 1));
        // A stored 30 °C is shown as 30 × 9/5 + 32 = 86.0.
        assertEquals("86.0", ((TextView) editor.findViewById(R.id.setting_new_situation_top_temp)).getText().toString());
        // Input 98.6 °F becomes (98.6 − 32) × 5/9 = 37.0 °C, and 50 °F becomes 10.0 °C.
        fill(editor, "Indoor", "98.6", "50");
        SituationItem.Data indoor = stored()[1];
        assertEquals(37.0, indoor.TemperatureTop, 0);
        assertEquals(10.0, indoor.TemperatureBottom, 0);
    }
}
