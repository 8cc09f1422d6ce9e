/*
 * Collects an account, user name and phone number, and asks the server to recover the user's
 * password. Input is checked on the UI thread, then GetPasswordTask posts a form to the server URL
 * in the background and parses the JSON reply into a GetPwItem. The background step writes its
 * outcome into two shared fields: mPassword on success, errDialogMessage on failure. onPostExecute
 * reads those fields back on the UI thread to show either the password dialog or an error dialog.
 */
package com.velvovex.thermometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.velvovex.thermometer.model.GetPwItem;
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
import org.apache.http.util.EntityUtils;

public class GetPwActivity extends Activity implements View.OnClickListener {

    //debugging
    private final static String TAG	= "GetPwActivity";

    //tiny DB read/write key
    private static final String GET_PASSWORD_KEY = "get_password";
    /**
     * Same key and JSON format LoginActivity uses, so both screens address the same cached user
     * entry in TinyDB.
     */
    private static final String CUR_USER_KEY = "current_user";

    //UI
    private EditText mAccount = null;
    private EditText mUserName = null;
    private EditText mPhone = null;

    private TinyDB mTinyDB = null;

    //others
    private String mPassword = null;

    /**
     * Built once in onCreate by initProgressDialog, so it must exist before any GetPasswordTask
     * runs, because the task shows it before the request and dismisses it afterwards.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Holds the last failure text. It is set either by input validation on the UI thread or by
     * postGetPwData on the background thread, and onPostExecute shows it when the task returns
     * false.
     */
    private String errDialogMessage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTinyDB = new TinyDB(this);

