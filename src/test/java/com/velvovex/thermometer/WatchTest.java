/*
 * Drives SituationInfoActivity under Robolectric with readings sent through MainTest.broadcastTemp
 * for a device name, and checks status text, background, alarms, texts, notifications, Fahrenheit
 * display and the low-battery dialog. Each test starts with two situations stored in TinyDB and
 * opens one by its index in that list for the device 0000001. close() then destroys whichever
 * controller is current. Tests that destroy a controller part-way open a new one, so close()
 * always finds one to destroy.
 */
package com.velvovex.thermometer;

import static com.velvovex.thermometer.MainTest.broadcastTemp;
import static com.velvovex.thermometer.TestUtil.latestDialogMessage;
import static com.velvovex.thermometer.TestUtil.string;
import static com.velvovex.thermometer.TestUtil.tinyDB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * A situation's screen against the readings the service broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {

    /**
     * The activity opened last; open() replaces it and close() destroys it after every test.
     */
    private ActivityController<SituationInfoActivity> controller;

    @Before
    public void storeSituations() {
        // Tea (index 0) spans 80–99 with ringNotify, and Indoor (index 1) spans 20–30 with
        // msgNoify. The tests rest on these bounds: for example, 35 lies above Indoor's top and 10
        // below its bottom.
        tinyDB().putString("situation_list", "[{\"SituationName\":\"Tea\",\"TemperatureTop\":99.0,"
                + "\"TemperatureBottom\":80.0,\"ImgSrc\":\"situation_25.png\",\"ringNotify\":true},"
                + "{\"SituationName\":\"Indoor\",\"TemperatureTop\":30.0,\"TemperatureBottom\":20.0,"
                + "\"ImgSrc\":\"situation_29.png\",\"msgNoify\":true}]");
    }

    @After
    public void close() {
        controller.destroy();
    }

    private Activity open(int index) {
        Intent intent = new Intent().putExtra("situation_index", index).putExtra("ble_name", "0000001");
        // setup() runs create, start and resume, so the screen is shown and laid out before any
        // reading arrives.
        controller = Robolectric.buildActivity(SituationInfoActivity.class, intent).setup();
        return controller.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int background(Activity activity) {
        // The resource id the root's background drawable was created from, read through its
        // Robolectric shadow, so it can be compared with R.drawable ids.
        return shadowOf(activity.findViewById(R.id.situation_root).getBackground()).getCreatedFromResId();
    }

    @Test
    public void readingsSetTheStatusAndBackground() {
        Activity screen = open(1);
        assertEquals("Indoor", text(screen, R.id.situation_scatter_text));
        assertEquals("Indoor", tinyDB().getString("situation_name"));

        // 35 is above Indoor's top of 30, so the status is high, and the reading shows with two
        // decimals.
        broadcastTemp(35f, "0000001");
        assertEquals("35.00", text(screen, R.id.situation_temp_val));
        assertEquals(string(R.string.situation_status_hight), text(screen, R.id.situation_status));
        assertEquals(R.drawable.situation_high, background(screen));

        // 10 is below the bottom of 20.
        broadcastTemp(10f, "0000001");
        assertEquals(string(R.string.situation_status_low), text(screen, R.id.situation_status));
        assertEquals(R.drawable.situation_low, background(screen));

        broadcastTemp(25f, "0000001");
        assertEquals(string(R.string.situation_status_medium), text(screen, R.id.situation_status));
        assertEquals(R.drawable.situation_medium, background(screen));

        // A reading from another device name is ignored, so the value stays at the last 25.00.
        broadcastTemp(50f, "0000002");
        assertEquals("25.00", text(screen, R.id.situation_temp_val));
    }

    @Test
    public void leavingTheRangeRingsOnceOrTextsTheStoredUsersPhone() {
        open(0);
        broadcastTemp(100f, "0000001");
        assertNull(latestDialogMessage());           // not armed until a reading in range
        // 90 lies inside 80–99 and arms the alarm, so the following 100 brings up the high-status
        // dialog.
        broadcastTemp(90f, "0000001");
        broadcastTemp(100f, "0000001");
        assertEquals(string(R.string.situation_status_hight), latestDialogMessage());
        // Destroyed here because open() below replaces the controller, and close() would only
        // destroy the new one.
        controller.destroy();

        // Indoor sends a text instead of ringing, to the Mobile of the user stored here.
        tinyDB().putString("current_user", "{\"UserID\":1,\"Mobile\":\"5551234\"}");
        open(1);
        // 25 arms the alarm inside 20–30, then 15 falls below 20 and sends the low-status text.
        broadcastTemp(25f, "0000001");
        broadcastTemp(15f, "0000001");
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5551234", sms.getDestinationAddress());
        assertEquals(string(R.string.situation_status_low), sms.getText());
    }

    @Test
    public void aNewAlarmOrClosingReleasesTheRingAndItsNotificationReopensTheSituation() {
        Uri alarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        // Gives the alarm sound's data source a 1000 ms duration and no preparation delay, so the
        // shadow player can be prepared and started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), alarm),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        open(0);
        // Paused before the alarm, so it fires while the screen is not resumed; a notification is
        // then expected.
        controller.pause();
        broadcastTemp(90f, "0000001");
        broadcastTemp(100f, "0000001");
        // The activity's own player field, read by reflection, which the alarm has started.
        MediaPlayer first = ReflectionHelpers.getField(controller.get(), "mRingPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's pending intent reopens the same situation index on the same device.
        Intent reopen = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(0, reopen.getIntExtra("situation_index", -1));
        assertEquals("0000001", reopen.getStringExtra("ble_name"));

        // A second in-range then out-of-range cycle releases the first player (END) and stores a
        // new one in mRingPlayer.
        broadcastTemp(90f, "0000001");
        broadcastTemp(100f, "0000001");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = ReflectionHelpers.getField(controller.get(), "mRingPlayer");
        // Destroying the activity releases the current player as well.
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        // A new controller for close(), since this one is already destroyed.
        open(0);
    }

    @Test
    public void fahrenheitShowsConvertedValues() {
        tinyDB().putBoolean("is_fah", true);
        Activity screen = open(1);
        // 25 °C shows as 25 × 9/5 + 32 = 77.00. The status stays medium because 25 lies inside
        // 20–30, and the bounds show converted: 20 → 68.0 and 30 → 86.0.
        broadcastTemp(25f, "0000001");
        assertEquals("77.00", text(screen, R.id.situation_temp_val));
        assertEquals(string(R.string.situation_status_medium), text(screen, R.id.situation_status));
        assertEquals(string(R.string.situation_latest_temp_f), text(screen, R.id.situation_latest_temp));
        assertEquals(string(R.string.situation_temp_bottom) + "68.0   |   " + string(R.string.situation_temp_top) + "86.0",
                text(screen, R.id.situation_temp_top_bottom));
    }

    @Test
    public void lowBatteryDialogShowsOnlyWhileTheSettingIsOn() {
        Intent lowBattery = new Intent("broadcast_low_battery_event").putExtra("broadcast_low_battery", 12);
        open(0);
        // A local broadcast reporting 12% battery; idling the main looper delivers it. With
        // is_low_pw_notify not yet stored, no dialog shows.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(lowBattery);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(latestDialogMessage());

        // Stored after the screen opened and still honoured by the next broadcast, so the setting
        // is read when a broadcast arrives.
        tinyDB().putBoolean("is_low_pw_notify", true);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(lowBattery);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.dialog_low_battery_msg) + "12%", latestDialogMessage());
    }
}
