/*
 * Tests the main screen against simulated thermometer readings and the serial picker it opens.
 * broadcastTemp sends readings on the same local broadcast action and extras that the Bluetooth
 * service's listeners read in ScanTest. The tests then watch the temperature text, the activities
 * started for a result, and the select-serial broadcast the screen sends back. TWO_SITUATIONS is a
 * two-entry situation list in stored JSON form, reused as seed data by other test classes. Each
 * broadcast and each result is followed by idling the main looper, because local broadcasts are
 * delivered from it.
 */
package com.velvovex.thermometer;

import static com.velvovex.thermometer.TestUtil.tinyDB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Two entries, "Tea" then "Indoor", so list positions 0 and 1 are known; the keys match the
     * fields that SituationItem.Data is parsed into elsewhere.
     */
    static final String TWO_SITUATIONS = "[{\"SituationName\":\"Tea\",\"TemperatureTop\":99.0,\"TemperatureBottom\":80.0,"
            + "\"ImgSrc\":\"situation_25.png\"},{\"SituationName\":\"Indoor\",\"TemperatureTop\":30.0,"
            + "\"TemperatureBottom\":20.0,\"ImgSrc\":\"situation_29.png\"}]";

    static void broadcastTemp(float temp, String sn) {
        Intent intent = new Intent("broadcast_temp_event");
        intent.putExtra("broadcast_temp", temp);
        intent.putExtra("sn_temp", sn);
        // LocalBroadcastManager queues the intent for the main looper, so receivers have not run
        // until the idle below.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readingsPickAThermometerAndOpenASituation() {
        Application app = RuntimeEnvironment.getApplication();
        tinyDB().putString("situation_list", TWO_SITUATIONS);
        final List<String> selected = new ArrayList<>();
        // Records every serial the main screen announces as selected, in order.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                selected.add(intent.getStringExtra("broadcast_select_sn"));
            }
        }, new IntentFilter("broadcast_select_sn_event"));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = controller.get();
        // Setting up the activity must start the Bluetooth service; the same service is expected
        // to stop when the controller is destroyed at the end.
        assertEquals(BluetoothConnectService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        TextView temp = main.findViewById(R.id.main_temp);

        // while none is chosen the latest reading's serial stands as chosen
        broadcastTemp(21.5f, "0000001");
        broadcastTemp(30.25f, "0000002");
        // The display shows two decimals and a Celsius suffix, e.g. 30.25 becomes "30.25 °C".
        assertEquals("30.25 °C", temp.getText().toString());

        main.findViewById(R.id.main_ble_btn).performClick();
        // The picker is opened for a result and carries the current serial plus every serial heard
        // so far, in arrival order.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MainBleSelectActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("0000002", pick.getStringExtra("ble_name"));
        assertEquals(Arrays.asList("0000001", "0000002"), pick.getStringArrayListExtra("ble_list"));

        // Returning 0000001 must both broadcast the new selection and switch the display to that
        // serial's last reading: 21.5 is shown as "21.50 °C".
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("ble_name", "0000001"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("0000001"), selected);
        // the pick shows and passes on the picked serial's latest reading
        assertEquals("21.50 °C", temp.getText().toString());

        ListView list = main.findViewById(R.id.main_situation_list);
        assertEquals("Indoor", list.getItemAtPosition(1));
        // Tapping position 1 opens the info screen for "Indoor" and passes the selected serial and
        // its latest reading.
        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SituationInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("situation_index", -1));
        assertEquals("0000001", open.getStringExtra("ble_name"));
        assertEquals(21.5f, open.getFloatExtra("current_temp", 0), 0);

        // The 40.0 from the unselected serial must not reach the display; the 22.0 from 0000001
        // does.
        broadcastTemp(40f, "0000002");
        broadcastTemp(22f, "0000001");
        assertEquals("22.00 °C", temp.getText().toString());

        // The controller goes through pause and stop before destroy, following the normal
        // lifecycle order.
        controller.pause().stop().destroy();
        assertEquals(BluetoothConnectService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void settingsOpensAndMyDataOnlyWithAStoredUser() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no stored user the button starts nothing.
        main.findViewById(R.id.main_my_data_btn).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        tinyDB().putString("current_user", "{\"UserID\":1,\"LoginID\":\"ann\"}");
        main.findViewById(R.id.main_my_data_btn).performClick();
        assertEquals(SettingMyDataActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.main_setting_btn).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickAThermometerReturnsTheSerialTapped() {
        // The intent mimics the one the main screen builds: the current serial plus the list of
        // serials to show.
        Intent pick = new Intent().putExtra("ble_name", "0000002")
                .putStringArrayListExtra("ble_list", new ArrayList<>(Arrays.asList("0000001", "0000002")));
        Activity select = Robolectric.buildActivity(MainBleSelectActivity.class, pick).setup().get();
        ListView list = select.findViewById(R.id.ble_select_list);
        // Position 0 holds 0000001, so the result carries that serial and not the one passed in.
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("0000001", shadowOf(select).getResultIntent().getStringExtra("ble_name"));
    }
}