        //windows title bar definitions
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // requestWindowFeature must come before setContentView, and setFeatureInt after it, for
        // the custom title layout to take effect.
        setContentView(R.layout.activity_get_pw);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.get_pw_title);

        //prev button
        TextView prevBtn = (TextView)findViewById(R.id.get_pw_prev_btn);
        prevBtn.setOnClickListener(this);

        //verify button
        TextView verifyBtn = (TextView)findViewById(R.id.get_pw_verify_btn);
        verifyBtn.setOnClickListener(this);

        mAccount = (EditText)findViewById(R.id.get_pw_account);
        mUserName = (EditText)findViewById(R.id.get_pw_username);
        mPhone = (EditText)findViewById(R.id.get_pw_phone);

        // The dialog is prepared here so the task only has to call show and dismiss on it.
        initProgressDialog();
    }

    private void initProgressDialog(){
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getString(R.string.dialog_loading));
        mProgressDialog.setIndeterminate(true);
    }

    @Override
    public void onClick(View v) {
        // Finishing returns the user to whatever screen started this one.
        if (v.getId() == R.id.get_pw_prev_btn){
            finish();
        }
        else if (v.getId() == R.id.get_pw_verify_btn){
            launchGetPw();
        }
    }

    /**
     * Checks the three fields in a fixed order: account, then name, then phone. Only the first
     * empty field's message is shown, and the request starts only when all three are non-empty.
     */
    private void launchGetPw(){
        String account = mAccount.getText().toString();
        String name = mUserName.getText().toString();
        String phone = mPhone.getText().toString();

        // getText().toString() does not return null here, so in practice only an empty string
        // stops the request at each of these checks.
        if ((account != null) && (!account.isEmpty())){
            if ((name != null) && !(name.isEmpty())){
                if ((phone != null) && !(phone.isEmpty())){
                    // The argument order account, name, phone must match the indices 0, 1, 2 read
                    // in doInBackground.
                    new GetPasswordTask().execute(account, name,phone);
                }
                else{
                    errDialogMessage = getString(R.string.dialog_enter_phone);
                    Util.showErrorDialog(this, errDialogMessage);
                }
            }
            else{
                errDialogMessage = getString(R.string.dialog_enter_name);
                Util.showErrorDialog(this, errDialogMessage);
            }

        }
        else{
            errDialogMessage = getString(R.string.dialog_enter_account);
            Util.showErrorDialog(this, errDialogMessage);
        }
    }

    private void saveCurUser(LoginItem.Data curUser){
        //Convert java object to JSON format and
        //save as string
        Gson gson = new Gson();

        String json = gson.toJson(curUser);
        mTinyDB.putString(CUR_USER_KEY, json);
    }

    private LoginItem.Data getCurUser(){
        LoginItem.Data data;
        String jsonString = mTinyDB.getString(CUR_USER_KEY);

        if ((jsonString != null) && (!jsonString.isEmpty())){
            //Convert a JSON data to java object
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();

            data = gson.fromJson(jsonString, LoginItem.Data.class);
        }
        else{
            data = null;
        }

        return data;
    }

    /**
     * Uses String parameters and returns a Boolean. onPreExecute and onPostExecute run on the UI
     * thread around the network call made in doInBackground.
     */
    private class GetPasswordTask extends AsyncTask<String, Integer, Boolean>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // params[0] is the account, params[1] the name and params[2] the phone, as passed to
            // execute.
            return postGetPwData(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mProgressDialog.dismiss();

            // On false, errDialogMessage was already filled by postGetPwData. On true, mPassword
            // holds the value to display.
            if (!result){
                Util.showErrorDialog(GetPwActivity.this, errDialogMessage);
            }
            else{
                showPasswordDialog(GetPwActivity.this);
            }
        }

        /**
         * Returns true only when all four hold: the status is 200, there is a body, the body
         * parses to a non-null GetPwItem, and its success flag is set. Every other path leaves a
         * reason in errDialogMessage and returns false.
         */
        public boolean postGetPwData(String account, String name, String phone){
            // Create a new HttpClient and Post Header
            HttpClient httpclient = new DefaultHttpClient();
            // A new client is created on each call and its connection manager is shut down in the
            // finally block, so no connection outlives the request.
            HttpPost httppost = new HttpPost(getString(R.string.server_url));

            boolean isGetPwSuccess = false;

            try {
                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // The cmd field selects the server operation. The account goes in loginid, the
                // name in username and the phone in mobile.
                nameValuePairs.add(new BasicNameValuePair("cmd",
                        "TServerHandler.GetPassword"));
                nameValuePairs.add(new BasicNameValuePair("username", name));
                nameValuePairs.add(new BasicNameValuePair("loginid", account));
                nameValuePairs.add(new BasicNameValuePair("mobile", phone));

                // The form is encoded as UTF-8 so names or accounts with non-ASCII characters
                // reach the server intact.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);

                Log.d(TAG, "response status code: "+response.getStatusLine().getStatusCode());
                // Any other status, such as 404 or 500, is reported with the same network-failure
                // message rather than the server's text.
                if(response.getStatusLine().getStatusCode() == 200) {
                    // Pull content stream from response
                    HttpEntity entity = response.getEntity();

                    if (entity != null) {
                        String jsonString = EntityUtils.toString(entity);
                        // the response carries the password, so its body is not logged
                        Log.d(TAG, "GetPasswordTask: server response received");

                        //Convert a JSON data to java object
                        Gson gson = new Gson();
                        // Malformed JSON throws a JsonSyntaxException, which is a
                        // JsonParseException, so it ends in the catch below and its text becomes
                        // the error message.
                        GetPwItem getPwItem = gson.fromJson(jsonString, GetPwItem.class);

                        // an empty body parses to null
                        boolean success = getPwItem != null && getPwItem.getSuccess();
                        if (success){
                            Log.d(TAG, "GetPasswordTask: success >>true");
                            isGetPwSuccess = true;
                            // The password is kept in a field because showPasswordDialog reads it
                            // later on the UI thread, after onPostExecute.
                            mPassword = getPwItem.getPassword();
                        }
                        else{
                            // When the body parsed, the server's own message explains the refusal.
                            errDialogMessage = getPwItem == null ? "empty http post response" : getPwItem.getMessage();
                        }
                    } else {
                        errDialogMessage = "empty http post response";
                    }
                }
                else{
                    errDialogMessage = "connect to server fail, please check the network connection";
                }

            } catch (ClientProtocolException e) {
                // In each catch, the exception's toString becomes the dialog text, so the user
                // sees its class name and message.
                errDialogMessage = e.toString();
                e.printStackTrace();
            } catch (IOException e) {
                errDialogMessage = e.toString();
                e.printStackTrace();
            } catch (JsonParseException e) {
                errDialogMessage = e.toString();
                e.printStackTrace();
            } finally {
                // Runs on success, failure and exception alike, releasing the client's connections
                // before the result is returned.
                httpclient.getConnectionManager().shutdown();
            }

            return isGetPwSuccess;
        }

    }

    /**
     * Appends mPassword to the get_pw_show string to form the dialog message.
     */
    private void showPasswordDialog(Context context) {

        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.toast_get_pw_success))
                .setMessage(getString(R.string.get_pw_show) + mPassword)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            // The listener does nothing, so the button only closes the dialog.
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        })
                .setIcon(android.R.drawable.ic_dialog_alert).show();

    }
}
