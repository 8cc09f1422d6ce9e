/*
 * Checks how BluetoothConnectService turns BLE advertisement records into local broadcasts and
 * saved readings. The @Before method registers listeners for reading and low-battery broadcasts,
 * starts the service, advances the main looper past the first scan delay, and takes the scan
 * callback the service registered with the shadow adapter. advertise feeds hand-built records
 * straight into that callback, so no radio is involved. The second test adds the selected-serial
 * broadcast and the stored situation name, to see when a reading reaches the database.
 */
package com.velvovex.thermometer;

import static com.velvovex.thermometer.TestUtil.tinyDB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.velvovex.thermometer.model.TempItem;
import com.velvovex.thermometer.util.DBOperation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The service decodes advertisements through the scan callback it registers.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each entry has the form "serial=temperature", e.g. "0066051=25.0", kept in delivery order.
     */
    private final List<String> readings = new ArrayList<>();
    private final List<Integer> lowBattery = new ArrayList<>();
    private BluetoothAdapter.LeScanCallback callback;

    @Before
    public void startService() {
        // Declaring BLE support lets the service set up scanning under Robolectric.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                readings.add(intent.getStringExtra("sn_temp") + "=" + intent.getFloatExtra("broadcast_temp", 0));
            }
        }, new IntentFilter("broadcast_temp_event"));
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                lowBattery.add(intent.getIntExtra("broadcast_low_battery", -1));
            }
        }, new IntentFilter("broadcast_low_battery_event"));

        // The receivers are registered first, so no broadcast sent after the service starts is
        // missed.
        Robolectric.setupService(BluetoothConnectService.class);
        // the first scan starts one scan period after the service is created
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Takes the first registered callback; the service is expected to have registered one once
        // the scan period has passed.
        callback = shadowOf(adapter).getLeScanCallbacks().iterator().next();
    }

    /**
     * Builds a 15-byte record in which serialHigh, 0x02 and 0x03 give the expected serial: 0x01,
     * 0x02, 0x03 is 66051, printed as "0066051". tempHigh and tempLow form a signed 16-bit value,
     * so 0xFF38 is -200.
     */
    private void advertise(int scale, int serialHigh, int tempHigh, int tempLow, int battery) {
        byte[] record = new byte[15];
        record[7] = (byte) scale;
        record[8] = (byte) 0xFF;
        record[9] = (byte) serialHigh;
        record[10] = 0x02;
        record[11] = 0x03;
        record[12] = (byte) tempHigh;
        record[13] = (byte) tempLow;
        record[14] = (byte) battery;
        // No device is passed, so the reading has to come from the record bytes alone; the idle
        // then delivers the broadcasts the service sent.
        callback.onLeScan(null, -60, record);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void advertisementsGiveSerialTemperatureAndLowBattery() {
        advertise(6, 0x41, 0x0C, 0x80, 0);      // 3200 / 128, bit 6 of the serial cleared
        advertise(0, 0x01, 0x0B, 0xB8, 80);     // 3000 / 100, battery 50%
        advertise(0, 0x01, 0xFF, 0x38, 65);     // -200 / 100, battery 12%
        advertise(0, 0x01, 0xFF, 0x00, 100);    // -256 / 100
        assertEquals(List.of("0066051=25.0", "0066051=30.0", "0066051=-2.0", "0066051=-2.56"), readings);
        // Of the four records, only the one with 65 in the battery byte produced a low-battery
        // broadcast, and it carried 12.
        assertEquals(List.of(12), lowBattery);
    }

    @Test
    public void aReadingIsSavedOnlyWhileASituationIsOpenForTheSelectedSerial() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        advertise(0, 0x01, 0x0B, 0xB8, 100);
        // With no situation open and no serial selected, the reading must leave no row for today.
        assertTrue(DBOperation.queryTempDataByDate(app, today, "").isEmpty());

        tinyDB().putString("situation_name", "Tea");
        // This serial does not match the one the records carry, so the reading after it must still
        // not be saved.
        Intent select = new Intent("broadcast_select_sn_event").putExtra("broadcast_select_sn", "0000009");
        LocalBroadcastManager.getInstance(app).sendBroadcast(select);
        shadowOf(Looper.getMainLooper()).idle();
        advertise(0, 0x01, 0x0B, 0xB8, 100);
        assertTrue(DBOperation.queryTempDataByDate(app, today, "Tea").isEmpty());

        // Reusing the intent overwrites the extra with the serial the records do carry.
        select.putExtra("broadcast_select_sn", "0066051");
        LocalBroadcastManager.getInstance(app).sendBroadcast(select);
        shadowOf(Looper.getMainLooper()).idle();
        // the service saves when the second differs from the last save's, which starts at 0
        while (Calendar.getInstance().get(Calendar.SECOND) == 0) {
            Thread.sleep(50);
        }
        // The same 3000 / 100 record as before, so the one saved row holds 30.0.
        advertise(0, 0x01, 0x0B, 0xB8, 100);
        List<TempItem> saved = DBOperation.queryTempDataByDate(app, today, "Tea");
        assertEquals(1, saved.size());
        assertEquals(30.0, saved.get(0).temp, 0.001);
    }
}
