/*
 * Runs as a background service that keeps scanning for BLE advertisements, decodes a serial
 * number, temperature and battery level from each scan record, and sends them out as local
 * broadcasts. onCreate loads the current user from TinyDB, registers a receiver that picks which
 * serial number to record, builds the scan callback and schedules runnableBleScan, which restarts
 * the scan every old_device_scan_period milliseconds. The callback and that runnable share
 * serialNum, newBleTemperature, batteryCapacity and isNewData. When a situation name is stored,
 * readings are also written to the database and some are queued in tempUploadList for
 * UploadTempTask, which runnableTempUpload starts only when isNeedUpload allows.
 */
package com.velvovex.thermometer;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvovex.thermometer.model.BleDevice;
import com.velvovex.thermometer.model.LoginItem;
import com.velvovex.thermometer.model.TempItem;
import com.velvovex.thermometer.util.DBOperation;
import com.velvovex.thermometer.util.TinyDB;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class BluetoothConnectService extends Service{
	private static final String TAG = "BluetoothConnectService";
	
    /**
     * Stays null when the device lacks BLE or has no adapter.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Holds the last serial decoded by the scan callback, zero-padded to seven digits.
     */
    private String serialNum = "0";
    private float newBleTemperature = 0;
    /**
     * Placeholder text kept whenever a record carries no battery byte.
     */
    private String batteryCapacity = "----%";
    /**
     * Set by the scan callback and cleared by runnableBleScan, so each reading is consumed once
     * per scan cycle.
     */
    private boolean isNewData = false;
    /**
     * True while scanning is stopped; onCreate clears it after the initial stopBleService call so
     * runnableBleScan handles new readings.
     */
    private Boolean flag_bleClosed = true;
    private long old_device_scan_period = 3000;//3 seconds
    
    /**
     * One TempItem is reused for every save: its fields are overwritten each time before the
     * database insert.
     */
    private TempItem mTempItem = new TempItem();
    /**
     * Second-of-minute of the last save, used to keep two saves out of the same clock second.
     */
    private int mLastSaveSec = 0;
    /**
     * Minute-of-hour of the last queued upload item; starts at 0, so the first item is queued at
     * minute 10 or later.
     */
    private int mLastUploadMin = 0;
    private ArrayList<TempItem> tempUploadList = new ArrayList<TempItem>();
    
    private TinyDB mTinyDB;
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	
    	// Must run before getCurUser and before the scan callback, both of which read from
    	// mTinyDB.
    	mTinyDB = new TinyDB(this);
    	
    	LoginItem.Data curUser = getCurUser();
    	if (curUser != null) {
    		mCurUserId = curUser.UserID;
    	}
    	
    	// Registered before scanning starts, so a serial chosen elsewhere in the app can filter
    	// saves from the first reading on.
    	LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
			      new IntentFilter(BROADCAST_SELECT_SN_EVENT));
    	
    	initBlueTooth();
    	
    	// Resets the flag and any running scan before the first scheduled scan; it uses
    	// mBluetoothAdapter, so it depends on initBlueTooth having set it.
    	stopBleService();
    	
    	flag_bleClosed = false;
    	
        scanLeDevice(true);
        
        ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Checks BLE support and adapter state and shows a toast for each problem; the scan callback
     * is created only when an adapter exists, even if Bluetooth is off.
     */
    private void initBlueTooth(){
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
        }else{
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {

                Toast.makeText(this, R.string.notSupport_Bluetooth, Toast.LENGTH_SHORT).show();
            }else{
                if (!mBluetoothAdapter.isEnabled()) {
                        Toast.makeText(this, R.string.bluetooth_notOpen, Toast.LENGTH_LONG).show();
                }
                mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                	// Byte 14 is the highest index read below, so records of 14 bytes or fewer are
                	// ignored.
                	if (scanRecord != null && scanRecord.length > 14) {
                		Log.i(TAG, "====================>>> onLeScan <<< ==================");

                		// Builds a 24-bit number from bytes 9 to 11, with byte 9 masked by 0xBF;
                		// for example bytes 0x00, 0x01, 0x00 give 256.
                		long tSerial = ((scanRecord[9] & 0xBF) * 256L * 256 + (scanRecord[10] & 0xFF) * 256 + (scanRecord[11] & 0xFF));

                		String tempserialNum = tSerial + "" ;

                		// Left-pads to seven digits, so 256 becomes "0000256"; values of seven or
                		// more digits are kept as they are.
                		switch (tempserialNum.length()) {
                		case 1:
                			tempserialNum = "000000" + tempserialNum;
                			break;
                		case 2:
                			tempserialNum = "00000" + tempserialNum;
                			break;
                		case 3:
                			tempserialNum = "0000" + tempserialNum;
                			break;
                		case 4:
                			tempserialNum = "000" + tempserialNum;
                			break;
                		case 5:
                			tempserialNum = "00" + tempserialNum;
                			break;
                		case 6:
                			tempserialNum = "0" + tempserialNum;
                			break;
                		}
                		
                		serialNum = tempserialNum;

                		// Only records whose byte 8 is 0xFF carry a reading; other records still
                		// update serialNum.
                		if (!(serialNum.equals("0")) && (scanRecord[8] & 0xFF) == 0xFF) {
                			long temperatureValue = 0;
                			// Bytes 12 and 13 form a signed 16-bit big-endian value; a clear top
                			// bit means it is positive, e.g. 0x01, 0x2C gives 300.
                			if ((scanRecord[12]&0x80) == 0) {
                				temperatureValue = (scanRecord[12] & 0xFF) * 256
                						+ (scanRecord[13] & 0xFF);
                			} else {
                				// Negative values are negated by hand (subtract one, invert),
                				// borrowing from byte 12 when byte 13 is zero: 0xFF, 0x00 gives
                				// -256, and 0xFF, 0x38 gives -200.
                				if ((scanRecord[13] & 0xFF) == 0) {
                					temperatureValue = ((~(scanRecord[12] - 1)) & 0x7F) * 256;
                				} else {
                					temperatureValue = (~(scanRecord[12])) & 0x7F;
                					temperatureValue = temperatureValue * 256 + ((~((scanRecord[13] - 1))) & 0xFF);
                				}
                				temperatureValue = 0 - temperatureValue;
                			}

                			// A record-type byte of 6 selects a scale of 1/128 and no battery
                			// byte; otherwise the scale is 1/100, so 300 reads as 3.0.
                			if (scanRecord[7] == 6) {
                				newBleTemperature = (float) (temperatureValue / 128.0);
                				batteryCapacity = "----%";
                			} else {
                				newBleTemperature = (float) (temperatureValue / 100.0);
                				
                				// Maps byte 14, capped at 100, linearly to a percentage: 80 gives
                				// 2400, then (2400 - 1800) / 1200 = 0.5, so "50%". Inputs below 60
                				// give negative levels, which still trigger the low-battery
                				// broadcast.
                				double temp_bat = (scanRecord[14] & 0xFF);
                				if (temp_bat >100){
                					temp_bat = 100; 
                				}
                				temp_bat = temp_bat / 100.0 * 3000.0;
        						temp_bat = (temp_bat-1800.0) / 1200.0;
        						int batteryLevel = (int)(temp_bat*100); 
                				batteryCapacity = batteryLevel + "%";
                				if (batteryLevel < 30) {
                					broadcastLowBattery(batteryLevel);
                				}
                			}
                			
                			isNewData = true;
                			
                			Log.i(TAG, "serialNum = " + serialNum);
                			Log.i(TAG, "temp = " + newBleTemperature);

                			// Only the second and minute fields are compared, so these checks use
                			// clock positions, not elapsed time.
                			Calendar calendar = Calendar.getInstance();
                			int curSec = calendar.get(Calendar.SECOND);
                			
                			String situationName = mTinyDB.getString(SITUATION_NAME_KEY);
                        	// Saves only when a situation name is stored, the second differs from
                        	// the last save, and either no serial has been selected or the
                        	// selected one matches this record.
                        	if (mLastSaveSec != curSec && situationName != null && !situationName.isEmpty() && 
                        			(mBleName == null || mBleName.equals(serialNum))) {
            					Log.d(TAG, ">>> save temp to DB and upload list <<<");
                				mLastSaveSec = curSec;

                        		mTempItem.temp = newBleTemperature;
                        		Date date = new Date();
                        		mTempItem.time = getTime(date);
                        		mTempItem.date = getDate(date);
                        		mTempItem.name = situationName;

                        		// Inserts before the upload check, so every saved reading reaches
                        		// the database whether or not it is queued.
                        		DBOperation.insertTempData(BluetoothConnectService.this, mTempItem);

                        		int curMin = calendar.get(Calendar.MINUTE);
                        		// Uses minute-of-hour, so a last value of 0 lets an item be queued
                        		// from minute 10 onward.
                        		if (curMin - mLastUploadMin >= 10) {
                        			mLastUploadMin = curMin;
                        			tempUploadList.add(mTempItem);
                        		}
                        		
                			}
    						
                			// Broadcasts every decoded reading, including ones that were not
                			// saved.
                			broadcastTemp();
						}
                	}
                }

            };
        }
    }

    }

	/**
	 * Makes a new formatter on each call and uses the default locale, as does getTime.
	 */
	private String getDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		return sdf.format(date);
	}
	
	private String getTime(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		return sdf.format(date);
	}
	
	private BluetoothAdapter.LeScanCallback mLeScanCallback;
    
    private static final String BROADCAST_TEMP_KEY = "broadcast_temp";
    private static final String BROADCAST_TEMP_EVENT = "broadcast_temp_event";
    private static final String BROADCAST_SN_KEY = "sn_temp";
    
    private static final String BROADCAST_LOW_BATTERY_KEY = "broadcast_low_battery";
    private static final String BROADCAST_LOW_BATTERY_EVENT = "broadcast_low_battery_event";
    
    
    /**
     * Called from the scan callback whenever the computed level is below 30.
     */
    private void broadcastLowBattery(int battery) {
    	Intent intent = new Intent(BROADCAST_LOW_BATTERY_EVENT);
    	intent.putExtra(BROADCAST_LOW_BATTERY_KEY, battery);
    	LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    
    /**
     * Sends the latest temperature and its serial number, so receivers can tell devices apart.
     */
    private void broadcastTemp(){
    	Intent intent = new Intent(BROADCAST_TEMP_EVENT);
    	intent.putExtra(BROADCAST_TEMP_KEY, newBleTemperature);
    	intent.putExtra(BROADCAST_SN_KEY, serialNum);
    	LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
   
    private static final String BROADCAST_SELECT_SN_KEY = "broadcast_select_sn";
    private static final String BROADCAST_SELECT_SN_EVENT = "broadcast_select_sn_event";

    private String mBleName;
    
    /**
     * A null extra clears mBleName, which makes the save check in the scan callback accept any
     * serial number.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	      @Override
	      public void onReceive(Context context, Intent intent) {
		    	mBleName = intent.getStringExtra(BROADCAST_SELECT_SN_KEY); 
		    	if (mBleName != null) {
		    		Log.d(TAG, "Got user selected ble sn from Main: " + mBleName);
		    	}
	      }
	    };
	    
    Handler handlerBleScan = new Handler();
    Runnable runnableBleScan = new Runnable(){
        @Override
        public void run() {
    	Log.d(TAG, "=================> BleScan run");

            // Stops the previous scan before rescheduling and restarting, so each pass runs a
            // fresh scan limited to one service UUID for one period.
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            handlerBleScan.postDelayed(this, old_device_scan_period);
            UUID[] serviceUuids = {UUID.fromString("00001809-0000-1000-8000-00805f9b34fb")};
            mBluetoothAdapter.startLeScan(serviceUuids,mLeScanCallback);
            if (!flag_bleClosed) if (isNewData) {
            	isNewData = false;
		
            	if (!flag_bleClosed){
            		// Truncates to two decimals through an int: 36.789 becomes 3678 and then
            		// 36.78.
            		int tem = (int)(newBleTemperature * 100);
            		double dTemp =  (tem/100.0);
            		BleDevice newDevice = new BleDevice(serialNum, "" +dTemp,batteryCapacity);

            		// Resets the shared temperature after use; the next valid record overwrites it
            		// anyway.
            		newBleTemperature = 0;
            	}

            }
        }
    };

    private void stopBleService(){

        flag_bleClosed = true;
        // Calls the adapter directly, so this must not run while mBluetoothAdapter is null.
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // Only the first scan is delayed; runnableBleScan then reschedules itself on every
            // run.
            handlerBleScan.postDelayed(runnableBleScan, old_device_scan_period);
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

    }

    @Override
    public void onDestroy() {
        // Clears the flag and scan, then drops every pending handler callback so runnableBleScan
        // cannot restart scanning after the service is gone.
        stopBleService();
        handlerBleScan.removeCallbacks(runnableBleScan);
        handlerBleScan.removeCallbacksAndMessages(null);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        
        super.onDestroy();
    }
    
    private static final String CUR_USER_KEY = "current_user";
    
    private int mCurUserId = -1;

    private static final String SITUATION_NAME_KEY = "situation_name";
    
    Handler handlerTempUpload = new Handler();
    Runnable runnableTempUpload = new Runnable(){
        @Override
        public void run() {
    	Log.d(TAG, "=================> Upload temp run");

        	// Sends only the head of tempUploadList; it is removed in onPostExecute only after
        	// success, so a failed item is retried on a later run.
        	if (isNeedUpload()) {
        		(new UploadTempTask()).execute(String.valueOf(mCurUserId), tempUploadList.get(0).name, 
        				String.valueOf(tempUploadList.get(0).temp));
        	}
            handlerTempUpload.postDelayed(this, temp_upload_period);
        }
    };
    
    /**
     * Used by runnableTempUpload as the delay between its runs.
     */
    private long temp_upload_period = 3000;//3 seconds
    
    /**
     * Written on the background thread by postTempData and read in onPostExecute for the failure
     * log.
     */
    private String errDialogMessage = "";
    private static final String IS_DATA_UPLOAD = "is_data_upload";
    
    private class UploadTempTask extends AsyncTask<String, Integer, Boolean> {
  	  @Override
        protected Boolean doInBackground(String... params) {
  		  return postTempData(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
		  if (result) {
			  Log.d(TAG, "upload temp success");
			  try {
				// The catch covers the case where the list is empty when the head is removed.
				tempUploadList.remove(0);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		  } else {
			  Log.e(TAG, "upload temp fail: " + errDialogMessage);
		  }
        }

  	/**
  	 * Sends a UTF-8 form-encoded POST with a fixed cmd field plus the three values; it returns
  	 * true only for HTTP 200 with a body whose JSON success flag is set, and otherwise stores a
  	 * reason in errDialogMessage.
  	 */
  	private boolean postTempData(String userid, String situationname, String temperature) {
  		
  		Log.d(TAG, "postTempData: userid = " + userid);
  		Log.d(TAG, "postTempData: situationname = " + situationname);
  		Log.d(TAG, "postTempData: temperature = " + temperature);
  		
  		HttpClient httpclient = new DefaultHttpClient();
  		HttpPost httppost = new HttpPost(getString(R.string.server_url));

  		try {
  			// Add your data
  			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
  			nameValuePairs.add(new BasicNameValuePair("cmd", "TServerHandler.UploadTemperature"));
  			nameValuePairs.add(new BasicNameValuePair("userid", userid));
  			nameValuePairs.add(new BasicNameValuePair("situationname", situationname));
  			nameValuePairs.add(new BasicNameValuePair("temperature", temperature));
  			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

  			// Execute HTTP Post Request
  			HttpResponse response = httpclient.execute(httppost);

  			Log.d(TAG, "response status code: " + response.getStatusLine().getStatusCode());
  			if (response.getStatusLine().getStatusCode() == 200) {
  				HttpEntity entity = response.getEntity();
  				if (entity != null) {
  					String jsonString = EntityUtils.toString(entity);
  					Log.d(TAG, "postTempData: server response " + jsonString);   
  					Gson gson = new Gson();
  					// Reuses LoginItem to parse the reply, relying only on its success and message
  					// fields.
  					LoginItem loginData = gson.fromJson(jsonString, LoginItem.class);
  					boolean success = loginData.getSuccess();
  					if (success) {
  						Log.d(TAG, "postTempData: success >>" + success);   
  						return true;
  					} else {
  						errDialogMessage = loginData.getMessage();
  					}
  				} else {
  					errDialogMessage = "empty http post response";
  				}
  			} else {
  				errDialogMessage = "connect to server fail, please check the network connection";
  			}
  		} catch (ClientProtocolException e) {
  			errDialogMessage = e.toString();
  			e.printStackTrace();
  		} catch (IOException e) {
  			errDialogMessage = e.toString();
  			e.printStackTrace();
  		}
  		return false;
  	}
  }
    
    // Uploading of collected temperatures is disabled
    private boolean isNeedUpload() {
    	return false;
    }
    
    /**
     * Returns null when no user JSON is stored; otherwise Gson maps the stored JSON to
     * LoginItem.Data, and onCreate keeps -1 as the user id when it gets null.
     */
    private LoginItem.Data getCurUser() {
    	String jsonString = mTinyDB.getString(CUR_USER_KEY);
    	if (jsonString == null || jsonString.isEmpty()) return null;

    	LoginItem.Data curUser = null;

    	GsonBuilder gsonb = new GsonBuilder();
    	Gson gson = gsonb.create();

    	curUser = gson.fromJson(jsonString, LoginItem.Data.class);

    	return curUser;
    }
}
