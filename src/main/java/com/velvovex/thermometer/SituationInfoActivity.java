/*
 * Shows one stored temperature situation (a named range with an image) for one thermometer and
 * reacts to live readings. onCreate loads the situation list as JSON from TinyDB and picks the
 * entry at the launch intent's index. It then draws the round image and the range, and starts two
 * timers: one cycles the background frames, the other counts five-second ticks without data. Local
 * temperature broadcasts update the reading when the device name matches, and any such broadcast
 * resets the tick count. A reading above or below the range can ring an alarm, post a notification
 * and text the logged-in user's mobile, re-armed only after an in-range reading. onDestroy cancels
 * the timers, frees the player, clears the stored situation name and unregisters receivers.
 */
package com.velvovex.thermometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvovex.thermometer.model.LoginItem;
import com.velvovex.thermometer.model.SituationItem;
import com.velvovex.thermometer.util.TinyDB;
import com.velvovex.thermometer.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lives as long as one situation is open. Broadcast receivers and timer tasks write fields shared
 * with the main thread, and all view changes are routed through the main thread.
 */
public class SituationInfoActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "SituationInfoActivity";

    /**
     * Intent extra that selects the situation by its position in the stored list; the notification
     * intent passes it on so a reopened screen shows the same entry.
     */
    private static final String SITUATION_INDEX_KEY = "situation_index";
    private static final String DEFAULT_PATH = "/PowerfulThermometer/";
    private static final String CUR_USER_KEY = "current_user";
    private static final String SITUATION_NAME_KEY = "situation_name";
    private static final String CURRENT_TEMP_KEY = "current_temp";
    private static final String BLE_NAME_KEY = "ble_name";
    private static final String SITUATION_LIST_KEY = "situation_list";
    private static final String IS_FAH_KEY = "is_fah";
    private static final String IS_LOW_PW_NOTIFY = "is_low_pw_notify";
    private static final String SITUATION_PATH = DEFAULT_PATH + "situation/";
    private static final String BROADCAST_TEMP_KEY = "broadcast_temp";
    private static final String BROADCAST_TEMP_EVENT = "broadcast_temp_event";
    private static final String BROADCAST_SN_KEY = "sn_temp";
    private static final String BROADCAST_LOW_BATTERY_KEY = "broadcast_low_battery";
    private static final String BROADCAST_LOW_BATTERY_EVENT = "broadcast_low_battery_event";
    private static final String SMS_SENT = "sms_sent";
    private static final String SMS_DELIVERED = "sms_delivered";

    /**
     * Built-in images for custom situations, chosen by the integer before ':' in the image file
     * name. A missing or out-of-range number falls back to entry 0.
     */
    private static final int[] customImgRes = {R.drawable.main_custom_situation_0, R.drawable.main_custom_situation_1,
            R.drawable.main_custom_situation_2, R.drawable.main_custom_situation_3, R.drawable.main_custom_situation_4,
            R.drawable.main_custom_situation_5, R.drawable.main_custom_situation_6, R.drawable.main_custom_situation_7};

    private String mBleName;
    private SituationItem.Data mSituation;
    private RelativeLayout mSituationScatter;
    private TinyDB mTinyDB;
    private Timer mScatterBgTimer;
    private Timer mDetectConnectTimer;
    private AlertDialog mNoConnectDialog;
    private boolean mIsFah;
    private MediaPlayer mRingPlayer;
    private boolean activityVisible;

    /**
     * Index of the next background frame; advanced only inside the main-thread runnable, wrapping
     * after the last entry.
     */
    private int scatter_bg_idx = 0;
    private int[] scatter_bg = {R.drawable.situation_scatter, R.drawable.situation_scatter1,
            R.drawable.situation_scatter2, R.drawable.situation_scatter3, R.drawable.situation_scatter4};
    /**
     * Alarm arming flag. It starts false, so no alarm fires until one reading has been inside the
     * range. It turns false again after a ring or SMS has gone out.
     */
    private boolean mMonitorNotify = false;
    /**
     * Timer ticks since the last temperature broadcast. The timer thread increments it and the
     * receiver resets it to zero.
     */
    private int mNoConnectCnt = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_situation);

        mTinyDB = new TinyDB(this);
        final TextView text = (TextView) findViewById(R.id.situation_more_data);
        text.setOnClickListener(this);

        // The temperature and low-battery receivers are registered here and removed in onDestroy.
        // The low-battery one may already have removed itself.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter(BROADCAST_TEMP_EVENT));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageLowBatteryReceiver,
                new IntentFilter(BROADCAST_LOW_BATTERY_EVENT));
        Intent intent = getIntent();
        mBleName = intent.getStringExtra(BLE_NAME_KEY);
        // A missing extra selects index 0. The stored list must exist and hold this index, or the
        // lookup fails.
        int situationIdx = intent.getIntExtra(SITUATION_INDEX_KEY, 0);
        mSituation = getSituationList().get(situationIdx);
        Log.d(TAG, "situationIdx = " + situationIdx);
        Log.d(TAG, "situation name = " + mSituation.SituationName);

        // Holds the open situation's name while this screen exists; onDestroy writes an empty
        // string back under the same key.
        mTinyDB.putString(SITUATION_NAME_KEY, mSituation.SituationName);

        // The file name of ImgSrc, minus its extension, is looked up as a drawable name. For
        // example, "a/b/pic_1.png" gives "pic_1". When it names none, ImgSrc is a file or a
        // built-in image such as ".../3:situation.png".
        String imgNameNoExt = getNameNoExtByPath(mSituation.ImgSrc);
        int resourceId = getResources().getIdentifier(imgNameNoExt, "drawable", this.getPackageName());
        // getIdentifier returns 0 when no drawable has that name.
        if (resourceId == 0) {
            drawSituationImage(mSituation.ImgSrc);
        } else {
            drawSituationImage(BitmapFactory.decodeResource(getResources(), resourceId));
        }

        TextView scatterText = (TextView) findViewById(R.id.situation_scatter_text);
        scatterText.setText(mSituation.SituationName);

        // The Fahrenheit setting only changes what is shown. Comparisons in handleViewByTemp use
        // the stored thresholds and the raw reading unconverted.
        mIsFah = mTinyDB.getBoolean(IS_FAH_KEY, false);
        double tempBottom = mSituation.TemperatureBottom;
        double tempTop = mSituation.TemperatureTop;
        if (mIsFah) {
            TextView latestTempText = (TextView) findViewById(R.id.situation_latest_temp);
            latestTempText.setText(getString(R.string.situation_latest_temp_f));

            tempBottom = Util.convertToF(tempBottom);
            tempTop = Util.convertToF(tempTop);
        }
        // String.valueOf prints the double as is, so a bottom of 36.0 shows as "36.0" with no
        // rounding.
        String topBottomText = getString(R.string.situation_temp_bottom) + String.valueOf(tempBottom) + "   |   "
                + getString(R.string.situation_temp_top) + String.valueOf(tempTop);
        ((TextView) findViewById(R.id.situation_temp_top_bottom)).setText(topBottomText);

        // 0 is the default, so a missing extra skips the first draw. A real reading of exactly 0
        // is skipped too.
        float curTemp = intent.getFloatExtra(CURRENT_TEMP_KEY, 0);
        if (curTemp != 0) {
            handleViewByTemp(curTemp);
        }
        handleScatterBg();
        handleIfDisconnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityVisible = false;
    }

    /**
     * Swaps the scatter background every 1.5 s through the five frames. With five entries the
     * index runs 0,1,2,3,4 then back to 0.
     */
    private void handleScatterBg() {
        mSituationScatter = (RelativeLayout) findViewById(R.id.situation_scatter);
        mScatterBgTimer = new Timer();
        TimerTask scatterBgTask = new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Views can only be changed on the main thread, so the timer thread hands
                        // the work to runOnUiThread.
                        mSituationScatter.setBackgroundResource(scatter_bg[scatter_bg_idx]);
                        scatter_bg_idx = (scatter_bg_idx + 1) % scatter_bg.length;
                    }
                });
            }

        };
        // First frame after 150 ms, then one every 1500 ms until onDestroy cancels the timer.
        mScatterBgTimer.schedule(scatterBgTask, 150, 1500);
    }

    /**
     * Shows the lost-connection dialog after a run of ticks with no temperature broadcast.
     */
    private void handleIfDisconnect() {
        mDetectConnectTimer = new Timer();
        TimerTask detectConnectTask = new TimerTask() {

            @Override
            public void run() {
                Log.d(TAG, "detectConnectTask: mNoConnectCnt = "+mNoConnectCnt);
                // The first tick runs at once and makes the count 1. With no broadcast the count
                // passes 6 on the tick at 30 s. It then restarts at 0, so without data the dialog
                // returns about every 35 s.
                if (++mNoConnectCnt > 6) {
                    mNoConnectCnt = 0;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNoConnectDialog(SituationInfoActivity.this);
                        }
                    });
                }
            }

        };
        mDetectConnectTimer.schedule(detectConnectTask, 0, 5000);
    }

    /**
     * Both timers are cancelled so their tasks stop posting work to a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mScatterBgTimer != null) {
            mScatterBgTimer.cancel();
            mScatterBgTimer = null;
        }
        if (mDetectConnectTimer != null) {
            mDetectConnectTimer.cancel();
            mDetectConnectTimer = null;
        }
        if (mNoConnectDialog != null) {
            mNoConnectDialog = null;
        }
        mTinyDB.putString(SITUATION_NAME_KEY, "");
        releaseRingPlayer();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageLowBatteryReceiver);
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, which is the case when no SMS was sent; the catch absorbs it.
        try {
            unregisterReceiver(smsSentReceiver);
            unregisterReceiver(smsDeliveredReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the reading and picks high, low or medium styling. The bounds are strict: with a range
     * of 36 to 38, a reading of 38.0 counts as medium and 38.01 as high.
     */
    private void handleViewByTemp(float temp) {
        TextView tempVal = (TextView) findViewById(R.id.situation_temp_val);
        if (mIsFah) {
            // Two decimals: 37.456 shows as "37.46", after conversion when Fahrenheit is on.
            tempVal.setText(String.format("%.2f", Util.convertToF(temp)));
        } else {
            tempVal.setText(String.format("%.2f", temp));
        }

        TextView status = (TextView) findViewById(R.id.situation_status);
        LinearLayout root = (LinearLayout) findViewById(R.id.situation_root);
        if (temp > mSituation.TemperatureTop) {
            status.setText(getString(R.string.situation_status_hight));
            root.setBackground(getResources().getDrawable(R.drawable.situation_high));
            // An alarm goes out only while armed, so a run of high readings triggers it once
            // rather than on every reading.
            if (mMonitorNotify) {
                handleNotify(getString(R.string.situation_status_hight));
            }
        } else if (temp < mSituation.TemperatureBottom) {
            status.setText(getString(R.string.situation_status_low));
            root.setBackground(getResources().getDrawable(R.drawable.situation_low));
            if (mMonitorNotify) {
                handleNotify(getString(R.string.situation_status_low));
            }
        } else {
            status.setText(getString(R.string.situation_status_medium));
            root.setBackground(getResources().getDrawable(R.drawable.situation_medium));
            // An in-range reading re-arms the alarm for the next excursion.
            if (!mMonitorNotify) {
                mMonitorNotify = true;
            }
        }
    }

    /**
     * Ring and SMS are independent settings; either one disarms monitoring. When neither is set,
     * the flag stays true and nothing is sent on later readings either. The SMS is skipped when no
     * user is stored.
     */
    private void handleNotify(String msg) {
        LoginItem.Data curUser = getCurUser();
        if (mSituation.ringNotify) {
            Log.d(TAG, "handleRingNotify");
            handleRingNotify(msg);
            mMonitorNotify = false;
        }
        if (mSituation.msgNoify && curUser != null) {
            Log.d(TAG, "handleMsgNotify, phone: " + curUser.Mobile + "msg: " + msg);
            handleMsgNotify(curUser.Mobile, msg);
            mMonitorNotify = false;
        }
    }

    /**
     * Picks the first default sound that exists: alarm, then notification, then ringtone.
     */
    private void handleRingNotify(String msg) {
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (alert == null) {
            alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (alert == null) {
                alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
        }
        // A player left from an earlier alarm is freed first, so no alarm keeps looping unreachable.
        releaseRingPlayer();
        // Any failure while setting the source or preparing is only logged. The dialog and the
        // notification below still appear.
        try {
            mRingPlayer = new MediaPlayer();
            mRingPlayer.setDataSource(this, alert);
            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The alarm plays only when the ring volume is above zero. It loops until the OK
            // button of the ring dialog stops and releases the player, or the screen is destroyed.
            if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                mRingPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                mRingPlayer.setLooping(true);
                mRingPlayer.prepare();
                mRingPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog always shows. The system notification is added only when the screen is not in
        // the foreground, as tracked by onResume and onPause.
        showRingNotifyDialog(this, msg);
        if (!activityVisible) {
            showRingNotification(this, msg);
        }
    }

    /**
     * release() ends playback in any state, also for a player that was never prepared.
     */
    private void releaseRingPlayer() {
        if (mRingPlayer != null) {
            mRingPlayer.release();
            mRingPlayer = null;
        }
    }

    /**
     * The dialog cannot be cancelled with back or an outside tap, so pressing OK is the way to
     * silence a looping alarm.
     */
    private void showRingNotifyDialog(Context context, String msg) {
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.app_name))
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The player may already be gone if onDestroy or a later alarm freed it,
                        // hence the null check.
                        if (mRingPlayer != null) {
                            try {
                                mRingPlayer.stop();
                                mRingPlayer.release();
                                mRingPlayer = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .show();
    }

    private void showRingNotification(Context context, String msg){
        Intent notificationIntent = new Intent(context, SituationInfoActivity.class);
        // CLEAR_TOP together with SINGLE_TOP returns to an existing instance of this screen rather
        // than stacking a new one. The extras reopen this situation and device if it was destroyed.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Reuses the index this instance was launched with, defaulting to 0 like onCreate.
        notificationIntent.putExtra(SITUATION_INDEX_KEY, getIntent().getIntExtra(SITUATION_INDEX_KEY, 0));
        notificationIntent.putExtra(BLE_NAME_KEY, mBleName);

        // UPDATE_CURRENT puts this alarm's extras into a pending intent kept from an earlier one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 0, so a later alarm replaces the earlier notification rather than adding
        // another.
        notificationManager.notify(0, mBuilder.build());
    }

    /**
     * Sends msg as a text to phone and registers the two result receivers first so they can catch
     * the sent and delivered reports. The results are only logged.
     */
    private void handleMsgNotify(String phone, String msg) {
        registerReceiver(smsSentReceiver, new IntentFilter(SMS_SENT));
        registerReceiver(smsDeliveredReceiver, new IntentFilter(SMS_DELIVERED));
        //send message
        SmsManager manager = SmsManager.getDefault();
        // Request code 0 and no flags for both pending intents; the two differ by action, so they
        // stay separate.
        PendingIntent piSend = PendingIntent.getBroadcast(this, 0, new Intent(SMS_SENT), 0);
        PendingIntent piDelivered = PendingIntent.getBroadcast(this, 0, new Intent(SMS_DELIVERED), 0);
        manager.sendTextMessage(phone, null, msg, piSend, piDelivered);
    }

    /**
     * Reads the logged-in user saved as JSON; returns null when nothing is stored under the key.
     */
    private LoginItem.Data getCurUser() {
        String jsonString = mTinyDB.getString(CUR_USER_KEY);

        LoginItem.Data curUser = null;
        if (jsonString != null && !jsonString.isEmpty()) {
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
            curUser = gson.fromJson(jsonString, LoginItem.Data.class);
        }
        return curUser;
    }

    /**
     * An existing file is decoded at reduced size. Any other path is taken as a built-in image
     * chosen by its numeric prefix. Either way the result is cut to a 220×220 circle.
     */
    private void drawSituationImage(String imgPath) {
        File img = new File(imgPath);
        ImageView scatterImage = (ImageView) findViewById(R.id.situation_scatter_image);
        int w = 220;
        int h = 220;

        Bitmap bm;
        if (img.exists()) {
            bm = decodeSampledBitmapFromUri(imgPath, w, h);
        } else {
            bm = BitmapFactory.decodeResource(getResources(), customImgRes[getCustomImgResIdx(imgPath)]);
        }
        scatterImage.setImageBitmap(getRoundedShape(bm, w, h));
    }

    private void drawSituationImage(Bitmap bm) {
        final ImageView scatterImage = (ImageView) findViewById(R.id.situation_scatter_image);
        int w = 220;
        int h = 220;
        scatterImage.setImageBitmap(getRoundedShape(bm, w, h));
    }

    /**
     * Takes the file name after the last '/' and parses the text before its last ':'. For
     * ".../3:situation.png" the name is "3:situation.png", ':' is at 1, and the index is 3. No ':'
     * gives 0. A prefix that is not an integer makes parseInt throw NumberFormatException.
     */
    private int getCustomImgResIdx(String imgPath) {
        Log.d(TAG, imgPath);
        String name = imgPath.substring(imgPath.lastIndexOf("/") + 1);
        int splitIdx = name.lastIndexOf(':');
        int idx;
        if (splitIdx < 0) {
            idx = 0;
        } else {
            idx = Integer.parseInt(name.substring(0, splitIdx));
            if (idx < 0 || idx >= customImgRes.length) {
                idx = 0;
            }
        }
        return idx;
    }

    /**
     * Stretches the whole source into the target square, ignoring its aspect ratio, then keeps
     * only a centered circle. For 220×220 the circle is centered at (109.5, 109.5) with radius
     * 110. The new ARGB_8888 bitmap starts transparent, so the corners stay clear.
     */
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage, int targetWidth, int targetHeight) {
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,targetHeight,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        path.addCircle(((float) targetWidth - 1) / 2,
                ((float) targetHeight - 1) / 2,
                (Math.min(((float) targetWidth), ((float) targetHeight)) / 2),
                Path.Direction.CCW);

        // Clipping before drawing confines the drawn pixels to the circle.
        canvas.clipPath(path);
        canvas.drawBitmap(scaleBitmapImage,
                new Rect(0, 0, scaleBitmapImage.getWidth(),
                        scaleBitmapImage.getHeight()),
                new Rect(0, 0, targetWidth,
                        targetHeight), null);
        return targetBitmap;
    }

    /**
     * The first pass only reads the image size into options without allocating pixels. The second
     * pass decodes with the chosen sample size, so a large photo never loads at full size.
     */
    private Bitmap decodeSampledBitmapFromUri(String path, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Divides the shorter side by its requested size and rounds. For a 1000×800 image and 220,
     * height is shorter: 800/220 = 3.64, which rounds to 4. An image no larger than the request in
     * both sides keeps 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Sample by the smaller dimension of the image
            if (width > height) {
                inSampleSize = Math.round((float) height / reqHeight);
            } else {
                inSampleSize = Math.round((float) width / reqWidth);
            }

        }
        return inSampleSize;
    }

    /**
     * Returns null when no list is stored. Otherwise the JSON array is copied into a new
     * ArrayList, so callers get a resizable list.
     */
    private ArrayList<SituationItem.Data> getSituationList() {
        String jsonString = mTinyDB.getString(SITUATION_LIST_KEY);

        ArrayList<SituationItem.Data> situationList = null;
        if (jsonString != null && !jsonString.isEmpty()) {
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
            SituationItem.Data[] situationArray = gson.fromJson(jsonString, SituationItem.Data[].class);
            situationList = new ArrayList<>(Arrays.asList(situationArray));
        }

        return situationList;
    }

    @Override
    public void onClick(View v) {
        // Only the "more data" text is given this listener in onCreate; a tap opens the data
        // screen with no extras.
        if (v.getId() == R.id.situation_more_data) {
            Intent intent = new Intent(this, SituationDataActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.login_fb_btn) {

        }
    }

    /**
     * A missing temperature extra reads as 30. Any temperature broadcast, whatever its device,
     * resets the no-data count and hides the lost-connection dialog. Only a reading whose sn
     * equals this screen's device name redraws the view.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            float temp = intent.getFloatExtra(BROADCAST_TEMP_KEY, 30);
            String sn = intent.getStringExtra(BROADCAST_SN_KEY);
            Log.d(TAG, "Got temp from service: " + temp + ", sn: " + sn);
            // mBleName comes from the launch intent and may be null; then no reading is shown,
            // though the count is still reset.
            if (mBleName != null && mBleName.equals(sn)) {
                Log.d(TAG, "update temp view");
                handleViewByTemp(temp);
            }
            mNoConnectCnt = 0;
            if (mNoConnectDialog != null && mNoConnectDialog.isShowing()) {
                mNoConnectDialog.dismiss();
            }
        }
    };

    private BroadcastReceiver mMessageLowBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing level reads as 100.
            int battery = intent.getIntExtra(BROADCAST_LOW_BATTERY_KEY, 100);
            Log.d(TAG, "Got low battery from service: " + battery);
            // The dialog shows only while the low-battery setting is on.
            if (!mTinyDB.getBoolean(IS_LOW_PW_NOTIFY, false)) {
                return;
            }
            showLowBatteryDialog(SituationInfoActivity.this, battery);
            // The receiver is removed once the dialog has shown, so it appears at most once per
            // instance of this screen.
            LocalBroadcastManager.getInstance(SituationInfoActivity.this).unregisterReceiver(mMessageLowBatteryReceiver);
        }
    };

    /**
     * The OK handler does nothing; the dialog closes on its own when the button is pressed.
     */
    private void showLowBatteryDialog(Context context, int battery) {
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.dialog_low_battery_title))
                .setMessage(getString(R.string.dialog_low_battery_msg) + String.valueOf(battery) + "%")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Builds the dialog once and reuses it. Repeated timer hits while it is open do nothing, and
     * it is shown again only once dismissed.
     */
    private void showNoConnectDialog(Context context) {
        if (mNoConnectDialog == null) {
            mNoConnectDialog = new AlertDialog.Builder(context)
                    .setTitle(getString(R.string.dialog_lost_connect_title))
                    .setMessage(getString(R.string.dialog_lost_connect_msg))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mNoConnectDialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else if (!mNoConnectDialog.isShowing()) {
            mNoConnectDialog.show();
        }
    }

    /**
     * Strips the folder and the last extension: "a/b/pic_1.png" gives "pic_1". A name with no '.'
     * makes substring(0, -1) throw StringIndexOutOfBoundsException.
     */
    private String getNameNoExtByPath(String path) {
        String name = path.substring(path.lastIndexOf("/") + 1);
        return name.substring(0, name.lastIndexOf('.'));
    }

    //---sent message result---
    private BroadcastReceiver smsSentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String message = null;
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    message = "Message sent!";
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    message = "Error. Message not sent.";
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    message = "Error: No service.";
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    message = "Error: Null PDU.";
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    message = "Error: Radio off.";
                    break;
                default:
                    break;
            }
            Log.d(TAG, "smsSentReceiver: " + message);
        }
    };

    //---delivery report---
    private BroadcastReceiver smsDeliveredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String message = null;
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    message = "Message delivered!";
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    message = "Error. Message not delivered.";
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    message = "Error: No service.";
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    message = "Error: Null PDU.";
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    message = "Error: Radio off.";
                    break;
                default:
                    break;
            }
            Log.d(TAG, "smsDeliveredReceiver: " + message);
        }
    };
}
