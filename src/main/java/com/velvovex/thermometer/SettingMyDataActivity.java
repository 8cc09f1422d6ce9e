/*
 * Shows the saved current user's login ID, name and mobile number, lets the user edit and submit
 * the number, and opens the password screen. onCreate reads the user record from TinyDB once into
 * mCurUser. The phone task posts the new number, and on server success writes it into mCurUser and
 * saves the whole record back. When the password screen returns RESULT_OK, this screen finishes as
 * well. errDialogMessage carries failure text from the background request to onPostExecute.
 */
package com.velvovex.thermometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.velvovex.thermometer.model.LoginItem;
import com.velvovex.thermometer.util.TinyDB;
import com.velvovex.thermometer.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class SettingMyDataActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "SettingMyDataActivity";

    /**
     * In-memory copy of the stored record; the phone update changes this object and persists it in
     * full.
     */
    private LoginItem.Data mCurUser;

    /**
     * Request code for the password screen, matched in onActivityResult.
     */
    private static final int CHANGE_PW_REQ = 1;

    /**
     * Same key that SettingChgPwActivity writes after a password change.
     */
    private static final String CUR_USER_KEY = "current_user";

    private TinyDB mTinyDB;

    private ProgressDialog mProgressDialog = null;

    /**
     * Set by postChgPhoneData on every failed request and shown by onPostExecute.
     */
    private String errDialogMessage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTinyDB = new TinyDB(this);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_setting_my_data);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.setting_my_data_title);

        TextView prevBtn = (TextView)findViewById(R.id.setting_my_data_prev_btn);
        prevBtn.setOnClickListener(this);

        TextView chgPwBtn = (TextView)findViewById(R.id.setting_my_data_chg_pw_btn);
        chgPwBtn.setOnClickListener(this);

        // The record must be loaded before the views below are filled from its fields.
        mCurUser = getCurUser();
        TextView account = (TextView)findViewById(R.id.setting_my_data_account);
        account.setText(mCurUser.LoginID);

        TextView userName = (TextView)findViewById(R.id.setting_my_data_username);
        userName.setText(mCurUser.UserName);

        // The only editable field; its current text is what the OK button submits.
        EditText phone = (EditText)findViewById(R.id.setting_my_data_phone);
        phone.setText(mCurUser.Mobile);

        Button okBtn = (Button)findViewById(R.id.setting_my_data_ok_btn);
        okBtn.setOnClickListener(this);

        // Built here so ChgPhoneNumTask.onPreExecute has a dialog to show.
        initProgressDialog();
    }

    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getString(R.string.dialog_loading));
        mProgressDialog.setIndeterminate(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setting_my_data_prev_btn) {
            finish();
        } else if (v.getId() == R.id.setting_my_data_chg_pw_btn) {
            // Started for result so onActivityResult can close this screen after a successful
            // change.
            Intent intent = new Intent(this, SettingChgPwActivity.class);
            startActivityForResult(intent, CHANGE_PW_REQ);
        } else if (v.getId() == R.id.setting_my_data_ok_btn) {
            confirmChgPhoneDialog(this);
        }
    }

    /**
     * Yes reads the phone field at that moment and sends the user id with the number exactly as
     * typed, even an empty string; No only closes the dialog.
     */
    private void confirmChgPhoneDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.setting_my_data_chg_phone_title))
                .setMessage(getString(R.string.setting_my_data_chg_phone_msg))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        EditText phone = (EditText)findViewById(R.id.setting_my_data_phone);
                        new ChgPhoneNumTask().execute(String.valueOf(mCurUser.UserID),
                                phone.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {}
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only CHANGE_PW_REQ with RESULT_OK finishes this screen; leaving the password screen with
        // its back button gives RESULT_CANCELED and keeps this screen open.
        switch (requestCode) {
            case CHANGE_PW_REQ:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns null when the stored string is null or empty; otherwise returns a record parsed from
     * the JSON.
     */
    private LoginItem.Data getCurUser() {
        LoginItem.Data curUser = null;
        String jsonString = mTinyDB.getString(CUR_USER_KEY);
        if (jsonString != null && !jsonString.isEmpty()) {
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
            curUser = gson.fromJson(jsonString, LoginItem.Data.class);
        }
        return curUser;
    }

    /**
     * Serializes the whole record and replaces the stored string under CUR_USER_KEY.
     */
    private void saveCurUser(LoginItem.Data curUser) {
        Gson gson = new Gson();
        String json = gson.toJson(curUser);
        mTinyDB.putString(CUR_USER_KEY, json);
    }

    /**
     * Called from postChgPhoneData on the background thread, and only after the server confirms;
     * updates the in-memory copy and then the stored one.
     */
    private void saveNewPhoneNum(String phone) {
        mCurUser.Mobile = phone;
        saveCurUser(mCurUser);
    }

    /**
     * Runs the phone update off the UI thread; the result is true only when the server reported
     * success.
     */
    private class ChgPhoneNumTask extends AsyncTask<String, Integer, Boolean > {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return postChgPhoneData(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success the screen stays open and only a toast confirms; on failure the saved
            // message is shown.
            mProgressDialog.dismiss();
            if (result) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.toast_chg_phone_success), Toast.LENGTH_LONG).show();
            } else {
                Util.showErrorDialog(SettingMyDataActivity.this, errDialogMessage);
            }
        }

        /**
         * Posts cmd, userid and mobile as a form to server_url. It returns true only for status
         * 200 with a non-null body that parses to a LoginItem whose getSuccess is true. Any other
         * status gives the connection message, and an exception gives its toString.
         */
        public boolean postChgPhoneData(String userId, String phone) {
            Log.d(TAG, "ChgPhoneNumTask: userId = " + userId);
            Log.d(TAG, "ChgPhoneNumTask: phone = " + phone);
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(getString(R.string.server_url));
            boolean result = false;

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("cmd",
                        "TServerHandler.ModifyMobile"));
                nameValuePairs.add(new BasicNameValuePair("userid",
                        userId));
                nameValuePairs.add(new BasicNameValuePair("mobile",
                        phone));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                HttpResponse response = httpclient.execute(httppost);

                Log.d(TAG, "response status code: " + response.getStatusLine().getStatusCode());
                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = response.getEntity();
                    if (entity!=null) {
                        String jsonString = EntityUtils.toString(entity);
                        Log.d(TAG, "ChgPhoneNumTask: server response " + jsonString);
                        Gson gson = new Gson();
                        // Malformed JSON throws a JsonParseException, caught below and turned into
                        // the error message.
                        LoginItem loginData = gson.fromJson(jsonString, LoginItem.class);

                        // an empty body parses to null
                        if (loginData != null && loginData.getSuccess()) {
                            Log.d(TAG, "ChgPhoneNumTask: success >>true");
                            result = true;
                            // The local record is updated only after server confirmation, so a
                            // failed request leaves the stored number unchanged.
                            saveNewPhoneNum(phone);
                        } else {
                            errDialogMessage = loginData == null ? "empty http post response" : loginData.getMessage();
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
            } catch (JsonParseException e) {
                errDialogMessage = e.toString();
                e.printStackTrace();
            } finally {
                // Runs on every path, including after an exception, to release the client's
                // connections.
                httpclient.getConnectionManager().shutdown();
            }
            return result;
        }
    }
}
