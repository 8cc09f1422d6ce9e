/*
 * Lets the user change the account password: it checks both fields, asks for the new password
 * again in a dialog, then posts the change to the server on a background task. On success it
 * stores the new password in the locally saved current-user record and finishes with RESULT_OK.
 * That record is a JSON string kept in TinyDB under "current_user"; it supplies the user id and
 * name sent to the server and is rewritten after a confirmed change. errDialogMessage carries
 * failure text from the background request to onPostExecute, which shows it. The progress dialog
 * must exist before any task runs, so onCreate builds it.
 */
package com.velvovex.thermometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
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

public class SettingChgPwActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "SettingChgPwActivity";

    private EditText mOldPw;
    private EditText mNewPw;

    /**
     * Built once by initProgressDialog from onCreate, then shown and dismissed by each ChgPwTask
     * run.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Holds the last failure text: set by launchChgPw for an empty field and by postChgPwData for
     * every failed request, then read by onPostExecute.
     */
    private String errDialogMessage = null;

    /**
     * Same literal as in SettingMyDataActivity, so both screens read and write the same stored
     * user record.
     */
    private static final String CUR_USER_KEY = "current_user";

    private TinyDB mTinyDB;

    /**
     * Intent extra whose value, if present, prefills the old-password field.
     */
    private static final String GET_PASSWORD_KEY = "get_password";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTinyDB = new TinyDB(this);
        // The custom title must be requested before setContentView, and its layout set with
        // setFeatureInt only after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_setting_chg_pw);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.setting_chg_pw_title);

        TextView prevBtn = (TextView)findViewById(R.id.setting_chg_pw_prev_btn);
        prevBtn.setOnClickListener(this);

        TextView okBtn = (TextView)findViewById(R.id.setting_chg_pw_ok_btn);
        okBtn.setOnClickListener(this);

        mOldPw = (EditText)findViewById(R.id.setting_chg_pw_old_pw);
        mNewPw = (EditText)findViewById(R.id.setting_chg_pw_new_pw);

        /* prefill the old password if the caller passed one */
        String password = getIntent().getStringExtra(GET_PASSWORD_KEY);
        // Only a non-empty extra overwrites the field; without one the old-password field starts
        // blank.
        if (password != null && !password.isEmpty()) {
            mOldPw.setText(password);
        }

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
        // The back button finishes without setting a result, so a caller started for result sees
        // RESULT_CANCELED; OK starts validation.
        if (v.getId() == R.id.setting_chg_pw_prev_btn) {
            finish();
        } else if (v.getId() == R.id.setting_chg_pw_ok_btn) {
            launchChgPw();
        }
    }

    /**
     * Checks the old password first, so with both fields empty only the old-password message
     * appears. Text is not trimmed, so a field of spaces counts as filled. The confirmation dialog
     * opens only when both fields are non-empty.
     */
    private void launchChgPw() {
        /* check that both fields are filled */
        String oldPw = mOldPw.getText().toString();
        String newPw = mNewPw.getText().toString();

        if (oldPw == null || oldPw.isEmpty()) {
            errDialogMessage = getString(R.string.dialog_enter_old_pw);
            Util.showErrorDialog(this, errDialogMessage);
            return;
        }

        if (newPw == null || newPw.isEmpty()) {
            errDialogMessage = getString(R.string.dialog_enter_new_pw);
            Util.showErrorDialog(this, errDialogMessage);
            return;
        }

        confirmChgPwDialog(this);
    }

    private void confirmChgPwDialog(final Context context) {
        final EditText edittext = new EditText(context);
        edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.setting_chg_pw))
                .setMessage(getString(R.string.setting_chg_pw_new_pw_confirm))
                .setView(edittext)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Both fields are read again when Yes is pressed. The re-typed value must
                        // equal the new password exactly, so "abc1" against "abc1 " fails: only a
                        // toast is shown and no request is sent.
                        String oldPw = mOldPw.getText().toString();
                        String newPw = mNewPw.getText().toString();
                        LoginItem.Data curUser = getCurUser();

                        if (newPw.equals(edittext.getText().toString())) {
                           // Argument order userId, userName, oldPw, newPw must match the indices
                           // doInBackground passes to postChgPwData.
                           new ChgPwTask().execute(String.valueOf(curUser.UserID),
                                   curUser.UserName, oldPw, newPw);
                        } else {
                            Toast.makeText(context, getString(R.string.setting_chg_pw_new_pw_confirm_fail), Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {}
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Runs the request off the UI thread; the Boolean result is true only when the server reported
     * success.
     */
    private class ChgPwTask extends AsyncTask<String, Integer, Boolean > {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return postChgPwData(params[0], params[1], params[2], params[3]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is dismissed on both outcomes; RESULT_OK lets the caller react, and
            // SettingMyDataActivity finishes itself on it.
            mProgressDialog.dismiss();
            if (result) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.toast_chg_pw_success), Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                finish();
            } else {
                Util.showErrorDialog(SettingChgPwActivity.this, errDialogMessage);
            }
        }

        /**
         * Posts cmd, userid, username, oldpassword and newpassword as a form to server_url. It
         * returns true only for status 200 with a non-null body that parses to a LoginItem whose
         * getSuccess is true. Every other path returns false and sets errDialogMessage: status 500
         * gives the connection message, an exception gives its toString.
         */
        public boolean postChgPwData(String userId, String userName, String oldPw, String newPw) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(getString(R.string.server_url));
            boolean result = false;

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("cmd",
                        "TServerHandler.ModifyPassword"));
                nameValuePairs.add(new BasicNameValuePair("userid",
                        userId));
                nameValuePairs.add(new BasicNameValuePair("username",
                        userName));
                nameValuePairs.add(new BasicNameValuePair("oldpassword",
                        oldPw));
                nameValuePairs.add(new BasicNameValuePair("newpassword",
                        newPw));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                HttpResponse response = httpclient.execute(httppost);

                Log.d(TAG, "response status code: " + response.getStatusLine().getStatusCode());
                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = response.getEntity();
                    if (entity!=null) {
                        String jsonString = EntityUtils.toString(entity);
                        Log.d(TAG, "ChgPwTask: server response " + jsonString);
                        Gson gson = new Gson();
                        // Malformed JSON throws a JsonParseException, which the catch below turns
                        // into the error message.
                        LoginItem loginData = gson.fromJson(jsonString, LoginItem.class);

                        // an empty body parses to null
                        if (loginData != null && loginData.getSuccess()) {
                            Log.d(TAG, "ChgPwTask: success >>true");
                            result = true;
                            // The local copy changes only after the server confirms, so a failed
                            // request leaves the stored password untouched.
                            saveNewPw(newPw);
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

    /**
     * Serializes the whole record and replaces the stored string under CUR_USER_KEY.
     */
    private void saveCurUser(LoginItem.Data curUser) {
        Gson gson = new Gson();
        String json = gson.toJson(curUser);
        mTinyDB.putString(CUR_USER_KEY, json);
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
     * Read-modify-write of the stored record that changes only Password and keeps every other
     * field.
     */
    private void saveNewPw(String newPw) {
        LoginItem.Data curUser = getCurUser();
        curUser.Password = newPw;
        saveCurUser(curUser);
    }
}
